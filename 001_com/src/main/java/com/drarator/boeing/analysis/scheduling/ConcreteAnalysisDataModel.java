/*
 * Binds the generic data model to ConcreteAnalysisNode, so each activity lookup builds a node that
 * is handed the element, the dispatcher and this model, which it can use to look up related
 * elements.
 */
package com.drarator.boeing.analysis.scheduling;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.boeing.analysis.scheduling.element.ConcreteAnalysisNode;

public final class ConcreteAnalysisDataModel extends AbstractAnalysisDataModel<ConcreteAnalysisNode> {

	public ConcreteAnalysisDataModel(SchedulingDomainModel domainModel, Dispatcher dispatcher) {
		super(domainModel, dispatcher);
	}

	@Override
	protected ConcreteAnalysisNode createAnalysisActivity(ModelElement el, Dispatcher dispatcher) {
		return new ConcreteAnalysisNode(el, dispatcher, this);
	}

}

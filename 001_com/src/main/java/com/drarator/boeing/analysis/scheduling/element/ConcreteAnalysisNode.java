/*
 * Binds the generic analysis node to its own type, giving a concrete node whose constructor only
 * forwards its arguments to the base.
 */
package com.drarator.boeing.analysis.scheduling.element;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.ModelElement;
import com.drarator.boeing.analysis.scheduling.AbstractAnalysisDataModel;

/**
 * The type argument is this class itself, so the data model passed in must hold nodes of this same
 * type.
 */
public class ConcreteAnalysisNode extends AnalysisNode<ConcreteAnalysisNode> {

	public ConcreteAnalysisNode(ModelElement el, Dispatcher dispatcher, AbstractAnalysisDataModel<ConcreteAnalysisNode> dataModel) {
		super(el, dispatcher, dataModel);
	}

}

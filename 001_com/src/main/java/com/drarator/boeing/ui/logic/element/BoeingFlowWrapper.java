/*
 * Wraps a BoeingFlow for the GUI; the property-map constructor builds the model element, and the
 * getters forward its control station and line number.
 */
package com.drarator.boeing.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingFlow;

public class BoeingFlowWrapper extends FlowWrapper
{

	public BoeingFlowWrapper(Flow flow, DisplayedButtonManager buttonMgr) 
	{
		super(flow, buttonMgr);
	}

	public BoeingFlowWrapper(Identifier uniqueName, PropertyMap properties,
			DisplayedButtonManager buttonMgr) {
		this(new BoeingFlow(uniqueName, properties), buttonMgr);
	}
	
	public BoeingFlow getModelElement()
	{
		// The cast holds only when the Flow given to the first constructor is a BoeingFlow.
		return (BoeingFlow) super.getModelElement();
	}
	
	public String getControlStation()
	{
		return getModelElement().getControlStation();
	}
	
	public Integer getLineNumber()
	{
		return getModelElement().getLineNumber();
	}

}

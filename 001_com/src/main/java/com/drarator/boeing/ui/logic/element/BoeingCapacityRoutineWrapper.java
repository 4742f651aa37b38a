/*
 * Wraps a BoeingCapacityRoutine for the GUI and forwards the reference date and the flow start and
 * end times to it, so each call reads or writes the model element directly.
 */
package com.drarator.boeing.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingCapacityRoutine;

public class BoeingCapacityRoutineWrapper extends CapacityRoutineWrapper
{

	public BoeingCapacityRoutineWrapper(Identifier uniqueName,
			PropertyMap properties, DisplayedButtonManager buttonMgr) 
	{
		super(new BoeingCapacityRoutine(uniqueName, properties), buttonMgr);
	}
	
	/**
	 * Takes an already built routine and passes no button manager; the flow-based routine parser
	 * creates a routine this way before setting its times.
	 */
	public BoeingCapacityRoutineWrapper(BoeingCapacityRoutine capacityRoutine)
	{
		super(capacityRoutine);
	}

	public BoeingCapacityRoutine getModelElement()
	{
		return (BoeingCapacityRoutine) super.getModelElement();
	}
	
	public ShaiCalendar getReferenceDate()
	{
		return getModelElement().getReferenceDate();
	}
	
	/**
	 * The flow-based routine parser passes seconds here, not days; a null Integer is forwarded
	 * unchecked.
	 */
	public void setFlowStartTime(Integer flowStart)
	{
		getModelElement().setFlowStartTime(flowStart);
	}
	
	public Integer getFlowStartTime()
	{
		return getModelElement().getFlowStartTime();
	}
	
	public void setFlowEndTime(Integer flowEnd)
	{
		getModelElement().setFlowEndTime(flowEnd);
	}
	
	public Integer getFlowEndTime()
	{
		return getModelElement().getFlowEndTime();
	}
}

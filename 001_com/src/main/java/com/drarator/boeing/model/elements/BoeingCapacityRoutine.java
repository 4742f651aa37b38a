/*
 * Extends a capacity routine with two flow-time properties, flow start and flow end. They are
 * registered after the parent's own entries and exposed through Integer getters and setters over
 * the shared property store.
 */
package com.drarator.boeing.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.CapacityRoutine;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.BoeingCapacityRoutineProperties;

public class BoeingCapacityRoutine extends CapacityRoutine 
									implements BoeingCapacityRoutineProperties {

	private static final long serialVersionUID = 2815000316324075602L;
	
	public BoeingCapacityRoutine()
	{
		super();
	}
	
	public BoeingCapacityRoutine(boolean createProperties)
	{
		super(createProperties);
	}
	
	public BoeingCapacityRoutine(Identifier id, ObjectModel om) {
		super(id, om);
	}
	
	public BoeingCapacityRoutine(Identifier id, PropertyMap propMap) {
		super(id, propMap);
	}
	
	@Override
	protected void addProperties() {
		
		super.addProperties();
		
		// Both keys are declared as FlowTime but are read back with an Integer cast, so the stored
		// value must be an Integer or null.
		this.addProperty("flow start", "FlowTime", false, 10);
		this.addProperty("flow end", "FlowTime", false, 10);
	}

	public ShaiCalendar getReferenceDate() {
		return null;
	}

	public void setReferenceDate(ShaiCalendar referenceDate) {
		
	}
	
	public Integer getFlowStartTime()
	{
		return (Integer) this.getPropertyValue("flow start");
	}	
	/**
	 * Stores the value under "flow start". Nothing here ties it to flow end, so callers must keep
	 * any start-before-end order themselves.
	 */
	public void setFlowStartTime(Integer flowStart)
	{
		this.setProperty("flow start", flowStart);
	}
	
	public Integer getFlowEndTime()
	{
		return (Integer) this.getPropertyValue("flow end");
	}	
	public void setFlowEndTime(Integer flowEnd)
	{
		this.setProperty("flow end", flowEnd);
	}
	
}

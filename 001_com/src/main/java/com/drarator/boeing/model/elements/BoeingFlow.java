/*
 * Models a flow as a property-backed element. addProperties appends the parent's entries and then
 * a set of schedule, status, jobs-behind and capacity entries, and each accessor pair reads or
 * writes one of them by string key. The id-taking constructors all run the no-argument constructor
 * first and then apply the id, the model or a property map, so the base state exists before it is
 * filled in. Getters cast the stored object, so a value set under a key must match the getter's
 * type or the cast throws.
 */
package com.drarator.boeing.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * Property: FeederBuffersInserted (Boolean) - True if feeder buffers have been 
 * 											   inserted into the schedule
 * 
 * Property: buffer incursion data  (List<BufferIncursionData>) - The result 
 * 					of calculating buffer incursion.
 * 
 * @see BufferIncursionDataPoint 
 * 
 */
public class BoeingFlow extends Flow {
	
	private static final long serialVersionUID = -6355019464957282116L;
	
	public BoeingFlow()
	{
		super();
	}
	
	@Override
	protected void addProperties()
	{
		super.addProperties();
		
		// Registered as Duration, while getElapsedTime casts the stored value to Double.
		this.addProperty("elapsed time", "Duration", false, 10);
		// The only entry in this class with true as the third argument, and the only one whose
		// getter returns a List.
		this.addProperty("buffer incursion data", "List[BufferIncursionData]", true, 10);
		this.addProperty("remaining critical chain", "Double", false, 10);
		// The three flow-time keys, flow start, flow end and flow time, are declared as FlowTime,
		// but their getters cast to Integer.
		this.addProperty("flow start", "FlowTime", false, 10);
		this.addProperty("flow end", "FlowTime", false, 10);
		this.addProperty("flow time", "FlowTime", false, 10);
		this.addProperty("max flow time", "Double", false, 10);
		// Declared as Calendar, while getDisplayCalendar casts the stored value to Identifier.
		this.addProperty("display calendar", "Calendar", false, 10);
		
		this.addProperty("control station", "String", false, 10);
		this.addProperty("line number", "Integer", false, 10);
		this.addProperty("project end date", "SHAICalendar", false, 10);
		
		// jobs behind status and metrics
		this.addProperty("number of jobs behind", "Integer", false, 0);
		// Along with the count registered just above, these jobs-behind entries pass 0 as the
		// fourth argument, where the other flow entries pass 10.
		this.addProperty("jobs behind flow duration", "Double", false, 0);
		this.addProperty("jobs behind man hours", "Double", false, 0);
		this.addProperty("jobs behind work hours", "Double", false, 0);
		this.addProperty("compressed percent", "Double", false, 0);
		this.addProperty("baseline start date", "SHAICalendar", false, 10);
		this.addProperty("baseline end date", "SHAICalendar", false, 10);
		
		// steady state
		this.addProperty("steady state ship set", "Integer", false, 10);
		
		// schedule order
		this.addProperty("schedule order", "Double", false, 10);
		
		// MAD Flow Capacity properties
		this.addProperty("coordinated jig","String", false, 10);
		// Neither this entry nor coordinated jig has an accessor in this class. Both are reached
		// only by key through the inherited property methods.
		this.addProperty("part ID", "SpiritPart", false, 10);
		
	}
	
	public BoeingFlow(boolean createProperties)
	{
		super(createProperties);
	}
	
	public BoeingFlow(Identifier id)
	{
		// Delegates to this() rather than to a parent id constructor, so everything the
		// no-argument constructor sets up exists before setId assigns the id.
		this();
		this.setId(id);
	}
	
	public BoeingFlow(Identifier id, ObjectModel om)
	{
		// Chains through the id constructor, so the id is set first and the object model is
		// attached last.
		this(id);
		this.setModel(om);
	}
	
	public BoeingFlow(Identifier id, PropertyMap propMap)
	{
		this(id);
		// Applies the given map through setMultipleProperties after construction, instead of
		// handing it to a parent constructor as the buffer and routine classes do.
		this.setMultipleProperties(propMap);
	}
	
	public Double getElapsedTime() 
	{
		return (Double) this.getPropertyValue("elapsed time");
	}
	public void setElapsedTime(Double elapsed)
	{
		this.setProperty("elapsed time", elapsed);
	}

	public Boolean getFeederBuffersInserted() 
	{
		return (Boolean) this.getPropertyValue("FeederBuffersInserted");
	}
	public void setFeederBuffersInserted(Boolean inserted)
	{
		this.setProperty("FeederBuffersInserted", inserted);
	}
	
	@SuppressWarnings("unchecked")
	public List<BufferIncursionDataPoint> getBufferIncursionData() 
	{
		// The cast is unchecked: list elements are not verified as BufferIncursionDataPoint, so a
		// wrongly typed element fails only when it is read.
		return (List<BufferIncursionDataPoint>) this.getPropertyValue("buffer incursion data");
	}
	public void setBufferIncursionData(List<BufferIncursionDataPoint> data)
	{
		this.setProperty("buffer incursion data", data);
	}
	public Double getRemainingCriticalChain() 
	{
		return (Double) this.getPropertyValue("remaining critical chain");
	}
	public void setRemainingCriticalChain(Double remaining)
	{
		this.setProperty("remaining critical chain", remaining);
	}
	/**
	 * Reads the "flow start" key, the same key name the capacity routine uses for its flow start
	 * time, cast to Integer. The date wording appears only in the accessor name.
	 */
	public Integer getFlowStartDate()
	{
		return (Integer) this.getPropertyValue("flow start");
	}
	public void setFlowStartDate(Integer date)
	{
		this.setProperty("flow start", date);
	}
	
	public Integer getFlowEndDate()
	{
		return (Integer) this.getPropertyValue("flow end");
	}
	public void setFlowEndDate(Integer date)
	{
		this.setProperty("flow end", date);
	}	

	public Integer getFlowTime()
	{
		return (Integer) this.getPropertyValue("flow time");
	}
	public void setFlowTime(Integer time)
	{
		this.setProperty("flow time", time);
	}
	
	public Double getMaxFlowTime()
	{
		return (Double) this.getPropertyValue("max flow time");
	}
	public void setMaxFlowTime(Double maxTime)
	{
		this.setProperty("max flow time", maxTime);
	}
	
	public Identifier getDisplayCalendar() 
	{
		return (Identifier) this.getPropertyValue("display calendar");
	}
	public void setDisplayCalendar(Identifier cal)
	{
		this.setProperty("display calendar", cal);
	}
	
	public String getControlStation() 
	{
		String controlStation = (String) this.getPropertyValue("control station");
		return controlStation;
	}
	public void setControlStation(String cs)
	{
		this.setProperty("control station", cs);
	}
	
	public Integer getLineNumber() 
	{
		return (Integer) this.getPropertyValue("line number");
	}
	public void setLineNumber(Integer ln)
	{
		this.setProperty("line number", ln);
	}
	  
	public Integer getNumJobsBehind() 
	{
		return (Integer) this.getPropertyValue("number of jobs behind");
	}
	public void setNumJobsBehind(Integer num)
	{
		this.setProperty("number of jobs behind", num);
	}
	
	public Double getJobsBehindFlowDuration() 
	{
		return (Double) this.getPropertyValue("jobs behind flow duration");
	}
	public void setJobsBehindFlowDuration(Double dur)
	{
		this.setProperty("jobs behind flow duration", dur);
	}
	
	public Double getJobsBehindWorkHours() 
	{
		return (Double) this.getPropertyValue("jobs behind work hours");
	}
	public void setJobsBehindWorkHours(Double workHours)
	{
		this.setProperty("jobs behind work hours", workHours);
	}
	
	public Double getCompressedPercent() 
	{
		return (Double) this.getPropertyValue("compressed percent");
	}
	public void setCompressedPercent(Double percent)
	{
		this.setProperty("compressed percent", percent);
	}
	
	public Double getJobsBehindManHours() 
	{
		return (Double) this.getPropertyValue("jobs behind man hours");
	}
	public void setJobsBehindManHours(Double manHours)
	{
		this.setProperty("jobs behind man hours", manHours);
	}
	
	public ShaiCalendar getProjectEndDate() {
		return (ShaiCalendar) this.getPropertyValue("project end date");
	}
	public void setProjectEndDate(ShaiCalendar endDate) {
		this.setProperty("project end date", endDate);
	}
	
	public ShaiCalendar getBaselineStartDate() {
		return (ShaiCalendar) this.getPropertyValue("baseline start date");
	}
	public void setBaselineStartDate(ShaiCalendar endDate) {
		this.setProperty("baseline start date", endDate);
	}
	
	public ShaiCalendar getBaselineEndDate() {
		return (ShaiCalendar) this.getPropertyValue("baseline end date");
	}
	public void setBaselineEndDate(ShaiCalendar endDate) {
		this.setProperty("baseline end date", endDate);
	}

	/**
	 * Backed by the "steady state ship set" key. The learning-curve wording appears only in the
	 * accessor names, so a search by key must use that string.
	 */
	public Integer getLearningCurveBasisLine()
	{
		return (Integer) this.getPropertyValue("steady state ship set");
	}
	public void setLearningCurveBasisLine(Integer line)
	{
		this.setProperty("steady state ship set", line);
	}
	
	public Double getScheduleOrder()
	{
		return (Double) this.getPropertyValue("schedule order");
	}
	public void setScheduleOrder(Double scheduleOrder)
	{
		this.setProperty("schedule order", scheduleOrder);
	}
	
}

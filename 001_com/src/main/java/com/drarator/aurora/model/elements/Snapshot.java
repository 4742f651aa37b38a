/*
 * A serializable record of a schedule state between a start and end date, with its resource
 * assignments and inactive dates. writeExternal stores all four fields in one string-keyed
 * HashMap, and readExternal reads them back by the same keys. getPropertyValue answers lookups
 * with those keys too, so the keys must stay in step across the three methods.
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.util.ShaiCalendar;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Snapshot implements Externalizable {
	private static final long serialVersionUID = 671675738912232585L;
	private ShaiCalendar startDate;
	private ShaiCalendar endDate;
	private List<ResourceAssignment> resourceAssignments;
	private List<ShaiCalendar> inactiveDates;
	
	public Snapshot()
	{
		
	}
	
	public Snapshot(ShaiCalendar startDate, ShaiCalendar endDate, List<ResourceAssignment> resourceAssignments, List<ShaiCalendar> inactiveDates)
	{		
		this.startDate = startDate;
		this.endDate = endDate;
		this.resourceAssignments = resourceAssignments;
		this.inactiveDates = inactiveDates;		
	}
	
	public ShaiCalendar getEndDate() {
		return endDate;
	}

	public void setEndDate(ShaiCalendar endDate) {
		this.endDate = endDate;
	}
	
	public ShaiCalendar getStartDate() {
		return startDate;
	}

	public void setStartDate(ShaiCalendar startDate) {
		this.startDate = startDate;
	}

	public void setResourceAssignments(List<ResourceAssignment> resourceAssignments)
	{
		this.resourceAssignments = resourceAssignments;
	}
	
	public List<ResourceAssignment> getResourceAssignments()
	{
		return resourceAssignments;
	}
		
	public void setInactiveDates(List<ShaiCalendar> inactiveDates)
	{
		this.inactiveDates = inactiveDates;
	}
	
	public List<ShaiCalendar> getInactiveDates()
	{
		return inactiveDates;
	}	
	
	public String toString()
	{
		return "TemporalHistoryState[ " + getStartDate() + " to " + getEndDate() + " ]";
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("start date", startDate);
		params.put("end date", endDate);
		params.put("resource assignments", resourceAssignments);
		params.put("inactive dates", inactiveDates);

		
		// Writing one map rather than separate fields means any key absent from a stream simply
		// reads back as null.
		out.writeObject(params);
	}
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The casts are unchecked; a value of the wrong type under a key fails with
		// ClassCastException at its field assignment below.
		Map<String, Object> params = (Map<String, Object>) in.readObject();
		
		startDate = (ShaiCalendar) params.get("start date");
		endDate = (ShaiCalendar) params.get("end date");
		resourceAssignments = (List<ResourceAssignment>) params.get("resource assignments");
		inactiveDates = (List<ShaiCalendar>) params.get("inactive dates");
	}

	/**
	 * Any other name, including null, returns null; equals is called on the literal so a null name
	 * never throws.
	 */
	public Object getPropertyValue(String property) {
		if ("start date".equals(property)) {
			return startDate;
		} else if ("end date".equals(property)) {
			return endDate;
		} else if ("resource assignments".equals(property)) {
			return resourceAssignments;
		} else if ("inactive dates".equals(property)) {
			return inactiveDates;
		}
		return null;
	}


}

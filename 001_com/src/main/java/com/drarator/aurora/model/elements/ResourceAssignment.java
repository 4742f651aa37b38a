package com.drarator.aurora.model.elements;

import com.google.common.base.Objects;
import com.drarator.aurora.domain.api.helpers.ResourceComparisonType;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * Records one use of a resource by a schedulable over a date range. Equality and hashing depend on
 * dates and requirements, but not on spatial, consumer, offset or comparison.
 */
public class ResourceAssignment implements Externalizable, Comparable<ResourceAssignment> {
	
	/**
	 * The version field.
	 */
	public static final long serialVersionUID = 1138648221L;
	/**
	 * The tolerance within which two quantities are considered equal.
	 */
	public static final double ALLOWABLE_ERROR = 1e-5;
	
	/**
	 * The identifier of the id of the schedulable with this assignment
	 */
	private Identifier _schedId;
	/**
	 * The identifier of the resource providing for this assignment
	 */
	private Identifier _resourceId;
	/**
	 * The identifier of the resource option element requiring this assignment
	 */
	private Identifier _resourceOptionElementId;
	/**
	 * The date on which this assignment starts
	 */
	private ShaiCalendar _startDate;
	/**
	 * The date on which this assignment ends
	 */
	private ShaiCalendar _endDate;
	/**
	 * The number of the resource used by this assignment
	 */
	private Double _quantity;
	/**
	 * Whether this assignment is spatial
	 */
	private Boolean _spatial;
	/**
	 * The offset of this assignment
	 * @deprecated
	 */
	@Deprecated
	private Double _offset;
	
	/**
	 * The modification status of this assignment
	 */
	int _modificationStatus = NOT_MODIFIED;
	
	/**
	 * Is this a consumer resource?
	 */
	private Boolean _consumer;
	
	/**
	 * The ID of the comparison to use. Defaults to GREATER_EQUAL if unknown. 
	 */
	private Integer _comparisonId;
	
	/**
	 * Modification status values: MODIFIED_ALL is the combined case where both dates and
	 * requirements changed.
	 */
	public static final int NOT_MODIFIED = 0;
	public static final int MODIFIED_DATES = 1;
	public static final int MODIFIED_REQUIREMENTS = 2;
	public static final int MODIFIED_ALL = 3;
	
	/**
	 * Default constructor
	 */
	public ResourceAssignment() {
		return;
	}
	
	/**
	 * Copy constructor.
	 */
	public ResourceAssignment(ResourceAssignment model) {
		this(
				model._resourceId,
				model._resourceOptionElementId,
				model._startDate,
				model._endDate,
				model._quantity,
				model._offset,
				model._spatial,
				model._consumer,
				model._comparisonId,
				model._schedId
		);
	}
	
	/**
	 * This overload makes the assignment a consumer with a greater-or-equal comparison.
	 */
	public ResourceAssignment(Identifier resourceId, Identifier roe, ShaiCalendar startDate,
			ShaiCalendar endDate, Double quantity, Double offset, Boolean isSpatial, Identifier schedId) {
		this(resourceId, roe, startDate, endDate, quantity, offset, isSpatial, Boolean.TRUE,
				ResourceComparisonType.RESOURCE_QUANTITY_GREATER_EQUAL.ordinal(),
				schedId);
	}
	
	/**
	 * A constructor for a resource assigment.
	 * 
	 * @param resourceId
	 * @param roe
	 * @param startDate
	 * @param endDate
	 * @param quantity
	 * @param offset
	 */
	public ResourceAssignment(Identifier resourceId, Identifier roe, ShaiCalendar startDate,
			ShaiCalendar endDate, Double quantity, Double offset, Boolean isSpatial, 
			Boolean is_consumer, Integer comparison_id, Identifier schedId) {
		
		_resourceId = resourceId;
		_resourceOptionElementId = roe;
		_startDate = startDate;
		_endDate = endDate;
		_quantity = quantity;
		_offset = offset;
		_spatial = isSpatial;
		_schedId = schedId;
		_consumer = is_consumer;
		_comparisonId = comparison_id;

		// A missing quantity becomes 1 and a missing offset becomes 0, so withinErrorMargin can
		// unbox quantities from this constructor.
		if (_quantity == null) _quantity = new Double(1);
		if (_offset == null) _offset = new Double(0);
	}

	/**
	 * This method retrieves the id of the schedulable using this assignment
	 */
	public Identifier getSchedId() {
		return _schedId;
	}
	
	public void setSchedId(Identifier id) {
		_schedId = id;
	}
	/**
	 * Retrieve the value of the resource identifier.
	 * 
	 * @return the identifier of the resource.
	 */
	public Identifier getResourceId() {
		return _resourceId;
	}

	/**
	 * Set the value of the resource identifier.
	 * 
	 * @param id
	 */
	public void setResourceId(Identifier id) {
		_resourceId = id;
	}

	/**
	 * Retrieve the value of the resource option element identifier
	 * 
	 * @return the identifier of the resource option element
	 */
	public Identifier getResourceOptionElementId() {
		return _resourceOptionElementId;
	}

	/**
	 * Set the value of the resource option element identifier
	 * 
	 * @param id
	 */
	public void setResourceOptionElementId(Identifier id) {
		_resourceOptionElementId = id;
	}

	/**
	 * Retrieve the start date of the assignment.
	 * 
	 * @return The start date of the assignment.
	 */
	public ShaiCalendar getStartDate() {
		return _startDate;
	}

	/**
	 * Set the value for the start date of the assignment.
	 * 
	 * @param date
	 */
	public void setStartDate(ShaiCalendar date) {
		_startDate = date;
	}

	/**
	 * Retrieve the end date of the assignment.
	 * 
	 * @return the date for the end of the assignment.
	 */
	public ShaiCalendar getEndDate() {
		return _endDate;
	}

	/**
	 * Set the end date of the assignment
	 * 
	 * @param date
	 */
	public void setEndDate(ShaiCalendar date) {
		_endDate = date;
	}

	/**
	 * Retrieve the quantity of the resource used by this assignment
	 * 
	 * @return the quantity of the resource used.
	 */
	public Double getQuantity() {
		return _quantity;
	}

	/**
	 * Set the quantity of the resource used.
	 * 
	 * @param quantity
	 */
	public void setQuantity(Double quantity) {
		_quantity = quantity;
	}
	
	/**
	 * Retrieve the flag of whether or not this assignment is spatial.
	 * 
	 * @return true if this assignment is spatial, false otherwise or if the flag is not set.
	 */
	public boolean isSpatial() {
		return (_spatial == null) ? false : _spatial.booleanValue();
	}
	
	/**
	 * Set the flag on whether or not this assignment uses space.
	 * 
	 * @param isSpatial
	 */
	public void setSpatial(Boolean isSpatial) {
		_spatial = isSpatial;
	}
	
	/**
	 * Retrieve the flag on whether this assignment is consumed.
	 * 
	 * @return true if consumed, false otherwise.
	 */
	public boolean isConsumer() {
		// Unboxing throws if _consumer is null, as it is after the default constructor or when
		// null is passed in.
		return _consumer;
	}

	/**
	 * Set the flag on whether or not this assignment is consumed.
	 * 
	 * @param consumer
	 */
	public void setConsumer(boolean consumer) {
		_consumer = consumer;
	}

	/**
	 * Get the ID of the comparison for this assignment. 
	 * 
	 * @return the id of the comparison.
	 * @see ResourceComparisonType
	 */
	public int getComparisonId() {
		// Unboxing throws if _comparisonId is null.
		return _comparisonId; 
	}
	
	/**
	 * Set the ID of the comparison for this assignment.
	 * 
	 * @param id
	 * @see ResourceComparisonType
	 */
	public void setComparisonId(int id) {
		_comparisonId = id;
	}
	
	/**
	 * Sets this modification status of this instance
	 * 
	 * @param status
	 * @see MODIFIED_REQUIREMENTS
	 * @see MODIFIED_DATES
	 * @see MODIFIED_ALL
	 * @see NOT_MODIFIED
	 */
	public void setModificationStatus(int status) {
		_modificationStatus = status;
	}
	
	/**
	 * Sets this modification status of this instance, given the compared resource assignment.
	 * 
	 * @param compare ResourceAssignment to compare with for modification status
	 */
	public void setModificationStatus(ResourceAssignment compare){
		// Each of the four date/requirement outcomes maps to exactly one of the status constants.
		boolean equalDates = equalDates(compare);
		boolean equalRequirements = equalRequirements(compare);
		if(equalDates && equalRequirements){
			_modificationStatus = NOT_MODIFIED;
		}
		else if(equalDates && !equalRequirements){
			_modificationStatus = MODIFIED_REQUIREMENTS;
		}
		else if(!equalDates && equalRequirements){
			_modificationStatus = MODIFIED_DATES;
		}
		else{
			_modificationStatus = MODIFIED_ALL;
		}
	}
	
	/**
	 * @return the modification status
	 */
	public int getModificationStatus() {
		return _modificationStatus;
	}

	/**
	 * Retrieve the offset.
	 * 
	 * @deprecated
	 * @return the offset.
	 */
	@Deprecated
	public Double getOffset() {
		return _offset;
	}

	/**
	 * Set the offset.
	 * @deprecated
	 * @param d
	 */
	@Deprecated
	public void setOffset(Double d) {
		_offset = d;
	}

	/**
	 * This method indicates if this object instance equals the passed object, that is, if both
	 * their dates and their requirements are equal.
	 *
	 * @param obj
	 * @return true if dates and requirements are equal, false otherwise or if the passed object is not an instance of ResourceAssignment.
	 * 
	 * @see #equalDates(ResourceAssignment)
	 * @see #equalRequirements(ResourceAssignment)
	 */
	public boolean equals(Object obj) {
		
		if (!(obj instanceof ResourceAssignment)) {
			return false;
		}
		
		// Only the date comparison can throw here if either start or end date is null; equalROE is
		// null-tolerant.
		if(equalDates((ResourceAssignment) obj) && equalRequirements((ResourceAssignment) obj))
		{
			return true;
		}
		return false;
	}

	/**
	 * Method to get the hash code of this instance.
	 * 
	 * @return the hash code of this instance.
	 */
	public int hashCode() {
		// Covers only fields that equals compares, so equal objects give equal hashes. Quantity is
		// left out because it is compared with a tolerance.
		return Objects.hashCode(new Object[] {_startDate, _endDate, _schedId, _resourceId, _resourceOptionElementId});
	}
	
	
	public boolean equalDates(ResourceAssignment ra){
		if((_startDate.equals(ra._startDate)) && (_endDate.equals(ra._endDate))) {
				return true;
		}
		return false;
	}
	
	public boolean equalRequirements(ResourceAssignment ra){
		return equalROE(ra);
	}
	
	private boolean equalROE(ResourceAssignment ra){
		if(ra == null){
			return false;
		}
		if(Objects.equal(_schedId, ra._schedId) &&
			Objects.equal(_resourceId, ra._resourceId) &&
			Objects.equal(_resourceOptionElementId, ra._resourceOptionElementId) &&
			withinErrorMargin(_quantity, ra._quantity)){
			
			return true;
			
		}
		
		return false;
	}
	
	/**
	 * Quantities within 1e-5 count as equal, so 2.000001 and 2.000009 match. This relation is not
	 * transitive. Null arguments throw.
	 */
	protected boolean withinErrorMargin(Double d1, Double d2){
		double diff = d1 - d2; 
		diff = Math.abs(diff);
		if(diff < ALLOWABLE_ERROR){
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Set of modification status operations
	 */
	public static void clearModificationStatuses(List<? extends ResourceAssignment> rsrcAssns){
		for(ResourceAssignment ra : rsrcAssns){
			ra.setModificationStatus(NOT_MODIFIED);
		}
	}
	
	/**
	 * Only assignments starting exactly at oldDate move. An already modified assignment becomes
	 * MODIFIED_ALL rather than staying as it was.
	 */
	public static boolean shiftStartDates(List<? extends ResourceAssignment> ras, ShaiCalendar oldDate, ShaiCalendar newDate){
		boolean madeChanges = false;
	
		for(ResourceAssignment ra : ras){
			if(ra.getStartDate().equals(oldDate)){
				ra.setStartDate(newDate);
				if(ra.getModificationStatus() == NOT_MODIFIED){
					ra.setModificationStatus(MODIFIED_DATES);
				}
				else{
					ra.setModificationStatus(MODIFIED_ALL);
				}
				madeChanges = true;
			}
		}
		
		return madeChanges;
	}
	
	/**
	 * Mirrors shiftStartDates for end dates, with the same status escalation.
	 */
	public static boolean shiftEndDates(List<? extends ResourceAssignment> ras, ShaiCalendar oldDate, ShaiCalendar newDate){
		boolean madeChanges = false;
	
		for(ResourceAssignment ra : ras){
			if(ra.getEndDate().equals(oldDate)){
				ra.setEndDate(newDate);
				if(ra.getModificationStatus() == NOT_MODIFIED){
					ra.setModificationStatus(MODIFIED_DATES);
				}
				else{
					ra.setModificationStatus(MODIFIED_ALL);
				}
				madeChanges = true;
			}
		}
		
		return madeChanges;
	}
	
	/**
	 * Returns null for an empty list, and throws if an assignment has a null start date.
	 */
	public static ShaiCalendar getEarliestStart(List<? extends ResourceAssignment> rsrcAss){
		ShaiCalendar earliest = null;
		
		for(ResourceAssignment ra : rsrcAss){
			ShaiCalendar start = ra.getStartDate();
			if(earliest == null || start.before(earliest)){
				earliest = start;
			}
		}
		
		return earliest;
	}
	
	/**
	 * Returns null for an empty list, and throws if an assignment has a null end date.
	 */
	public static ShaiCalendar getLatestEnd(List<? extends ResourceAssignment> rsrcAss){
		ShaiCalendar latest = null;
		
		for(ResourceAssignment ra : rsrcAss){
			ShaiCalendar end = ra.getEndDate();
			if(latest == null || end.after(latest)){
				latest = end;
			}
		}
		
		return latest;
	}
	
	/**
	 * This method will retrieve the index of a modified assignment from the list; If none are modified (all NOT_MODIFIED) then this method returns -1
	 * @param assns The list of resource assignments to scan
	 * @return The index of the first element that was modified, or -1 if NO assignments were modified
	 */
	public static int findModifiedAssignment(List<? extends ResourceAssignment> assns)
	{
		int counter = 0;
		
		for(ResourceAssignment ra : assns)
		{
			if(ra._modificationStatus != NOT_MODIFIED)
			{
				return counter;
			}
			counter ++;
		}
		
		return -1;
	}

	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("ResourceAssignment[IsSpatial=");
		sb.append(_spatial);
		sb.append(", Sched=");
		sb.append(_schedId);
		sb.append(", Resource=");
		sb.append(_resourceId);
		sb.append(", ResourceOptionElement=");
		sb.append(_resourceOptionElementId);
		sb.append(". From ");
		sb.append(_startDate);
		sb.append(" To ");
		sb.append(_endDate);
		sb.append(". Quantity=");
		sb.append(_quantity);
		sb.append(", Offset=");
		sb.append(_offset);
		sb.append(", ModStatus=");
		sb.append(_modificationStatus);
		sb.append(" ]");
		
		return sb.toString();
	}
	
	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Fields must be read in exactly the order writeExternal writes them. Modification status
		// is not stored, so it returns to NOT_MODIFIED.
		_resourceId = (Identifier) in.readObject();
		_resourceOptionElementId = (Identifier) in.readObject();
		_startDate = (ShaiCalendar) in.readObject();
		_endDate = (ShaiCalendar) in.readObject();
		_quantity = (Double) in.readObject();
		_offset = (Double) in.readObject();
		_spatial = (Boolean) in.readObject();
		_schedId = (Identifier) in.readObject();
		_consumer = (Boolean) in.readObject();
		_comparisonId = (Integer) in.readObject();
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// Any change to this order or field set must be made in readExternal too, or older streams
		// will stop reading correctly.
		out.writeObject(_resourceId);
		out.writeObject(_resourceOptionElementId);
		out.writeObject(_startDate);
		out.writeObject(_endDate);
		out.writeObject(_quantity);
		out.writeObject(_offset);
		out.writeObject(_spatial);
		out.writeObject(_schedId);
		out.writeObject(_consumer);
		out.writeObject(_comparisonId);
	}


	/**
	 * Orders by start date only, so this ordering can disagree with equals.
	 */
	@Override
	public int compareTo(ResourceAssignment o) {
		return getStartDate().compareTo(o.getStartDate());
	}
}

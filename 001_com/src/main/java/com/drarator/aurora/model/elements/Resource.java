/*
 * Models a schedulable resource whose attributes live in a ResourcePropertyMap, with each getter
 * and setter forwarding to that map through getProperties. getMaxQuantity combines three things,
 * each resolved through the owning object model: the stored quantity, the highest shift quantity
 * among the capacity routines in the capacity plan, and the sum of positive capacity-change
 * constraints. Two string properties for an intermediate layer are added to the map only when one
 * of them is first set.
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.properties.ResourcePropertyMap;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class Resource extends Schedulable {
	
	static final long serialVersionUID = 5421312960298033018L;

	public Resource() {
		return;
	}
	
	public Resource(boolean createProperties) {
		super(createProperties);
	}

	
	/**
	 * Creates the map containing the properties of this, and any subclass instances
	 */
	protected PropertyMap createPropertyMap() {
		return new ResourcePropertyMap();
	}
	
	/**
	 * Verifies that the property map passed in has the appropriate properties in it for this model element -- specifically, for this class.
	 */
	protected boolean isCorrectType(PropertyMap properties) {
		return properties instanceof ResourcePropertyMap;
	}
	
	/**
	 * Gets the properties of this element cast as a resource property map
	 */
	public ResourcePropertyMap getProperties() {
		// The cast holds only while _properties is a ResourcePropertyMap, the type
		// createPropertyMap builds and isCorrectType accepts; any other map type would make this
		// and every accessor below throw ClassCastException.
		return (ResourcePropertyMap) _properties;
	}
	
	/**
	 * Adds nothing beyond Schedulable's properties; the intermediate-layer properties are added
	 * lazily by addIntermediateLayerProperties instead.
	 */
	protected void addProperties() {
		super.addProperties();
		
		return;		
	}
	
	public Resource(Identifier id) {
		super(id);
	}

	public Resource(Identifier id, ObjectModel om) {
		super(id, om);
	}

	public Resource(Identifier id, PropertyMap propMap) {
		super(id, propMap);
	}
	
	/**
	 * Like every accessor below, values pass straight through the property map, and getMaxQuantity
	 * allows for a null quantity or tracking flag.
	 */
	public Boolean getConsumable() {
		return getProperties().getConsumable();
	}
	
	public void setConsumable(Boolean consumable) {
		getProperties().setConsumable(consumable);
	}
	
	public Boolean getHandOffable() {
		return getProperties().getHandOffable();
	}
	
	public void setHandOffable(Boolean handOffable) {
		getProperties().setHandOffable(handOffable);
	}
	
	public Boolean getCompatibleTarget() {
		return getProperties().getCompatibleTarget();
	}
	
	public void setCompatibleTarget(Boolean compatibleTarget) {
		getProperties().setCompatibleTarget(compatibleTarget);
	}
	
	public List<Identifier> getRequiredByList() {
		return getProperties().getRequiredByList();
	}
	
	public void setRequiredByList(List<Identifier> requiredBy) {
		getProperties().setRequiredByList(requiredBy);
	}
	
	public List<Identifier> getMemberOfList() {
		return getProperties().getMemberOfList();
	}
	
	public void setMemberOfList(List<Identifier> memberOf){
		getProperties().setMemberOfList(memberOf);
	}
	
	public Double getQuantity() {
		return getProperties().getQuantity();
	}
	
	public void setQuantity(Double quantity) {
		getProperties().setQuantity(quantity);
	}
	
	public Boolean getMoveable() {
		return getProperties().getMoveable();
	}
	
	public void setMoveable(Boolean moveable) {
		getProperties().setMoveable(moveable);
	}
	
	public Boolean getSpatial() {
		return getProperties().getSpatial();
	}
	
	public void setSpatial(Boolean spatial) {
		getProperties().setSpatial(spatial);
	}
	
	public Boolean getShareable() {
		return getProperties().getShareable();
	}
	
	public void setShareable(Boolean shareable) {
		getProperties().setShareable(shareable);
	}
	
	public Boolean getSharesSpace() {
		return getProperties().getSharesSpace();
	}
	
	public void setSharesSpace(Boolean sharesSpace) {
		getProperties().setSharesSpace(sharesSpace);
	}
	
	public List<Identifier> getPossibleLocations() {
		return getProperties().getPossibleLocations();
	}
	
	public void setPossibleLocations(List<Identifier> pl) {
		getProperties().setPossibleLocations(pl);
	}
	
	public Double getPreferredLocation() {
		return getProperties().getPreferredLocation();
	}
	
	public void setPreferredLocation(Double pl) {
		getProperties().setPreferredLocation(pl);
	}
	
	public Double getSize() {
		return getProperties().getSize();
	}
	
	public void setSize(Double size) {
		getProperties().setSize(size);
	}
	
	public String getBuilding() {
		return getProperties().getBuilding();
	}
	
	public void setBuilding(String building) {
		getProperties().setBuilding(building);
	}
	
	public List<Identifier> getCapacityPlan() {
		return getProperties().getCapacityPlan();
	}
	
	public void setCapacityPlan(List<Identifier> plan) {
		getProperties().setCapacityPlan(plan);
	}
	
	public Boolean getTrackingResource() {
		return getProperties().getTrackingResource();
	}
	
	public void setTrackingResource(Boolean trackingResource) {
		getProperties().setTrackingResource(trackingResource);
	}
	
	/**
	 * Returns the maximum quantity of this resource, without considering whether it is a tracking resource
	 */
	public double getMaxQuantity() {
		return getMaxQuantity(false);
	}
	
	/**
	 * Returns Double.MAX_VALUE only when tracking is considered and the flag is explicitly TRUE,
	 * so a null flag counts as false. Otherwise the result is the larger of the stored quantity
	 * and the highest routine shift quantity, plus positive capacity changes. Example: quantity 5,
	 * routines with shifts [3, 8] and [6], constraints +2 and -4; the routines raise 5 to 8, then
	 * +2 gives 10.
	 */
	public double getMaxQuantity(boolean considerTracking) {
		
		if(considerTracking && getProperties().getTrackingResource() != null && getProperties().getTrackingResource()) {
			return Double.MAX_VALUE;
		}
		
		Double quantity = getQuantity();
		
		List<Identifier> capPlan = getCapacityPlan();
		
		// A missing plan is treated as empty, so only the stored quantity and capacity changes
		// count.
		if(capPlan == null) {
			capPlan = new ArrayList<Identifier>(0);
		}
		
		for(Identifier routine : capPlan) {
			// Without an owning model, routine identifiers cannot be resolved, so every routine is
			// skipped.
			if(_model == null) {
				continue;
			}
			
			ModelElement el = _model.getCoreElement(routine);
			
			if(el == null) {
				continue;
			}
			
			// Identifiers that resolve to other element types are logged to standard output and
			// ignored rather than failing the calculation.
			if(!(el instanceof CapacityRoutine)) {
				System.out.println("WARNING: encountered unexpected type " + el.getClass() +
						" when looking up capacity routine for " + getName());
				
				continue;
			}
			
			Double maxRoutineCap = getMaxCapacity((CapacityRoutine) el); 
			// A null stored quantity is replaced by the first routine's maximum even if that is
			// also null, while a null routine maximum never replaces a non-null quantity.
			if(quantity == null || (maxRoutineCap != null && maxRoutineCap > quantity)) {
				quantity = maxRoutineCap;
			}
		}
		
		// With neither a stored quantity nor any routine shift quantity the base is zero, so the
		// result is just the positive capacity changes.
		if(quantity == null) {
			quantity = 0.0;
		}
		
		quantity += getTotalPositiveCapacityChanges();
		
		return quantity;
	}
	
	private double getTotalPositiveCapacityChanges() {
		double total = 0;
		
		if(_model == null) {
			return total;
		}
		
		for(Identifier constraintId : getConstraints()) {
			// Only the type string selects capacity-change constraints, and that check is what the
			// CapacityChangeConstraint cast below relies on.
			Constraint constraint = (Constraint) _model.getCoreElement(constraintId);
			
			if(constraint == null || !"capacityChangeConstraintType".equals(constraint.getConstraintType())) {
				continue;
			}
			
			CapacityChangeConstraint capacityConstraint = (CapacityChangeConstraint) constraint;
			
			// Zero and negative changes are dropped, so a capacity reduction never lowers the
			// maximum.
			if(capacityConstraint.getQuantity() > 0) {
				total += capacityConstraint.getQuantity();
			}
		}
		
		return total;
	}

	/**
	 * Returns the largest shift quantity, or null for an empty list. A null first entry is kept
	 * only until a non-null entry arrives, and later nulls are skipped. Example: [null, 4, 7, 5]
	 * gives 7.
	 */
	public Double getMaxCapacity(CapacityRoutine capRoutine) { 
		Double maxCap = null;
		List<Double> quantities = capRoutine.getShiftQuantities();
		
		for(Double quant : quantities) {
			if(maxCap == null || (quant != null && quant > maxCap)) {
				maxCap = quant;
			} 
		}
		
		return maxCap; 
	}
	
	/**
	 * Layer property
	 */
	public String getIntermediateLayerProperty() {
		// Returns null when the property was never added, since it exists only after a non-null
		// set.
		if(getProperties().contains("intermediate layer property")) {
			return (String) getProperties().getPropertyValue("intermediate layer property");
		}
		return null;
	}
	
	public void setIntermediateLayerProperty(String prop) {
		// A null value is ignored, leaving any earlier value in place and never creating the
		// property.
		if(prop != null) {
			addIntermediateLayerProperties();
			getProperties().get("intermediate layer property").setValue(prop);
		}
	}
	
	/**
	 * Layer property value
	 */
	public String getIntermediateLayerPropertyValue() {
		if(getProperties().contains("intermediate layer property value")) {
			return (String) getProperties().getPropertyValue("intermediate layer property value");
		}
		return null;
	}
	
	public void setIntermediateLayerPropertyValue(String val) {
		if(val != null) {
			addIntermediateLayerProperties();
			getProperties().get("intermediate layer property value").setValue(val);
		}
	}
	
	/**
	 * Creates both layer properties together when either setter first runs, so each getter finds
	 * its key; a property that already exists is left untouched, so its value survives.
	 */
	protected void addIntermediateLayerProperties() {
		if(! getProperties().contains("intermediate layer property")) {
			addProperty("intermediate layer property", "InterpretedString", false, 8);
		}
		if(! getProperties().contains("intermediate layer property value")) {
			addProperty("intermediate layer property value", "NodePropValString", false, 8);
		}
	}

}

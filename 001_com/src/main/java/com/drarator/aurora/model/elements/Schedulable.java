package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.properties.SchedulablePropertyMap;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Iterator;
import java.util.List;

/**
 * The base class for all objects that can be scheduled.
 *
 */
public abstract class Schedulable extends Inheritable implements DateBoundedElement {

    public static final long serialVersionUID = 6328469545695648542L;
	
    public Schedulable() {
    	super();
    }

    public Schedulable(boolean createProperties) {
    	super(createProperties);
    }

    @Override
	protected PropertyMap createPropertyMap() {
		// Subclasses that need more properties must return a subtype of SchedulablePropertyMap, or
		// the cast in getProperties fails.
		return new SchedulablePropertyMap();
	}

    @Override
	protected boolean isCorrectType(PropertyMap properties) {
		return (properties instanceof SchedulablePropertyMap);
	}
	
    @Override
    public SchedulablePropertyMap getProperties() {
        // The cast holds because isCorrectType admits only SchedulablePropertyMap and
        // createPropertyMap builds one.
        return (SchedulablePropertyMap) _properties;
    }
    
    /**
	 * Adds the group of properties for this class to the property map
	 */
    @Override
	protected void addProperties() {
		super.addProperties();
	}
	
    
	// Constructors  

    public Schedulable(Identifier id) {
    	super(id);
	}
    	
    public Schedulable(Identifier id, ObjectModel om) {
    	super(id, om);
	}
    
    public Schedulable(Identifier id, PropertyMap propMap) {
    	super(id, propMap);
	}

	/**
	 * Every subclass reports itself as schedulable.
	 */
	public boolean getIsSchedulable() {
    	return true;
    }
    
	public List<ShaiCalendar> getInactiveDates() {
        // Every getter and setter below delegates to the property map, so this object holds no
        // field of its own for these values.
        return getProperties().getInactiveDates();
    }

    public void setInactiveDates(List<ShaiCalendar> dates) {
        getProperties().setInactiveDates(dates);
    }

	public String getDescription() {
        return getProperties().getDescription();
    }

    public void setDescription(String description) {
       getProperties().setDescription(description);
    }

    /**
     * Purpose is never stored. This always returns null, and setPurpose discards its argument.
     */
    public String getPurpose() {
        return null;
    }
    
    public void setPurpose(String purpose) {
        
    }

	public Identifier getCalendar() {
        return getProperties().getCalendar();
    }

    public void setCalendar(Identifier id) {
        getProperties().setCalendar(id);
    }

    @Override
	public ShaiCalendar getStartDate() {
        return getProperties().getStartDate();
    }
	public void setStartDate(ShaiCalendar date) {
        getProperties().setStartDate(date);
    }

    @Override
	public ShaiCalendar getEndDate() {
        return getProperties().getEndDate();
    }
	public void setEndDate(ShaiCalendar date) {
        getProperties().setEndDate(date);
    }

    public ShaiCalendar getEarlyStartDate() {
        return getProperties().getEarlyStartDate();
    }
    public void setEarlyStartDate(ShaiCalendar date) {
        getProperties().setEarlyStartDate(date);
    }

    public ShaiCalendar getLateEndDate() {
        return getProperties().getLateEndDate();
    }
    public void setLateEndDate(ShaiCalendar date) {
        getProperties().setLateEndDate(date);
    }

    public Double getDaysDuration() {
        return getProperties().getDaysDuration();
    }
    public void setDaysDuration(Double duration) {
        getProperties().setDaysDuration(duration);
    }

    public Boolean getIsFrozen() {
        return getProperties().getIsFrozen();
    }
    public void setIsFrozen(Boolean frozen) {
        getProperties().setIsFrozen(frozen);
    }

	public List<ResourceAssignment> getResourceAssignments() {
        return getProperties().getResourceAssignments();
    }

    public void setResourceAssignments(List<ResourceAssignment> ras) {
        getProperties().setResourceAssignments(ras);
    }

	public List<String> getExplanation() {
        return getProperties().getExplanation();
    }

    public void setExplanation(List<String> explanation) {
        getProperties().setExplanation(explanation);
    }

    /*
     * Returns the resource requirements as a list of resource combinations
     */
	public List<ResourceCombination> getResourceRequirements() {
        List<ResourceCombination> resourceRequirements = getProperties().getResourceRequirements();
        return resourceRequirements;
    }
    
	/**
	 * Returns the same list as getResourceRequirements, inactive combinations included.
	 */
	public List<ResourceCombination> getActiveResourceRequirements() {
    	// TODO Handle inactive requirements
    	return getResourceRequirements();
    }

    /*
     * Sets the resource requirements from a list of resource combinations
     */
    public void setResourceRequirements(List<ResourceCombination> requirements) {
        getProperties().setResourceRequirements(requirements);
    }

    public List<Identifier> getConstraints() {
        return getProperties().getConstraints();
    }
    public void setConstraints(List<Identifier> constraints) {
       getProperties().setConstraints(constraints);
    }
    
    
    public List<Pair<String,String>> getUserAttributes() {
        return getProperties().getUserAttributes();
    }
    public void setUserAttributes(List<Pair<String,String>> userAttributes) {
       getProperties().setUserAttributes(userAttributes);
    }

    /**
     * @param whichOption index of the resource combination to add to
     * @param resourceOptionElement identifier of the resource to add
     */
    public void addResourceOptionElement(int whichOption, Identifier resourceOptionElement) {
        // Get the appropriate "outer" list (list of ResourceCombinations): 
        List<ResourceCombination> outerList = getResourceRequirements();
    
        // Check that there are at least enough lists:
        while (outerList.size() < whichOption+1) {
            // Pads with empty combinations so index whichOption exists, e.g. size 1 and
            // whichOption 3 adds three, giving size 4. This writes into the list returned by
            // getResourceRequirements, so it changes the stored requirements. A negative index
            // adds nothing here and then fails in get.
            outerList.add(new ResourceCombination());
        }

        // Only adds the identifier if the combination does not already hold it, so calling this
        // twice with the same resource leaves one entry.
        ResourceCombination rsrcCombo = outerList.get(whichOption);
        // Check - if the resource is already here then add nothing:
        if (!rsrcCombo.hasRequirement(resourceOptionElement)) {
            rsrcCombo.addRequirement(resourceOptionElement);
        }
    }

    public void removeResourceOptionElement(int whichList, Identifier roeId) {
        // Get the appropriate "outer" list:
        List<ResourceCombination> outerList = getResourceRequirements();

        // An index past the end is ignored rather than failing, unlike addResourceOptionElement,
        // which grows the list. A negative index is not caught here and fails in get.
        if (whichList >= outerList.size()){
            return;
        }
        
        // Get rid of the IDENTIFIER from the inner list
        ResourceCombination rsrcCombo = outerList.get(whichList);
        rsrcCombo.removeRequirement(roeId);
    }
    
    public void addResourceOptionList () {
        List<ResourceCombination> outerList = getResourceRequirements();
        
        // If an active combination without requirements already exists, no new list is added
        for (ResourceCombination rsrcCombo : outerList) { 
        	// At most one active, empty combination is kept, so repeated calls do not pile up
        	// blank options. An inactive empty combination does not count, so a new one is still
        	// appended.
        	if (rsrcCombo.isActive() && !rsrcCombo.hasRequirements()) {
                return; // No need to add a new list
            }
        }
        // Add a list at the end of the outer list:
        outerList.add(new ResourceCombination());
    }
    
    public void removeResourceOptionList (int whichList) {
        List<ResourceCombination> outerList = getResourceRequirements();
        
        // Shifts every later combination down one index, so indexes held by callers for later
        // combinations refer to a different one afterwards. Unlike removeResourceOptionElement, an
        // out-of-range index is not checked and throws.
        outerList.remove(whichList); // removes the entire resource combination at index "whichList".
    }
}

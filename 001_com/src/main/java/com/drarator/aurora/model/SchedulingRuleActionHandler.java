/*
 * Adapts the generic rule action handler to a scheduling object model. `initialize` stores the
 * curator and model only when the model is a `SchedulingObjectModel`. Every create method marks
 * the domain model dirty, delegates creation to that model, then records the new id with the
 * change tracker under a type key. The generic actions turn property changes and per-child fan-out
 * into messages, and `setEverywhere` sets properties before sending one `DomainSetValue` message
 * for them. The query helpers collect flows, activities, resources and calendars by type, filtered
 * on an `isInstance` property, and resolve the display calendar from the primary flow, falling
 * back to a global.
 */
package com.drarator.aurora.model;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.model.curator.ModelCurator;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rule action handler that works on a scheduling object model.
 */
public class SchedulingRuleActionHandler extends RuleActionHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(SchedulingRuleActionHandler.class);

	@Override
	protected void initialize(ModelCurator curator, ObjectModel model) {
		// A model of any other type is not stored: only an error is logged, and `_curator` and
		// `_objectModel` keep whatever values they held before.
		if (model instanceof SchedulingObjectModel) {
			_curator = curator;
			_objectModel = model;
		} else {
			LOGGER.error("Non-Scheduling ObjectModel passed to SchedulingRuleActionHandler");
		}
	}

	@Override
	public SchedulingObjectModel getObjectModel() {
		// Casts the inherited model field; `initialize` stores only `SchedulingObjectModel`
		// instances into it.
		return (SchedulingObjectModel)_objectModel;
	}
	
	/////////////////////// ELEMENT CREATION ////////////////////////
	
    /**
     * Invokes the ObjectModel create routine and records the creation.
     *
     * @return Identifier
     */
    public Identifier createResourceSet()
    {
        // The dirty flag is set before the model creates anything, so it stays set even if the
        // create call throws.
        DomainModel.setModelDirty(true);
        Identifier newId = ((SchedulingObjectModel)_objectModel).createResourceSet();
        // Records the creation under the key "resource_set", passing "name" along with the new id;
        // the other create methods differ only in the key and the model call.
        ChangeTracker.getChangeTracker().
        	captureCreation("resource_set",
        			newId, "name");
        return newId;
    }

    /**
     * Invokes the ObjectModel create routine and records the creation.
     *
     * @return Identifier
     */
    public Identifier createFlow()
    {
        DomainModel.setModelDirty(true);
        Identifier newId = ((SchedulingObjectModel)_objectModel).createFlow();
        ChangeTracker.getChangeTracker().
        	captureCreation("flow",
    				newId, "name");
        return newId;
    }

    /**
     * Invokes the ObjectModel create routine and records the creation.
     *
     * @return Identifier
     */
    public Identifier createActivity()
    {
        DomainModel.setModelDirty(true);
        Identifier newId = ((SchedulingObjectModel)_objectModel).createActivity();
        ChangeTracker.getChangeTracker().
        	captureCreation("activity",
        			newId, "name");
        return newId;
    }

    /**
     * Invokes the ObjectModel create routine and records the creation.
     *
     * @return Identifier
     */
    public Identifier createResource()
    {
        DomainModel.setModelDirty(true);
        Identifier newId = ((SchedulingObjectModel)_objectModel).createResource();
        ChangeTracker.getChangeTracker().
        	captureCreation("resource",
        			newId, "name");
        return newId;
    }

    
    /**
     * Invokes the object model creation method
     * @return new element
     */
    public Identifier createTemporalConstraint() {
    	// Constraint creations are recorded under keys ending in "Type", unlike the underscore
    	// keys used for resource sets, holiday sets and similar elements.
    	DomainModel.setModelDirty(true);
    	Identifier newId = ((SchedulingObjectModel)_objectModel).createTemporalConstraint();
    	ChangeTracker.getChangeTracker().
        	captureCreation("temporalConstraintType",
        			newId, "name");
    	return newId;
    }
    
    /**
     * Invokes the object model creation method
     * @return new element
     */
    public Identifier createSpatialConstraint() {
    	DomainModel.setModelDirty(true);
    	Identifier newId = ((SchedulingObjectModel)_objectModel).createSpatialConstraint();
    	ChangeTracker.getChangeTracker().
    		captureCreation("spatialConstraintType",
    				newId, "name");
    	return newId;
    }
    
    /**
     * Same dirty, create and record sequence as the documented create methods, recorded as
     * "sameResourceConstraintType".
     */
    public Identifier createSameResourceConstraint() {
    	DomainModel.setModelDirty(true);
    	Identifier newId = ((SchedulingObjectModel)_objectModel).createSameResourceConstraint();
    	ChangeTracker.getChangeTracker().
    		captureCreation("sameResourceConstraintType",
    				newId, "name");
    	return newId;
    }
    
    public Identifier createCapacityChangeConstraint() {
    	DomainModel.setModelDirty(true);
    	Identifier newId = ((SchedulingObjectModel)_objectModel).createCapacityChangeConstraint();
    	ChangeTracker.getChangeTracker().
    		captureCreation("capacityChangeConstraintType",
    				newId, "name");
    	return newId;
    }
    
    public Identifier createResourceMaintenanceConstraint() {
    	DomainModel.setModelDirty(true);
    	Identifier newId = ((SchedulingObjectModel)_objectModel).createResourceMaintenanceConstraint();
    	ChangeTracker.getChangeTracker().
    		captureCreation("resourceMaintenanceConstraintType",
    				newId, "name");
    	return newId;
    }
    
    /**
     * Invokes the object model creation method
     * @return new element
     */
    public Identifier createCalendar() {
        DomainModel.setModelDirty(true);
        Identifier newId = ((SchedulingObjectModel)_objectModel).createCalendar();
        ChangeTracker.getChangeTracker().
        	captureCreation("calendar",
    				newId, "name");
        return newId;
    }
    
    public Identifier createHolidaySet() {
    	DomainModel.setModelDirty(true);
    	Identifier newId = ((SchedulingObjectModel)_objectModel).createHolidaySet();
    	ChangeTracker.getChangeTracker().
    		captureCreation("holiday_set",
    				newId, "name");
    	return newId;
    }
    
    public Identifier createResourceRequirement() {
    	DomainModel.setModelDirty(true);
    	Identifier newId = ((SchedulingObjectModel)_objectModel).createResourceRequirement();
    	ChangeTracker.getChangeTracker().
    		captureCreation("resource_requirement",
    				newId, "name");
    	return newId;
    }
    
    /**
     * Recorded as "capacity_routine"; the returned id is the one the scheduling model produced.
     */
    public Identifier createCapacityRoutine() {
    	DomainModel.setModelDirty(true);
    	Identifier newId = ((SchedulingObjectModel)_objectModel).createCapacityRoutine();
    	ChangeTracker.getChangeTracker().
    		captureCreation("capacity_routine",
    				newId, "name");
    	return newId;
    }
    
    public Identifier createConstraintGroup() {
    	DomainModel.setModelDirty(true);
    	Identifier newId = ((SchedulingObjectModel)_objectModel).createConstraintGroup();
    	ChangeTracker.getChangeTracker().
    		captureCreation("constraint_group",
    				newId, "name");
    	return newId;
    }
    
    public Identifier createConstraintGroupOption() {
    	DomainModel.setModelDirty(true);
    	Identifier newId = ((SchedulingObjectModel)_objectModel).createConstraintGroupOption();
    	ChangeTracker.getChangeTracker().
    		captureCreation("constraint_group_option",
    				newId, "name");
    	return newId;
    }
    
    /////////////////////// GENERIC ACTION METHODS /////////////////////////////
    
    /**
     * Sends a message of the named message type for each child of the parent.
     * @param parent is the element whose children are visited
     * @param childFieldName is the field name under which each child is sent
     * @param msgType is the msg Type that will be sent  
     */
    public void sendRuleMessageToChildren(Identifier parent, String childFieldName, List<AttributeValue> fields, String msgType) {
    	try {
	    	// A parent that is missing, or has no "children" property, sends no messages and is
	    	// not treated as an error.
	    	if (!hasElement(parent) || !hasProperty(parent, "children")) {
	    		return;
	    	}
	        final List<Identifier> children = getPropertyValueMultiple(
	        		parent, "children", true
	        );
	        // Hands the full child list to the overload below, which builds one message per child.
	        sendRuleMessageToChildren(parent, children, childFieldName, fields, msgType);
    	} catch (DomainException de) {
    		CentralExceptionHandler.getInstance(
	    			CentralExceptionHandler.AppSystem.SERVER).handleException(de);
    	}
    }
    
    /**
     * Allows Rules to submit a set of children of the parent that are not necessarily all the children
     * e.g. can be used when there is a transitive closure over which children should be accounted.
     */
    public void sendRuleMessageToChildren(Identifier parent, List<Identifier> children, String childFieldName, List<AttributeValue> fields, String msgType) {
    	try {
    		
	        // A null child list sends nothing, but `fields` must be non-null because its size is
	        // read.
	        if ( null != children) {
	        		int size = fields.size();
	    			// The array has one slot more than `fields`, for the child entry; with two
	    			// fields, slots 0 and 1 hold them and slot 2 holds the child.
	    			AttributeValue[] fieldArray = new AttributeValue[size + 1];
	    			for (int i = 0; i < size; i++) {
	    				fieldArray[i] = fields.get(i);
	    			}
	    			for (Identifier child : children) {
	    				// The same array is reused for every child, and only its last slot is
	    				// replaced on each pass, so each message carries the shared fields plus
	    				// one child under `childFieldName`.
	    				fieldArray[size] = new AttributeValue(childFieldName, child);
		    			sendRuleMessage(msgType, fieldArray);
		    		}
	    	}
    	} catch (DomainException de) {
    		CentralExceptionHandler.getInstance(
	    			CentralExceptionHandler.AppSystem.SERVER).handleException(de);
    	}
    }
    
    /**
     * Sends a `SetGlobalValue` rule message with the property name under "prop" and the value
     * under "value"; a `DomainException` from sending reaches the caller.
     */
    public void sendSetGlobalValue(String propertyName, Object  propertyValue) throws DomainException
    {
    	AttributeValue[] fields = new AttributeValue[] {
    		new AttributeValue("prop", propertyName),
        	new AttributeValue("value",	      propertyValue)
        };
        sendRuleMessage("SetGlobalValue", fields);
    }
    
    /**
     * Sends the changed attributes of an element together with their old values.
     * @param uniqueName
     * @param changedAttributes
     */
    public void sendDomainSetValue(Identifier uniqueName, List<AttributeValue> changedAttributes, List<Object> oldAttributes) {
    	// Goes out through `sendAuroraMessage`, not `sendRuleMessage`, and `oldAttributes` may be
    	// null when `setEverywhere` was called without gathering old values.
    	AttributeValue[] fields = new AttributeValue[] {
				new AttributeValue( "uniqueName", uniqueName),
				new AttributeValue( "changedAttributes", changedAttributes),
    			new AttributeValue( "oldAttributes", oldAttributes)
			};
			sendAuroraMessage("DomainSetValue", fields);
    }

    public void sendDomainSetValue(Identifier uniqueName, AttributeValue changedAttribute, Object oldValue) {
    	// Wraps the single change and old value in one-element lists so both overloads send the
    	// same message shape.
    	sendDomainSetValue(uniqueName, Arrays.asList(changedAttribute), Arrays.asList(oldValue));
    }
    
    /**
     * Wrap up method used to propagate values
     * @param id
     * @param attributes
     */
    public void setEverywhere(Identifier id, List<AttributeValue> attributes, boolean gatherOldValues) throws DomainException {
    	// A null attribute list sets nothing and sends no message.
    	if (null != attributes) {
    		List<Object> oldValues = null;
    		// Old values are collected only when requested; otherwise the message carries null in
    		// place of the list.
    		oldValues = gatherOldValues ? new ArrayList<Object>() : null;
        	for (AttributeValue attribute : attributes) {
        		if (gatherOldValues) {
        			// Each old value is read just before its own property is set, so index i of
        			// `oldValues` matches attribute i of `attributes`.
        			oldValues.add(getPropertyValueSingle(id, attribute.getAttribute()));
        		}
        		setProperty(id, attribute.getAttribute(), attribute.getValue());
        	}
        	// One message covers all attributes and is sent only after every set succeeded; if
        	// `setProperty` throws part-way, the earlier sets remain and no message goes out.
        	sendDomainSetValue(id, attributes, oldValues);
    	}
    }
    
    public void setEverywhere(Identifier id, AttributeValue attribute, boolean gatherOldValue) throws DomainException {
    	// Single-attribute convenience that routes through the list version.
    	setEverywhere(id, Arrays.asList(attribute), gatherOldValue);
    }
    
    ////////////////////// SPECIFIC ACTIONS /////////////////////////////////
    public SchedulingCalendar getDisplayCalendar() throws DomainException {
    	// Lookup order: the primary flow's "display calendar", then its "calendar", then the
    	// global "rootCalendarId"; a null property value moves on to the next source.
    	Identifier displayCalendarID = null;
        Flow primaryFlow = getPrimaryFlow();
        if (primaryFlow != null) {
	        ElementProperty displayCalendarProperty = primaryFlow.getProperty("display calendar");
	        if (displayCalendarProperty != null) {
	        	displayCalendarID = (Identifier) displayCalendarProperty.getValue();
	        }
	        if (displayCalendarID == null) {
		        ElementProperty calendarProperty = primaryFlow.getProperty("calendar");
		        if (calendarProperty != null) {
		        	displayCalendarID = (Identifier) calendarProperty.getValue();
		        }
	        }
        }
        if (displayCalendarID == null) {
        	displayCalendarID = (Identifier) getGlobal("rootCalendarId");
        }
        // The chosen id is resolved to an element and cast, so the element must be a
        // `SchedulingCalendar`.
        return (SchedulingCalendar) getElement(displayCalendarID);
    }
    
    public Flow getPrimaryFlow() throws DomainException {
    	// The primary flow is the first flow instance, in the order the object model returns
    	// elements of type "flow".
    	List<Identifier> flowInstances = getFlowInstances();
    	// When there are no flow instances, null is returned and `getDisplayCalendar` falls back
    	// to the global root calendar.
    	if (flowInstances != null && !flowInstances.isEmpty()){ 
    		return (Flow)getElement( flowInstances.get(0));
    	} else {
    		return null;
    	}
    }
    
    /**
     * Passing true keeps flow instances; `getFlowTypes` passes false to keep flow types, and
     * elements without an `isInstance` value appear in both.
     */
    public List<Identifier> getFlowInstances() throws DomainException {
    	return elementsToIds(getElementsOfType("flow", true));
    }
    
    public List<Identifier> getFlowTypes() throws DomainException {
    	return elementsToIds(getElementsOfType("flow", false));
    }
    
    public List<Identifier> getActivityInstances() throws DomainException {
    	return elementsToIds(getElementsOfType("activity", true));
    }
    
    public List<Identifier> getResourceInstances() throws DomainException {
    	return elementsToIds(getElementsOfType("resource", true));
    }
    
    /**
     * Uses the unfiltered lookup, so calendars are returned whatever their `isInstance` value.
     */
    public List<Identifier> getCalendars() {
    	 return elementsToIds(getElementsOfType("calendar"));
    }
    
    /**
     * Keeps the input order, one id per element.
     */
    protected <T extends ModelElement> List<Identifier> elementsToIds(List<T> elements) {
    	List<Identifier> ret = new ArrayList<Identifier>();
    	for (T element : elements) {
    		ret.add(element.getId());
    	}
    	return ret;
    }
    /**
     *
     * @return list of elements of specified type
     */
    public <T extends ModelElement> List<T> getElementsOfType(String targetType) {
        return _objectModel.getElementsOfType(targetType);
    }
    
    /**
     * Filters the full type list by the `isInstance` property, keeping the model's order.
     */
    public <T extends ModelElement> List<T> getElementsOfType(String targetType, boolean instance) {
    	List<T> ret = new ArrayList<T>();
    	List<T> all = getElementsOfType(targetType);
    	for (T el : all) {
    		Boolean isInstance = (Boolean) el.getPropertyValue("isInstance");
    		// An element whose `isInstance` is null matches either request; otherwise the value
    		// must equal the requested flag, e.g. FALSE is dropped when `instance` is true.
    		if (isInstance == null || Boolean.valueOf(instance).equals(isInstance)) {
    			ret.add(el);
    		}
    	}
    	return ret;
    }
    
    ///////////////// ACTIONS ////////////////////////////////////
    public void addToNotes(Identifier id, String entry) {
    	try {
		@SuppressWarnings("unchecked")
		List<String> notes = (List<String>) getPropertyValueSingle(id, "Notes");
		if (notes == null) {
			notes = new ArrayList<String>();
		}
		notes.add(entry);
		AttributeValue changed = new AttributeValue("Notes", notes);
		List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
		slotsChanged.add(changed);
		setEverywhere(id, slotsChanged, false);
    	} catch (DomainException e) {
    		System.err.println("Domain exception encountered in adding note to Notes.");
    	}
    }
}

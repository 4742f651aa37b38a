/*
 * Object model for scheduling: it installs a scheduling global info element and offers one factory
 * method for each scheduling element kind. Each factory method builds a new element and passes it
 * to insertElement, returning the Identifier that insertElement gives back. The copying
 * constructor lets SchedulingDomainModel turn a plain ObjectModel into this subtype from its
 * element collection.
 */
package com.drarator.aurora.model;

import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.CapacityChangeConstraint;
import com.drarator.aurora.model.elements.CapacityRoutine;
import com.drarator.aurora.model.elements.ConstraintGroup;
import com.drarator.aurora.model.elements.ConstraintGroupOption;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.HolidaySet;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceMaintenanceConstraint;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.model.elements.ResourceSet;
import com.drarator.aurora.model.elements.SameResourceConstraint;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.SchedulingGlobalInfoElement;
import com.drarator.aurora.model.elements.SpatialConstraint;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * An object model specialized for scheduling 
 */
public class SchedulingObjectModel extends ObjectModel {


    public static final long serialVersionUID = -8215121180399707916L;


    public SchedulingObjectModel() {
        super();
    }
    
    /**
     * Built from toCopy.getElements(); whatever handling of that collection the superclass
     * constructor applies decides how much the two models share.
     */
    public SchedulingObjectModel(ObjectModel toCopy) {
        super(toCopy.getElements());
    }

    
    @Override
    protected void createGlobalInfoElement() {
        // Stored with putElement under the fixed GLOBALS identifier, instead of through
        // insertElement as the create methods do.
        putElement(new SchedulingGlobalInfoElement(GLOBALS, this));
    }

    public Identifier createResourceSet() {
        // Most element constructors here receive true. ConstraintGroup and ConstraintGroupOption
        // are created with their no-argument constructors.
        return insertElement(new ResourceSet(true));
    }
    
    public Identifier createCalendar() {
        return insertElement(new SchedulingCalendar(true));
    }
    
    public Identifier createCapacityRoutine() {
        return insertElement(new CapacityRoutine(true));
    }

    public Identifier createConstraintGroup() {
        return insertElement(new ConstraintGroup());
    }

    public Identifier createConstraintGroupOption() {
        return insertElement(new ConstraintGroupOption());
    }

    public Identifier createHolidaySet() {
        return insertElement(new HolidaySet(true));
    }

    public Identifier createResourceRequirement() {
        return insertElement(new ResourceRequirement(true));
    }

    public Identifier createFlow() {
        return insertElement(new Flow(true));
    }
    
    public Identifier createActivity() {
        return insertElement(new Activity(true));
    }
    
    public Identifier createResource() {
        return insertElement(new Resource(true));
    }

    public Identifier createTemporalConstraint() {
        return insertElement(new TemporalConstraint(true));
    }

    public Identifier createSpatialConstraint() {
        return insertElement(new SpatialConstraint(true));
    }

    public Identifier createSameResourceConstraint() {
        return insertElement(new SameResourceConstraint(true));
    }

    public Identifier createCapacityChangeConstraint() {
        return insertElement(new CapacityChangeConstraint(true));
    }

    /**
     * Unlike the other factory methods, this one is protected, so only subclasses and classes in
     * this package can create resource maintenance constraints through it.
     */
    protected Identifier createResourceMaintenanceConstraint() {
        return insertElement(new ResourceMaintenanceConstraint(true));
    }

} // end SchedulingObjectModel class

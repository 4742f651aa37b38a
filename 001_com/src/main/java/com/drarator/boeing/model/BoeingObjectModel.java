package com.drarator.boeing.model;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.SchedulingObjectModel;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingCapacityRoutine;
import com.drarator.boeing.model.elements.BoeingGlobalInfoElement;
import com.drarator.boeing.model.elements.BoeingResourceRequirement;
import com.drarator.boeing.model.elements.BoeingResourceSet;

/**
 * Object model for the Boeing domain; creates the Boeing-specific variants of the global info element,
 * capacity routines, resource requirements and resource sets.
 */
public class BoeingObjectModel extends SchedulingObjectModel {

	/**
	 * Object model whose create methods build the Boeing element types for capacity routines,
	 * resource requirements, resource sets and global info.
	 */
	private static final long serialVersionUID = 8749636370449309472L;
	/**
	 * Each create method passes !ADD_IP_NUMBERS, which is true while this flag is false, to the
	 * new element's constructor.
	 */
	private static final boolean ADD_IP_NUMBERS = false;
	public BoeingObjectModel() {
		super();
	}
	/**
	 * Create a Boeing object model from an existing object model
	 * @param objectModel the object model to copy from
	 */
	public BoeingObjectModel(ObjectModel objectModel) {
		super(objectModel);
	}
	
	@Override
	protected void createGlobalInfoElement() {
		// Global info is stored under ObjectModel.GLOBALS as a BoeingGlobalInfoElement;
		// BoeingDomainModel.readFromDB relies on this type when it reads the activity history.
		putElement(new BoeingGlobalInfoElement(ObjectModel.GLOBALS, this));
	}
	
	@Override
	public Identifier createCapacityRoutine() {
		return insertElement(new BoeingCapacityRoutine(!ADD_IP_NUMBERS));
	}
	
	@Override
	public Identifier createResourceRequirement() {
		return insertElement(new BoeingResourceRequirement(!ADD_IP_NUMBERS));
	}
	
	@Override
	public Identifier createTemporalConstraint() {
		// Temporal constraints keep the base TemporalConstraint type and only get the same
		// constructor flag as the other elements.
		return insertElement(new TemporalConstraint(!ADD_IP_NUMBERS));
	}
	/**
	 * Create a new Resource Set, add it to the model object
	 * 
	 * @return the identifier of the created Resource Set
	 */
	@Override
	public Identifier createResourceSet() {
		return insertElement(new BoeingResourceSet(!ADD_IP_NUMBERS));
	}
	
	@Override
	public void completeLoad() {
		super.completeLoad();
	}
}

package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.properties.ElementTypes;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.constraints.ConstraintWizard;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A class that generates constraints, and facilitates the creation of constraints.
 */
public class ConstraintGenerator {

	/**
	 * All wizards created by this generator operate on this one data model.
	 */
	protected SchedulingGuiDataModel _dataModel;

	public ConstraintGenerator(SchedulingGuiDataModel dataModel) {
		_dataModel = dataModel;
	}

	/**
	 * Return whether or not we can create a Constraint between two elements of the
	 * given types.
	 *
	 * @param firstType the type of the element on which relations are desired.
	 *
	 * @param secondType the type of the element to indicate in the relation.
	 *
	 * @return "true" if we can create a Constraint between two elements of the
	 * given types, or false otherwise.
	 */
	public boolean canGenerateConstraintsForElements (String firstType, String secondType) {
		List<String> constraintTypes = getConstraintTypes(firstType, secondType);
		return !constraintTypes.isEmpty();
	}

	/**
	 * Return whether or not we can create any sort of Constraint starting from
	 * the given element.
	 *
	 * @param firstType the type of the element on which relations are desired.
	 *
	 * @return "true" if we can create a Constraint involving the element, or
	 * false otherwise.
	 */
	public boolean canGenerateConstraintsForStartingElement (String firstType) {
		// The check returns on the first second type that allows any constraint.
		for (String secondType: ElementTypes.ALL) {
			if (canGenerateConstraintsForElements(firstType, secondType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Return the constraint types that can be created between two elements of the
	 * given types.
	 *
	 * @param firstType the type of the element on which relations are desired.
	 *
	 * @param secondType the type of the element to indicate in the relation.
	 *
	 * @return a List of Strings indicating the constraint types that we can create
	 * between the two given elements.
	 */
	public List<String> getConstraintTypes( String firstType, String secondType) {
		List<String> constraintTypes = new ArrayList<String>(4);
		// Temporal constraints are only allowed between activities, flows and containers.
		if (Arrays.asList("activity", "flow", "container").contains(firstType) &&
			Arrays.asList("activity", "flow", "container").contains(secondType)) {
			constraintTypes.add("temporalConstraintType");
		}
		// A container on either side allows only the temporal type, so the resource-related types
		// below are never offered for containers.
		if (("container".equals(firstType)) || ("container".equals(secondType))) {
			return constraintTypes;
		}
		// Every non-container pair, including a pair of unknown types, is offered same-resource
		// and resource-maintenance constraints.
		constraintTypes.add("sameResourceConstraintType");
		constraintTypes.add("resourceMaintenanceConstraintType");

		// A capacity change is offered only from an activity or flow towards a resource; for
		// example, an activity-to-resource pair gets three types.
		if (Arrays.asList("activity", "flow").contains(firstType) &&
			"resource".equals(secondType)) {
			constraintTypes.add("capacityChangeConstraintType");
		}

		return constraintTypes;
	}

	/**
	 * Create a Constraint of the appropriate constraint type.
	 *
	 * @param type the type of constraint to create.
	 *
	 * @param id the magic name of the Constraint.
	 *
	 * @param properties the properties with which to initialize the new Constraint.
	 *
	 * @param buttonMgr the dynamic slot button manager for this element
	 *
	 * @return the Constraint of the appropriate constraint type, or null if the
	 * type is unknown.
	 */
	public ConstraintWrapper createConstraint (String type,
			Identifier id, 
			PropertyMap properties,
			DisplayedButtonManager buttonMgr) {
		// Matching is on exact, case-sensitive type strings; "spatialConstraintType" can be
		// created here even though getConstraintTypes never offers it.
		if ("temporalConstraintType".equals(type)) {
			return createTemporalConstraint(id, properties, buttonMgr);
		} else if ("sameResourceConstraintType".equals(type)) {
			return createSameResourceConstraint(id, properties, buttonMgr);
		} else if ("spatialConstraintType".equals(type)) {
			return createSpatialConstraint(id, properties, buttonMgr);
		} else if ("capacityChangeConstraintType".equals(type)) {
			return createCapacityChangeConstraint(id, properties, buttonMgr);
		} else if ("resourceMaintenanceConstraintType".equals(type)) {
			return createResourceMaintenanceConstraint(id, properties, buttonMgr);
		} else {
			System.out.println ("WARNING: could not create constraint of unknown type " + type);
			// Callers must handle a null result for an unrecognised type.
			return null;
		}
	}

	/**
	 * Create a TemporalConstraint.
	 *
	 * @param id the magic name of the Constraint.
	 *
	 * @param properties the properties with which to initialize the new Constraint.
	 *
	 * @param buttonMgr the dynamic slot button manager for this element
	 *
	 * @return the newly created TemporalConstraint.
	 */
	public ConstraintWrapper createTemporalConstraint (Identifier id, 
			PropertyMap properties,
			DisplayedButtonManager buttonMgr) {
		return new TemporalConstraintWrapper(id, properties, buttonMgr);
	}

	/**
	 * Create a SpatialConstraint.
	 *
	 * @param id the magic name of the Constraint.
	 *
	 * @param properties the properties with which to initialize the new Constraint.
	 *
	 * @param buttonMgr the dynamic slot button manager for this element
	 *
	 * @return the newly created SpatialConstraint.
	 */
	public ConstraintWrapper createSpatialConstraint(Identifier id, 
			PropertyMap properties,
			DisplayedButtonManager buttonMgr) {
		return new SpatialConstraintWrapper(id, properties, buttonMgr);
	}

	/**
	 * Create a SameResourceConstraint.
	 *
	 * @param id the magic name of the Constraint.
	 *
	 * @param properties the properties with which to initialize the new Constraint.
	 *
	 * @param buttonMgr the dynamic slot button manager for this element
	 *
	 * @return the newly created SameResourceConstraint.
	 */
	public ConstraintWrapper createSameResourceConstraint(Identifier id, 
			PropertyMap properties,
			DisplayedButtonManager buttonMgr) {
		return new SameResourceConstraintWrapper(id, properties, buttonMgr);
	}

	/**
	 * Create a CapacityChangeConstraint.
	 *
	 * @param id the magic name of the Constraint.
	 *
	 * @param properties the properties with which to initialize the new Constraint.
	 *
	 * @param buttonMgr the dynamic slot button manager for this element
	 *
	 * @return the newly created CapacityChangeConstraint.
	 */
	public ConstraintWrapper createCapacityChangeConstraint(Identifier id, 
			PropertyMap properties,
			DisplayedButtonManager buttonMgr) {
		return new CapacityChangeConstraintWrapper(id, properties, buttonMgr);
	}

	/**
	 * Create a ResourceMaintenanceConstraint.
	 *
	 * @param id the magic name of the Constraint.
	 *
	 * @param properties the properties with which to initialize the new Constraint.
	 *
	 * @param buttonMgr the dynamic slot button manager for this element
	 *
	 * @return the newly created ResourceMaintenanceConstraint.
	 */
	public ConstraintWrapper createResourceMaintenanceConstraint(Identifier id, 
			PropertyMap properties,
			DisplayedButtonManager buttonMgr) {
		return new ResourceMaintenanceConstraintWrapper(id, properties, buttonMgr);
	}

	/**
	 * Return the view of a wizard that will allow the user to graphically create
	 * one or more Constraints.
	 *
	 * @param startElements the elements available for selection in the "constrain"
	 * side of the wizard.
	 *
	 * @param selectData the TreePanelData for the select-side of wizard.
	 *
	 * @return the view of a wizard that will allow the user to graphically create
	 * one or more Constraints.
	 */
	public Object showConstraintWizard(Collection<? extends GuiModelElementWrapper> startElements, 
			TreePanelData selectData) {
		// The finish side passes null, so selection on that side comes from selectData instead.
		return new ConstraintWizard(_dataModel, startElements, null, selectData);
	}

	/**
	 * Return the view of a wizard that will allow the user to graphically create
	 * one or more Constraints.
	 *
	 * @param startElements the elements available for selection in the "constrain"
	 * side of the wizard.
	 *
	 * @param finishElements the elements available for selection in the "to" side
	 * of the wizard.
	 *
	 * @return the view of a wizard that will allow the user to graphically create
	 * one or more Constraints.
	 */
	public Object showConstraintWizard(Collection<? extends GuiModelElementWrapper> startElements, 
			Collection<? extends GuiModelElementWrapper> finishElements) {
		return new ConstraintWizard(_dataModel, startElements, finishElements);
	}

}

package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.CapacityChangeConstraint;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * A GuiModelElementWrapper around CapacityChangeConstraint.
 */
public class CapacityChangeConstraintWrapper extends ConstraintWrapper
                                             implements ConstraintProperties.CapacityChangeConstraintProperties {

	/**
	 * Create a new CapacityChangeConstraintWrapper.
	 *
	 * @param uniqueName the internal name for this constraint.
	 * @param properties the properties of this constraint.
	 * @param buttonMgr the dynamic slot button manager for this element
	 */
	public CapacityChangeConstraintWrapper (Identifier uniqueName, PropertyMap properties,
			DisplayedButtonManager buttonMgr) {
		// The CapacityChangeConstraint model element is built from the same name and properties
		// before it is wrapped.
		this (new CapacityChangeConstraint(uniqueName, properties), buttonMgr);
	}

	/**
	 * Instantiate a CapacityChangeConstraintWrapper around the given CapacityChangeConstraint.
	 *
	 * @param cc the CapacityChangeConstraint to be wrapped.
	 * @param buttonMgr the dynamic slot button manager for this element
	 */
	public CapacityChangeConstraintWrapper (CapacityChangeConstraint cc,
			DisplayedButtonManager buttonMgr) {
		super (cc, buttonMgr);
	}

	/**
	 * Overridden to return a more specific type.
	 */
	@Override
	public CapacityChangeConstraint getModelElement() {
		return (CapacityChangeConstraint)_modelElement;
	}

	/**
	 * Return the relation of this CapacityChangeConstraint.
	 *
	 * @return the relation of this CapacityChangeConstraint.
	 */
	public String getRelation() {
		return getModelElement().getRelation();
	}

	/**
	 * Return the quantity associated with this CapacityChangeConstraint.
	 *
	 * @return the quantity associated with this CapacityChangeConstraint.
	 */
	public Double getQuantity() {
		return getModelElement().getQuantity();
	}

	/**
	 * Return "true" if this CapacityChangeConstraint is a delta change, or "false" if it 
	 * is a level change.
	 *
	 * @return "true" if this CapacityChangeConstraint is a delta change, or "false" if it 
	 * is a level change.
	 */
	public Boolean isDeltaChange() {
		// This returns a Boolean, not a boolean, so a null value may reach the caller; unboxing it
		// directly would throw.
		return getModelElement().isDeltaChange();
	}

}

package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.ConstraintGroup;
import com.drarator.aurora.model.elements.properties.ConstraintGroupProperties;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Class that adds common methods to GuiModelElementWrapper intended for
 * ConstraintGroups.
 */
public class ConstraintGroupWrapper extends InheritableWrapper
                                    implements ConstraintGroupProperties {

	/**
	 * Instantiate a ConstraintGroupWrapper around a ConstraintGroup.
	 *
	 * @param group the ConstraintGroup to be wrapped.
	 * @param buttonMgr the dynamic slot button manager for this element
	 */
	public ConstraintGroupWrapper(ConstraintGroup group, 
			DisplayedButtonManager buttonMgr) {
		// All the common behaviour comes from InheritableWrapper; this class only binds the
		// ConstraintGroup type and its property names.
		super(group, buttonMgr);
	}

	/**
	 * Create a new ConstraintGroupWrapper (and the ConstraintGroup
	 * that it wraps).
	 *
	 * @param uniqueName the internal name for this constraint group.
	 * @param attributes the properties of this constraint group.
	 * @param buttonMgr the dynamic slot button manager for this element
	 */
	public ConstraintGroupWrapper (Identifier uniqueName, PropertyMap attributes,
			DisplayedButtonManager buttonMgr) {
		// The ConstraintGroup model element is built here and handed to the wrapping constructor.
		this (new ConstraintGroup(uniqueName, attributes), buttonMgr);
	}

}

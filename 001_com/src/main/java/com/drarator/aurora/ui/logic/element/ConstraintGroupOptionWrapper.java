package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.ConstraintGroupOption;
import com.drarator.aurora.model.elements.properties.ConstraintGroupProperties;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Class that adds common methods to GuiModelElementWrapper intended for
 * ConstraintGroupOptions.
 */
public class ConstraintGroupOptionWrapper extends InheritableWrapper
                                          implements ConstraintGroupProperties {

	/**
	 * Instantiate a ConstraintGroupOptionWrapper around a ConstraintGroupOption.
	 *
	 * @param group the ConstraintGroupOption to be wrapped.
	 * @param buttonMgr the dynamic slot button manager for this element
	 */
	public ConstraintGroupOptionWrapper(ConstraintGroupOption group, 
			DisplayedButtonManager buttonMgr) {
		// All the common behaviour comes from InheritableWrapper; this class only binds the
		// ConstraintGroupOption type and the ConstraintGroupProperties names.
		super(group, buttonMgr);
	}

	/**
	 * Create a new ConstraintGroupOptionWrapper (and the ConstraintGroupOption
	 * that it wraps).
	 *
	 * @param uniqueName the internal name for this constraint group.
	 * @param attributes the properties of this constraint group.
	 * @param buttonMgr the dynamic slot button manager for this element
	 */
	public ConstraintGroupOptionWrapper (Identifier uniqueName, PropertyMap attributes,
			DisplayedButtonManager buttonMgr) {
		// The new ConstraintGroupOption is built from the given name and attributes, then wrapped
		// through the other constructor.
		this (new ConstraintGroupOption(uniqueName, attributes), buttonMgr);
	}

}

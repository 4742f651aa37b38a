/*
 * Wraps a ResourceMaintenanceConstraint for the GUI. The identifier-and-property-map constructor
 * builds the constraint and hands it to the second constructor, which passes it to
 * TemporalConstraintWrapper. The two requirement getters then read through getModelElement.
 */
package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.ResourceMaintenanceConstraint;
import com.drarator.aurora.model.elements.properties.ResourceMaintenanceConstraintProperties;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Thin GUI wrapper of a temporal constraint that also ties the resources of two requirements.
 */
public class ResourceMaintenanceConstraintWrapper extends TemporalConstraintWrapper implements ResourceMaintenanceConstraintProperties
{
	public ResourceMaintenanceConstraintWrapper(Identifier id, PropertyMap pmap, DisplayedButtonManager buttonMgr)
	{
		this(new ResourceMaintenanceConstraint(id, pmap), buttonMgr);
	}

	public ResourceMaintenanceConstraintWrapper(ResourceMaintenanceConstraint constraint, DisplayedButtonManager buttonMgr)
	{
		super(constraint, buttonMgr);
	}

	/**
	 * The cast holds because both constructors wrap a ResourceMaintenanceConstraint.
	 */
	public ResourceMaintenanceConstraint getModelElement() { return (ResourceMaintenanceConstraint)_modelElement; }

	/**
	 * Each call reads the current model element rather than a cached copy, so changes to the
	 * constraint show here at once.
	 */
	public Identifier getResourceRequirement1() { return getModelElement().getResourceRequirement1(); }

	public Identifier getResourceRequirement2() { return getModelElement().getResourceRequirement2(); }
}

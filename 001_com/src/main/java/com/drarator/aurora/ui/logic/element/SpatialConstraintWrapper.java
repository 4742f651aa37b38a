/*
 * Exposes a SpatialConstraint to the UI layer, either creating one from an identifier and property
 * map or wrapping an existing one, and handing the button manager on to ConstraintWrapper. Each
 * getter reads through getModelElement, which casts the inherited _modelElement field.
 */
package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.SpatialConstraint;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;

public class SpatialConstraintWrapper extends ConstraintWrapper implements ConstraintProperties.SpatialConstraintProperties
{
	/**
	 * Constructs a new, clean SpatialConstraintWrapper.
	 */
	public SpatialConstraintWrapper(Identifier id, PropertyMap pmap, DisplayedButtonManager buttonMgr)
	{
		// Delegating to the other constructor keeps a single path to the superclass call.
		this(new SpatialConstraint(id, pmap), buttonMgr);
	}
	
	/**
	 * Constructs a new SpatialConstraintWrapper around an existing SpatialConstraint.
	 */
	public SpatialConstraintWrapper(SpatialConstraint sc, DisplayedButtonManager buttonMgr)
	{
		super(sc, buttonMgr);
	}
	
	public SpatialConstraint getModelElement() { return (SpatialConstraint)_modelElement; }
	public String getSpatialConstraintValue()
	{
		return getModelElement().getSpatialConstraintValue();
	}
	public Double getDistance() { return getModelElement().getDistance(); }
}

package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.SameResourceConstraint;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Thin GUI wrapper of a constraint requiring two resource option elements to get the same
 * resource.
 */
public class SameResourceConstraintWrapper extends ConstraintWrapper implements ConstraintProperties.SameResourceConstraintProperties
{
	/**
	 * Builds the model constraint from the id and property map, then wraps it like a constraint
	 * created elsewhere.
	 */
	public SameResourceConstraintWrapper(Identifier id, PropertyMap pmap, DisplayedButtonManager buttonMgr)
	{
		this(new SameResourceConstraint(id, pmap), buttonMgr);
	}

	public SameResourceConstraintWrapper(SameResourceConstraint constraint, DisplayedButtonManager buttonMgr)
	{
		super(constraint, buttonMgr);
	}

	/**
	 * The cast holds because both constructors wrap a SameResourceConstraint.
	 */
	public SameResourceConstraint getModelElement() { return (SameResourceConstraint)_modelElement; }

	/**
	 * getFirstRoe and getSecondRoe read ROE1 and ROE2 of the model constraint, the two resource
	 * option elements that must get the same resource.
	 */
	public Identifier getFirstRoe() { return getModelElement().getROE1(); }

	public Identifier getSecondRoe() { return getModelElement().getROE2(); }
}

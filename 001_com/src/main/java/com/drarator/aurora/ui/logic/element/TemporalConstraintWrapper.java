package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.TemporalConstraint;
import com.drarator.aurora.model.elements.properties.ConstraintProperties;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class TemporalConstraintWrapper extends ConstraintWrapper implements ConstraintProperties.TemporalConstraintProperties
{
	/**
	 * Pseudo-property name answered by this wrapper itself and not stored in the model's property
	 * map.
	 */
	public static final String REDUNDANT_PATH = "redundant paths";
	
	// The paths on which there is another way to get there that is faster
	List<List<Identifier>> _redundantPaths;
	
	/**
	 * Constructs a new, clean TemporalConstraintWrapper.
	 */
	public TemporalConstraintWrapper(Identifier uniqueName, PropertyMap pmap, DisplayedButtonManager buttonMgr)
	{
		this(new TemporalConstraint(uniqueName, pmap), buttonMgr);
	}
	
	/**
	 * Constructs a new TemporalConstraintWrapper around an existing TemporalConstraint.
	 */
	public TemporalConstraintWrapper(TemporalConstraint tc, DisplayedButtonManager buttonMgr)
	{
		super(tc, buttonMgr);
	}
	
	/**
	 * @return Returns the paths that include this constraint, that are also redundant.
	 */
	public List<List<Identifier>> getRedundantPaths(){return _redundantPaths;}
	
	/**
	 * @param redundantPaths The redundant paths to set.
	 */
	public void setRedundantPaths(List<List<Identifier>> redundantPaths)
	{
		// Stores the list reference as given; it stays null until this is called.
		_redundantPaths = redundantPaths;
	}
	
	/**
	 * The unchecked cast relies on the caller asking for a List<List<Identifier>> when using
	 * REDUNDANT_PATH.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getPropertyValue(String name)
	{
		// Intercepts the pseudo-property before the superclass lookup, since the model does not
		// hold it.
		if (REDUNDANT_PATH.equals(name))
			return (T) getRedundantPaths();
		return super.getPropertyValue(name);
	}


	public TemporalConstraint getModelElement() { return (TemporalConstraint)_modelElement; }
	public String getQualifier() { return getModelElement().getQualifier(); }
	public String getRelation() { return getModelElement().getRelation(); }
	public Double getOffset() { return getModelElement().getOffset(); }
	/**
	 * Reads the property by its raw name and casts it, so the stored value must be an Identifier
	 * or null.
	 */
	public Identifier getOffsetCalendar() { return (Identifier) getModelElement().getPropertyValue("offset calendar"); }
}

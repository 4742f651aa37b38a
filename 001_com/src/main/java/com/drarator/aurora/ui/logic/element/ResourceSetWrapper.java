package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.ResourceSet;
import com.drarator.aurora.model.elements.properties.ResourceSetProperties;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * GUI wrapper of a resource set, a named group of resources that requirements can ask for.
 */
public class ResourceSetWrapper extends InheritableWrapper implements ResourceSetProperties
{
	public ResourceSetWrapper(Identifier uniqueName, PropertyMap properties, DisplayedButtonManager buttonMgr)
	{
		this(new ResourceSet(uniqueName, properties), buttonMgr);
	}

	public ResourceSetWrapper(ResourceSet resourceSet, DisplayedButtonManager buttonMgr)
	{
		super(resourceSet, buttonMgr);
	}

	/**
	 * The cast holds because both constructors wrap a ResourceSet.
	 */
	public ResourceSet getModelElement() { return (ResourceSet)_modelElement; }

	/**
	 * The members of the set, or null when the set has no member list.
	 */
	public Identifier[] getResources()
	{
		List<Identifier> resources = getModelElement().getResources();
		// A new array each call, so changing it leaves the model's list alone; an empty list gives
		// an empty array, not null.
		return resources == null ? null : resources.toArray(new Identifier[resources.size()]);
	}

	public List<Identifier> getRequiredByList() { return getModelElement().getRequiredByList(); }

	@Override
	public String getSlotAddedMessage() {
		return "GuiAddResourceSetProperty";
	}

	@Override
	public String getSlotRemovedMessage() {
		return "GuiDestroyResourceSetProperty";
	}

	@Override
	public String getEditMessage() {
		return "GuiEditResourceSet";
	}

	@Override
	public String getDeleteMessage() {
		return "GuiDestroyResourceSet";
	}
}

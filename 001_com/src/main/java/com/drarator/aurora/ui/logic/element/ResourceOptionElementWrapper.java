package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.ResourceRequirement;
import com.drarator.aurora.model.elements.properties.RoeProperties;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * GUI wrapper of a resource option element (ROE): one entry of a resource combination, asking
 * for a quantity of a resource or of any member of a resource set.
 */
public class ResourceOptionElementWrapper extends InheritableWrapper implements RoeProperties
{
	public ResourceOptionElementWrapper(Identifier uniqueName, PropertyMap properties, DisplayedButtonManager buttonMgr)
	{
		this(new ResourceRequirement(uniqueName, properties), buttonMgr);
	}

	public ResourceOptionElementWrapper(ResourceRequirement requirement, DisplayedButtonManager buttonMgr)
	{
		super(requirement, buttonMgr);
	}

	/**
	 * The cast holds because both constructors wrap a ResourceRequirement.
	 */
	public ResourceRequirement getModelElement() { return (ResourceRequirement)_modelElement; }

	/**
	 * The required resource or resource set.
	 */
	public Identifier getResourceOrSet() { return getModelElement().getResourceSet(); }

	public Double getQuantity() { return getModelElement().getQuantity(); }

	/**
	 * The schedulable element whose requirement this is.
	 */
	public Identifier getElement() { return getModelElement().getElement(); }

	public Integer getWhichOption() { return getModelElement().getWhichOption(); }

	public List<Identifier> getConstrainedByList() { return getModelElement().getConstrainedByList(); }

	/**
	 * The resources that can fill this requirement: the resource itself, or the members of the
	 * resource set, nested sets expanded. Unknown identifiers are skipped.
	 */
	public List<ResourceWrapper> getResources(SchedulingGuiDataModel dataModel)
	{
		List<ResourceWrapper> resources = new ArrayList<ResourceWrapper>();
		// With set A = {r1, B} and B = {r2, r1}, asking for A gives [r1, r2].
		collectResources(getResourceOrSet(), dataModel, resources, new HashSet<Identifier>());
		return resources;
	}

	private static void collectResources(Identifier id, SchedulingGuiDataModel dataModel, List<ResourceWrapper> resources, Set<Identifier> visited)
	{
		// The visited set stops a set that contains itself, directly or through another set, from
		// recursing forever, and keeps a resource reached twice from being listed twice.
		if (id == null || !visited.add(id) || !dataModel.hasElement(id))
			return;
		GuiModelElementWrapper element = dataModel.getElement(id);
		// Elements that are neither resources nor resource sets add nothing.
		if (element instanceof ResourceWrapper)
		{
			resources.add((ResourceWrapper)element);
		}
		else if (element instanceof ResourceSetWrapper)
		{
			Identifier[] members = ((ResourceSetWrapper)element).getResources();
			// A set without a member list contributes nothing.
			if (members != null)
			{
				for (Identifier member : members)
					collectResources(member, dataModel, resources, visited);
			}
		}
	}

	@Override
	public String getSlotAddedMessage() {
		return "GuiAddResourceOptionElementProperty";
	}

	@Override
	public String getSlotRemovedMessage() {
		return "GuiDestroyResourceOptionElementProperty";
	}

	@Override
	public String getEditMessage() {
		return "GuiEditResourceOptionElement";
	}
}

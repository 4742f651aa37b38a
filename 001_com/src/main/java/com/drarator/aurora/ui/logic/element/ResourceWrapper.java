package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.properties.ResourceProperties;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * GUI wrapper of a resource: quantity, capacity plan and resource set membership.
 */
public class ResourceWrapper extends SchedulableWrapper implements ResourceProperties
{
	public ResourceWrapper(Identifier uniqueName, PropertyMap properties, DisplayedButtonManager buttonMgr)
	{
		this(new Resource(uniqueName, properties), buttonMgr);
	}

	public ResourceWrapper(Resource resource, DisplayedButtonManager buttonMgr)
	{
		super(resource, buttonMgr);
	}

	/**
	 * The cast holds because both constructors wrap a Resource.
	 */
	public Resource getModelElement() { return (Resource)_modelElement; }

	public Double getQuantity() { return getModelElement().getQuantity(); }

	/**
	 * The largest quantity over the capacity plan, or the plain quantity without a plan.
	 */
	public double getMaxQuantity() { return getModelElement().getMaxQuantity(); }

	public List<Identifier> getMemberOfList() { return getModelElement().getMemberOfList(); }

	public List<Identifier> getRequiredByList() { return getModelElement().getRequiredByList(); }

	/**
	 * The capacity routines of this resource's capacity plan, in plan order.
	 */
	public List<CapacityRoutineWrapper> getCapacityPlan(SchedulingGuiDataModel dataModel)
	{
		// Resolves the plan stored on the wrapped resource.
		return getCapacityPlan(dataModel, getModelElement().getCapacityPlan());
	}

	/**
	 * Resolves the given routine identifiers; identifiers that are not capacity routines of the
	 * data model are skipped. A null list gives an empty plan.
	 */
	public List<CapacityRoutineWrapper> getCapacityPlan(SchedulingGuiDataModel dataModel, List<Identifier> routineIds)
	{
		List<CapacityRoutineWrapper> routines = new ArrayList<CapacityRoutineWrapper>();
		if (routineIds != null)
		{
			for (Identifier routineId : routineIds)
			{
				// Identifiers the data model does not resolve to a capacity routine are skipped,
				// so the result can be shorter than the list while keeping its order.
				CapacityRoutineWrapper routine = dataModel.getCapacityRoutine(routineId);
				if (routine != null)
					routines.add(routine);
			}
		}
		return routines;
	}

	@Override
	public String getSlotAddedMessage() {
		return "GuiAddResourceProperty";
	}

	@Override
	public String getSlotRemovedMessage() {
		return "GuiDestroyResourceProperty";
	}

	@Override
	public String getEditMessage() {
		return "GuiEditResource";
	}

	@Override
	public String getDeleteMessage() {
		return "GuiDestroyResource";
	}
}

package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.Schedulable;
import com.drarator.aurora.model.elements.properties.SchedulableProperties;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.dynamicslots.DisplayedButtonManager;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base wrapper for elements that get scheduled (tasks, milestones, manifests, resources): dates,
 * calendar, constraints, resource requirements and assignments of the wrapped Schedulable.
 */
public abstract class SchedulableWrapper extends InheritableWrapper implements SchedulableProperties
{
	public SchedulableWrapper(Schedulable schedulable, DisplayedButtonManager buttonMgr)
	{
		super(schedulable, buttonMgr);
	}

	/**
	 * The cast holds because the constructor only accepts a Schedulable.
	 */
	public Schedulable getModelElement() { return (Schedulable)_modelElement; }

	public ShaiCalendar getStartDate() { return getModelElement().getStartDate(); }
	public ShaiCalendar getEndDate() { return getModelElement().getEndDate(); }
	public ShaiCalendar getEarlyStartDate() { return getModelElement().getEarlyStartDate(); }
	public ShaiCalendar getLateEndDate() { return getModelElement().getLateEndDate(); }
	public Double getDaysDuration() { return getModelElement().getDaysDuration(); }
	public Identifier getCalendar() { return getModelElement().getCalendar(); }
	public String getDescription() { return getModelElement().getDescription(); }
	public List<ShaiCalendar> getInactiveDates() { return getModelElement().getInactiveDates(); }
	public List<ResourceAssignment> getResourceAssignments() { return getModelElement().getResourceAssignments(); }
	public List<ResourceCombination> getResourceRequirements() { return getModelElement().getResourceRequirements(); }
	public List<Identifier> getConstraints() { return getModelElement().getConstraints(); }

	/**
	 * An element counts as scheduled once it has both a start and an end date.
	 */
	public boolean isScheduled()
	{
		// An element with only a start date or only an end date does not count as scheduled.
		return getStartDate() != null && getEndDate() != null;
	}

	/**
	 * Adds the constraint to this element's constraint list unless it is already there. A missing
	 * list is created.
	 */
	public void addConstraint(Identifier constraintId)
	{
		List<Identifier> constraints = getConstraints();
		if (constraints == null)
		{
			// The new list is handed to the model element before anything is added to it, so the
			// element has a list from now on.
			constraints = new ArrayList<Identifier>();
			getModelElement().setConstraints(constraints);
		}
		// Duplicate ids are ignored, so adding the same constraint twice leaves one entry.
		if (!constraints.contains(constraintId))
			constraints.add(constraintId);
	}

	public void removeConstraint(Identifier constraintId)
	{
		// A null list means the element has no constraints, so there is nothing to remove and no
		// list is created.
		List<Identifier> constraints = getConstraints();
		if (constraints != null)
			constraints.remove(constraintId);
	}

	/**
	 * Adds a resource option element to the given option list (resource combination).
	 */
	public void addResourceOptionElement(int whichOption, Identifier resourceOptionElement)
	{
		getModelElement().addResourceOptionElement(whichOption, resourceOptionElement);
	}

	public void removeResourceOptionElement(int whichList, Identifier roeId)
	{
		getModelElement().removeResourceOptionElement(whichList, roeId);
	}

	public void addResourceOptionList()
	{
		getModelElement().addResourceOptionList();
	}

	public void removeResourceOptionList(int whichList)
	{
		getModelElement().removeResourceOptionList(whichList);
	}

	/**
	 * Sends this element's edit message for a single property change; the change is made by the
	 * receiving rule, not here. Nothing is sent for element types without an edit message.
	 */
	public void sendEditMessage(String propertyName, Object newValue)
	{
		// Element types without an edit message give null here, and nothing is sent.
		String messageName = getEditMessage();
		if (messageName == null)
			return;
		AuroraMessage editMessage = new AuroraMessage(messageName);
		// The receiver is told which element to change by its unique name.
		editMessage.setField("name", getUniqueName());
		// The change goes as a one-entry list of property and value; it is copied into an
		// ArrayList because Arrays.asList gives a fixed-size list.
		editMessage.setField("slotsChangedArray", new ArrayList<AttributeValue>(Arrays.asList(new AttributeValue(propertyName, newValue))));
		// This only sends the message; the wrapped element stays unchanged until the receiving
		// rule acts on it.
		GuiFacade.getDispatcher().sendMessage(editMessage);
	}
}

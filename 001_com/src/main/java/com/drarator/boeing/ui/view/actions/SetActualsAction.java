/*
 * Marks each given activity as finished by copying its scheduled start and end into its actual
 * dates. For each element, getEdits builds a list of attribute edits, which is sent as its own
 * "GuiEditActivity" message in the "actuals" context. So n selected activities produce n messages.
 * Every element must be an ActivityWrapper, or the cast throws.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.AttributeValue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;

public class SetActualsAction extends AbstractAction {

	private static final long serialVersionUID = 5514357638576903109L;

	/**
	 * Kept by reference, not copied; the loop runs over whatever the collection holds when the
	 * action fires.
	 */
	private final Collection<GuiModelElementWrapper> _elements;
	
	public SetActualsAction(Collection<GuiModelElementWrapper> elements) {
		super("Set Actuals As Scheduled");
		_elements = elements;
	}
	
	public void actionPerformed(ActionEvent e) {
		for (GuiModelElementWrapper element : _elements) {
			ActivityWrapper activity = (ActivityWrapper) element;
			List<AttributeValue>slotsChanged = new ArrayList<AttributeValue>(3);
			getEdits(activity, slotsChanged);
			HashMap<String,Object>data = new HashMap<String,Object>();
			data.put(EditActivity.ID_PROP, activity.getUniqueName());
			data.put(EditActivity.SLOTS_CHANGED_PROP, slotsChanged);
			data.put(EditActivity.EDIT_CONTEXT_PROP, "actuals");
			AuroraMessage editActivityMessage = new AuroraMessage("GuiEditActivity", data);
			GuiFacade.getDispatcher().sendMessage(editActivityMessage);
		}
	}
	
	/**
	 * Adds three edits, or four when the activity has a "job status" property. Remaining duration
	 * is set to null to clear it. Status becomes "Complete" only where that property exists.
	 * Subclasses can override this method to change the set of edits.
	 */
	protected void getEdits(ActivityWrapper activity, List<AttributeValue> slotsChanged) {
		slotsChanged.add(new AttributeValue("actual start", activity.getStartDate()));
		slotsChanged.add(new AttributeValue("actual end", activity.getEndDate()));
		slotsChanged.add(new AttributeValue("remaining duration", null));
		if (activity.hasProperty("job status"))
			slotsChanged.add(new AttributeValue("job status", "Complete"));
	}
}

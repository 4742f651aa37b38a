/*
 * Marks each given activity as started: its scheduled start becomes the actual start, and its job
 * status becomes "In Work". Each element gets its own "GuiEditActivity" message in the "in work"
 * context, so a selection of n activities sends n messages. Unlike the actuals action, the status
 * edit is added whether or not the activity has that property. Every element must be of the
 * wrapper subtype cast below.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.boeing.ui.logic.element.BoeingActivityWrapper;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;

public class SetInWorkAction extends AbstractAction {

	private static final long serialVersionUID = 5514357638576903109L;

	/**
	 * Kept by reference, so changes made to the collection after construction show up when the
	 * action fires.
	 */
	private final Collection<GuiModelElementWrapper> _elements;
	
	public SetInWorkAction(Collection<GuiModelElementWrapper> elements) {
		super("Set In Work");
		_elements = elements;
	}
	
	public void actionPerformed(ActionEvent e) {
		for (GuiModelElementWrapper element : _elements) {
			BoeingActivityWrapper activity = (BoeingActivityWrapper) element;
			List<AttributeValue>slotsChanged = new ArrayList<AttributeValue>(3);
			slotsChanged.add(new AttributeValue("actual start", activity.getStartDate()));
			slotsChanged.add(new AttributeValue("job status", "In Work"));
			HashMap<String,Object>data = new HashMap<String,Object>();
			data.put(EditActivity.ID_PROP, activity.getUniqueName());
			data.put(EditActivity.SLOTS_CHANGED_PROP, slotsChanged);
			data.put(EditActivity.EDIT_CONTEXT_PROP, "in work");
			AuroraMessage editActivityMessage = new AuroraMessage("GuiEditActivity", data);
			GuiFacade.getDispatcher().sendMessage(editActivityMessage);
		}
	}
}

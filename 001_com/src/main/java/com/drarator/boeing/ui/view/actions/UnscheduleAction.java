/*
 * Unschedules activity instances by posting "GuiUnscheduleInstance" messages through the GuiFacade
 * dispatcher. Triggered as a Swing action, it sends one message with no instance field. Given
 * identifiers, it sends one message per id, and can follow each with a "GuiEditActivity" message
 * that clears the dates and resource assignments. The list overload copies into an array and
 * delegates to the array overload, which does all the sending.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends messages that remove the schedule from activity instances.
 */
public class UnscheduleAction extends AbstractAction {
	private static final long serialVersionUID = -8673087568704645720L;
	private static final Logger LOGGER = LoggerFactory.getLogger(UnscheduleAction.class);
	/**
	 * When true, each per-instance unschedule also clears the scheduled state right away. The
	 * no-argument constructor sets it to true.
	 */
	private final boolean _eagerlyClearScheduledState;
	
	public UnscheduleAction() {
		this(true);
	}
	
	public UnscheduleAction(boolean eagerlyClearScheduledState) {
		super("Unschedule");
		_eagerlyClearScheduledState = eagerlyClearScheduledState;
	}

	public void actionPerformed(ActionEvent e) {
		// The cast selects the array overload, and null there means a single message with no
		// "instance" field.
		sendUnscheduleMessages((Identifier[])null);
	}
	
	/**
	 * Copies the list into an array of equal size. A null list throws NullPointerException at
	 * size(), so callers who want the instance-less message must use the array overload with null.
	 */
	public void sendUnscheduleMessages(List<Identifier> selectedSchedIds) {
		Identifier[] selectedArray = new Identifier[selectedSchedIds.size()];
		selectedSchedIds.toArray(selectedArray);
		sendUnscheduleMessages(selectedArray);
	}

	
	/**
	 * Sends message that instances with the following identifiers should be unscheduled.
	 * @param selectedSchedIds	if <code>null</code>, then a single unschedule message without an instance is sent.
	 */
	public void sendUnscheduleMessages(Identifier[] selectedSchedIds) {
		if (selectedSchedIds == null) {
			AuroraMessage message = new AuroraMessage("GuiUnscheduleInstance");
			GuiFacade.getDispatcher().sendMessage(message);
			
			
		} else {
			// Any exception stops the loop and is only logged, so ids before the failing one keep
			// their already-sent messages and later ids get none.
			try {
				for (Identifier id : selectedSchedIds) {
					AuroraMessage message = new AuroraMessage("GuiUnscheduleInstance");
					message.setField("instance", id);
					// Only per-instance messages carry "rollbackAllWindows"; the instance-less
					// message sends no fields.
					message.setField("rollbackAllWindows", Boolean.TRUE);
					GuiFacade.getDispatcher().sendMessage(message);

					
					if (_eagerlyClearScheduledState) {
						// Clear the start and end dates and resource assignments right away
						AuroraMessage modelMessage = new AuroraMessage("GuiEditActivity");
						modelMessage.setField(EditActivity.ID_PROP, id);

						List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>();
						slotsChanged.add(new AttributeValue("start date", null));
						slotsChanged.add(new AttributeValue("end date", null));

						// Besides the message, the local element's start and end dates are nulled
						// directly. An id not found in the data model skips this step, and the
						// message still carries the change.
						ActivityWrapper act = (ActivityWrapper) GuiFacade.getGuiDataModel().getElement(id);
						if(act != null) {
							act.getModelElement().setStartDate(null);
							act.getModelElement().setEndDate(null);
						}

						// Assignments are cleared with an empty list, while both dates are sent as
						// null values.
						slotsChanged.add(new AttributeValue("resource assignments", new ArrayList<Object>()));
						modelMessage.setField(EditActivity.SLOTS_CHANGED_PROP, slotsChanged);
						modelMessage.setField(EditActivity.EDIT_CONTEXT_PROP, "unschedule");
						GuiFacade.getDispatcher().sendMessage(modelMessage);
					}
				}
			} catch (Exception e) {
				LOGGER.error("Unexpected exception", e);
			}
		}


	}	
}

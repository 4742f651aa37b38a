/*
 * Handles GUI-side edits by posting a PerformGuiUndo message on the core dispatcher for the GUI to
 * apply, instead of writing the model through the mediation helper as the inherited edit action
 * does.
 */
package com.drarator.aurora.util.undo.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.util.tracking.events.GuiEditEvent;
import com.drarator.aurora.util.tracking.events.TrackableEvent;
import com.drarator.aurora.util.undo.ModelMediationHelper;

/**
 * Simply sends the edit by means of a message back to the GUI to actuate.
 * 
 */
public class GuiEditEventUndoAction extends EditEventUndoAction {


	@Override
	public void redoAction(TrackableEvent event, ModelMediationHelper mediationHelper) {
		sendEditToGui((GuiEditEvent)event, false);
	}

	@Override
	public void undoAction(TrackableEvent event, ModelMediationHelper mediationHelper) {
		sendEditToGui((GuiEditEvent)event, true);
	}
	
	protected void sendEditToGui(GuiEditEvent editEvent, boolean isUndo) {
		AuroraMessage msg = new AuroraMessage("PerformGuiUndo");
		msg.setField("initiator", editEvent.getInitiatorString());
		msg.setField("property", editEvent.getPropName());
		msg.setField("old val", editEvent.getOldValue());
		msg.setField("new val", editEvent.getNewValue());
		msg.setField("username", editEvent.getUsername());
		// Both old and new values always travel with the message; this flag tells the receiver
		// which one to apply, true for undo and false for redo.
		msg.setField("is undo", isUndo);
		MessagingFacade.coreDispatcher().acceptMsg(msg);
	}
}

/*
 * Records an edit made in the GUI by turning the message fields into a GuiEditEvent and passing it
 * to the shared change tracker. The string constants are the message name and the field keys that
 * senders must use.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.tracking.ChangeTracker;
import com.drarator.aurora.util.tracking.events.ChangeEvent;
import com.drarator.aurora.util.tracking.events.GuiEditEvent;

public class ProcessGuiEdit extends MessageRule {

    public static final String PROCESS_GUI_EDIT_MSG = "ProcessGuiEdit";
    public static final String PERFORM_GUI_UNDO_MSG = "PerformGuiUndo";
    
    public static final String INITIATOR_PARAM = "initiator";
    public static final String PROPERTY_PARAM = "property";
    public static final String OLD_VAL_PARAM = "old val";
    public static final String NEW_VAL_PARAM = "new val";
    public static final String USERNAME_PARAM = "username";
    public static final String IS_UNDO_PARAM = "is undo";
	
	public ProcessGuiEdit() {
		super(PROCESS_GUI_EDIT_MSG);
	}

	@Override
	public void fire(RuleActionHandler rah, AuroraMessage msg)
			throws DomainException {
		// Each field is cast to its expected type; the old and new values stay untyped because any
		// property value may be edited.
		ChangeEvent.Initiator initiator = (ChangeEvent.Initiator) msg.getField(INITIATOR_PARAM);
		String property = (String) msg.getField(PROPERTY_PARAM);
		Object oldVal = msg.getField(OLD_VAL_PARAM);
		Object newVal = msg.getField(NEW_VAL_PARAM);
		String username = (String) msg.getField(USERNAME_PARAM);
		
		GuiEditEvent guiEdit = new GuiEditEvent(initiator, property, oldVal, newVal, username);
		// The tracker is reached through its static accessor, so every edit goes to the same
		// tracker.
		ChangeTracker.getChangeTracker().captureEdit(guiEdit);
	}

}

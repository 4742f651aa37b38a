/*
 * Edit event for changes to GUI properties that is kept out of the event log. Its static block
 * registers an undo action for the class with `UndoManager` once, when the class is first
 * initialized.
 */
package com.drarator.aurora.util.tracking.events;

import com.drarator.aurora.util.undo.UndoManager;
import com.drarator.aurora.util.undo.actions.GuiEditEventUndoAction;

public class GuiEditEvent extends EditEvent
{
	private static final long serialVersionUID = -1275904901985817476L;
	public static final String EDIT_EVENT_NAME = "GUI Edit";
	
	static {
		UndoManager.registerUndoAction(GuiEditEvent.class,
				new GuiEditEventUndoAction());
	}
	
	public GuiEditEvent() {}
	
	public GuiEditEvent(ChangeEvent.Initiator initiator, String propName, Object oldVal, Object newVal, String username)
	{
		// Element type, element fields and property kind are fixed here, so callers supply only
		// initiator, property, values and user.
		super("GUI", null, null, initiator, propName, "GUI Property", oldVal, newVal, username);
	}
	
	/**
	 * Events triggered from the GUI should not be written to the log.
	 */
	@Override
	public boolean shouldWriteToLog()
	{
		return false;
	}
	
}

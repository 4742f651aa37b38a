/*
 * Base panel for routine editors. When routineEdited fires, it packs the calendar id from
 * getCalendarId and a routine from buildRoutine into a "GuiEditCalendar" message. The message
 * carries property "routines" and action "edit" and goes through the GUI dispatcher. Subclasses
 * supply these two values and handle closing and editability.
 */
package com.drarator.aurora.ui.view.calendar;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * An abstract class for a panel for editing routines.
 */
public abstract class AbstractRoutineEditor extends JPanel implements RoutineEditListener {
	
	public abstract void closing();
	
	protected abstract Identifier getCalendarId();
	
	protected abstract Routine buildRoutine();
	
	public abstract void setEditable(boolean editable);

	/**
	 * Generated serial UID
	 */
	private static final long serialVersionUID = -2543794825213900235L;

	@Override
	public void routineEdited(Object routine) {
		// The routine argument is ignored; the value sent comes from buildRoutine.
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("name", getCalendarId());
		content.put("property", "routines");
		content.put("action", "edit");
		content.put("value", buildRoutine());
		// Send the message:
		GuiFacade.getDispatcher().sendMessage(
				new AuroraMessage("GuiEditCalendar",
						content));		
	}

}

package com.drarator.aurora.ui.plugins.tabulareditor.control;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.util.AttributeValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarCreationHelper extends ElementCreationHelper
{
	public CalendarCreationHelper(TabularEditor tabularEditor)
	{
		super("calendar", tabularEditor);
	}

	// INHERITED
	public AuroraMessage buildMessage()
	{	
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("name", "");
		data.put("description", "");
		
		AuroraMessage message = new AuroraMessage("GuiCreateCalendar", data);
		return message;
	}
	
	// INHERITED
	public void addEdits(AuroraMessage createMessage, List<AttributeValue> edits)
	{
		Object calName = getValueAndRemoveEdit("name", edits);
		if(calName != null)
		{
			createMessage.setField("name", calName);
		}
		
		Object calDesc = getValueAndRemoveEdit("description", edits);
		if(calDesc != null)
		{
			createMessage.setField("description", calDesc);
		}
		
		createMessage.setField("editList", edits);
	}
	
	/**
	 * Searches the list for an attribute name matching a given property.
	 * If found, the edit is removed from the list and its attribute value is returned.
	 * @param targetProp
	 * @param edits
	 * @return Null if no edit matches; otherwise, the attribute value of the edit
	 */
	protected Object getValueAndRemoveEdit(String targetProp, List<AttributeValue> edits)
	{
		// Removing inside the for-each is fine only because the method returns straight after;
		// without the return the next iteration throws ConcurrentModificationException.
		for(AttributeValue edit : edits)
		{
			if(targetProp.equals(edit.getAttribute()))
			{
				Object value = edit.getValue();
				edits.remove(edit);
				return value;
			}
		}
		
		return null;
	}
}

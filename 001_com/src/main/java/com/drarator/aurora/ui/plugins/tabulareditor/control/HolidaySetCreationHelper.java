package com.drarator.aurora.ui.plugins.tabulareditor.control;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.util.AttributeValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HolidaySetCreationHelper extends ElementCreationHelper
{
	public HolidaySetCreationHelper(TabularEditor tabularEditor)
	{
		super("holiday_set", tabularEditor);
	}
	
	// INHERITED
	public AuroraMessage buildMessage()
	{
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("name", "");
		data.put("description", "");

		AuroraMessage message = new AuroraMessage("GuiCreateHolidaySet", data);
		return message;
	}
	
	// INHERITED
	public void addEdits(AuroraMessage createMessage, List<AttributeValue> edits)
	{
		Object holidaySetName = getValueAndRemoveEdit("name", edits);
		if(holidaySetName != null)
		{
			createMessage.setField("name", holidaySetName);
		}
		
		Object holidaySetDesc = getValueAndRemoveEdit("description", edits);
		if(holidaySetDesc != null)
		{
			createMessage.setField("description", holidaySetDesc);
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
		// Safe only because the method returns right after the removal; continuing the loop would
		// throw ConcurrentModificationException.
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

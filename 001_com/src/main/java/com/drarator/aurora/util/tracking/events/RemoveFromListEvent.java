/*
 * Records that a value was removed from a list property, under the name "Remove Value", which
 * `EventReader` maps back to this class. The static block registers a `RemoveFromListUndoAction`
 * for the class when it is first initialized. The file form ends with an extra "Removed" field
 * after the inherited name and value. `ListChangeEvent`'s reader takes only the two fields before
 * it, so this field is not read back.
 */
package com.drarator.aurora.util.tracking.events;

import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.undo.UndoManager;
import com.drarator.aurora.util.undo.actions.RemoveFromListUndoAction;

import java.util.Set;

/** Class for recording the removal of a value from a list of elements.
 */
public class RemoveFromListEvent extends ListChangeEvent
{	
	private static final long serialVersionUID = 4786570809781954910L;

	public static final String REM_LIST_CHANGE_EVENT_NAME = "Remove Value";
	   
	static {
		   UndoManager.registerUndoAction(RemoveFromListEvent.class,
				   								new RemoveFromListUndoAction());
	   }
	
	public RemoveFromListEvent()	{}
	
	public RemoveFromListEvent(String elType, Identifier element, String elId, Initiator initiator, String propName, Object val, String username)
	{
		super(elType, element, elId, initiator, propName, val, username);
	}
	
	@Override
	public String getEventName()
	{
		return REM_LIST_CHANGE_EVENT_NAME;
	}
	
	@Override
	public String toString()
	{
		String base = super.toString();
		return base + "\t" + "Removed";
	}
	
	@Override
	public Set<String> getPropertyTypes()
	{
		Set<String> retSet = super.getPropertyTypes();
		retSet.add("Old Value");
		
		return retSet;
	}
	@Override
	public String getPropertyValue(String type)
	{
		// Answers "Old Value" with the removed value's text; after reading from a file this is the
		// stored String, e.g. "empty" for a value that was null.
		if(type.equals("Old Value"))
			return getVal().toString();
		else
			return super.getPropertyValue(type);
	}
	

}

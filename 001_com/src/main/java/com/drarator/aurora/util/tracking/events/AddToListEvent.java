package com.drarator.aurora.util.tracking.events;

import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.undo.UndoManager;
import com.drarator.aurora.util.undo.actions.AddToListUndoAction;

import java.util.Set;

/**
 * An Add To List change
 *
 */
public class AddToListEvent extends ListChangeEvent {

	private static final long serialVersionUID = 4786570809781954910L;
	
    /**
     * Returned by getEventName for every add-to-list event.
     */
    public static final String ADD_LIST_CHANGE_EVENT_NAME = "Add Value";

    
    static {
    	// Runs once, when the class is first loaded, so the undo action is only registered after
    	// something touches this class.
    	UndoManager.registerUndoAction(AddToListEvent.class, new AddToListUndoAction());
    }
	
	
	public AddToListEvent() {
		super();
	}
	
	
	
	
	
	
	public AddToListEvent(String elType, Identifier element, String elId, Initiator initiator,
			String propName, Object val, String username) {
		super(elType, element, elId, initiator, propName, val, username);
	}





	public String getEventName() {
		return ADD_LIST_CHANGE_EVENT_NAME;
	}
	
	@Override
	public String toString() {
		String base = super.toString();
		// Appends one more tab-separated field after the fields written by the superclass.
		return base + "\t" + "Added";
	}


	@Override
	public Set<String> getPropertyTypes() {
		Set<String> retSet = super.getPropertyTypes();
		retSet.add(NEW_VAL);
		return retSet;
	}

	/**
	 * NEW_VAL reads the event's value and throws if that value is null; other types go to the
	 * superclass.
	 */
	@Override
	public String getPropertyValue(String type) {
		if (type.equals(NEW_VAL)) {
			return getVal().toString();
		}
		return super.getPropertyValue(type);
	}
	
	

}

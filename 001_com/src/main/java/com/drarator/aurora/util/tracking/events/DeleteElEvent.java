package com.drarator.aurora.util.tracking.events;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.undo.UndoManager;
import com.drarator.aurora.util.undo.actions.DeleteElUndoAction;

/**
 * This class represents an event of permanently deleting (erasing) an element 
 * from the model for the last time.
 *
 */
public class DeleteElEvent extends ElLifeEvent {


	private static final long serialVersionUID = -3245037323699339786L;

	
	/**
	 * Returned by getEventName for every delete event.
	 */
	public static final String DELETE_EVENT_NAME = "Delete";
	
	static {
    	// Registers the delete undo action when the class is first loaded.
    	UndoManager.registerUndoAction(DeleteElEvent.class, new DeleteElUndoAction());
    }
	
	public DeleteElEvent() {
		super();
	}

	/**
	 * Same argument order as CreateElEvent; the element is the one being removed.
	 */
	public DeleteElEvent(String elType, ModelElement element, Identifier id, String elId,
			ChangeEvent.Initiator initiator, String username) {
		super(elType, element, id, elId, initiator, username);
	}
	
	public String getEventName() {
		return DELETE_EVENT_NAME;
	}


}

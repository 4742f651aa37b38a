package com.drarator.aurora.util.tracking.events;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.undo.UndoManager;
import com.drarator.aurora.util.undo.actions.CreateElUndoAction;

/**
 * This class represents an event of creating (adding) an element 
 * to the model for the first time.
 *
 */
public class CreateElEvent extends ElLifeEvent {

	private static final long serialVersionUID = -4888971045950082676L;
	
	/**
	 * Returned by getEventName for every create event.
	 */
	public static final String CREATE_EVENT_NAME = "Create";
	
	
    static {
    	// Registers the create undo action when the class is first loaded.
    	UndoManager.registerUndoAction(CreateElEvent.class, new CreateElUndoAction());
    }
	
	
	public CreateElEvent() {
		super();
	}

	/**
	 * The model element is kept as the target, and the id goes to ChangeEvent as the element
	 * identifier.
	 */
	public CreateElEvent(String elType, ModelElement element, Identifier id, String elId,
			ChangeEvent.Initiator initiator, String username) {
		super(elType, element, id, elId, initiator, username);
	}
	
	public String getEventName() {
		return CREATE_EVENT_NAME;
	}

}

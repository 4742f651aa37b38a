package com.drarator.aurora.util.undo.actions;

import com.drarator.aurora.util.tracking.events.ListChangeEvent;
import com.drarator.aurora.util.tracking.events.TrackableEvent;
import com.drarator.aurora.util.undo.ModelMediationHelper;

/**
 * Undoes an event in which a value was added to (a list of) a property of a
 * model element.
 * 
 */
public class AddToListUndoAction extends ListChangeUndoAction {

	@Override
	public void undoAction(TrackableEvent event, ModelMediationHelper mediationHelper) {
		// Undoing an addition removes the same value again, then re-reads and broadcasts the list.
		removePropertyFromList(mediationHelper, (ListChangeEvent)event);
	}

	@Override
	public void redoAction(TrackableEvent event, ModelMediationHelper mediationHelper) {
		// Redo adds the value back.
		addPropertyToList(mediationHelper, (ListChangeEvent)event);
	}

}

package com.drarator.aurora.util.undo.actions;

import com.drarator.aurora.util.tracking.events.ListChangeEvent;
import com.drarator.aurora.util.tracking.events.TrackableEvent;
import com.drarator.aurora.util.undo.ModelMediationHelper;

/**
 * Undoes an event in which a value was removed from (a list of) a property of a
 * model element.
 * 
 */
public class RemoveFromListUndoAction extends ListChangeUndoAction {

	@Override
	public void undoAction(TrackableEvent event, ModelMediationHelper mediationHelper) {
		// Undoing a removal adds the value back. Its original position in the list is not
		// restored.
		addPropertyToList(mediationHelper, (ListChangeEvent)event);
	}

	@Override
	public void redoAction(TrackableEvent event, ModelMediationHelper mediationHelper) {
		// Redo removes the value again.
		removePropertyFromList(mediationHelper, (ListChangeEvent)event);
	}

}

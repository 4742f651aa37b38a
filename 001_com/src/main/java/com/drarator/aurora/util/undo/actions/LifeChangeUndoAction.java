package com.drarator.aurora.util.undo.actions;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.undo.ModelMediationHelper;

/**
 * Useful for events in which an element is added to or subtracted from the appropriate collection.
 * 
 */
public abstract class LifeChangeUndoAction extends EventUndoAction {

	/** Inserts a clone of the given element into the model and notifies interested parties. */
	protected void createElementInModel(ModelMediationHelper mediationHelper, ModelElement el) {
		
		// Inserting a clone means that later edits to the live element cannot change the snapshot
		// kept in the event, so the event can be redone again.
		el = (ModelElement)el.clone();
		
		mediationHelper.performInsertion(el);
		mediationHelper.notifyInterestedPartiesOfCreation(el);
	}

	/** Deletes the given element from the model and notifies interested parties. */
	protected void deleteElementInModel(ModelMediationHelper mediationHelper, ModelElement el) {
		mediationHelper.performDeletion(el.getId());
		// Notification is sent with the recorded element, since the live element has already been
		// removed.
		mediationHelper.notifyInterestedPartiesOfDeletion(el);
	}

}

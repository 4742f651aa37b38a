/*
 * Mirror of the creation action: undo reinserts a clone of the element captured at deletion and
 * notifies listeners by its type, while redo deletes it again by its id.
 */
package com.drarator.aurora.util.undo.actions;

import com.drarator.aurora.util.tracking.events.ElLifeEvent;
import com.drarator.aurora.util.tracking.events.TrackableEvent;
import com.drarator.aurora.util.undo.ModelMediationHelper;

/**
 * Undoes an event in which an element is deleted.
 * 
 */
public class DeleteElUndoAction extends LifeChangeUndoAction {

	@Override
	public void undoAction(TrackableEvent event, ModelMediationHelper mediationHelper) {
		createElementInModel(mediationHelper, ((ElLifeEvent)event).getElement());
	}

	@Override
	public void redoAction(TrackableEvent event, ModelMediationHelper mediationHelper) {
		deleteElementInModel(mediationHelper, ((ElLifeEvent)event).getElement());
	}

}

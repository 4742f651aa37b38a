/*
 * Reverses element creation by deleting the recorded element and replays it by inserting a clone
 * of that record, so the event's own copy never enters the model and survives repeated redos.
 */
package com.drarator.aurora.util.undo.actions;

import com.drarator.aurora.util.tracking.events.ElLifeEvent;
import com.drarator.aurora.util.tracking.events.TrackableEvent;
import com.drarator.aurora.util.undo.ModelMediationHelper;

/**
 * Undoes an event in which an element is created.
 * 
 */
public class CreateElUndoAction extends LifeChangeUndoAction {

	@Override
	public void undoAction(TrackableEvent event, ModelMediationHelper mediationHelper) {
		deleteElementInModel(mediationHelper, ((ElLifeEvent)event).getElement());
	}

	@Override
	public void redoAction(TrackableEvent event, ModelMediationHelper mediationHelper) {
		createElementInModel(mediationHelper, ((ElLifeEvent)event).getElement());
	}
}

package com.drarator.aurora.util.undo.actions;

import com.drarator.aurora.util.tracking.events.TrackableEvent;
import com.drarator.aurora.util.undo.ModelMediationHelper;

/**
 * Implemented by undoable events. Specifies a method of action for the given
 * event that should be used by clients to undo changes made and record them.
 * 
 */
public abstract class EventUndoAction {

	/** Undoes the event in the model through the given mediation helper. */
	public abstract void undoAction(TrackableEvent event, ModelMediationHelper mediationHelper);	
	/** Redoes the event in the model through the given mediation helper. */
	public abstract void redoAction(TrackableEvent event, ModelMediationHelper mediationHelper);
}

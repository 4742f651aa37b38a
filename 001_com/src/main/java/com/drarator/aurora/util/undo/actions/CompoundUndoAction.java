/*
 * Reverts and replays a compound event by handing each sub-event to the undo manager's per-event
 * methods, which find that sub-event's own action and leave the per-user queues untouched.
 */
package com.drarator.aurora.util.undo.actions;

import com.drarator.aurora.util.tracking.events.CompoundEvent;
import com.drarator.aurora.util.tracking.events.TrackableEvent;
import com.drarator.aurora.util.undo.ModelMediationHelper;

import java.util.List;

public class CompoundUndoAction extends EventUndoAction {

	@Override
	public void undoAction(TrackableEvent event, ModelMediationHelper mediationHelper) {
		CompoundEvent compoundAction = (CompoundEvent)event;
		List<TrackableEvent> subEvents = compoundAction.getSubEvents();
		if (subEvents == null)
				return;
		// Reverse order undoes sub-events a, b, c as c, b, a, so later changes are reverted before
		// the ones they may build on.
		for (int ii = subEvents.size()-1; ii >= 0; ii--) {
			mediationHelper.getUndoManager().undoEvent(subEvents.get(ii));
		}		
	}

	@Override
	public void redoAction(TrackableEvent event, ModelMediationHelper mediationHelper) {
		CompoundEvent compoundAction = (CompoundEvent)event;
		List<TrackableEvent> subEvents = compoundAction.getSubEvents();
		if (subEvents == null)
				return;
		for (TrackableEvent currEvent : subEvents) {
			mediationHelper.redoEvent(currEvent);
		}	
	}

}

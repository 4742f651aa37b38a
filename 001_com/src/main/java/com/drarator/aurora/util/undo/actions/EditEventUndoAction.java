/*
 * Reverts or replays a property edit by writing the event's old value on undo or its new value on
 * redo through the mediation helper, then broadcasting that one property as a changed attribute
 * value. Listeners get the value as passed in, not re-read from the model.
 */
package com.drarator.aurora.util.undo.actions;

import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.tracking.events.EditEvent;
import com.drarator.aurora.util.tracking.events.TrackableEvent;
import com.drarator.aurora.util.undo.ModelMediationHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Undoes a generic edit event by setting the value of the corresponding property from either
 * the oldval or the newval of the event.
 * 
 */
public class EditEventUndoAction extends EventUndoAction {

	/**
	 * Maps the same seven element type names that the mediation helper registers notifiers for
	 * onto rule names beginning with Edit.
	 */
	protected static Map<String, String> _typeToRuleMap = new HashMap<String, String>();
	static {
		_typeToRuleMap.put("flow", "EditFlow");
		_typeToRuleMap.put("activity", "EditActivity");
		_typeToRuleMap.put("resource", "EditResource");
		_typeToRuleMap.put("capacity_routine", "EditCapacityRoutine");
		_typeToRuleMap.put("constraint", "EditConstraint");
		_typeToRuleMap.put("resource_requirement", "EditResourceOptionElement");
		_typeToRuleMap.put("resource_set", "EditResourceSet");
	}
	
	@Override
	public void undoAction(TrackableEvent event, ModelMediationHelper mediationHelper) {
		EditEvent editEvent = (EditEvent)event;
		sendEdit(event, mediationHelper, editEvent.getPropName(), editEvent.getOldValue());
	}

	@Override
	public void redoAction(TrackableEvent event, ModelMediationHelper mediationHelper) {
		EditEvent editEvent = (EditEvent)event;
		sendEdit(event, mediationHelper, editEvent.getPropName(), editEvent.getNewValue());
	}

	protected void sendEdit(TrackableEvent event, ModelMediationHelper mediationHelper, String propName, Object val) {
		EditEvent editEvent = (EditEvent)event;
		
		// Editing before notifying means listeners hear of val after the model holds it; a
		// DomainException is printed inside performEdit, so the notification still follows.
		mediationHelper.performEdit(editEvent.getElementId(), propName, val);
		mediationHelper.notifyInterestedPartiesOfEdit(editEvent.getElementId(), new AttributeValue(propName, val));
	}

}

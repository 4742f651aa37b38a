/*
 * Shared steps for list undo actions: each adds or removes the event's single value through the
 * mediation helper, then reads the whole property back from the model and broadcasts it, so
 * listeners receive the full resulting list rather than the one item changed.
 */
package com.drarator.aurora.util.undo.actions;

import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.tracking.events.ListChangeEvent;
import com.drarator.aurora.util.undo.ModelMediationHelper;

/**
 * Basic functionality required for adding and removing elements to/from lists; inheriting classes are responsible
 * for implementing undo/redo correctly as a list addition/removal.
 * 
 */
public abstract class ListChangeUndoAction extends EventUndoAction {

	protected void addPropertyToList(ModelMediationHelper mediationHelper, ListChangeEvent event) {
		String propName = event.getPropName();
		mediationHelper.performListAddition(event.getElementId(), propName, event.getVal());
		Object newValue = mediationHelper.getPropertyValue(event.getElementId(), propName);
		mediationHelper.notifyInterestedPartiesOfEdit(event.getElementId(), new AttributeValue(propName, newValue));		
	}

	protected void removePropertyFromList(ModelMediationHelper mediationHelper, ListChangeEvent event) {
		String propName = event.getPropName();
		mediationHelper.performListRemoval(event.getElementId(), propName, event.getVal());
		// For example, removing c from [a, b, c] re-reads [a, b] and sends that; if the element no
		// longer exists, getPropertyValue prints a warning and null is sent.
		Object newValue = mediationHelper.getPropertyValue(event.getElementId(), propName);
		mediationHelper.notifyInterestedPartiesOfEdit(event.getElementId(), new AttributeValue(propName, newValue));		
	}

}

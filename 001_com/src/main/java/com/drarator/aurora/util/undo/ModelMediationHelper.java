package com.drarator.aurora.util.undo;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.events.TrackableEvent;
import com.drarator.aurora.util.undo.notifiers.ActivityLifeChangeNotifier;
import com.drarator.aurora.util.undo.notifiers.CapacityRoutineLifeChangeNotifier;
import com.drarator.aurora.util.undo.notifiers.ConstraintLifeChangeNotifier;
import com.drarator.aurora.util.undo.notifiers.FlowLifeChangeNotifier;
import com.drarator.aurora.util.undo.notifiers.ResourceLifeChangeNotifier;
import com.drarator.aurora.util.undo.notifiers.ResourceSetLifeChangeNotifier;
import com.drarator.aurora.util.undo.notifiers.RoeLifeChangeNotifier;
import com.drarator.aurora.util.undo.notifiers.TypeSpecificLifeChangeNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mediates between the undo/redo mechanism and the model. No undo/redo actions
 * should modify the model directly; rather, they must act on it through the
 * mediation helper.
 */
public class ModelMediationHelper {

	/**
	 * Maps the string returned by ModelElement.getElementType() to the notifier that builds
	 * creation and deletion messages for it. Types not listed here get no notification, only a
	 * printed warning.
	 */
	protected static Map<String, TypeSpecificLifeChangeNotifier> _typeToNotifierMap;

	static {
		_typeToNotifierMap = new HashMap<String, TypeSpecificLifeChangeNotifier>();
		_typeToNotifierMap.put("flow", new FlowLifeChangeNotifier());
		_typeToNotifierMap.put("activity", new ActivityLifeChangeNotifier());
		_typeToNotifierMap.put("constraint", new ConstraintLifeChangeNotifier());
		_typeToNotifierMap.put("resource_requirement", new RoeLifeChangeNotifier());
		_typeToNotifierMap.put("resource", new ResourceLifeChangeNotifier());
		_typeToNotifierMap.put("resource_set", new ResourceSetLifeChangeNotifier());
		_typeToNotifierMap.put("capacity_routine", new CapacityRoutineLifeChangeNotifier());
	}

	protected UndoManager _undoManager;
	protected DomainModel _model;
	protected SchedulingRuleActionHandler _ruleActionHandler;

	/**
	 * The rule action handler is fetched once, here, so the model's curator must already have one
	 * when the undo manager is built. The cast fails if it is not a SchedulingRuleActionHandler.
	 */
	public ModelMediationHelper(UndoManager undoManager, DomainModel model) {
		_undoManager = undoManager;
		_model = model;
		_ruleActionHandler = (SchedulingRuleActionHandler) _model.getAppCurator().getRuleActionHandler();
	}
	
	public UndoManager getUndoManager() {
		return _undoManager;
	}
	
	public void undoEvent(TrackableEvent event) {
		_undoManager.undoEvent(event);
	}
	
	public void redoEvent(TrackableEvent event) {
		_undoManager.redoEvent(event);
	}
	
	/** Returns the value of the given property of the element with the given id, or null if no such element exists. */
	public Object getPropertyValue(Identifier id, String propName) {
		ModelElement el = _model.getModelElement(id);
		if (el == null) {
			System.out.println("WARNING: could not get property " + propName + " for unknown element " + id);
			return null;
		}
		return el.getPropertyValue(propName);
	}

	/**
	 * A DomainException from the handler is printed and swallowed, so the caller still goes on to
	 * send its edit notification even when the set failed.
	 */
	public void performEdit(Identifier element, String propertyName, Object value) {
		try {
			_ruleActionHandler.setProperty(element, propertyName, value);
		} catch (DomainException e) {
			e.printStackTrace();
		}
	}

	/** Adds the given value to the given list of the given element. */
	public void performListAddition(Identifier element, String propertyName, Object value) {
		_ruleActionHandler.addToList(element, propertyName, value);
	}
	
	/** Removes the given value from the given list of the given element. */
	public void performListRemoval(Identifier element, String propertyName, Object value) {
		_ruleActionHandler.removeFromList(element, propertyName, value);
	}

	/**
	 * Inserts directly into the model instead of going through the rule action handler. An element
	 * whose id is already present is left as it is, and only a message is printed.
	 */
	public void performInsertion(ModelElement elToRestore) {
		boolean success = _model.radicallyAddModelElement(elToRestore);
		if (!success) {
			System.out.println("Could not restore element " + elToRestore.getId() + "; already exists");
		}
	}

	/**
	 * Failures are printed and swallowed, so the deletion notification that follows is sent either
	 * way.
	 */
	public void performDeletion(Identifier idToDelete) {
		try {
			_ruleActionHandler.deleteElement(idToDelete);
		} catch (DomainException e) {
			e.printStackTrace();
		}
	}

	/** Notifies anybody who needs to know that the given attribute value has been changed. */
	public void notifyInterestedPartiesOfEdit(Identifier element, AttributeValue newVal) {
		// Wraps the single value so that one code path sends every edit notification.
		List<AttributeValue> valList = new ArrayList<AttributeValue>(1);
		valList.add(newVal);
		notifyInterestedPartiesOfEdit(element, valList);
	}

	/** Notifies anybody who needs to know that the given attribute values has been changed. */
	public void notifyInterestedPartiesOfEdit(Identifier element, List<AttributeValue> newVals) {		
		_ruleActionHandler.sendDomainSetValue(element, newVals, null);
	}

	/**
	 * Based on the type of the given model element (which must be one of
	 * the defined types) send an aurora message notifying all interested parties
	 * of its addition.
	 */
	public void notifyInterestedPartiesOfCreation(ModelElement el) {
		// Returns without sending anything when the type has no registered notifier. A notifier
		// may also return null, which means there is nothing to send.
		TypeSpecificLifeChangeNotifier notifier = _typeToNotifierMap.get(el.getElementType());
		
		if (notifier == null) {
			System.out.println("WARNING: could not propagate notification for unregistered type " + el.getElementType());
			return;
		}
		
		AuroraMessage msg = notifier.constructCreationNotification(el, this);

		if (msg != null) {
			_ruleActionHandler.sendAuroraMessage(msg);
		}
	}

	/**
	 * Based on the type of the given model element (which must be one of the
	 * defined types) send an aurora message notifying all interested parties of
	 * its deletion.
	 */
	public void notifyInterestedPartiesOfDeletion(ModelElement el) {
		// Follows the same lookup rules as creation: an unregistered type or a null message sends
		// nothing.
		TypeSpecificLifeChangeNotifier notifier = _typeToNotifierMap.get(el.getElementType());
		
		if (notifier == null) {
			System.out.println("WARNING: could not propagate notification for unregistered type " + el.getElementType());
			return;
		}
		
		AuroraMessage msg = notifier.constructDeletionNotification(el, this);

		if (msg != null) {
			_ruleActionHandler.sendAuroraMessage(msg);
		}
	}
}

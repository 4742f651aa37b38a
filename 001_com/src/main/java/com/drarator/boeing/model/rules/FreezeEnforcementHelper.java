/*
 * Decides whether an edit to a frozen activity must be rejected and records each rejection as a
 * FreezeFailure holding the attempted and current values. Callers call rejectEdit for each edit
 * and then dispatchRejectedEdits, which sends the collected batch as one
 * "ReportFreezeEditFailuresMsg" message. Rejections pile up in this instance until they are
 * dispatched. Subclasses override rejectEdit and addRejectedEdit to change what counts and how it
 * is reported.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FreezeEnforcementHelper {
	
	FreezeEnforcement _helper = new FreezeEnforcement();
	/**
	 * Sent as EditTypeParam, for example "Resource Requirement Change".
	 */
	String _type;
	/**
	 * Builds up over rejectEdit calls until dispatchRejectedEdits swaps in a new list.
	 */
	List<FreezeFailure> _rejectedEdits = new ArrayList<FreezeFailure>();
	
	public FreezeEnforcementHelper(String type) {
		_type = type;
	}
	
	public boolean rejectEdit(SchedulingRuleActionHandler srah, Identifier actId
			, String propName, Object attemptedValue, String editContext) throws DomainException {
		// The "actuals" context is never rejected; after that, only frozen activities and listed
		// scheduling properties are.
		if ("actuals".equals(editContext)) return false;
		if (!actIsFrozen(srah, actId)) return false;
		if (!_helper.isFrozenProperty(propName)) return false;
		addRejectedEdit(srah, actId, propName, propName, attemptedValue);
		return true;
	}
	
	public boolean actIsFrozen(SchedulingRuleActionHandler srah, Identifier actId) throws DomainException {
		// An unknown element, or a missing or false "is frozen", counts as not frozen.
		if (!srah.hasElement(actId)) return false;
		Boolean isFrozen = (Boolean) srah.getPropertyValueSingle(actId, "is frozen");
		if (isFrozen == null || !isFrozen) return false;
		return true;
	}
	
	protected void addRejectedEdit(SchedulingRuleActionHandler srah, Identifier actId
			, String displayName, String officialPropName, Object failVal) throws DomainException {
		ElementProperty currProp = srah.getElementProperty(actId, officialPropName);
		// A clone keeps the current property's type for the attempted value; an ElementProperty
		// passed in is used directly.
		ElementProperty richFailVal = currProp.clone();
		if (failVal instanceof ElementProperty) {
			richFailVal = (ElementProperty) failVal;
		} else {
			richFailVal.setValue(failVal);
		}
		_rejectedEdits.add(new FreezeFailure(actId, displayName, richFailVal, currProp));
	}
	
	protected boolean dispatchRejectedEdits(SchedulingRuleActionHandler srah) throws DomainException {
		// Sends nothing and returns false when no rejections are pending.
		if (_rejectedEdits.isEmpty()) return false;
		AttributeValue[] fields = {new AttributeValue("EditTypeParam", _type)
				, new AttributeValue("EditFailureParam", _rejectedEdits)};
		srah.sendAuroraMessage("ReportFreezeEditFailuresMsg", fields);
		// A fresh list, not clear(), because the old list was handed to the message.
		_rejectedEdits = new ArrayList<FreezeFailure>();
		return true;
	}
	
	/**
	 * Serializable record of one rejected edit: element id, display name, rejected value and
	 * current value.
	 */
	public static class FreezeFailure implements Serializable {
		private static final long serialVersionUID = 2344093787733220408L;
		Identifier _id;
		String _displayName;
		ElementProperty _failedUpdate;
		ElementProperty _currentVal;
		public FreezeFailure(Identifier id, String displayName, ElementProperty failedVal, ElementProperty currentVal) {
			_id = id;
			_displayName = displayName;
			_failedUpdate = failedVal;
			_currentVal = currentVal;
		}
		public Identifier getId() {
			return _id;
		}
		public String getDisplayName() {
			return _displayName;
		}
		public ElementProperty getFailedValue() {
			return _failedUpdate;
		}
		public ElementProperty getCurrentVal() {
			return _currentVal;
		}
		
	}

}

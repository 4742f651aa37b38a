package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

/** Plugin to apply freeze rules to prevent changing resource combos of frozen activities.
 * 
 *
 */
public class DestroyResourceOptionList
	extends com.drarator.aurora.model.rules.DestroyResourceOptionList {

	/** The object that manages whether or not the edit is allowed and for telling the user if it isn't.
	 * 
	 */
	protected FreezeEnforcementHelper _freezeHelper = new DestroyComboFreezeEnforcementHelper();
	
	@Override
	protected void destroyResourceOptionList(SchedulingRuleActionHandler srah,
			Identifier element, Integer whichOption, boolean isInherited)
			throws DomainException {
		// A rejected removal is reported right away and the base rule never runs, so a frozen
		// activity keeps all of its combinations.
		if(_freezeHelper.rejectEdit(srah, element, "remove resource combo", whichOption, "RemoveRsrcCombo")) {
			_freezeHelper.dispatchRejectedEdits(srah);
			return;
		}
		super.destroyResourceOptionList(srah, element, whichOption, isInherited);
	}

	/** The logic for how this rule will handle not allowing a frozen activity to change.
	 * 
	 */
	protected class DestroyComboFreezeEnforcementHelper extends
			FreezeEnforcementHelper {

		/** Creates the new Helper.
		 * 
		 */
		public DestroyComboFreezeEnforcementHelper() {
			super("Resource Requirement Change");
		}

		/** Wipes out the edit if the activity is frozen. */
		@Override
		public boolean rejectEdit(SchedulingRuleActionHandler srah,
				Identifier actId, String propName, Object attemptedValue,
				String editContext) throws DomainException {
			
			if(!actIsFrozen(srah, actId)) {
				return false;
			}
			addRejectedEdit(srah, actId, propName, propName, attemptedValue);
			return true;
		}

		/** Overridden here to add a more useful value to the message. */
		@Override
		protected void addRejectedEdit(SchedulingRuleActionHandler srah,
				Identifier actId, String displayName, String officialPropName,
				Object failVal) throws DomainException {
			
			ElementProperty currReqs = srah.getElementProperty(actId, "resource requirement");
			
			// failVal is the zero-based option index; adding one gives a one-based label, so index
			// 0 reads "remove combo 1".
			ElementProperty failProp = new ElementProperty("resource requirement edit ", "String", false, "remove combo " + (((Integer) failVal) + 1));
			_rejectedEdits.add(new FreezeFailure(actId, displayName, failProp, currReqs));
		}
		
	}

}

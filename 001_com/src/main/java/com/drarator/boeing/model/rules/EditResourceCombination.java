/*
 * Adds freeze enforcement to edits of one resource combination, an option picked by index from an
 * element's "resource requirement" list. makeEdits checks the index and records it in
 * _optionUnderConsideration while the nested helper decides. When the helper rejects, the failures
 * are reported and no edit is applied. The helper reads the current combination to pair each
 * attempted attribute value with its current value.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class EditResourceCombination
		extends com.drarator.aurora.model.rules.EditResourceCombination {

	/**
	 * An inner class, so it can read _optionUnderConsideration from this instance.
	 */
	protected FreezeEnforcementHelper _freezeHelper = new ResourceComboEditFreezeEnforcementHelper();
	/**
	 * Set only around the rejectEdit call and reset to null afterwards; the helper uses it to pick
	 * the combination being edited.
	 */
	private Integer _optionUnderConsideration;


	@Override
	protected boolean makeEdits(SchedulingRuleActionHandler srah, Identifier element, Integer whichOption,
			List<AttributeValue> edits) throws DomainException {
		List<ResourceCombination> rols = (List<ResourceCombination>) srah
				.getPropertyValueMultiple(element, "resource requirement", false);
		// whichOption must be below the list size: with two options, index 2 or more prints a
		// message and returns false.
		if (rols == null || rols.size() <= whichOption) {
			System.out.println(new StringBuilder("Could not edit resource combination that could not be found ").append(element).append(", ").append(whichOption).toString());
		} else {
			boolean makeEdit = true;
			this._optionUnderConsideration = whichOption;
			// The overriding rejectEdit ignores editContext, so edits are not exempted by context
			// the way the base helper exempts "actuals".
			if (this._freezeHelper.rejectEdit(srah, element, "edits", edits, "EditRsrcReqs")) {
				this._freezeHelper.dispatchRejectedEdits(srah);
				makeEdit = false;
			}
			this._optionUnderConsideration = null;
			if (makeEdit) {
				return super.makeEdits(srah, element, whichOption, edits);
			}
		}
		// Reached when the option is missing or the edit was rejected.
		return false;
	}



	/**
	 * Rejects every attribute in the edit list when the element is frozen, not only scheduling
	 * properties.
	 */
	protected class ResourceComboEditFreezeEnforcementHelper extends FreezeEnforcementHelper {

		/**
		 * Holds the combination being edited only during rejectEdit, so addRejectedEdit can read
		 * its current values.
		 */
		ResourceCombination _currVal;

		public ResourceComboEditFreezeEnforcementHelper() {
			super("Resource Requirement Change");
		}

		@Override
		@SuppressWarnings("unchecked")
		public boolean rejectEdit(SchedulingRuleActionHandler srah
				, Identifier actId, String propName, Object attemptedValue, String editContext)
				throws DomainException {
			if (!actIsFrozen(srah, actId)) return false;
			List<ResourceCombination> rols = (List<ResourceCombination>) srah.getPropertyValueMultiple(actId, "resource requirement", false);
			_currVal = rols.get(_optionUnderConsideration);
			List<AttributeValue> allEdits = (List<AttributeValue>) attemptedValue;
			for (AttributeValue edit : allEdits) {
				// The display name gets a prefix, for example "requirement duration".
				addRejectedEdit(srah, actId, new StringBuilder("requirement ").append(edit.getAttribute()).toString(), edit.getAttribute()
						, edit.getValue());
			}
			_currVal = null;
			return true;
		}

		@Override
		protected void addRejectedEdit(SchedulingRuleActionHandler srah, Identifier actId
				, String displayName, String officialPropName, Object failVal) throws DomainException {
			// Only "is active" and "duration" report their real current value and type; any other
			// attribute shows a String "not set". The failed value is a clone carrying the
			// attempted value.
			ElementProperty currProp = new ElementProperty(displayName, "String", false, "not set");
			if ("is active".equals(officialPropName)) {
				currProp = new ElementProperty(displayName, "Boolean", false, _currVal.isActive());
			} else if ("duration".equals(officialPropName)) {
				currProp = new ElementProperty(displayName, "MinuteDuration", false, _currVal.getDuration());
			}
			ElementProperty failProp = currProp.clone();
			failProp.setValue(failVal);
			_rejectedEdits.add(new FreezeFailure(actId, displayName, failProp, currProp));
		}




	}
}

package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/** Override to add handling for freezing.
 * 
 */
public class DestroyResourceOptionElement
	extends com.drarator.aurora.model.rules.DestroyResourceOptionElement {

	/** Whether or not editing this rule is not allowed.
	 */
	public static final boolean FORCE_EDIT = false;

	/** The object that will be used to manage how sub-resource requirements get removed from CMADs when 
	 * other requirements change.
	 */
	protected CmadRsrcReqDeletionManager _cmadHelper = new CmadRsrcReqDeletionManager();
	
	
	/** Overridden to perform some freeze-related work to handle edits within the ROE.
	 * 
	 */
	@Override
	protected void destroyRoe(SchedulingRuleActionHandler srah, Identifier roe,
			Identifier parent, Identifier element, Integer whichOption,
			Identifier resource, boolean killChildren, boolean inherited) throws DomainException {
		
		boolean permitDestruction = true;
		// The helper's addRejectedEdit reads this field to choose which combination to report, so
		// it has to be set before rejectEdit runs and cleared afterwards.
		_optionUnderConsideration = whichOption;
		if(_freezeHelper.rejectEdit(srah, element, "remove resource requirement", resource, "DestroyRoe")) {
			_freezeHelper.dispatchRejectedEdits(srah);
			permitDestruction = false;
		}
		_optionUnderConsideration = null;
		if(!permitDestruction) {
			return;
		}
		
		// Requirement name and type are captured before super.destroyRoe, which removes the ROE
		// those values are read from.
		String reqName = _cmadHelper.getReqName(srah, roe);
		String reqType = _cmadHelper.getReqType(srah, roe);
		super.destroyRoe(srah, roe, parent, element, whichOption, resource, killChildren, inherited);
		// Runs after destruction so the CMAD cleanup is cached only for a requirement that was
		// actually removed.
		_cmadHelper.cacheCmadDeletionInfoIfApplicable(srah, element, reqName, reqType);
	}

	/** Keeps track of which option is under consideration so that we know which one the edit was applied to when alerting
	 * the user. This will be adjusted as the rule runs.
	 */
	private Integer _optionUnderConsideration;

	/** The object responsible for handling logic for preventing edits when frozen.
	 * 
	 */
	protected FreezeEnforcementHelper _freezeHelper = new RoeDestructionFreezeEnforcementHelper();

	/** A default implementation of the logic used to prevent edits under moded conditions.
	 * 
	 *
	 */
	protected class RoeDestructionFreezeEnforcementHelper extends FreezeEnforcementHelper {
		
		//intuitively, we aren't changing the resource requirement value, we are removing it entirely. Therefore a new value
		//doesn't really make sense. But we should report which resource is being removed
		/** Creates a new information object.
		 * 
		 */
		public RoeDestructionFreezeEnforcementHelper() {
			// Shares its failure title with the combo-removal helper, so both kinds of rejected
			// edit are reported under the same heading.
			super("Resource Requirement Change");
		}
		
		/** Rejects the edit if the activity is frozen. */
		@Override
		public boolean rejectEdit(SchedulingRuleActionHandler srah,
				Identifier actId, String propName, Object attemptedValue,
				String editContext) throws DomainException {
			if(!actIsFrozen(srah, actId)) {
				return false;
			}
			// The property name is passed both as the display name and as the official name.
			addRejectedEdit(srah, actId, propName, propName, attemptedValue);
			return true;
		}

		/** Overridden here to add an edit value that makes more sense. */
		@Override
		protected void addRejectedEdit(SchedulingRuleActionHandler srah, Identifier actId, String displayName, String officialPropName,
				Object failVal) throws DomainException {
			
			@SuppressWarnings("unchecked")
			List<ResourceCombination> currReqs = (List<ResourceCombination>) srah.getPropertyValueMultiple(actId, "resource requirement", false);
			// A missing list, or an index past its end, reports a null current combination.
			// _optionUnderConsideration must not be null here or unboxing fails.
			boolean notSet = (currReqs == null) || (currReqs.size() <= _optionUnderConsideration);
			ResourceCombination currVal = notSet ? null : currReqs.get(_optionUnderConsideration);
			ElementProperty currProp = new ElementProperty("resource combination", "ResourceCombination", false, currVal);
			ElementProperty failProp = new ElementProperty("resource removal failure", "Resource", false, failVal);
			_rejectedEdits.add(new FreezeFailure(actId, displayName, failProp, currProp));
		}

	}

}

/*
 * Adds a freeze check and CMAD deletion-row bookkeeping to resource-option-element creation.
 * permitEdit first defers to the superclass. It then stores the message's "whichOption" in
 * _optionUnderConsideration and asks the freeze helper whether the element is frozen, dispatching
 * any rejection before clearing the field. The inner helper reads that field while building its
 * rejected-edit record, so its rejectEdit relies on being called inside this window. After a
 * successful creation, the new requirement's name and type go to the CMAD helper.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

/**
 * A twist of sorts on the regular CRE: finds and logs "deletion rows" - records indicating that 
 * an imported resource requirement is adding a resource also added by the controller. 
 */
public class CreateResourceOptionElement extends
		com.drarator.aurora.model.rules.CreateResourceOptionElement {

	protected CmadRsrcReqDeletionManager _cmadHelper = new CmadRsrcReqDeletionManager();
	protected FreezeEnforcementHelper _freezeHelper = 
		new RoeCreationFreezeEnforcementHelper();
	/**
	 * This option index is shared with the inner freeze helper. It is set in permitEdit only after
	 * the superclass permits the edit, and is reset to null before permitEdit returns.
	 */
	private Integer _optionUnderConsideration;
	
	@Override
	protected boolean permitEdit(SchedulingRuleActionHandler srah, Identifier element,
			AuroraMessage msg) throws DomainException {
		
		// Check for freeze edits
		if(!super.permitEdit(srah, element, msg)){
			return false;
		}
		Identifier resource = (Identifier)msg.getField("resource");
		_optionUnderConsideration = (Integer)msg.getField("whichOption");
		boolean permitEdit = true;
		// The attempted value recorded here is the resource from the message.
		if(_freezeHelper.rejectEdit(srah, element, "new resource requirement", resource, "CreateResourceOptionElement")){
			_freezeHelper.dispatchRejectedEdits(srah);
			permitEdit = false;
		}
		// Clearing the field keeps a stale option index from reaching a later freeze check.
		_optionUnderConsideration = null;
		return permitEdit;
	}
	 
	/**
	 * Creates the resource option element and records a deletion row if the new
	 * requirement matches an existing controller row.
	 */
	@Override
	protected Identifier createAndConfigureRoe(SchedulingRuleActionHandler srah, int whichOption,
			Identifier element, Identifier resource, Double quantity, AuroraMessage msg)
			throws DomainException {
		
		Identifier newRoe = super.createAndConfigureRoe(srah, whichOption, element, resource, 
				quantity, msg);
		
		// Determine if it matches an existing controller row, and if so, make a deletion row
		if(newRoe == null){return null;}
		// The name and type are read from the created element. A null result from the superclass
		// therefore skips the deletion check entirely.
		String reqName = _cmadHelper.getReqName(srah, newRoe);
		String reqType = _cmadHelper.getReqType(srah, newRoe);
		_cmadHelper.checkForDeletionCounter(srah, element, reqName, reqType);
		return newRoe;
	}
	
	protected class RoeCreationFreezeEnforcementHelper extends FreezeEnforcementHelper{

		public RoeCreationFreezeEnforcementHelper() {
			super("Resource Requirement Change");
		}

		@Override
		public boolean rejectEdit(SchedulingRuleActionHandler srah,
				Identifier actId, String propName, Object attemptedValue,
				String editContext) throws DomainException {
			
			// An activity that is not frozen is never rejected, and nothing is recorded for it.
			if(!actIsFrozen(srah, actId)){
				return false;
			}
			// The property name is used as both the display name and the official property name.
			addRejectedEdit(srah, actId, propName, propName, attemptedValue);
			return true;
		}
		
		@Override
		protected void addRejectedEdit(SchedulingRuleActionHandler srah, Identifier actId, 
				String displayName, String officialPropName, Object failVal) 
							throws DomainException{

			List<ResourceCombination> currReqs = 
				(List<ResourceCombination>)srah.getPropertyValueMultiple(actId, 
						"resource requirement", false);
			// The index is compared with the list size. For example, option 2 on an activity with
			// 2 requirements gives 2 <= 2, so the current value is recorded as null.
			boolean notSet = (currReqs == null) || (currReqs.size() <= _optionUnderConsideration);
			ResourceCombination currVal = notSet ? null : currReqs.get(_optionUnderConsideration);
			ElementProperty currProp = new ElementProperty("resource combination", 
					"ResourceCombination", false, currVal);
			ElementProperty failProp = new ElementProperty("resource addition failure", 
					"Resource", false, failVal);
			// The failure pairs the attempted resource with the activity's current combination for
			// this option.
			_rejectedEdits.add(new FreezeFailure(actId, displayName, failProp, currProp));
		}
	}
	
}

/*
 * Blocks creation of a resource requirement combination on frozen activities and otherwise defers
 * to the base rule. createResourceOptionList asks the freeze helper whether the edit must be
 * rejected. On rejection the helper has already recorded a failure, which is then dispatched, and
 * the base creation never runs.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

public class CreateResourceOptionList extends
		com.drarator.aurora.model.rules.CreateResourceOptionList
{
	/**
	 * Set in the constructor to the combination-specific helper below; both the check and the
	 * dispatch go through it.
	 */
	protected FreezeEnforcementHelper _freezeHelper;

	public CreateResourceOptionList()
	{
		super();
		_freezeHelper = new CreateComboFreezeEnforcementHelper();
	}


	@Override
	protected void createResourceOptionList(SchedulingRuleActionHandler srah,
			Identifier element, boolean isInherited) throws DomainException
	{
		// The null value and the context string only fill the base signature; the override below
		// ignores editContext.
		if (_freezeHelper.rejectEdit(srah, element, "create req combination",
				null, "CreateRsrcReqs")) {
			_freezeHelper.dispatchRejectedEdits(srah);
			return;
		}
		super.createResourceOptionList(srah, element, isInherited);
	}
	
	
	protected class CreateComboFreezeEnforcementHelper extends FreezeEnforcementHelper
	{

		public CreateComboFreezeEnforcementHelper()
		{
			super("Resource Requirement Change");
		}

		@Override
		public boolean rejectEdit(SchedulingRuleActionHandler srah,
				Identifier actId, String propName, Object value, String editContext)
						throws DomainException
		{
			// Activities that are not frozen pass untouched. For frozen ones, propName is reused
			// as the official property name in the failure record.
			if (!actIsFrozen(srah, actId)) return false;
			addRejectedEdit(srah, actId, propName, propName, value);
			return true;
		}

		@Override
		protected void addRejectedEdit(SchedulingRuleActionHandler srah,
				Identifier act, String propName, String officialPropName,
				Object value) throws DomainException
		{
			// The failure pairs the activity's current resource requirement with a placeholder
			// string property whose value is "new combination".
			ElementProperty currReqs = srah.getElementProperty(act,
					"resource requirement");
			ElementProperty editProp = new ElementProperty(
					"resource requirement edit ", "String", false,
					"new combination");
			_rejectedEdits.add(new FreezeFailure(act, propName, editProp,
					currReqs));
		}
	}
}

/*
 * Guards edits to resource option elements with a freeze check on the element that owns them.
 * processEdit asks the helper first; a rejected edit is reported and not applied, and false is
 * returned. Otherwise a "quantity" edit on an option element with variable labor also writes the
 * same value to "variable labor pref" before the base class applies the edit.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.VariableLaborHelper;

public class EditResourceOptionElement
		extends com.drarator.aurora.model.rules.EditResourceOptionElement {
	
	protected FreezeEnforcementHelper _freezeHelper =new RoeEditFreezeEnforcementHelper();


	@Override
	protected boolean processEdit(SchedulingRuleActionHandler srah, Identifier roe, String propName
			 , AttributeValue prop, boolean isInherited, boolean sendDSV) throws DomainException {
		 // The edit context passed is "EditRoe".
		 if (_freezeHelper.rejectEdit(srah, roe, propName, prop.getValue(), "EditRoe")) {
				_freezeHelper.dispatchRejectedEdits(srah);
				return false;
		 }
		 if ("quantity".equals(propName)) {
			 VariableLaborHelper variableLabor = (VariableLaborHelper) srah
					 .getPropertyValueSingle(roe, "variable labor");
			 if (variableLabor != null) {
				 // Written before super applies the quantity itself.
				 EditUtilities.editResourceOptionElement(srah, roe, "variable labor pref", prop.getValue());
			 }
		 }
		return super.processEdit(srah, roe, propName, prop, isInherited, sendDSV);
	}




	/**
	 * Judges the freeze on the owning element (the option element's "element" property) and
	 * rejects any property edit while that element is frozen.
	 */
	protected class RoeEditFreezeEnforcementHelper extends FreezeEnforcementHelper {

		public RoeEditFreezeEnforcementHelper() {
			super("Resource Requirement Change");
		}

		@Override
		public boolean rejectEdit(SchedulingRuleActionHandler srah
				, Identifier roeId, String propName, Object attemptedValue, String editContext)
				throws DomainException {
			Identifier actId = (Identifier) srah.getPropertyValueSingle(roeId, "element");
			if (!actIsFrozen(srah, actId)) return false;
			// Display name such as "resource requirement quantity".
			addRejectedEdit(srah, roeId, new StringBuilder("resource requirement ").append(propName).toString(), propName, attemptedValue);
			return true;
		}
		
		@Override
		protected void addRejectedEdit(SchedulingRuleActionHandler srah, Identifier roeId
				, String displayName, String officialPropName, Object failVal) throws DomainException {
			// The current value is read from the option element itself. The failure is filed under
			// the owning element's id, so the report names the frozen activity.
			ElementProperty currProp = srah.getElementProperty(roeId, officialPropName);
			ElementProperty richFailVal = currProp.clone();
			if (failVal instanceof ElementProperty) {
				richFailVal = (ElementProperty) failVal;
			} else {
				richFailVal.setValue(failVal);
			}
			Identifier actId = (Identifier) srah.getPropertyValueSingle(roeId, "element");
			_rejectedEdits.add(new FreezeFailure(actId, displayName, richFailVal, currProp));
		}




	}
}

package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;

public class CopyActivity extends com.drarator.aurora.model.rules.CopyActivity {
	
	protected BoeingUniqueIdManager _ipMgr = BoeingUniqueIdManager.getIpNumberManager();
	
	public CopyActivity() {
		super();
	}
	
	/**
	 * Copies the properties for the copied activity. Resets the CMAD ID and, if the activity is an
	 * instance, assigns an acceptable IP Number.
	 **/
	@Override
	protected void setCopyProperties(SchedulingRuleActionHandler srah, Identifier original, Identifier parent, Identifier activity) throws DomainException {
		super.setCopyProperties(srah, original, parent, activity);
		// A copy must not carry the original's CMAD ID; -1 marks it as not on CMAD.
		if (srah.hasProperty(activity, "CMAD ID")) {
			srah.setProperty(activity, "CMAD ID", -1);
		}
		// Only instances get a new IP Number, built from the copied value as the default.
		if (Boolean.TRUE.equals(srah.getPropertyValueSingle(activity, "isInstance"))) {
			String defaultIp = (String)srah.getPropertyValueSingle(activity, "IP Number");
			srah.setProperty(activity, "IP Number", _ipMgr.getAcceptableIp(activity, null, defaultIp));	
		}
	}
	
}

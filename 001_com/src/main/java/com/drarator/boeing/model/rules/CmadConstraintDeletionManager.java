/*
 * Keeps the "CMAD deletion info" global in step with temporal constraints between elements that
 * carry a CMAD ID and an IP Number. cacheCmadDeletionInfoIfApplicable records a deletion only when
 * the removed constraint is the last qualifying one from first to second, so it must run while
 * that constraint and its ends still exist. checkForDeletionCounter later drops a recorded
 * deletion when a new constraint joins the same CMAD ID and IP pair. Both paths accept only
 * non-bridging constraints of type "temporalConstraintType", and they match ends by CMAD ID and IP
 * Number, not by identifier.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.CmadConstraintDeletionInfo;
import com.drarator.boeing.model.elements.CmadDeletionInfo;

import java.util.List;

public class CmadConstraintDeletionManager
{

	public void cacheCmadDeletionInfoIfApplicable(SchedulingRuleActionHandler srah,
			Identifier name, Identifier first, Identifier second) throws DomainException
	{
		// Bridging or non-temporal constraints never produce a record.
		if (!isValidCmadConstraint(srah, name)) return;
		if (!srah.hasElement(first) || !srah.hasElement(second)) return;
		// Every CMAD ID, IP Number and the global must be present, otherwise the method returns
		// with nothing recorded.
		if (!srah.hasProperty(first, "CMAD ID")
				|| !srah.hasProperty(second, "CMAD ID")) return;
		Integer cmadIdFirst = (Integer) srah.getPropertyValueSingle(first, "CMAD ID");
		Integer cmadIdSecond = (Integer) srah.getPropertyValueSingle(second,
				"CMAD ID");
		String cmadIpFirst = (String) srah.getPropertyValueSingle(first, "IP Number");
		String cmadIpSecond = (String) srah.getPropertyValueSingle(second, "IP Number");
		if (cmadIdFirst == null || cmadIdSecond == null || cmadIpFirst == null
				|| cmadIpSecond == null) return;
		// If another qualifying A-to-B constraint remains after deleting one, the pair is still
		// linked and no deletion is recorded.
		if (!isLastConstraintBetweenEls(srah, name, first, second)) return;
		CmadDeletionInfo deletionInfo = (CmadDeletionInfo) srah.getGlobal("CMAD deletion info");
		if (deletionInfo == null) return;
		CmadConstraintDeletionInfo constraintDeletionInfo = new CmadConstraintDeletionInfo(
				cmadIdFirst, cmadIpFirst, cmadIdSecond, cmadIpSecond);
		deletionInfo.addConstraintDeletionInfo(constraintDeletionInfo);
	}

	/**
	 * Scans the constraints listed on first and returns false as soon as another qualifying
	 * constraint runs from first to second.
	 */
	private boolean isLastConstraintBetweenEls(SchedulingRuleActionHandler srah, Identifier name,
			Identifier first, Identifier second) throws DomainException
	{
		List<Identifier> allConstraints = (List<Identifier>) srah.getPropertyValueMultiple(first,
				"constraints", false);
		for (Identifier constraint : allConstraints)
		{
			// The constraint being deleted is skipped so that it does not count as a remaining
			// link.
			if (constraint.equals(name) || !isValidCmadConstraint(srah, constraint)) continue;
			if (!srah.hasElement(constraint)) continue;
			Identifier constraintFirst = (Identifier) srah.getPropertyValueSingle(constraint,
					"first");
			// Direction matters: a constraint from B to A does not stop an A-to-B deletion from
			// being recorded.
			if (!constraintFirst.equals(first)) continue;
			Identifier constraintSecond = (Identifier) srah.getPropertyValueSingle(constraint,
					"second");
			if (constraintSecond.equals(second)) return false;
		}
		return true;
	}

	/**
	 * Called with a newly created constraint, it cancels an earlier recorded deletion that the new
	 * constraint restores.
	 */
	public void checkForDeletionCounter(SchedulingRuleActionHandler srah, Identifier newConstraint)
			throws DomainException
	{
		if (newConstraint == null) return;
		CmadDeletionInfo deletionInfo = (CmadDeletionInfo) srah.getGlobal("CMAD deletion info");
		if (deletionInfo == null) return;
		List<CmadConstraintDeletionInfo> constraintDeletions = deletionInfo.getConstraintDeletionInfo();
		if (constraintDeletions == null) return;
		if (!isValidCmadConstraint(srah, newConstraint)) return;
		Identifier first = (Identifier) srah.getPropertyValueSingle(newConstraint,
				"first");
		Identifier second = (Identifier) srah.getPropertyValueSingle(newConstraint,
				"second");
		if (!srah.hasProperty(first, "CMAD ID")
				|| !srah.hasProperty(second, "CMAD ID")) return;
		Integer cmadIdFirst = (Integer) srah.getPropertyValueSingle(first, "CMAD ID");
		Integer cmadIdSecond = (Integer) srah.getPropertyValueSingle(second,
				"CMAD ID");
		String cmadIpFirst = (String) srah.getPropertyValueSingle(first, "IP Number");
		String cmadIpSecond = (String) srah.getPropertyValueSingle(second, "IP Number");
		if (cmadIdFirst == null || cmadIdSecond == null || cmadIpFirst == null
				|| cmadIpSecond == null) return;
		CmadConstraintDeletionInfo counteredDeletion = null;
		// Only the first match is removed, so if the same pair was recorded twice, one re-creation
		// cancels one record.
		for (CmadConstraintDeletionInfo deletion : constraintDeletions)
		{
			if (deletion.isMatch(cmadIdFirst, cmadIpFirst, cmadIdSecond, cmadIpSecond))
			{
				counteredDeletion = deletion;
				break;
			}
		}
		if (counteredDeletion != null) constraintDeletions.remove(counteredDeletion);
	}

	/**
	 * A missing "bridging constraint" value counts as not bridging, and the type must equal
	 * "temporalConstraintType" exactly.
	 */
	private boolean isValidCmadConstraint(SchedulingRuleActionHandler srah, Identifier name)
			throws DomainException
	{
		Boolean isBridging = (Boolean) srah.getPropertyValueSingle(name,
				"bridging constraint");
		if (isBridging != null && isBridging.booleanValue()) return false;
		String type = (String) srah.getPropertyValueSingle(name, "type");
		if (!"temporalConstraintType".equals(type)) return false;
		return true;
	}
}

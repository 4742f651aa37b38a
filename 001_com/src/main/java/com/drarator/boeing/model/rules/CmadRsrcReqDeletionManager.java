package com.drarator.boeing.model.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.CmadDeletionInfo;
import com.drarator.boeing.model.elements.CmadRsrcReqDeletionInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class responsible for tracking resource requirement removals on jobs that are on CMAD.
 */
public class CmadRsrcReqDeletionManager {
	
	/**
	 * Records a resource requirement deletion for a job that is on CMAD. A CMAD ID of -1 signifies that the
	 * job is not on CMAD, in which case nothing is recorded.
	 * @param srah
	 * @param element
	 * @param reqName
	 * @param reqType
	 * @throws DomainException
	 */
	public void cacheCmadDeletionInfoIfApplicable(SchedulingRuleActionHandler srah, Identifier element, String reqName, String reqType) throws DomainException {
		// Elements no longer in the model are skipped before any property is read from them.
		if (!srah.hasElement(element)) {
			return;
		}
		String jobIp = (String)srah.getPropertyValueSingle(element, "IP Number");
		Integer jobId = null;
		// The CMAD ID property may be absent, in which case jobId stays null and nothing is
		// recorded.
		if (srah.hasProperty(element, "CMAD ID")) {
			jobId = (Integer)srah.getPropertyValueSingle(element, "CMAD ID");
		}
		// A null name, IP or ID, or a CMAD ID of -1, means there is nothing that could later be
		// matched.
		if (reqName == null || jobIp == null || jobId == null || jobId == -1) {
			return;
		}
		// Without the global deletion tracker there is nowhere to record, so the call does
		// nothing.
		CmadDeletionInfo deletionInfo = (CmadDeletionInfo)srah.getGlobal("CMAD deletion info");
		if (deletionInfo == null) {
			return;
		}
		CmadRsrcReqDeletionInfo deletionRecord = new CmadRsrcReqDeletionInfo(jobIp, reqName, reqType, jobId);
		deletionInfo.addRsrcReqDeletionInfo(deletionRecord);
	}
	
	/**
	 * When a resource requirement on a job is added back, a check is made to see if a recorded deletion
	 * of that requirement is countered. In that case the record of the original deletion is removed.
	 * @param srah
	 * @param element
	 * @param reqName
	 * @param reqType
	 * @throws DomainException
	 */
	public void checkForDeletionCounter(SchedulingRuleActionHandler srah, Identifier element, String reqName, String reqType) throws DomainException {
		// Both the tracker and its list are checked before the element, so a missing tracker
		// returns early.
		CmadDeletionInfo deletionInfo = (CmadDeletionInfo)srah.getGlobal("CMAD deletion info");
		if (deletionInfo == null) {
			return;
		}
		List<CmadRsrcReqDeletionInfo> reqDeletions = deletionInfo.getRsrcReqDeletionInfo();
		if (reqDeletions == null) {
			return;
		}
		String jobIp = (String)srah.getPropertyValueSingle(element, "IP Number");
		Integer jobId = null;
		if (srah.hasProperty(element, "CMAD ID")) {
			jobId = (Integer)srah.getPropertyValueSingle(element, "CMAD ID");
		}
		// Uses the same exclusions as recording, so only a deletion that could have been recorded
		// is looked for.
		if (reqName == null || jobIp == null || jobId == null || jobId == -1) {
			return;
		}
		CmadRsrcReqDeletionInfo counteredDeletion = null;
		// Only the first matching record is removed; a second deletion of the same requirement
		// stays recorded, so each add-back counters exactly one deletion.
		for (CmadRsrcReqDeletionInfo deletion : reqDeletions) {
			if (deletion.isMatch(jobIp, jobId, reqName, reqType)) {
				counteredDeletion = deletion;
				break;
			}
		}
		if (counteredDeletion != null) {
			// Removal happens after the loop so the list is not changed while it is being
			// iterated.
			reqDeletions.remove(counteredDeletion);
		}
	}
	
	/**
	 * Returns the name of a Resource Requirement on an activity.
	 * @param srah
	 * @param roe A Resource Or Set requirement
	 * @return the name of the required resource or set, or null if it does not exist
	 * @throws DomainException
	 */
	protected String getReqName(SchedulingRuleActionHandler srah, Identifier roe) throws DomainException {
		Identifier rsrcOrSet = (Identifier)srah.getPropertyValueSingle(roe, "resource");
		// A dangling resource reference yields null rather than a failed lookup.
		if (rsrcOrSet != null && srah.hasElement(rsrcOrSet)) {
			String name = (String)srah.getPropertyValueSingle(rsrcOrSet, "name");
			return name;
		}
		return null;
	}
	
	/**
	 * Returns the resource requirement type of a given ROE. If the resource requirement is a resource, the resource type
	 * is returned. If the requirement is a set, then the modal set member resource type is returned.
	 * @param srah
	 * @param roe Resource or set requirement on an activity
	 * @return the requirement type, or null if the required element does not exist
	 * @throws DomainException
	 */
	protected String getReqType(SchedulingRuleActionHandler srah, Identifier roe) throws DomainException {
		Identifier rsrcOrSet = (Identifier)srah.getPropertyValueSingle(roe, "resource");
		if (rsrcOrSet != null && srah.hasElement(rsrcOrSet)) {
			String elType = (String)srah.getPropertyValueSingle(rsrcOrSet, "elem_type");
			// Any elem_type other than "resource" is treated as a set.
			if (elType.equals("resource")) {
				return (String)srah.getPropertyValueSingle(rsrcOrSet, "resource type");
			}
			else {
				List<Identifier> resources = (List<Identifier>)srah.getPropertyValueMultiple(rsrcOrSet, "resources", false);
				// Counts set members by resource type; for example members typed A, A and B give
				// A=2, B=1, so A is returned.
				Map<String, Integer> typeCounts = new HashMap<>();
				if (resources != null) {
					for (Identifier rsrcId : resources) {
						String type = (String)srah.getPropertyValueSingle(rsrcId, "resource type");
						Integer currCount = typeCounts.get(type);
						if (currCount == null) {
							currCount = 0;
						}
						currCount=currCount+1;
						typeCounts.put(type, currCount);
					}
				}
				// An empty set keeps "unknown", since no count exceeds zero.
				String maxType = "unknown";
				int maxCount = 0;
				// HashMap order is unspecified, so on a tie in count the type returned can be
				// either.
				for (String type : typeCounts.keySet()) {
					Integer currCount = typeCounts.get(type);
					if (currCount > maxCount) {
						maxCount = currCount;
						maxType = type;
					}
				}
				return maxType;
			}
		}
		return null;
	}
	
	
}

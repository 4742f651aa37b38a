package com.drarator.boeing.model.rules.helpers;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LeadingEdgeAnalysis {

	/**
	 * In work analysis <br>
	 * Identify whether an activity is leading edge
	 * @param srah
	 * @param msg
	 * @throws DomainException 
	 */
	public void updateLeadingEdgeInfo(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
		SchedulingDomainModel dataModel = (SchedulingDomainModel) CoreFacade.getDomainModel();
		List<ModelElement> allActivities = dataModel.getElementsOfType("activity");
		// The set holds only instance, non-buffer activities; every other activity is found absent
		// and gets its flag set to false.
		Set<Identifier> leadingEdge = getLeadingEdgeJobs(dataModel, allActivities, msg);
		for(ModelElement act : allActivities) {
			Boolean isBuffer = (Boolean) act.getPropertyValue("is buffer element");
			if(isBuffer != null && isBuffer) {
				continue;
			}
			Boolean wasLeadingEdge = (Boolean) act.getPropertyValue("leading edge of work");
			boolean isLeadingEdge = leadingEdge.contains(act.getId());
			// Only activities whose stored flag differs from the computed one are edited, so an
			// unchanged model produces no edits. The stored value is unboxed here, so a null
			// "leading edge of work" throws rather than counting as false.
			if(wasLeadingEdge.booleanValue() != isLeadingEdge) {
				EditUtilities.editActivity(srah, act.getId(), "leading edge of work", isLeadingEdge);
			}
		}
	}
	
	protected Set<Identifier> getLeadingEdgeJobs(SchedulingDomainModel dataModel, List<ModelElement> allActivities, AuroraMessage msg) throws DomainException {
		// Initial capacity is a quarter of the activity count, e.g. 400 activities gives 100; an
		// empty list gives 0, which HashSet accepts.
		Set<Identifier> leadingEdge = new HashSet<Identifier>((int) (allActivities.size() * 0.25));
		for(ModelElement act : allActivities) {
			Boolean isInstance = (Boolean) act.getPropertyValue("isInstance");
			if(isInstance == null || !isInstance) {
				continue;
			}
			Boolean isBuffer = (Boolean) act.getPropertyValue("is buffer element");
			if(isBuffer != null && isBuffer) {
				continue;
			}
			if(isLeadingEdge(dataModel, act)) {
				leadingEdge.add(act.getId());
			}
		}
		return leadingEdge;
	}
	
	/**
	 * An activity is leading edge if it is not out of order and either is in work
	 * (it has an actual start recorded but no actual end), or it has an actual end
	 * recorded and at least one successor with actual start and actual end both null.
	 * @param dataModel
	 * @param act
	 * @return
	 */
	protected boolean isLeadingEdge(SchedulingDomainModel dataModel, ModelElement act) {
		Boolean isOoo = (Boolean) act.getPropertyValue("is out of order");
		// Unboxed directly, so a null "is out of order" throws instead of being treated as not out
		// of order.
		if(isOoo) {
			return false;
		}
		ShaiCalendar actualStart = (ShaiCalendar) act.getPropertyValue("actual start");
		ShaiCalendar actualEnd = (ShaiCalendar) act.getPropertyValue("actual end");
		if(actualStart == null && actualEnd == null) {
			// out of work
			return false;
		}
		// Reached only with an actual end, or with an actual start and no end; the latter counts
		// as in work.
		boolean isInWork = actualEnd == null;
		if(isInWork) {
			return true;
		}
		// it's not in work, since it has an actual end recorded
		if(hasUnworkedSuccessors(dataModel, act)) {
			// it has an unworked successor
			return true;
		}
		// it's not in work, since it has an actual end recorded
		// it doesn't have unworked successors, since none of its successors has both
		// actual start and actual end missing.
		return false;  // it's not leading edge
	}

	/**
	 * Does this act have a successor that is unworked - that is, with
	 * actual start and actual end both null?
	 * @param dataModel
	 * @param act
	 * @return
	 */
	protected boolean hasUnworkedSuccessors(SchedulingDomainModel dataModel, ModelElement act) {
		List<Identifier> successors = AuroraUtil.getSuccessors(dataModel, act);
		if(successors == null || successors.isEmpty()) {
			return false;
		}
		for(Identifier succId : successors) {
			ModelElement successor = dataModel.getElement(succId);
			// Successor ids with no element in the model are skipped rather than failing the
			// check.
			if(successor == null) {
				continue;
			}
			ShaiCalendar actualStart = (ShaiCalendar) successor.getPropertyValue("actual start");
			ShaiCalendar actualEnd = (ShaiCalendar) successor.getPropertyValue("actual end");
			// The first successor with neither actual start nor actual end decides the answer, so
			// later successors are not examined.
			if(actualStart == null && actualEnd == null) {
				// out of work
				return true;
			}
		}
		return false; // it does not have any unworked successors
	}

}

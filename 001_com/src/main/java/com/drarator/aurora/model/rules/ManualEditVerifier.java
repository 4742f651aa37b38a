package com.drarator.aurora.model.rules;

import com.drarator.aurora.functions.analysis.preschedule.DateChecker;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.elements.properties.ResourceAssignmentEdit;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Rule that verifies manual edits passed to the rule. Manual edits can be made, but they 
 * must pass mustard to be acceptable.
 * Responds with CompleteVerifyManualEditMsg whose result field holds the overall
 * verification status of the edits.
 */
public class ManualEditVerifier extends SchedulingMessageRule{
	public static final String VERIFY_MANUAL_EDIT_ACCEPTABILITY_MSG = "VerifyManualEditMsg";
	public static final String ID_PARAM = "id";
	public static final String EDIT_PARAM = "manual edit";
	public static final String CONV_ID_PARAM = "conversation id";
	public static final String VERIFY_MANUAL_EDIT_ACCEPTABILITY_COMPLETE_MSG = "CompleteVerifyManualEditMsg";
	public static final String RESULT_PARAM = "result";
	public static final String EXPLN_PARAM = "explanation";
	
	public enum ManualEditVerificationStatus {EDIT_OK,EDIT_UNREDEEMABLE,ASK_USER};
	
	//Manual bounds checkers used to verify edited dates
	List<Schedule.ManualBoundsChecker> _helpers = new ArrayList<Schedule.ManualBoundsChecker>();
	
	public ManualEditVerifier() {
		super(VERIFY_MANUAL_EDIT_ACCEPTABILITY_MSG);
	}
	
	@Override
	public void initialize(SchedulingRuleActionHandler srah,ConfigObject config) throws DomainException {
		super.initialize(srah,config);
		initHelpers(srah);
	}

	/**
	 * Get a list of the help objects for doing analysis to make sure we
	 * have a sane schedule
	 */
	protected void initHelpers(SchedulingRuleActionHandler srah) throws DomainException {
		Schedule schedRule = (Schedule)srah.getRule("Schedule");
		List<DateChecker> checkers = schedRule.getBoundsCheckers(null);
		for(DateChecker checker : checkers) {
			if(checker instanceof Schedule.ManualBoundsChecker) {
				_helpers.add((Schedule.ManualBoundsChecker)checker);
			}
		}
		
	}

	/* (non-Javadoc)
	 * @see com.drarator.aurora.model.SchedulingMessageRule#fire(com.drarator.aurora.model.SchedulingRuleActionHandler, com.drarator.aurora.messaging.AuroraMessage)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {
		// The helpers may have been empty at initialize time; they are retried here on each fire
		// until a bounds checker is found.
		if(_helpers.size() == 0) {
			initHelpers(srah);
		}
		
		Object convId = msg.getField(CONV_ID_PARAM);
		List<Pair<Identifier,ManualSchedEdits>> editsToCheck = (List<Pair<Identifier,ManualSchedEdits>>)msg.getField(EDIT_PARAM);
		
		ManualEditVerificationStatus summaryStatus = null;
		List<String> explanations = new ArrayList<String>(editsToCheck.size());
		for(Pair<Identifier,ManualSchedEdits> toCheck : editsToCheck) {
			ManualEditVerificationResult result = checkManualEdit(srah,toCheck.getFirst(),toCheck.getSecond());
			
			// The summary only ever gets worse: EDIT_OK is replaced by any other status, and
			// EDIT_UNREDEEMABLE always wins. Example: OK, ASK_USER, OK gives ASK_USER; adding
			// UNREDEEMABLE gives UNREDEEMABLE.
			if(summaryStatus == null) {
				summaryStatus = result.status;
			}else if(summaryStatus.equals(ManualEditVerificationStatus.EDIT_OK) && 
				!result.status.equals(ManualEditVerificationStatus.EDIT_OK)) {
				summaryStatus = result.status;
			}else if(result.status.equals(ManualEditVerificationStatus.EDIT_UNREDEEMABLE)) {
				summaryStatus = result.status;
			}
			
			String explanation = result.explanation;
			if((explanation != null) && !"".equals(explanation.trim())) {
				explanations.add(explanation);
			}
		}
		
		AuroraMessage response = new AuroraMessage(VERIFY_MANUAL_EDIT_ACCEPTABILITY_COMPLETE_MSG);
		response.setField(CONV_ID_PARAM,convId);
		// An empty edit list leaves the result null.
		response.setField(RESULT_PARAM, summaryStatus);
		response.setField(EXPLN_PARAM, explanations);
		srah.sendAuroraMessage(response);
	}
	
	protected ManualEditVerificationResult checkManualEdit(SchedulingRuleActionHandler srah, Identifier id, ManualSchedEdits manualEdit) throws DomainException {
		Activity activity = (Activity)srah.getElement(id);
		
		boolean success = true;
		StringBuilder explanation = new StringBuilder();
		for(Schedule.ManualBoundsChecker checker : _helpers) {
			boolean passed = true;
			// Each checker is reset and given this activity's edits before checking, because one
			// checker instance is shared across all edits in the message.
			checker.prepareForAnalysisRound();
			checker.setManualEdits(manualEdit);
			if(!checker.checkJobStart(activity)) {
				passed = false;
			}
			if(!checker.checkJobEnd(activity)) {
				passed = false;
			}
			if(!passed) {
				success = false;				
				DateChecker.DateAnalysisResults results = checker.getErrorAnalysisResults(); 
				explanation.append("Temporal drag violated " + checker.getName() + " rules\n");
				List<String> problems = results.getProblemsAsText();
				for(String problem : problems) {
					explanation.append("    " + problem + "\n");
				}
			}
		}

		//Go the last leg of processing - processing resource assignments
		boolean assignmentsOk = processAssignmentEdits(srah,id,manualEdit,explanation);
		success = assignmentsOk && success;
		
		if(!success) {
			explanation.append("Drag change reverted.");			
		}
		
		// This method never returns ASK_USER; it yields only EDIT_OK or EDIT_UNREDEEMABLE.
		ManualEditVerificationStatus result = success ? 
				ManualEditVerificationStatus.EDIT_OK :
					ManualEditVerificationStatus.EDIT_UNREDEEMABLE;
		return new ManualEditVerificationResult(result,explanation.toString());
			

	}

	/**
	 * Check out assignment edits, by looking for definite problems. (We don't
	 * check optional errors like making ConstrainedResources violate their
	 * standard known resources constraints). Do any entities represented
	 * by an assignment edit still exists or not
	 * @param srah
	 * @param actId
	 * @param manualEdit
	 * @param explanation
	 * @return true if all edits are (probably) OK
	 * @throws DomainException
	 */
	protected boolean processAssignmentEdits(SchedulingRuleActionHandler srah,Identifier actId, ManualSchedEdits manualEdit, StringBuilder explanation) throws DomainException {
		List<ResourceAssignmentEdit> assignmentEdits = manualEdit.getAssignmentEdits();
		boolean success = true;
		if(assignmentEdits != null) {
			for(ResourceAssignmentEdit edit : assignmentEdits) {
				boolean allPossible = processAssignmentEdit(srah,actId,edit,explanation);
				success = allPossible && success;	
			}
		}
		return success;
	}


	/**
	 * Process a single resource assignment edit. We check that the 
	 * resource option element and resource still exist, and that it would
	 * be possible to assign the new resource. 
	 * @param srah
	 * @param actId
	 * @param edit
	 * @param explanation
	 * @return true if the edit is acceptable
	 */
	protected boolean processAssignmentEdit(SchedulingRuleActionHandler srah,Identifier actId, ResourceAssignmentEdit edit, StringBuilder explanation) throws DomainException {
		boolean success = true;
		Identifier roe = edit.getRoeId();
		//early bail - the RoE no longer exists
		if(!srah.hasElement(roe)) {
			// A missing RoE fails without adding any explanation text.
			return false;
		}
		
		Identifier origin = edit.getOrigAssignment();
		Identifier target = edit.getTargetAssignment();
		//no checking on "drag to nowhere" edits - they're always valid
		if((target != null) && !target.equals(origin)) {
			
			//OK, let's see if we can reassign the RoE or not. Get the RoE and
			//our basis element
			Identifier roeTarget = (Identifier)srah.getPropertyValueSingle(roe, "resource");
			//Early bail - if there's no requirement at this point, their
			//edit should be bounced
			if(!srah.hasElement(roeTarget)) {
				// A missing requirement also fails without adding an explanation.
				return false;
			}
			
			//try finding the target assignment among those we already have...
			String type = (String)srah.getPropertyValueSingle(roeTarget, "elem_type");
			// Only a non-resource requirement, such as a set, is searched for the target among its
			// "resources".
			if(!"resource".equals(type)) {
				@SuppressWarnings("unchecked")
				List<Identifier> resources = (List<Identifier>)srah.<Identifier>getPropertyValueMultiple(roeTarget, "resources", false);
				boolean foundTarget = false;
				for(Identifier rsrc : resources) {
					if(target.equals(rsrc)) {
						foundTarget = true;
						break;
					}
				}
				if(!foundTarget) {
					success = false;
					explanation.append("Could not drag to " + srah.getPropertyValueSingle(target,"name"));
					explanation.append(" - it is not part of set " + srah.getPropertyValueSingle(roeTarget, "name"));
					explanation.append("\n    Only requirements for resource sets, where the target resource is in the set, support drag and drop.\n");
				}
			}
			//target is a single resource, so there is nothing to drag between
			else {
				success = false;
				explanation.append("Could not drag to " + srah.getPropertyValueSingle(target,"name"));
				explanation.append(" - current requirement is for resource " + srah.getPropertyValueSingle(roeTarget, "name"));
				explanation.append("\n    Only requirements for resource sets, where the target resource is in the set, support drag and drop.\n");
			}
			
		}
		
		return success;
	}


	/**
	 * This class holds the output of the verification routine. It holds
	 * the overall result of the search
	 *
	 */
	public static class ManualEditVerificationResult {
		public final ManualEditVerificationStatus status;
		public final String explanation;
		
		public ManualEditVerificationResult(ManualEditVerificationStatus status,String explanation) {
			this.status = status;
			this.explanation = explanation;
		}
		
		public ManualEditVerificationResult(ManualEditVerificationStatus status) {
			this(status,null);
		}
		
	}
}

/*
 * Handles a scheduling request in three stages. First, unless the message turns it off, it checks
 * whether any activity carries manual start or end dates or resource assignment edits, and if so
 * it asks for a user decision instead of scheduling. Otherwise it adjusts cluster dummy activities
 * for the selected layer and runs the model checker. It then either re-sends the message as the
 * internal start trigger or reports failure. initialize must run before fire so that the checker
 * exists and holds the two manual date bounds checkers as supplemental steps. The lazily created
 * ClusterHandler persists between runs because it remembers whether the last run was limited to
 * one layer.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.functions.analysis.postschedule.SchedulingPostprocessor;
import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.functions.analysis.preschedule.DateChecker;
import com.drarator.aurora.functions.analysis.preschedule.SchedulingPreprocessor;
import com.drarator.aurora.functions.analysis.preschedule.TemporalPreprocessor;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.elements.properties.ResourceAssignmentEdit;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Schedule extends SchedulingMessageRule {
	
	public static final String REQUEST_SCHEDULE_MSG = "GuiStartScheduling";
	
	public static final String START_SCHEDULING_NOTIFICATION = "DomainStartScheduling";
	
	public static final String CHECK_MANUAL_STATE_PARAM = "check manual state";

	/**
	 * Built in initialize; when it is null, runLogicChecks treats the model as passing.
	 */
	SchedulingPreprocessor _modelChecker;
	SchedulingPostprocessor _postprocessor;
	/**
	 * Set only by the no-argument constructor and used by sendEditToEngineOnly to reach the action
	 * handler.
	 */
	SchedulingDomainModel _dataModel;

	
	public Schedule() {
		super(REQUEST_SCHEDULE_MSG);
		_dataModel = (SchedulingDomainModel)CoreFacade.getDomainModel();
	}
	
	public Schedule( String message ) {
		// Lets a subclass answer a different trigger message; _dataModel stays unset on this path.
		super(message);
	}
	
	public SchedulingPreprocessor getModelChecker() {
		return _modelChecker;
	}
	
	public void setModelChecker( SchedulingPreprocessor modelChecker ) {
		_modelChecker = modelChecker;
	}
	
	public SchedulingPostprocessor getPostprocessor() {
		return _postprocessor;
	}
	
	@Override
	public void initialize(SchedulingRuleActionHandler srah, ConfigObject config ) throws DomainException {
		// The superclass setup runs first; the two factory methods below are overridable, so
		// subclasses can swap the checker or postprocessor before the bounds checkers are
		// attached.
		super.initialize(srah, config);

		_modelChecker = createModelChecker(config);
		_postprocessor = createPostprocessor(config);
		List<DateChecker> boundsCheckers = getBoundsCheckers(_modelChecker);
		// A subclass returning null from getBoundsCheckers opts out of the supplemental manual
		// date checks.
		if ( boundsCheckers == null ) {
			return;
		}
		for ( DateChecker boundsChecker : boundsCheckers ) {
			_modelChecker.addSupplementalStep(boundsChecker);
		}
	}

	
	protected SchedulingPostprocessor createPostprocessor(ConfigObject config) {
		return new SchedulingPostprocessor(
				MessagingFacade.coreDispatcher() , (SchedulingDomainModel)CoreFacade.getDomainModel(),
				config );
	}

	
	protected SchedulingPreprocessor createModelChecker( ConfigObject config ) {
		return new TemporalPreprocessor(config);
	}
	
	
	
	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
		
		// A missing field counts as true, so the manual edit check runs unless the sender
		// explicitly passes false.
		Boolean checkManual = (Boolean)msg.getField(CHECK_MANUAL_STATE_PARAM);
		if ( checkManual == null ) {
			checkManual = true;
		}
		// Short-circuit evaluation skips counting edits entirely when the check is disabled; a
		// true result ends the request here, because checkManualEditState has already sent the
		// request for user action.
		boolean hasManualEdits = checkManual && checkManualEditState(srah,msg);
		if ( hasManualEdits ) {
			return;
		}
		
		// Cluster and layer adjustments are sent before the logic checks, so the checks and the
		// later schedule see the adjusted dummies.
		runPreScheduleProcessing(srah,msg);
		
		boolean viableModel = runLogicChecks(srah,msg);
		if ( viableModel ) {
			sendScheduleTrigger(srah, msg);
		} else {
			sendScheduleCompleteMsg(srah);
		}
	}
	
	
	protected void sendScheduleCompleteMsg( SchedulingRuleActionHandler srah ) throws DomainException {
		// The failure path sends two messages: a completion notice flagged as failure, then a
		// dialog text for the user.
		AuroraMessage msg = new AuroraMessage("DoneSendingScheduleInfo");
		msg.setField("failure", Boolean.TRUE);
		srah.sendAuroraMessage(msg);
		
		AuroraMessage followUpMsg = new AuroraMessage("ShowMessage");
		followUpMsg.setField("title", "Could Not Schedule");
		followUpMsg.setField("message", "There were fundamental logical problems with your model, so Aurora was not able to schedule.\n"
				+ "Please repair the errors displayed in the error report, and try again.");
		srah.sendAuroraMessage(followUpMsg);
	}
	
	
	/**
	 * Counts activities, not individual edits. For example, one activity with a manual start date
	 * and two assignment edits adds 1 to each of the three counters. An activity with no dates and
	 * a null or empty assignment list is skipped and counts nowhere. The original scheduling
	 * message travels in the request so that it can be acted on later, and the return value tells
	 * fire whether to stop.
	 */
	protected boolean checkManualEditState( SchedulingRuleActionHandler srah, AuroraMessage msg ) throws DomainException {
		List<Identifier> activityInstances = srah.getActivityInstances();
		int actsWithRsrcEdits = 0;
		int actsWithTemporalEdits = 0;
		int actsWithManualEdits = 0;
		for ( Identifier actId : activityInstances ) {
			ManualSchedEdits manualEdits = EditUtilities.getManualEdits(srah, actId);
			if ( manualEdits == null ) {
				continue;
			}
			if ( manualEdits.getManualStartDate() == null && manualEdits.getManualEndDate() == null
					&& ( manualEdits.getAssignmentEdits() == null || manualEdits.getAssignmentEdits().size() == 0 ) ) {
				continue;
			}
			
			actsWithManualEdits++;
			if ( manualEdits.getManualStartDate() != null || manualEdits.getManualEndDate() != null ) {
				actsWithTemporalEdits++;
			}
			List<ResourceAssignmentEdit> assignmentEdits = manualEdits.getAssignmentEdits();
			if ( assignmentEdits != null && assignmentEdits.size() > 0 ) {
				actsWithRsrcEdits++;
			}
		}
		boolean hasManualEdits = actsWithManualEdits > 0;
		if ( hasManualEdits ) {
			AttributeValue[] fields = new AttributeValue[] {
					new AttributeValue("num manual edits", actsWithManualEdits),
					new AttributeValue("num temporal edits", actsWithTemporalEdits),
					new AttributeValue("num rsrc edits", actsWithRsrcEdits),
					new AttributeValue("sched message", msg)
			};
			srah.sendAuroraMessage("ManualSchedActionRequest", fields);
		}
		return hasManualEdits;
	}
	

	
	
	protected void runPreScheduleProcessing( SchedulingRuleActionHandler srah, AuroraMessage msg ) throws DomainException {
		// Created once and then reused, so _specificLayerSched survives from one scheduling run to
		// the next.
		if ( _clusterHandler == null ) {
			_clusterHandler = createClusterHandler();
		}
		
		_clusterHandler.propagateClusterScheduleStatus(srah);
	}
	
	
	ClusterHandler _clusterHandler;
	
	
	protected ClusterHandler createClusterHandler() {
		return new ClusterHandler();
	}
	
	protected class ClusterHandler {
		
		/**
		 * True when the previous run scheduled a single layer; the next unrestricted run reads it
		 * to undo that run's zeroed durations.
		 */
		protected boolean _specificLayerSched = false;

		
		public void propagateClusterScheduleStatus( SchedulingRuleActionHandler srah ) throws DomainException {
			IntermediateActivityLayerManager.LayerDefinition targetLayer = (IntermediateActivityLayerManager.LayerDefinition) srah.getGlobal("target layer");
			List<IntermediateActivityLayerManager.LayerDefinition> layerDefinitions = (List<IntermediateActivityLayerManager.LayerDefinition>) srah.getGlobal("cluster layers");
			// selLayer ends up -1 when layers or target are missing, and also when the target is
			// not in the list, because indexOf returns -1.
			Integer selLayer = layerDefinitions != null && targetLayer != null ? layerDefinitions.indexOf(targetLayer) : null;
			if ( selLayer == null ) {
				selLayer = -1;
			}
			List<ModelElement> allActs = srah.getElementsOfType("activity", true);
			
			// This runs before the no-layers return, so a layer-limited run is undone even if the
			// layer definitions have since been removed; each activity's engine duration is reset
			// from its stored "days duration" property.
			if ( _specificLayerSched == true && selLayer == -1 ) {
				// the previous run was limited to one layer; restore all activities
				for (ModelElement act : allActs ) {
					setDuration(srah, act.getId(), (Double)srah.getPropertyValueSingle(act.getId(), "days duration"));
					act.setProperty("to schedule", Boolean.TRUE);
				}
			}
			if ( layerDefinitions == null || layerDefinitions.size() == 0 ) {
				// no defined layers; nothing to do
				return;
			}
			
			if ( selLayer == -1 ) {
				_specificLayerSched = false;
			} else {
				_specificLayerSched = true;		
				
				// In a layer-limited run every activity gets a zero engine duration and is
				// unflagged; setSchedDurTo0 and restoreSchedDur bracket the edit so a subclass can
				// keep a manual schedule duration, while the base versions do nothing.
				for ( ModelElement act : allActs ) {
					//Get the schedule duration. Need to preserve manual durations
					Double schedDur = setSchedDurTo0(act);
					setDuration(srah,act.getId(),0d);
					restoreSchedDur(act,schedDur);
					
					act.setProperty("to schedule", Boolean.FALSE);
				}
			}
			
			IntermediateActivityLayerManager layerMgr = IntermediateActivityLayerManager.getIntermediateActivityLayerManager();
			Set<Identifier> clusterDummies = layerMgr.getAllClusterDummies();
			for ( Identifier dummy : clusterDummies ) {
				String dummyStr = (String) srah.getPropertyValueSingle(dummy, "name");
				// A null or non-Boolean stored flag reads as false.
				Boolean schedule = Boolean.TRUE.equals(srah.getPropertyValueSingle(dummy, "intermediate layer is scheduled directly" ));
				if ( _specificLayerSched == false ) {
					// use the value from the dummy unchanged
				} else {
					// instance has discriminated schedulable layers
					Integer dummyLayer = layerMgr.getLayerForDummy(dummy);
					if ( dummyLayer != null && dummyLayer != -1 ) {
						// Example with selLayer 1: a dummy on layer 1 is scheduled, one on layer 2
						// is not, and one on layer 0 keeps its stored flag.
						if ( dummyLayer == selLayer.intValue() ) {
							schedule = true;
						} else if ( dummyLayer > selLayer.intValue() ) {
							// anything falling after the specified layer should not be scheduled
							schedule = false;
						} // else we do nothing; respect predefined instance
					} else {
						// Dummies without a known layer are never scheduled in a layer-limited
						// run.
						schedule = false;
					}
				}
				// A dummy whose stored flag is unset is treated as not scheduled directly.
				EditUtilities.editActivity(srah, dummy, "to schedule", schedule);
				
				
				Double duration = (Double)srah.getPropertyValueSingle(dummy, "days duration");
				// An unscheduled dummy gets duration 0 and has its start, end, explanation and
				// order cleared; a scheduled one keeps its stored duration.
				if ( schedule == false ) {
					// unscheduled dummies get no duration and lose any calculated schedule results
					duration = 0d;
					clearSchedResults(srah, dummy);
				}
				
				setDuration(srah, dummy, duration);
				// Every dummy is first reset to non-enforcing here; only the parent dummies found
				// below are switched back on, and only in unrestricted runs.
				sendEngineEdit(srah, dummy, new AttributeValue("is position enforcement layer", false));
				
				sendEngineEdit(srah, dummy, new AttributeValue("is placeholder", true));
				
				sendEngineEdit(srah, dummy, new AttributeValue("placeholder is primary sched", schedule));

				manageContainerRsrcRequirements( srah, dummy, schedule );
				
				Set<Identifier> subActs = layerMgr.getActivitiesForNode(dummy);
				// Dummies without child activities still get all the edits above; only the
				// children list is skipped.
				if ( subActs == null ) {
					continue;
				}
				sendEngineEdit(srah, dummy, new AttributeValue("placeholder children", new ArrayList(subActs) ));
			}
			
			// For each ordinary activity (intermediate layer representatives excluded), the last
			// node in its layer sequence gives the dummy directly above it; the set sends each
			// such dummy one edit even when many activities share it.
			if ( _specificLayerSched == false ) {
				// if there's no limiting layer, then the lowest nodes should be flagged as position enforcement layers
				Set<Identifier> parentDummies = new HashSet<>();
				for ( ModelElement act : allActs ) {
					Boolean isIntermediate = (Boolean)act.getPropertyValue("is intermediate layer representative");
					if ( isIntermediate != null && isIntermediate == true ) {
						continue;
					}
					List<IntermediateActivityLayerManager.LayerNodeIdentifier> layerSequence = layerMgr.getLayerSequence(srah, act.getId());
					// Expects a non-empty layer sequence; an empty list throws
					// IndexOutOfBoundsException.
					IntermediateActivityLayerManager.LayerNodeIdentifier parentNode = layerSequence.get(layerSequence.size() - 1);
					IntermediateActivityLayerManager.LayerNode node = layerMgr.getNode(parentNode);
					Identifier dummyId = node.getDummyId();
					parentDummies.add(dummyId);
				}
				
				for ( Identifier dummyId : parentDummies ) {
					sendEngineEdit(srah, dummyId, new AttributeValue( "is position enforcement layer", true ) );
				}
			}
		}
		
		
		/**
		 * Sets each requirement's isActive flag in the engine. A requirement stays active if its
		 * resource has type "container", if the dummy is scheduled, or if the dummy's "always
		 * schedule resource requirements" flag is true. For example, a non-container requirement
		 * on an unscheduled dummy without the flag becomes inactive.
		 */
		protected void manageContainerRsrcRequirements(SchedulingRuleActionHandler srah, Identifier dummyId, boolean schedule ) throws DomainException {
			List<ResourceCombination> requirements = (List<ResourceCombination>)srah.<ResourceCombination>getPropertyValueMultiple(dummyId, "resource requirement", false);
			if ( requirements == null ) {
				return;
			}
			
			Boolean schedAllReqsProp = (Boolean)srah.getPropertyValueSingle( dummyId, "always schedule resource requirements" );
			boolean scheduleAllRsrcReqs = schedAllReqsProp != null && schedAllReqsProp == true;
			
			for ( ResourceCombination combo : requirements ) {
				for ( Identifier reqId : combo.getRequirements() ) {
					Identifier rsrcId = (Identifier)srah.getPropertyValueSingle(reqId, "resource");
					boolean isContainerRsrc = srah.hasPropertyValue(rsrcId, "resource type", "container" );
					boolean isActive = isContainerRsrc || schedule || scheduleAllRsrcReqs; 
					sendRoeEngineEdit(srah, reqId, new AttributeValue("isActive", isActive ) );
				}
			}
		}
		
		protected void clearSchedResults( SchedulingRuleActionHandler srah, Identifier dummyId ) throws DomainException {
			// Empties the dummy's schedule results: null dates, an empty explanation list and
			// scheduled order -1.
			List<AttributeValue> editSlots = new ArrayList<>();
			editSlots.add( new AttributeValue("start date", null) );
			editSlots.add( new AttributeValue("end date", null) );
			editSlots.add( new AttributeValue("explanation", new ArrayList()) );
			editSlots.add( new AttributeValue("scheduled order", -1) );
			EditUtilities.editActivity(srah, dummyId, editSlots);
		}
		
		
		protected void setDuration(SchedulingRuleActionHandler srah, Identifier dummy, Double duration)
				throws DomainException {
			sendEngineEdit(srah, dummy, new AttributeValue("days duration", duration));
		}

		
		protected void sendEngineEdit(
				SchedulingRuleActionHandler srah, Identifier dummy,
				AttributeValue edit) throws DomainException {
			sendEngineEdit(srah,dummy,edit,"EditAuroraTask");
		}
		
		protected void sendRoeEngineEdit( SchedulingRuleActionHandler srah, Identifier dummy,   AttributeValue edit ) throws DomainException {
			sendEngineEdit(srah,dummy,edit,"EditAuroraRoe");
		}
		
		/**
		 * Wraps a single attribute change in the standard edit message with no old attributes. It
		 * is sent through the domain model's action handler rather than through srah, and the
		 * command names the target, such as "EditAuroraTask" for tasks or "EditAuroraRoe" for
		 * requirements.
		 */
		protected void sendEngineEdit(
				SchedulingRuleActionHandler srah, Identifier dummy,
				AttributeValue edit, String command) throws DomainException {
			List<AttributeValue> edits = new ArrayList<AttributeValue>();
			edits.add( edit );
			AttributeValue[] fields = new AttributeValue[] {
					new AttributeValue( "uniqueName", dummy ),
					new AttributeValue( "changedAttributes", edits),
					new AttributeValue( "oldAttributes", null)
			};
			
			CoreFacade.getDomainModel().getAppCurator().getActionHandler().sendRuleMessage(command, fields);
		}

	}

	
	
	/**
	 * Base hooks around the duration zeroing: setSchedDurTo0 returns null and restoreSchedDur
	 * ignores its input, so nothing is preserved unless a subclass overrides both.
	 */
	protected Double setSchedDurTo0( ModelElement act ) {
		return null;
	}
	protected void restoreSchedDur( ModelElement act, Double schedDuration ) {
		
	}
	
	
	/**
	 * Public entry point that runs the same checks without the manual edit check, the cluster
	 * processing or the trigger.
	 */
	public boolean runLogicChecksExternal( SchedulingRuleActionHandler srah, AuroraMessage msg ) throws DomainException {
		return runLogicChecks(srah,msg);
	}
	

	protected boolean runLogicChecks(SchedulingRuleActionHandler srah,
			AuroraMessage msg) throws DomainException {
		if ( _modelChecker != null ) {
			boolean passed = _modelChecker.runModelCheck(msg);
			return passed;
		}
		return true;
	}


	protected void sendScheduleTrigger(SchedulingRuleActionHandler srah,
			AuroraMessage originalMsg) throws DomainException {
		AuroraMessage triggerMsg = buildScheduleTrigger(originalMsg);
		srah.sendAuroraMessage(triggerMsg);
		// The trigger has already been sent; a failure while recording "last schedule mode" is
		// only printed and does not affect the request.
		try {
			Object mode = originalMsg.getField("mode");
			srah.setGlobal("last schedule mode", mode);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	
	protected void sendEditToEngineOnly( Identifier actId, List<AttributeValue> edits ) throws DomainException {
		AttributeValue[] fields = new AttributeValue[] {
				new AttributeValue("uniqueName", actId ),
				new AttributeValue("changedAttributes", edits ),
				new AttributeValue("oldAttributes", null )
		};
		_dataModel.getAppCurator().getActionHandler().sendRuleMessage("EditAuroraTask", fields);
		
	}


	/**
	 * Works on a clone so the original message keeps its type; the fields are carried over to the
	 * trigger.
	 */
	protected AuroraMessage buildScheduleTrigger(
			AuroraMessage originalMsg) {
		AuroraMessage triggerMsg = originalMsg.clone();
		triggerMsg.setMessageType(new AuroraMessageType( getInternalSchedTrigger() ) );
		return triggerMsg;
	}

	
	protected String getInternalSchedTrigger() {
		return START_SCHEDULING_NOTIFICATION;
	}


	/**
	 * Two checkers are added: one compares manual dates with the activity's own early start and
	 * late end, the other with its flow's.
	 */
	protected List<DateChecker> getBoundsCheckers( SchedulingPreprocessor preprocessor ) {
		List<DateChecker> checkerList = new ArrayList<>();
		checkerList.add( new ManualBoundsChecker(preprocessor, false ) );
		checkerList.add( new ManualBoundsChecker(preprocessor, true ) );
		return checkerList;
	}
	
	/**
	 * Checks one activity's manual dates against a constraining date. The edits are cached per
	 * activity by cacheUsefulInfo and then read by checkJobStart and checkJobEnd. An activity
	 * without manual edits, or without the relevant manual date, passes.
	 */
	protected class ManualBoundsChecker extends AbstractSchedBoundsChecker {
		
		ManualSchedEdits _manualEdits;
		
		public ManualBoundsChecker( SchedulingPreprocessor preprocessor, boolean flowBased ) {
			super(preprocessor,flowBased);
		}
		
		public void setManualEdits( ManualSchedEdits manualEdits ) {
			_manualEdits = manualEdits;
		}
		
		@Override
		protected AnalysisResults createErrorAnalysisResults() {
			return new ManualDateAnalysisResults(getName(),_useIdentifier);
		}
		
		@Override
		public String getName() {
			return new StringBuilder("Manual Date Bounds Check").append( _flowBased ? " (vs. Flow Dates)" : "" ).toString();
		}
		
		
		@Override
		protected void cacheUsefulInfo(Activity activity) {
			super.cacheUsefulInfo(activity);
			_manualEdits = EditUtilities.getManualEdits(activity);
		}
		
		@Override
		protected boolean checkJobStart(Activity activity) {
			if ( _manualEdits == null || _manualEdits.getManualStartDate() == null ) {
				return true;
			}
			ShaiCalendar directStartConstraint = getDirectStartDateConstraint(activity);
			// after is strict, so a manual start equal to the constraint passes. For example, an
			// early start on the 10th and a manual start on the 8th records an error and fails the
			// activity.
			if ( directStartConstraint != null && directStartConstraint.after(_manualEdits.getManualStartDate()) ) {
				getErrorAnalysisResults().addResult(
						activity.getId(), activity.getPrimaryIdentifier(), activity.getName(), getFlowName(activity),
						new StringBuilder( "job's manual start date is before the " )
							.append( _flowBased ? "flow's " : "" ).append("early start date").toString(),
							directStartConstraint, _manualEdits.getManualStartDate() );
				return false;
			}
			return true;
		}
		

		@Override
		protected boolean checkJobEnd(Activity activity) {
			if ( _manualEdits == null || _manualEdits.getManualEndDate() == null ) {
				return true;
			}
			ShaiCalendar directEndConstraint = 	getDirectEndDateConstraint(activity);
			// Mirror of the start check: a late end on the 20th and a manual end on the 22nd
			// fails, while equal dates pass.
			if ( directEndConstraint != null && directEndConstraint.before(_manualEdits.getManualEndDate()) ) {
				getErrorAnalysisResults().addResult(
						activity.getId(), activity.getPrimaryIdentifier(), activity.getName(), getFlowName(activity),
						new StringBuilder("job's manual end date is after the ").append( _flowBased ? "flow's " : "" ).append("late end date").toString(), 
						directEndConstraint, _manualEdits.getManualEndDate() );
				return false;
			}
			return true;
		}
		
		
	}

	
	
	/**
	 * Reuses the date analysis report and only relabels its two date columns for manual bounds
	 * errors.
	 */
	protected static class ManualDateAnalysisResults extends DateChecker.DateAnalysisResults {


		public ManualDateAnalysisResults( String resultName ) {
			super(resultName);
		}
		public ManualDateAnalysisResults(String resultName, boolean useIdentifier ) {
			super(resultName, useIdentifier);
		}
		
		
		@Override
		protected String getDateColumn1() {
			return "Constraining Date";
		}
		
		
		@Override
		protected String getDateColumn2() {
			return "Manual Date";
		}
		
	}
	
	
/**
 * _flowBased chooses whether constraints come from the activity itself or from its flow; a missing
 * flow yields a null constraint, which the manual checks treat as passing.
 */
public abstract class AbstractSchedBoundsChecker extends DateChecker {
		
		protected boolean _flowBased = false;

		
		public AbstractSchedBoundsChecker(SchedulingPreprocessor preprocessor, boolean flowBased ) {
			super(preprocessor);
			_flowBased = flowBased;
		}
		
		protected ShaiCalendar getDirectStartDateConstraint(
				Activity activity) {
			if ( _flowBased == false ) {
				return activity.getEarlyStartDate();
			}
			Flow flow = getFlow(activity);
			if ( flow == null ) {
				return null;
			}
			return flow.getEarlyStartDate();
		}
		
		
		protected Flow getFlow( Activity activity ) {
			ModelElement flowEl = CoreFacade.getDomainModel().getModelElement( activity.getFlow() );
			// An id that resolves to something other than a Flow is treated the same as no flow.
			if ( flowEl == null || flowEl instanceof Flow == false ) {
				return null;
			}
			return (Flow)flowEl;
		}
		
		
		protected String getFlowName( Activity activity ) {
			Flow flow = getFlow(activity);
			return flow == null ? "" : flow.getName();
		}
		

		
		protected ShaiCalendar getDirectEndDateConstraint(
				Activity activity) {
			if ( _flowBased == false ) {
				return activity.getLateEndDate();
			}
			Flow flow = getFlow(activity);
			if ( flow == null ) {
				return null;
			}
			return flow.getLateEndDate();
		}
		
		@Override
		protected AnalysisResults createWarningAnalysisResults() {
			// These checkers report errors only; no warning results are created.
			return null;
		}

	}

}

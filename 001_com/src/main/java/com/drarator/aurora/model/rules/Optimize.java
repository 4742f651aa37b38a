/*
 * Runs an optimizing pass by reusing the checks and trigger path of the ordinary scheduling rule.
 * At initialization it finds the rule registered as "Schedule" and borrows its model checker and
 * its pre-schedule and logic-check steps. When fired, it runs those steps and then sends either an
 * optimize trigger or a schedule-complete message. The trigger carries one minimum quantity for
 * each selected resource.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.functions.analysis.postschedule.SchedulingPostprocessor;
import com.drarator.aurora.functions.analysis.preschedule.ResourceRequirementVerifier;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.curator.MessageRule;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Optimize extends Schedule {
	
	public static final String REQUEST_OPTIMIZE_MSG = "GuiStartOptimizing";
	
	/**
	 * Stays null when no Schedule rule is registered; then pre-processing is skipped and logic
	 * checks always pass.
	 */
	Schedule _processingHelper;
	
	public Optimize() {
		super(REQUEST_OPTIMIZE_MSG);
	}

	@Override
	public void initialize(SchedulingRuleActionHandler srah, ConfigObject config)
			throws DomainException {
		super.initialize(srah, config);
		MessageRule schedRule = srah.getRule("Schedule");
		if (schedRule instanceof Schedule) {
			_processingHelper = (Schedule) schedRule;
			// The rule's own checker is unsubscribed before it is replaced, so only the helper's
			// checker stays subscribed.
			_modelChecker.unsubscribe();
			_modelChecker = _processingHelper.getModelChecker();
		} else {
			System.out.println("WARNING: error initializing Optimize (needs Schedule rule)");
		}
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {
		runPreScheduleProcessing(srah, msg);
		
		boolean viableModel = runLogicChecks(srah, msg);
		// A model that fails the checks still gets a completion message, so the requester is not
		// left waiting.
		if (viableModel) {
			sendScheduleTrigger(srah, msg);
		} else {
			sendScheduleCompleteMsg(srah);
		}
	}

	@Override
	protected void runPreScheduleProcessing(SchedulingRuleActionHandler srah,
			AuroraMessage msg) throws DomainException {
		if (_processingHelper != null) {
			_processingHelper.runPreScheduleProcessing(srah, msg);
		}
	}

	@Override
	protected boolean runLogicChecks(SchedulingRuleActionHandler srah,
			AuroraMessage msg) throws DomainException {
		if (_processingHelper != null) {
			return _processingHelper.runLogicChecks(srah, msg);
		} else {
			return true;
		}
	}

	@Override
	protected SchedulingPostprocessor createPostprocessor(
			ConfigObject config) {
		// The optimizing rule creates no postprocessor of its own.
		return null;
	}

	@Override
	protected AuroraMessage buildScheduleTrigger(AuroraMessage originalMsg) {
		AuroraMessage triggerMsg = super.buildScheduleTrigger(originalMsg);
		addRsrcMins(triggerMsg);
		return triggerMsg;
	}

	/**
	 * Builds a "minQuants" list that runs parallel to the message's "rsrcs" list. Feasible
	 * minimums keyed by a resource are used directly. A key that is a resource set counts only
	 * when the set holds exactly one resource; sets with zero or several members are skipped. For
	 * example, with rsrcs [A, B] and minimums {A: 3.0, S: 2.0}, where S is a set holding only B,
	 * the result is [3.0, 2.0]; if S also held C, it would be [3.0, 0.0].
	 */
	@SuppressWarnings("unchecked")
	protected void addRsrcMins(AuroraMessage optMsg) {
		List<Identifier> rsrcs = (List<Identifier>) optMsg.getField("rsrcs");
		Map<Identifier, Double> minimumsByRsrcOrSet = ResourceRequirementVerifier.getFeasibleMin();
		Map<Identifier, Double> minsByRsrc = new HashMap<Identifier, Double>();
		// The method gets only the message, so the action handler is fetched through the core
		// facade.
		SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) CoreFacade.getDomainModel().getCurator().getActionHandler();
		try {
			for (Identifier rsrcOrSet : minimumsByRsrcOrSet.keySet()) {
				String type = (String) srah.getPropertyValueSingle(rsrcOrSet, "elem_type");
				if ("resource".equals(type)) {
					minsByRsrc.put(rsrcOrSet, minimumsByRsrcOrSet.get(rsrcOrSet));
				} else if ("resource_set".equals(type)) {
					List<Identifier> resources = srah.getPropertyValueMultiple(rsrcOrSet, "resources", false);
					if (resources != null && resources.size() == 1) {
						minsByRsrc.put(resources.get(0), minimumsByRsrcOrSet.get(rsrcOrSet));
					}
				}
			}
		} catch (DomainException e) {
			// A lookup failure stops the loop, but the minimums gathered so far are still used
			// below.
			e.printStackTrace();
		}
		
		List<Double> minimums = new ArrayList<Double>(rsrcs.size());
		for (Identifier selRsrc : rsrcs) {
			Double minQuant = minsByRsrc.get(selRsrc);
			// Selected resources with no known minimum get 0.0, which keeps the list the same
			// length as rsrcs.
			if (minQuant == null) { minQuant = 0.0; }
			minimums.add(minQuant);
		}
		
		optMsg.setField("minQuants", minimums);
	}
	
	@Override
	protected String getInternalSchedTrigger() {
		return "DomainStartOptimizing";
	}
}

/*
 * Subscribes handlers to the interface's dispatcher so that model-load, build-plan-list and
 * terminate messages act on the shared VelocityAuroraInterface. Construction subscribes every
 * handler at once, so the dispatcher must already exist when this object is built. A load request
 * calls the interface's load, then sends either a done message or a restart message over the VAA
 * JMS link. A build-plan request is dropped if an earlier load failed. Otherwise the plans are
 * fetched in batches, optionally posted to a web-service endpoint, merged into one plan and
 * returned in a reply.
 */
package com.drarator.boeing.interfaces.velocity.vai;

import PelbeVik.Aurora.AuroraBuildPlan;
import PelbeVik.Aurora.AuroraBuildPlanReceiver;
import PelbeVik.Aurora.AuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpServiceLocator;
import PelbeVik.Aurora.AuroraBuildPlanResponse;
import PelbeVik.Aurora.Aurora_SOI;
import PelbeVik.Aurora.Aurora_TemporalConstraint;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Publisher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.boeing.interfaces.velocity.CsLnName;
import com.drarator.boeing.interfaces.velocity.VelocityGarroVik;
import com.drarator.boeing.interfaces.velocity.VelocityConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class VelocityInterfaceMessageHandler implements VelocityConstants {
	
	public static boolean SUPPRESS_CHANGES_AVAIL = false;
	public static boolean SET_CHANGES_AVAIL = false;
	public static boolean SET_CHANGES_AVAIL_BY_COMPLEX_PROPS_CHANGED = true;
	
	/**
	 * Shared interface that every inner subscriber reaches through this field for loading,
	 * build-plan retrieval, replies and termination.
	 */
	protected final VelocityAuroraInterface _vai;

	public VelocityInterfaceMessageHandler(VelocityAuroraInterface vai) {
		_vai = vai;
		
		// Subscribing from the constructor hands the inner-class subscribers to the dispatcher
		// before the constructor returns; _vai is assigned first so their calls can use it.
		subscribe();
	}
	
	private void subscribe() {
		Publisher dispatcher = _vai.getDispatcher();
		System.out.println("Subscribing to "+dispatcher);

		dispatcher.subscribe(new LoadModelSubscriber(), "loadModelMsg");		
		// Both message names get their own instance of the same handler type, so a request to get
		// the list and a request to send it are processed identically.
		dispatcher.subscribe(new GetBuildPlanListSubscriber(), "getBuildPlanListMsg");
		dispatcher.subscribe(new GetBuildPlanListSubscriber(), "sendBuildPlanListMsg");
		dispatcher.subscribe(new TerminateSubscriber(), "vaaTerminate");
	}
	
	
	protected class LoadModelSubscriber implements Subscriber {

		/**
		 * Reports the message as handled whether or not the load succeeded.
		 */
		public boolean receiveMsg(AuroraMessage msg) {
			loadModel(msg);
			return true;
		}
		
		/**
		 * On success it sends doneLoadingModelMsg, echoing the cs/ln fields and replyTo if
		 * present, and returns true; on failure the restart message has already gone out and it
		 * returns false.
		 */
		protected boolean loadModel(AuroraMessage msg) {
		
			/* First, unpack the message */
			ModelInfo model = (ModelInfo)msg.getField("model");
			CsLnName csLn = VelocityGarroVik.getStandardCsLnMessageFields(msg);
			String replyTo = (String)msg.getField("replyTo");
			JmsLink vaaLink = _vai.getVAALink();
			
			boolean success = false;
			if (tryLoadModelAndDealWithFailure(vaaLink, model, csLn)) {
				success = true;
				Map<String, Object> data = new HashMap<String, Object>();
				VelocityGarroVik.setStandardCsLnMessageFields(data, csLn);
				if (replyTo != null) data.put("replyTo", replyTo);
				System.out.println("Model loaded. Sending confirmation message.");
				vaaLink.sendOutgoingMessage(new AuroraMessage("doneLoadingModelMsg", data));
			}
						
			return success;
					
		}

		/**
		 * A failed load sends restartVaiMsg carrying only the standard cs/ln fields, without
		 * replyTo.
		 */
		protected boolean tryLoadModelAndDealWithFailure(JmsLink vaaLink, ModelInfo model, CsLnName csLn) {
			if (!tryLoadModel(model, csLn)) {
				Map<String, Object> data = new HashMap<String, Object>();
				VelocityGarroVik.setStandardCsLnMessageFields(data, csLn);
				vaaLink.sendOutgoingMessage(new AuroraMessage("restartVaiMsg", data));
				return false;
			}
			return true;
		}

		protected boolean tryLoadModel(ModelInfo model, CsLnName csLn) {
			// getLoadString supplies the verb for this log line, so a subclass can relabel the
			// request.
			System.out.println("Received "+getLoadString()+" request for "+csLn.getName()+" ("+csLn.getCs()+", "+csLn.getLn()+")");
			if (!_vai.load(model)) return false;
			return true;
		}

		protected String getLoadString() {
			return "load";
		}
		
		protected boolean shouldUnqueue(AuroraMessage msg) {
			return true;
		}

		protected boolean shouldRelevel() {
			return false;
		}
	}

	
	/**
	 * A constraint whose isSoft is null counts as not soft, because only Boolean.TRUE matches; a
	 * null array prints Empty.
	 */
	protected void printConstraints(Aurora_TemporalConstraint[] tcs) {
		if (tcs != null) {
			for (Aurora_TemporalConstraint con : tcs) {
				String soft="not soft";
				Boolean isSoft = con.getIsSoft();
				if (Boolean.TRUE.equals(isSoft)) soft="soft";
				System.out.println("  "+con.getParticipant()+": "+soft);
			}
		}
		else {
			System.out.println("Empty");
		}
	}
		
	/**
	 * Each plan goes out in its own web-service call, and the single-plan overload catches its own
	 * exceptions, so one failed send does not stop the rest.
	 */
	protected void sendBplToTargetUrl(String responseUrl, AuroraBuildPlan[] bpls) {
		for (AuroraBuildPlan bpl : bpls) sendBplToTargetUrl(responseUrl, bpl);		
	}

	protected AuroraBuildPlan compressBuildPlan(AuroraBuildPlan[] bpls) {
		/* Merges the jobs of all plans into one plan based on the first. */

		if (bpls.length == 0) return null;
		
		AuroraBuildPlan basis = bpls[0];
		if (bpls.length == 1) return basis;
		else {
			List<Aurora_SOI> sois = new ArrayList<Aurora_SOI>();
			for (AuroraBuildPlan bpl : bpls) {
				Collections.addAll(sois, bpl.getSoiData());
			}
			Aurora_SOI[] soiArray = new Aurora_SOI[sois.size()];
			soiArray = sois.toArray(soiArray);
			// For three plans with 2, 0 and 5 SOIs, the result is one plan with 7 SOIs in input
			// order, header fields from the first plan and both numeric arguments fixed at 1.
			return new AuroraBuildPlan(basis.getControlStation(), basis.getLineNumber(), basis.getDateMappingTarget(), basis.getIeBemsId(), 1, 1, soiArray);
		}
	}
	
	protected void sendBplToTargetUrl(String responseUrl, AuroraBuildPlan bpl) {

		try {
			AuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpServiceLocator locator = 
				new AuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpServiceLocator();

			// With no response URL, the locator keeps its built-in endpoint address.
			if (responseUrl != null) locator.setAuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpPortEndpointAddress(responseUrl);

			
			System.out.println("\tFound service, sending "+bpl.getSoiData().length+" jobs for "+bpl.getControlStation()+", "+bpl.getLineNumber());
			AuroraBuildPlanReceiver service = locator.getAuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpPort();
			AuroraBuildPlanResponse retVal = service.sendBuildPlan(bpl);
			System.out.println("Build plan for "+bpl.getControlStation()+", "+bpl.getLineNumber()+" transmitted; returned "+(retVal == null ? "null":(retVal.getStatusCode()+", "+retVal.getStatusText())));
		}
		catch (Exception e) {
			System.err.println("Received exception sending build plan for "+bpl.getControlStation()+", "+bpl.getLineNumber());
			e.printStackTrace();
		}
	}

	protected class GetBuildPlanListSubscriber extends CheckForFailureFirst {

		public void processMsg(AuroraMessage msg) {
			String controlStation = (String)msg.getField("controlStation");
			String lineNumber = (String)msg.getField("lineNumber");
			String targetIp = (String)msg.getField("targetIp");
			String responseUrl = (String)msg.getField("responseUrl");
			Boolean sendBpl = (Boolean)msg.getField("send bpl");
			// A missing "send bpl" field means the plan is sent externally.
			if (sendBpl == null) sendBpl = true;
			Integer maxBatchSize = (Integer)msg.getField("batchSize");
			if (maxBatchSize == null) {
				// A missing batch size falls back to 1000 per plan.
				maxBatchSize = 1000;
				System.out.println("Using default batch size "+maxBatchSize);
			}
			Boolean isInternalTrigger = (Boolean)msg.getField("internally initiated");
			
			System.out.println("Preparing to send BPL for cs="+controlStation+" ln="+lineNumber);
			AuroraBuildPlan[] bpl = _vai.getBuildPlanList(controlStation, lineNumber, targetIp, maxBatchSize);
			
			// The length check guards the bpl[0] access; content means the first plan has at least
			// one SOI.
			boolean hasContent = (bpl.length > 0 && bpl[0].getSoiData().length > 0);
			// For example, an empty result with targetIp set still counts as content if the
			// (lineNumber, targetIp) pair is in _allAuthoritySois.
			if (!hasContent && targetIp != null) hasContent = _vai._allAuthoritySois.contains(new VelocityAuroraInterface.LnIpPair(lineNumber, targetIp));
			// With no targetIp the plan is always processed even if empty; with a targetIp it
			// needs content.
			boolean sendBplToVel = hasContent || targetIp==null;
			
			AuroraBuildPlan replyMessageBpl = null;
			// Never transmit if the BPL is empty AND the end system is anyone but Vel
			if (sendBplToVel) {
				if (sendBpl) sendBplToTargetUrl(responseUrl, bpl);
				else System.out.println("Retrieved BPL, but will not send externally; returning internal results");
				
				System.out.println(new Date(System.currentTimeMillis()));
				for (AuroraBuildPlan currBpl : bpl) System.out.println(currBpl.toLogString());
				// The merged plan is what the reply carries; it stays null when the plan was
				// skipped or the list was empty.
				replyMessageBpl = compressBuildPlan(bpl);
			}
			else System.out.println("WARNING: no build plan list for "+controlStation+", "+lineNumber);
			
			// A reply is always sent, with a null response when nothing was processed.
			AuroraMessage replyMessage = new AuroraMessage("replyGetBuildPlanListMsgWithResult");
			replyMessage.setField("response", replyMessageBpl);
			_vai.sendReplyMessage(replyMessage, msg);
			System.out.println("--");
		}

	}	
		
	protected String getPredecessorString(Aurora_SOI soi) {
		Aurora_TemporalConstraint[] constraints = soi.getPredecessorConstraints();
		return getConstraintString(constraints);
	}

	/**
	 * Constraints A (soft) and B give "A (soft), B"; a null or empty array gives "--".
	 */
	protected String getConstraintString(Aurora_TemporalConstraint[] constraints) {
		StringBuilder str = new StringBuilder();
		if (constraints == null || constraints.length == 0) str.append("--");
		else {
			boolean isFirst = true;
			for (Aurora_TemporalConstraint constraint: constraints) {
				if (isFirst)  {
					isFirst = false;
				}
				else str.append(", ");
				
				str.append(constraint.getParticipant());
				if (Boolean.TRUE.equals(constraint.getIsSoft())) str.append(" (soft)");
								
			}
		}
		return str.toString();
	}

	protected class TerminateSubscriber implements Subscriber {

		public boolean receiveMsg(AuroraMessage msg) {
			// Returns true after asking the interface to terminate.
			_vai.terminate();
			return true;
		}
	}

	protected abstract class CheckForFailureFirst implements Subscriber {

		/**
		 * Every subclass is gated here: after a failed VAI load the message is logged and dropped,
		 * yet still reported as handled.
		 */
		public boolean receiveMsg(AuroraMessage msg) {
			if (_vai.failedToLoad()) {
				System.out.println("Message lost due to a previous failure on VAI load:\n  "+msg);
			}
			else {
				processMsg(msg);
			}
			return true;
		}

		protected abstract void processMsg(AuroraMessage msg);
		
	}

}

/*
 * Schedule action that always unschedules everything before scheduling. sendScheduleMessage first
 * sends one instance-less unschedule through the held UnscheduleAction, then defers to the
 * superclass. Two remote triggers are set up. The reschedule trigger, returned from
 * createRemoteScheduleTrigger, takes mode and report flags from the incoming message. The
 * optimization trigger, stored once in _triggerMap, turns a request into a "GuiStartOptimizing"
 * message with defaulted parameters.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.actions.PrioritizedScheduleAction;
import com.drarator.aurora.util.identifiers.Identifier;

public class UnscheduleScheduleAction extends PrioritizedScheduleAction {


	/**
	 * Message type names and field keys that remote senders use for reschedule and optimization
	 * requests.
	 */
	public static final String REQUEST_RESCHEDULE_MESSAGE = "RequestReschedule";
	public static final String REQUEST_OPTIMIZATION_MESSAGE = "RequestOptimization";
	public static final String OPTIMIZATION_PARAM_MAX_ITR = "max iterations";
	public static final String OPTIMIZATION_PARAM_MIN_UNIT = "min unit";
	public static final String OPTIMIZATION_PARAM_USE_PREV = "use prev";
	public static final String OPTIMIZATION_PARAM_USE_STEP_SEARCH = "use step search";
	public static final String OPTIMIZATION_PARAM_USE_SHIFT_OPTIMIZATION = "use shift optimization";
	public static final String OPTIMIZATION_PARAM_RESOURCES = "resources to optimize";
	
	public UnscheduleScheduleAction(SchedulingGuiDataModel dataModel,
			boolean scheduleAllFlows, boolean showGui) {
		super(dataModel, scheduleAllFlows, showGui);
	}

	protected RemoteScheduleTrigger createRemoteScheduleTrigger() {
		// The check keeps an existing optimization trigger in place when this method runs again.
		if (!_triggerMap.containsKey(REQUEST_OPTIMIZATION_MESSAGE)) {
			_triggerMap.put(REQUEST_OPTIMIZATION_MESSAGE, new RemoteOptimizationTrigger());
		}
		return new RemoteRescheduleTrigger();
	}
	

	protected String getRemoteTriggerKey() {
		return "UnscheduleScheduleAction";
	}

	protected class RemoteRescheduleTrigger extends RemoteScheduleTrigger {
		public RemoteRescheduleTrigger() {
			super(REQUEST_RESCHEDULE_MESSAGE);
		}
		
		protected void processSchedulingRequest(AuroraMessage msg) {
			// Scheduled mode
			Integer mode = (Integer) msg.getField("mode");

			// Suppress problem reports
			Boolean suppressReports = (Boolean) msg.getField("suppress problem reports");
			// A missing mode becomes 0 and a missing report flag becomes false. The call goes to
			// the overridden sendScheduleMessage with null flow ids, so every remote reschedule
			// unschedules first.
			sendScheduleMessage(null, mode == null ? 0 : mode, suppressReports == null ? false : suppressReports);
		}
	}

	protected class RemoteOptimizationTrigger extends RemoteScheduleTrigger {
		public RemoteOptimizationTrigger() {
			super(REQUEST_OPTIMIZATION_MESSAGE);
		}
		
		/**
		 * Handles every received message and reports it handled by returning true.
		 */
		public boolean receiveMsg(AuroraMessage msg) {
			processSchedulingRequest(msg);
			return true;
		}
		
		protected void processSchedulingRequest(AuroraMessage inMsg) {
			AuroraMessage schedMsg = createScheduleMsg(null, getDefaultMode(), true);
			// The message type is replaced after creation, so fields set by createScheduleMsg stay
			// on the message.
			schedMsg.setMessageType(new AuroraMessageType("GuiStartOptimizing"));

			// The defaults are 50 iterations and a minimum unit of 1.0, and the three flags
			// default to false. Resources are copied unchanged and may be null.
			schedMsg.setField("maxIter", inMsg.getIntField(UnscheduleScheduleAction.OPTIMIZATION_PARAM_MAX_ITR, 50));
			schedMsg.setField("minUnit", inMsg.getDoubleField(UnscheduleScheduleAction.OPTIMIZATION_PARAM_MIN_UNIT, 1.0));
			schedMsg.setField("usePreviousRun", inMsg.getBooleanField(UnscheduleScheduleAction.OPTIMIZATION_PARAM_USE_PREV, Boolean.FALSE));
			schedMsg.setField("useStepSearch", inMsg.getBooleanField(UnscheduleScheduleAction.OPTIMIZATION_PARAM_USE_STEP_SEARCH, Boolean.FALSE));
			schedMsg.setField("useShiftOptimization", inMsg.getBooleanField(UnscheduleScheduleAction.OPTIMIZATION_PARAM_USE_SHIFT_OPTIMIZATION, Boolean.FALSE));
			schedMsg.setField("rsrcs", inMsg.getField(UnscheduleScheduleAction.OPTIMIZATION_PARAM_RESOURCES));
			
			GuiFacade.getDispatcher().sendMessage(schedMsg);
		}
	}
	
	

	/**
	 * First sends an unschedule message and then reschedules.
	 */
	protected void sendScheduleMessage(Identifier[] selectedFlowIds, int scheduleMode, boolean suppressProblemReports) {
		// Unschedule existing
		_helper.sendUnscheduleMessages((Identifier[]) null);
		
		
		// Now schedule
		super.sendScheduleMessage(selectedFlowIds, scheduleMode, suppressProblemReports);
	}
	
	/**
	 * Returns the same instance that sendScheduleMessage uses to unschedule.
	 */
	public UnscheduleAction getUnscheduleAction() { return _helper; }
	
	// =======
	// Members
	// =======
	
	UnscheduleAction _helper = new UnscheduleAction();
}

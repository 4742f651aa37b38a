/*
 * Sends global-value changes and schedule-baseline commands to the API. setGlobalValue builds a
 * message and passes it to _api.acceptMsg without returning any result. Each schedule method
 * builds a trigger message, calls runProcess with a named completion message and MINUTE_WAIT, and
 * returns the CommResult, printing it when debug mode is on.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.utils.CommResult;

public class ApiUtilitiesModule extends AbstractApiModule {

	/**
	 * 60 × 1000 = 60000, the same figure getAllServerSessions uses as its wait.
	 */
	public static final long MINUTE_WAIT = 60 * 1000;
	
	public ApiUtilitiesModule(AuroraInterfaceImpl client) {
		super(client);
	}


	public void setGlobalValue(String propName, Object value) {
		AuroraMessage setMsg = null;
		
		// calendarBaseline is sent as its own message type with a "new baseline" field, not as a
		// generic prop/value pair.
		if ("calendarBaseline".equals(propName)) {
			setMsg = new AuroraMessage("SetCalendarBaseline");
			setMsg.setField("new baseline", value);
		}
		else {
			setMsg = new AuroraMessage("SetGlobalValue");
			setMsg.setField("prop", propName);
			setMsg.setField("value", value);
		}		
		
		_api.acceptMsg(setMsg);
	}
	
	public CommResult setBaselineSchedule() {
		CommResult result = runProcess(new AuroraMessage("Baseline_Sched_Msg"), "DoneSettingBaseline_Msg", MINUTE_WAIT);
		if (_api.getApiImpl().isDebugMode()) {
			System.out.println(result.toString());
		}
		return(result);
	}
	
	public CommResult clearBaselineSchedule() {
		CommResult result = runProcess(new AuroraMessage("Clear_Baseline_Sched_Msg"), "Done_Clear_Baseline_Sched_Msg", MINUTE_WAIT);
		if (_api.getApiImpl().isDebugMode()) {
			System.out.println(result.toString());
		}
		return(result);
	}
	
	public CommResult snapshotBaselineSchedule() {
		CommResult result = runProcess(new AuroraMessage("SaveBaselineAsSnapshot"), "CompleteAddSchedSnapshot", MINUTE_WAIT);
		if (_api.getApiImpl().isDebugMode()) {
			System.out.println(result.toString());
		}
		return(result);
	}	
	
	public CommResult setStableSchedule() {
		// Waits for the same completion message as setBaselineSchedule.
		CommResult result = runProcess(new AuroraMessage("CreateStableSched"), "DoneSettingBaseline_Msg", MINUTE_WAIT);
		if (_api.getApiImpl().isDebugMode()) {
			System.out.println(result.toString());
		}
		return(result);
	}
	
	public CommResult clearStableSchedule() {
		// Waits for the same completion message as clearBaselineSchedule.
		CommResult result = runProcess(new AuroraMessage("ClearStableSched"), "Done_Clear_Baseline_Sched_Msg", MINUTE_WAIT);
		if (_api.getApiImpl().isDebugMode()) {
			System.out.println(result.toString());
		}
		return(result);
	}	
	
	public CommResult setActiveDuration(String sourceProperty) {
		AuroraMessage triggerMsg = new AuroraMessage("SetManipulateDuration");
		// The argument is sent as the "target duration" field of the trigger message.
		triggerMsg.setField("target duration", sourceProperty);
		CommResult result = runProcess(triggerMsg, "CompleteSendSetDuration", MINUTE_WAIT);
		
		if (_api.getApiImpl().isDebugMode()) {
			System.out.println(result.toString());
		}
		return(result);
	}
	

}

package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainAnalyzer;

import java.util.HashMap;

/**
 * Trigger to 1) Re-Level the schedule and 2) Analyze the BufferIncursions  
 * within the graph
 */
public class ReLevelAndAnalyze implements Subscriber {
	
		/**
		 * Chains "CompleteReLevelSchedule" to "AnalyzeBufferIncursions", so analysis runs only
		 * after the re-level finishes.
		 */
		CascadingMessageDispatcher _actionHelper;

	    public ReLevelAndAnalyze() {
	        subscribe(GuiFacade.getDispatcher());
	        
	        // Once the Re-Level completes, the analysis message is sent
	        _actionHelper =new CascadingMessageDispatcher(GuiFacade.getGuiDataModel(), "CompleteReLevelSchedule", "AnalyzeBufferIncursions");
	    }

	    protected void subscribe(GuiMessageHandler dispatcher){
	        dispatcher.subscribeToMessage("ReLevelAndAnalyze", this);
	    }

		protected void initReLevel() {
			HashMap<String, Object> params = new HashMap<String, Object>();	
	        params.put("mode", CriticalChainAnalyzer.BUFFER_SCHED_MODE);
	        params.put("key", "ReLevelScheduleAction");
	        // The reschedule request uses buffer scheduling mode with the key
	        // "ReLevelScheduleAction".
	        GuiFacade.getDispatcher().sendMessage(new AuroraMessage("RequestReschedule", params));
			
	        // Arms the cascade after the request is sent; analysis follows when the completion
	        // message arrives.
	        _actionHelper.sendMessage();
		    
		}
	  
	  /** Starts the re-level and analysis sequence when a ReLevelAndAnalyze message arrives. */
	  @Override
	  public boolean receiveMsg(AuroraMessage msg) {
	      // Every subscribed message starts a new cycle, since the message contents are ignored.
	      initReLevel();		// initiate the cascading sequence
	      return true;
	  }
		
}

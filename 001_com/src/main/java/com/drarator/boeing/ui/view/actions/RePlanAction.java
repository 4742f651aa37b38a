/*
 * Chains four asynchronous steps into one re-plan: reset the critical chain analysis, reschedule,
 * insert buffers, then run a re-level tied to "AnalyzeBufferIncursions". A helper action starts
 * each step. The next step starts only when that step's completion message arrives through the
 * dispatcher, via three subscribers registered in the constructor. _isReplanning marks a chain in
 * progress, so completion messages from unrelated runs do nothing. _expectingSchedCompletion
 * further limits the scheduling step to the reschedule this chain started.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.actions.PerFlowMessageDispatchAction;
import com.drarator.aurora.ui.view.actions.ScheduleAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class RePlanAction extends AbstractAction {

	/**
	 * True only between starting the reschedule and hearing that it finished, so a
	 * "DoneSendingScheduleInfo" from any other scheduling run does not advance the chain.
	 */
	protected boolean _expectingSchedCompletion;
	protected boolean _isReplanning = false;
	
	protected Dispatcher _dispatcher;
	protected AbstractAction _resetAssistant;
	protected ScheduleAction _rescheduleAssistant;
	protected AbstractAction _bufferingAssistant;
	protected ScheduleAction _analysisAssistant;
	
	public RePlanAction(SchedulingGuiDataModel dataModel) {
		super();
		
		_expectingSchedCompletion = false;
		
		// The helpers are built once and reused for every re-plan this action runs.
		_resetAssistant = new PerFlowMessageDispatchAction(dataModel, "ResetCcpmAnalysis");
		_rescheduleAssistant = new UnscheduleScheduleAction(dataModel, true, false);
		_bufferingAssistant = new PerFlowMessageDispatchAction(dataModel, "InsertBuffers");
		_analysisAssistant = new ReLevelAndWait(dataModel, true, false, "AnalyzeBufferIncursions");
		
		// Each instance registers three subscribers of its own with the shared dispatcher, so
		// every instance hears each completion message. Only an instance whose _isReplanning is
		// set reacts.
		new ResetCompletionSubscriber(GuiFacade.getDispatcher());
		new SchedulingCompletionSubscriber(GuiFacade.getDispatcher());
		new BufferingCompletionSubscriber(GuiFacade.getDispatcher());
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The dialog uses the default Yes/No/Cancel buttons; only Yes starts the chain, with the
		// reset as its first step.
		if (JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), 
				"Performing a re-plan will discard your critical chain and all buffers. " +
				"Are you sure you want to continue?") == JOptionPane.YES_OPTION) {
			_isReplanning = true;
			_resetAssistant.actionPerformed(e);
		}
	}

	protected void resetComplete() {
		if (_isReplanning) {
			_expectingSchedCompletion = true;
			// Helpers receive a null event, so none of them may need an event source.
			_rescheduleAssistant.actionPerformed(null);
		}
	}

	protected void schedComplete() {
		if (_isReplanning) {
			_expectingSchedCompletion = false;
			_bufferingAssistant.actionPerformed(null);
		}
	}

	protected void insertionComplete() {
		if (_isReplanning) {
			// The flag is cleared right after the analysis is started, not when it finishes, so
			// the chain ends here and later completion messages are ignored.
			_analysisAssistant.actionPerformed(null);
			_isReplanning = false;
		}
	}
	
	protected class ResetCompletionSubscriber implements Subscriber {
		
		protected ResetCompletionSubscriber(GuiMessageHandler dispatcher) {
			dispatcher.subscribeToMessage("DoneResettingCcpmAnalysis", this);
		}
		
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			resetComplete();
			// Returns true whether or not a re-plan is running.
			return true;
		}
	}

	protected class SchedulingCompletionSubscriber implements Subscriber {
		
		protected SchedulingCompletionSubscriber(GuiMessageHandler dispatcher) {
			dispatcher.subscribeToMessage("DoneSendingScheduleInfo", this);
		}
		
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			if (_expectingSchedCompletion)
				schedComplete();
			return true;
		}
	}
	
	protected class BufferingCompletionSubscriber implements Subscriber {
		
		protected BufferingCompletionSubscriber(GuiMessageHandler dispatcher) {
			dispatcher.subscribeToMessage("DoneInsertingBuffers", this);
		}
		
		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			insertionComplete();
			return true;
		}
	}
}

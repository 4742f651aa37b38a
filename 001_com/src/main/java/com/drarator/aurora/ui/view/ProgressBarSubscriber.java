package com.drarator.aurora.ui.view;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;

import java.util.LinkedList;

public class ProgressBarSubscriber
{
	/*
	 * ProgressBarSubscriber is responsible for managing a stack of GUI
	 * progress delegates. The delegate first in the stack receives
	 * the GuiProgressBar messages as well as the start/finish
	 * notifications of operations that must prevent closing.
	 * 
	 * To use a different progress delegate, just add it on the stack
	 * before starting the operation and remove it once the operation
	 * completes.
	 * 
	 */
    public ProgressBarSubscriber() {
        // The subscribers register themselves with the dispatcher in their constructors, so no
        // reference needs to be kept.
        new UpdateSubscriber();
        new PreventCloseSubscriber("saving", "GuiStartSave", "GuiCompleteSave");
        new PreventCloseSubscriber("loading", "GuiStartLoad", "GuiCompleteLoad");

        // The default delegate sits at the bottom of the stack, so getProgressDelegate has a
        // delegate as long as it is not popped.
        progressDelegates.add(new DefaultProgressDelegate());
    }

    /**
     * Messages always go to the most recently pushed delegate that is still on the stack.
     */
    public GuiProgressDelegate getProgressDelegate() {
    	return progressDelegates.getFirst();
    }

    public void pushProgressDelegate(GuiProgressDelegate delegate) {
    	// Pushed delegates must be popped when their operation completes, or they keep receiving
    	// progress and close-blocking notices.
    	progressDelegates.addFirst(delegate);
    }
    public void popProgressDelegate(GuiProgressDelegate delegate) {
    	// Removes the first occurrence wherever it sits, so pops out of order still remove the
    	// right delegate; an absent delegate leaves the stack unchanged.
    	progressDelegates.removeFirstOccurrence(delegate);
	}
	private class UpdateSubscriber implements Subscriber {
		public UpdateSubscriber() {
			GuiFacade.getDispatcher().subscribeToMessage(PROGRESS_BAR_MSG, this);
        }
        @Override
        public boolean receiveMsg(AuroraMessage msg) {
        	getProgressDelegate().updateProgress(msg);
            return true;
        }
    }

    private class PreventCloseSubscriber implements Subscriber {
        private final String _startMsg, _stopMsg;
        private final String _operationName;

        public PreventCloseSubscriber(final String operationName,
                final String startKeepUpMsg, final String stopKeepUpMsg) {
            _operationName = operationName;
            _startMsg = startKeepUpMsg;
            _stopMsg = stopKeepUpMsg;

            GuiFacade.getDispatcher().subscribeToMessage(_startMsg, this);
            GuiFacade.getDispatcher().subscribeToMessage(_stopMsg, this);
        }

        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            // Any message other than the start message, meaning the stop message, ends the
            // operation.
            if (_startMsg.equals(msg.getMsgName()))
            	getProgressDelegate().startPreventCloseOperation(_operationName);
            else
            	getProgressDelegate().finishPreventCloseOperation(_operationName);

            return true;
        }
    }

    // Command message constants
    public static final String PROGRESS_BAR_MSG = "GuiProgressBar";
    /**
     * Keys read from GuiProgressBar messages by the progress delegates.
     */
    public static final String DESCRIPTION = "description";
    public static final String CURR_VALUE = "currValue";
    public static final String COMMENT = "comment";
    public static final String FORCE_CLOSE = "forceClose"; // forces progress bar to finish
    public static final String UPDATE_STAGE = "updateStage";
    public static final String MAX_VALUE = "maxValue";
    public static final String BTN_TEXT = "btnTxt";
    public static final String BTN_MSG = "btnMsg";
    public static final String STAGES_DESCRIPTION = "stagesDescription";
    public static final String STAGE_NAMES = "stageNames";

    private final LinkedList<GuiProgressDelegate> progressDelegates = Lists.newLinkedList();
}

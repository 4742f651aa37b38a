/*
 * Tracks whether a compound edit is under way and passes its start and completion on to registered
 * listeners. A single flag, tested and flipped under its own lock, decides whether a start or a
 * checked completion actually notifies anyone, so a second start while one is active does nothing.
 * The send methods build start, progress and completion messages and put them on the GUI
 * dispatcher. The start path notifies local listeners first and tags the dispatched message so
 * that, if it reaches compoundEditStarting again, it is ignored. Listener lists are copied under
 * their lock and called outside it.
 */
package com.drarator.aurora.util.datachange;

import com.google.common.collect.Lists;
import com.drarator.aurora.functions.feedback.FeedbackTracker;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessageCallbackHelper;
import com.drarator.aurora.messaging.PublishSubscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.progress.ProgressBarKeeper;

import java.util.List;

public class CompoundEditMessagingHub implements CompoundEditMessages {
	
	private final List<CompoundEditListener> _listeners = Lists.newArrayList();
	/**
	 * Tested and flipped together with the lock below by the start and completion methods.
	 */
	private boolean _isDoingCompoundEdit = false;
	/**
	 * Guards only the check-and-set of the flag; listener calls happen after it is released.
	 */
	private Object _compoundEditLock = new Object();
	
	/**
	 * Message field marking a start message whose listeners were already notified by
	 * sendStartCompoundEditMessage.
	 */
	private static final String EAGERLY_FIRED_STARTING_FIELD = "eagerly fired compound edit starting";
	
	public void addListener(CompoundEditListener listener) {
		// Listeners sit in a plain list, so adding the same one twice notifies it twice, and
		// removing it takes out only one occurrence.
		synchronized (_listeners) {
			_listeners.add(listener);
		}
	}
	
	public void removeListener(CompoundEditListener listener) {
		synchronized (_listeners) {
			_listeners.remove(listener);
		}
	}
	
	public boolean isDoingCompoundEdit() {
		return _isDoingCompoundEdit;
	}
	
	// context only describes the caller; it is not used
	public void setDoingCompoundEdit(boolean isDoingCompoundEdit, String context) {
		_isDoingCompoundEdit = isDoingCompoundEdit;
	}
			
	// Returns true if the listeners were notified, false if it just did a nop.
	public boolean compoundEditStarting(AuroraMessage msg) {
		// we fired off a message in one thread asking to start the edit, and we got our own listener callback
		if (Boolean.TRUE.equals(msg.getField(EAGERLY_FIRED_STARTING_FIELD))) {
			return false;
		}

		// check and set the edit flag atomically
		synchronized (_compoundEditLock) {
			boolean compoundEditActive = isDoingCompoundEdit();
			if (!compoundEditActive) {
				setDoingCompoundEdit(true, "compoundEditStarting");
			}
			else {
				return false;
			}
		}
		
		// The CompoundAction mark opened here is closed in compoundEditCompleted, which then opens
		// CompoundActionUpdate around its own listener calls.
		MarkTracker.markStart("CompoundAction");
		
		// copy when we send; can't lock the actual send of the message, we might deadlock
		CompoundEditListener[] copy;
		synchronized (_listeners) {
			copy = _listeners.toArray(new CompoundEditListener[_listeners.size()]);
		}
		for (CompoundEditListener listener : copy) {
			listener.compoundEditStarting();
		}
		return true;
	}
	
	
	// whether the compound operation was active
	public boolean compoundEditCompletedIfEditActive(AuroraMessage msg) {
		// With the check on, it returns false and notifies nobody when no edit is active.
		return compoundEditCompleted(msg, false, true);
	}
	
	public void compoundEditCompleted(AuroraMessage msg) {
		// Without the check, listeners are notified even when no edit was active, and the boolean
		// result is dropped.
		compoundEditCompleted(msg, false, false);
	}
	
	/**
	 * Clears the flag and notifies listeners, unless checkCompoundEditActive is set and no edit is
	 * active, in which case it returns false at once. The result is whether an edit was active.
	 * Example: flag false, check false gives flag left false, listeners notified, result false.
	 */
	public boolean compoundEditCompleted(AuroraMessage msg, boolean forceAbsoluteCompletion, boolean checkCompoundEditActive) {
		boolean compoundEditActive = false;
		synchronized (_compoundEditLock) {
			compoundEditActive = isDoingCompoundEdit();
			
			if (compoundEditActive || !checkCompoundEditActive) {
				setDoingCompoundEdit(false, "compoundEditCompleted, force absolute=" + forceAbsoluteCompletion);
			}
			else {
				return false;
			}
		}
		
		MarkTracker.markEnd("CompoundAction");
		MarkTracker.markStart("CompoundActionUpdate");
		
		CompoundEditListener[] copy;
		synchronized (_listeners) {
			copy = _listeners.toArray(new CompoundEditListener[_listeners.size()]);
		}
		
		for (CompoundEditListener listener : copy) {
			listener.compoundEditCompleted(msg, forceAbsoluteCompletion);
		}

		MarkTracker.markEnd("CompoundActionUpdate");
		
		return compoundEditActive;
	}

	public void sendStartCompoundEditMessage(String progressText, boolean disableProgress) {
		// Creates a progress bar only when progress is not disabled; the start message carries the
		// same text and flag.
		if (!disableProgress)
			ProgressBarKeeper.barKeeper().createProgressBar(progressText, FeedbackTracker.generateUpdateConfiguration(
					new Integer[] {0}, new Integer[] {100}));
		AuroraMessage startEditMsg = new AuroraMessage(START_COMPOUND_EDIT_MSG);
		startEditMsg.setField("progressText", progressText);
		startEditMsg.setField("disable", disableProgress);
		
		// Notifies local listeners right away; if an edit is already active this does nothing, but
		// the message is still dispatched below.
		compoundEditStarting(startEditMsg);
		startEditMsg = new AuroraMessage(startEditMsg);
		// when this message comes back to us, our listener should suppress it
		startEditMsg.setField(EAGERLY_FIRED_STARTING_FIELD, true);
		setDoingCompoundEdit(true, "sendStartCompoundEditMessage");
		
		GuiFacade.getDispatcher().sendMessageFirst(startEditMsg);
	}
	
	public void sendUpdateCompoundEditMessage(int n, int total, String progressText, boolean disableProgress) {
		System.out.println("Sending compound edit progress message at " + 
				new ShaiCalendar(true, true).format(ShaiCalendar.STANDARD_FORMAT_SECS) + 
				" " + n + "/" + total +": " + progressText);
		
		AuroraMessage progressMsg = new AuroraMessage(CompoundEditMessages.COMPOUND_EDIT_PROGRESS_MSG);
		progressMsg.setField("module", 0);
		// Whole-number percentage: n=3, total=8 gives 300/8 = 37. A total of zero throws
		// ArithmeticException.
		progressMsg.setField("progress", 100 * n / total);		
		progressMsg.setField("disable", disableProgress);		
		progressMsg.setField("progressText", progressText);
		
		GuiFacade.getDispatcher().sendMessageFirst(progressMsg);			
	}

	public void sendCompleteCompoundEditMessage() {
		AuroraMessage completeEditMsg = new AuroraMessage(CompoundEditMessages.COMPLETE_COMPOUND_EDIT_MSG);
		AuroraMessage bounceMsg = new AuroraMessage("ForwardMessage");
		bounceMsg.setField("to forward", completeEditMsg);
		GuiFacade.getDispatcher().sendMessage(completeEditMsg);
	}
	
	// Sends the completion through the local pubsub and hands the reply to the callback.
	public void sendCompleteCompoundEditMessage(Callback<AuroraMessage> replyCallback) {
		PublishSubscriber pubsub = GuiFacade.getDispatcher().asPubSub();
		MessageCallbackHelper messageHelper = new MessageCallbackHelper(pubsub, RESPOND_COMPOUND_EDIT_MSG, replyCallback);
		messageHelper.setSubscriptionPriority(2);
		AuroraMessage completeEditMsg = new AuroraMessage(CompoundEditMessages.COMPLETE_COMPOUND_EDIT_MSG);
		messageHelper.sendMessage(completeEditMsg);
	}		
}

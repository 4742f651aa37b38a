/*
 * Runs a chain of asynchronous checks through a Dispatcher. Subclasses fill asyncCheckMessages
 * with request messages and asyncCheckCompleteMessages with the matching completion names, index
 * for index. preprocess0 subscribes to every completion name and sends the first request. Each
 * completion that arrives then ends the step as failed, sends the next request in list order, or
 * ends the step as passed after the last request. completeStep drops the subscriptions before
 * passing the outcome to the parent.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AsyncPreprocessingStep extends PreprocessingStep
		implements Subscriber {
	
	/**
	 * Request messages in send order, filled by initializeAsyncMessages during construction.
	 */
	protected final List<AuroraMessage> asyncCheckMessages = new ArrayList<AuroraMessage>();
	protected final List<String> asyncCheckCompleteMessages = new ArrayList<String>();

	private final Map<AuroraMessage, AuroraMessage> nextMap = new HashMap<AuroraMessage, AuroraMessage>();
	private final Map<String, AuroraMessage> backCompletionMap = new HashMap<String, AuroraMessage>();

	private final Dispatcher dispatcher;
	
	public AsyncPreprocessingStep(SchedulingPreprocessor preprocessor,
			Dispatcher dispatcher) {
		super(preprocessor);
		this.dispatcher = dispatcher;
		// This runs inside the constructor, before any subclass field initializers have run, so
		// initializeAsyncMessages must not depend on subclass fields.
		initialize();
	}

	private void initialize() {
		initializeAsyncMessages();
		// Example: requests [A, B, C] with completions [a, b, c] give nextMap A to B and B to C,
		// and backCompletionMap a to A, b to B and c to C. Any request beyond the end of the
		// completion list gets no completion mapping.
		for (int ii=0; ii<asyncCheckMessages.size(); ii++) {
			if (ii != 0) {
				nextMap.put(asyncCheckMessages.get(ii-1), asyncCheckMessages.get(ii));
			}
			if (ii<asyncCheckCompleteMessages.size()) {
				backCompletionMap.put(asyncCheckCompleteMessages.get(ii), asyncCheckMessages.get(ii));
			} else {
				System.out.println("Check messages should line up; no correspondent for " + asyncCheckMessages.get(ii));
			}
		}
	}
	
	/** null signals completion */
	private AuroraMessage getNextMessage(String prevCompletion) {
		// Maps a completion name back to its request and then to the request after it. The last
		// request has no successor, so null ends the chain.
		AuroraMessage prevMsg = backCompletionMap.get(prevCompletion);
		if (prevMsg == null) {
			System.out.println("ERROR: could not find back msg for " + prevCompletion);
			return null;
		}
		AuroraMessage nextMsg = nextMap.get(prevMsg);
		return nextMsg;
	}

	@Override
	public void preprocess0() {
		prepareForAnalysisRound();
		for (String completeMessage : asyncCheckCompleteMessages) {
			dispatcher.subscribe(this, completeMessage);
		}
		// get(0) throws if the subclass added no requests.
		dispatcher.acceptMsg(new AuroraMessage(asyncCheckMessages.get(0)));
	}

	@Override
	protected void completeStep(boolean passed) {
		for (String completeMessage : asyncCheckCompleteMessages) {
			dispatcher.unsubscribe(this, completeMessage);
		}
		super.completeStep(passed);
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		if (!resultSuccessful(msg)) {
			completeStep(false);
		} else {
			AuroraMessage nextMsg = getNextMessage(msg.getMsgName());
			if (nextMsg == null) {
				completeStep(true);
			} else {
				dispatcher.acceptMsg(nextMsg);
			}
		}
		// The message is always reported as handled, whatever the outcome.
		return true;
	}
	
	// Leave the rest to subclass //
	
	protected abstract void initializeAsyncMessages();
	
	protected abstract boolean resultSuccessful(AuroraMessage msg);
}

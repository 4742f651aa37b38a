/*
 * Serializes messages received over a JMS link and republishes each on its own thread, limiting
 * how many run at once and which may overlap. Subscribers put each message into a queue of
 * segments: loadModelMsg and vaaTerminate get a segment of their own, while build-plan messages
 * join the trailing priority segment or start a new one. Every enqueue and every finished dispatch
 * calls tryProcessNextMessage, which only looks at the head of the first segment. It starts
 * dispatches until threads run out or that head clashes with an active message, so segment order
 * is kept.
 */
package com.drarator.boeing.interfaces.velocity.vai;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Publisher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.jms.JmsLink;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class VelocityInterfaceMessageDispatcher extends Publisher {

	/**
	 * Cap on messages in _messagesInActiveDispatching; at 15, tryProcessNextMessage starts nothing
	 * until a dispatch finishes.
	 */
	public static final int MAX_THREADS = 15;
	/**
	 * Priorities index PriorityBasedMessagingSegment's three queues, and lower numbers are served
	 * first, so any other value overruns the array.
	 */
	public static final int HIGH_PR = 0;
	public static final int MED_PR = 1;
	public static final int LOW_PR = 2;
	
	protected static final boolean DEBUG_MESSAGING = true;
	
	/**
	 * Messages now being published. Worker threads remove from it outside the dispatcher lock,
	 * hence the synchronized wrapper.
	 */
	List<AuroraMessage> _messagesInActiveDispatching = Collections.synchronizedList(new LinkedList<AuroraMessage>());
	/**
	 * Segments in arrival order. Only the first is ever drawn from, and a segment leaves the queue
	 * once its last message is taken.
	 */
	LinkedList<VaiMessagingSegment> _segmentQueue = new LinkedList<VaiMessagingSegment>();
	
	public VelocityInterfaceMessageDispatcher(JmsLink vaaLink, CentralExceptionHandler ceHandler) {
		super(ceHandler);
		initSubscribers(vaaLink);
	}

	protected void initSubscribers(JmsLink vaaLink) {
		
		// Wrap and pass through other messages
		vaaLink.subscribe(new NewSegmentMessageReceiver(), "loadModelMsg");
		vaaLink.subscribe(new NewSegmentMessageReceiver(), "vaaTerminate");
		vaaLink.subscribe(new ExpandSegmentMessageReceiver(MED_PR), "getBuildPlanListMsg");
		vaaLink.subscribe(new ExpandSegmentMessageReceiver(MED_PR), "sendBuildPlanListMsg");
	}

	/**
	 * A standalone message always becomes its own non-expansible segment, so a later build-plan
	 * message opens a fresh segment behind it.
	 */
	protected synchronized void addNewSegment(AuroraMessage message) {
		if (DEBUG_MESSAGING) System.out.println("Adding new messaging segment for "+message);
		_segmentQueue.add(new SegmentTerminationMessage(message));
		
		tryProcessNextMessage();
	}

	protected synchronized void addToSegment(AuroraMessage message, int priority) {
		// First, add to segment
		VaiMessagingSegment candidateSegment = _segmentQueue.size()==0 ? null : _segmentQueue.getLast();
		PriorityBasedMessagingSegment segmentToExpand = null;
		if (candidateSegment != null && candidateSegment.isExpansible()) segmentToExpand = (PriorityBasedMessagingSegment)candidateSegment;
		else {
			if (DEBUG_MESSAGING) System.out.println("Adding segment");
			segmentToExpand = new PriorityBasedMessagingSegment();
			_segmentQueue.add(segmentToExpand);
		}		
		if (DEBUG_MESSAGING) System.out.println("Adding message to segment "+message);
		segmentToExpand.addMessage(message, priority);
		
		tryProcessNextMessage();
	}

	/**
	 * Reached from removeMessage while tryProcessNextMessage holds the dispatcher lock.
	 */
	protected void removeSegment(VaiMessagingSegment segment) {
		if (DEBUG_MESSAGING) System.out.println("Removing segment");
		_segmentQueue.remove(segment);
	}

	/* 
	 * Dispatches queued messages while threads are free and the next message
	 *   is compatible with those in active dispatch. 
	 */
	public synchronized void tryProcessNextMessage() {
		// A message leaves its segment only once it passes the check. An incompatible head stays
		// put and blocks everything behind it until some active dispatch completes and calls this
		// again.
		while (hasFreeThread()) {
			/* Take the next message of the first segment and check it
			 *  against the messages in dispatch. */
			ProspectiveMessage nextMessage = getNextMessage();
			if (nextMessage != null && isCompatibleWithActive(nextMessage._message)) {
				nextMessage._segment.removeMessage(nextMessage._message);
				initMessageProcessing(nextMessage._message);
			}
			else {
				if (DEBUG_MESSAGING) {
					if (nextMessage == null) System.out.println("No messages waiting");
					else System.out.println(nextMessage+" not compatible with current active messages");
				}
				// Returning on a null or blocked head avoids spinning; only a new arrival or a
				// finished dispatch retries.
				return;
			}
		}
		
		// No more threads
		if (DEBUG_MESSAGING) System.out.println("No threads available");		
	}

	private boolean hasFreeThread() {
		if (_messagesInActiveDispatching.size() < MAX_THREADS) return true;
		else return false;
	}

	private ProspectiveMessage getNextMessage() {
		if (_segmentQueue.size() == 0) return null;
		
		VaiMessagingSegment currSegment = _segmentQueue.getFirst();
		// Peeks without removing, so a rejected message is offered again on the next call.
		AuroraMessage message = currSegment.getNextMessage();
		if (message == null) {
			System.out.println("WARNING: should not happen; empty segments should be removed when emptied");
			return null;
		}
		return new ProspectiveMessage(message, currSegment);
	}

	private boolean isCompatibleWithActive(AuroraMessage prospectiveMsg) {
		// Iterating a synchronized list needs its own lock held, since completeDispatching may
		// remove from it concurrently.
		synchronized (_messagesInActiveDispatching) {
			for (AuroraMessage activeMsg : _messagesInActiveDispatching) {
				if (!isCompatible(activeMsg, prospectiveMsg)) {
					if (DEBUG_MESSAGING) System.out.println(prospectiveMsg+" incompatible with "+activeMsg);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * A standalone on either side rules out overlap. Otherwise overlap needs at least one
	 * getBuildPlanListMsg. Example: active getBuildPlanListMsg with prospective
	 * sendBuildPlanListMsg is true, but two sendBuildPlanListMsg give false, so they run one after
	 * another.
	 */
	private boolean isCompatible(AuroraMessage curr, AuroraMessage prospective) {
		String currMsgName = curr.getMsgName();
		String prospectiveMsgName = prospective.getMsgName();
		
		/* First, test incompatibles */
		if (isStandaloneMessage(currMsgName)) return false;
		if (isStandaloneMessage(prospectiveMsgName)) return false;

		/* Now test compatibles */
		if (isParallelCompatibleMessage(currMsgName)) return true;
		if (isParallelCompatibleMessage(prospectiveMsgName)) return true;
		
		return false;
	}

	private boolean isStandaloneMessage(String currMsgName) {
		if ("loadModelMsg".equals(currMsgName) || "vaaTerminate".equals(currMsgName)) return true;
		return false;
	}

	private boolean isParallelCompatibleMessage(String currMsgName) {
		if ("getBuildPlanListMsg".equals(currMsgName)) return true;
		return false;
	}

	/**
	 * The message is marked active before its thread starts, so the next loop pass in
	 * tryProcessNextMessage already counts it against MAX_THREADS and the compatibility check.
	 */
	private void initMessageProcessing(AuroraMessage message) {
		_messagesInActiveDispatching.add(message);

		if (DEBUG_MESSAGING) System.out.println("Preparing for dispatch of "+message+"("+_messagesInActiveDispatching.size()+" being dispatched)");
		Thread processingThread = new Thread() {
			@Override
			public void run() {
				if (DEBUG_MESSAGING) System.out.println("Dispatching "+message);
				publishMessage(message);
				// Runs on the worker thread after publishMessage returns. If publishMessage
				// throws, this is skipped and the message stays counted as active.
				completeDispatching(message);
			}
		};
		processingThread.start();
	}

	/**
	 * Drops the message by equality, then retries the queue, since this may be what frees a thread
	 * or ends a clash.
	 */
	private void completeDispatching(AuroraMessage message) {
		_messagesInActiveDispatching.remove(message);
		if (DEBUG_MESSAGING) System.out.println("Done dispatching "+message+"("+_messagesInActiveDispatching.size()+" being dispatched)");
		tryProcessNextMessage();
	}
	
	/**
	 * Pairs a peeked message with its segment so tryProcessNextMessage can later remove it from
	 * the right place.
	 */
	protected static class ProspectiveMessage {
		protected AuroraMessage _message;
		protected VaiMessagingSegment _segment;
		
		protected ProspectiveMessage(AuroraMessage message, VaiMessagingSegment segment) {
			super();
			_message = message;
			_segment = segment;
		}
		public String toString() {
			return _message.toString();
		}		
	}
	
	
	
	
	
	protected abstract class VaiMessagingSegment {
		protected abstract boolean isExpansible();
		protected abstract AuroraMessage getNextMessage();
		protected abstract void removeMessage(AuroraMessage targetMessage);
	}
	
	/**
	 * A one-message segment; taking its message removes the whole segment at once.
	 */
	protected class SegmentTerminationMessage extends VaiMessagingSegment {

		protected AuroraMessage _message;
		
		public SegmentTerminationMessage(AuroraMessage message) {
			super();
			_message = message;
		}

		protected boolean isExpansible() {
			return false;
		}

		protected AuroraMessage getNextMessage() {
			return _message;
		}

		protected void removeMessage(AuroraMessage message) {
			// Compared by reference; on a mismatch the segment stays queued.
			if (_message != message) {
				System.out.println("ERROR: segment's message does not match target message ("+_message+" vs. "+message+")");
				return;
			}
			
			// Destroys this segment
			removeSegment(this);
		}
	}

	protected class PriorityBasedMessagingSegment extends VaiMessagingSegment {
		
		/**
		 * The array index is the priority; each queue is created on its first message.
		 */
		protected LinkedList<AuroraMessage>[] _prioritySortedQueues = new LinkedList[3];

		protected boolean isExpansible() {
			return true;
		}

		protected void addMessage(AuroraMessage message, int priority) {
			if (DEBUG_MESSAGING) System.out.println("Adding "+message+"(priority = "+priority+")");
			if (_prioritySortedQueues[priority] == null) _prioritySortedQueues[priority] = new LinkedList<AuroraMessage>();
			_prioritySortedQueues[priority].add(message);
		}

		/**
		 * Scans from HIGH_PR to LOW_PR. For example, with queue 1 holding two messages and queue 2
		 * holding one, the first message of queue 1 is returned.
		 */
		protected AuroraMessage getNextMessage() {
			for (int ii=HIGH_PR; ii<=LOW_PR; ii++) {
				if (_prioritySortedQueues[ii] != null && _prioritySortedQueues[ii].size() > 0) {
					if (DEBUG_MESSAGING) System.out.println("Returning "+ii+" priority message for dispatching");
					return _prioritySortedQueues[ii].getFirst();
				}
			}

			// Not found
			return null;
		}

		/**
		 * Removes the message only where it heads a queue, compared by reference, as
		 * getNextMessage supplied it. The segment is removed from _segmentQueue once every queue
		 * is empty.
		 */
		protected void removeMessage(AuroraMessage message) {
			boolean hasMessagesLeft = false;
			for (int ii=HIGH_PR; ii<=LOW_PR; ii++) {
				if (_prioritySortedQueues[ii] != null && _prioritySortedQueues[ii].size() > 0 && _prioritySortedQueues[ii].getFirst()==message) 
					_prioritySortedQueues[ii].removeFirst();
				if (_prioritySortedQueues[ii] != null && _prioritySortedQueues[ii].size() > 0) hasMessagesLeft = true;
			}
			
			if (!hasMessagesLeft) {
				// Destroys this segment
				removeSegment(this);
			}
		}
	
	}
	
	
	
	protected abstract class VelocityInterfaceMessageReceiver implements Subscriber {
	}
	
	
	
	
	/**
	 * Returns true after queuing; the message is published later on a worker thread.
	 */
	protected class NewSegmentMessageReceiver extends VelocityInterfaceMessageReceiver {
		public boolean receiveMsg(AuroraMessage msg) {
			addNewSegment(msg);
			return true;
		}
	}

	/**
	 * Every message from this receiver gets the priority fixed at construction; initSubscribers
	 * uses MED_PR for both build-plan names.
	 */
	protected class ExpandSegmentMessageReceiver extends VelocityInterfaceMessageReceiver {
		protected int _priority;
		
		public ExpandSegmentMessageReceiver(int priority) {
			super();
			this._priority = priority;
		}

		public boolean receiveMsg(AuroraMessage msg) {
			addToSegment(msg, _priority);
			return true;
		}
	}
	
}

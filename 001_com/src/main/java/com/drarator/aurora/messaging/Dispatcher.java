/*
 * Queues messages and publishes them to subscribers one at a time, and can hold part of that flow
 * back while a multi-step operation runs. acceptMsg appends to _msgQueue, acceptDelayedMsg parks a
 * CondMessage until dispatchMessages finds its condition true, and processMessage publishes each
 * message and then sends its completion messages. A HoldMessageHelper registered for a trigger
 * name becomes the active hold when that trigger is processed; until one of its completion
 * messages is processed, messages failing its filter wait in _onHoldMsgQueue and are then appended
 * back to _msgQueue. Moves between the two queues happen under the _msgQueue lock.
 */
package com.drarator.aurora.messaging;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.util.cron.CronJob;
import com.drarator.aurora.util.cron.CronTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extension of {@link Publisher} that queues messages and supports {@link HoldMessageHelper}s and {@link CronJob}s.
 * <p>
 * Queued messages are dispatched by calling {@link #processQueue()} for a single message,
 * or {@link #dispatchMessages()} to process the delayed queue and then all queued messages.
 * 
 *
 */
public class Dispatcher extends Publisher implements PublishSubscriber {
	/** The queue of messages to send.*/	 
	private final List<AuroraMessage> _msgQueue = 
		Collections.synchronizedList(new LinkedList<AuroraMessage>());

	/**
	 * Jobs added by addCronJob; they run only when doCronJobs is called.
	 */
	private final CronTable _cron = new CronTable();
	
	/** The list of delayed messages waiting to be sent.*/
	private final List<CondMessage> _delayedMsgList;
	
	/** A monitor object to allow waiting for new messages coming in.*/
	private final Object _monitor;
	
	/** Messages held back while a hold is active. */
	private final List<AuroraMessage> _onHoldMsgQueue = Collections.synchronizedList(new LinkedList<AuroraMessage>());
	
	/**
	 * Maps each trigger name to its helper; a later helper registered for the same name replaces
	 * the earlier one.
	 */
	private Map<String, HoldMessageHelper> _onHoldHelpers = new HashMap<String, HoldMessageHelper>();
	/**
	 * Lets processMessage skip the map lookup until a helper with at least one trigger is
	 * registered.
	 */
	private boolean _hasHoldHelpers=false;
	
	/**
	 * The hold in force, or null; set by startOnHold and cleared by completeOnHold.
	 */
	HoldMessageHelper _activeOnHold = null;
	
	public Dispatcher(boolean verifyMsgs, CentralExceptionHandler ceHandler) {
		super(verifyMsgs, ceHandler);
		_delayedMsgList = new ArrayList<CondMessage>();
		_monitor = new Object();
	}
	
	/**
	 * Add the helper to the dispatcher.
	 * @param holdHelper
	 */
	public void registerOnHoldHelper(HoldMessageHelper holdHelper) {
		holdHelper._dispatcher = this;
		for (String trigger : holdHelper._triggerMessages) {
			_onHoldHelpers.put(trigger, holdHelper);
			_hasHoldHelpers = true;
		}
	}
	
	/**
	 * Returns the object to be used for monitoring/notification purposes.
	 * @return	Monitor object.
	 */
	public Object getMonitor() {
		return _monitor;
	}
	
	/**
	 * Process all queued messages.
	 */
	public void dispatchMessages() {
		// Delayed messages whose conditions now hold are queued first, so they go out in this same
		// call.
		processDelayedQueue();
		// Messages queued while draining, such as completion messages, are processed here too; the
		// loop ends only when the queue is empty.
		while(hasMessages()) {
			processQueue();
		}
	}
	
	
	@Override
	public void acceptMsg(AuroraMessage msg) {
		List<AuroraMessage> queue = _msgQueue;
		synchronized (_msgQueue) {
			// During a hold only messages passing the helper's filter join the main queue; the
			// rest wait in the on-hold queue.
			if (_activeOnHold != null) {
				if (_activeOnHold.passesHoldFilter(msg)) {
					queue = _msgQueue;
				} else 
					queue = _onHoldMsgQueue;
			}
			queue.add(msg);
		}
		msg.startDispatching();
		synchronized(_monitor) {
			_monitor.notify();
		}
	}
	
	@Override
	public void acceptMsgFirst(AuroraMessage msg) {
		// Goes to the front of the main queue without the hold filter, so it is processed next
		// even during a hold.
		_msgQueue.add(0,msg);
		msg.startDispatching();
		synchronized(_monitor) {
			_monitor.notify();
		}
	}
	
	@Override
	public void publishMessageImmediately(AuroraMessage msg) {
		// Runs at once on the caller's thread, bypassing both queues.
		processMessage(msg);
	}

	@Override
	public void acceptDelayedMsg(CondMessage msg) {
		_delayedMsgList.add(msg);
	}
	
	

	public boolean hasMessages() {
		if(_msgQueue.size() > 0)
			return true;
		return false;
	}
	
	public void processQueue() {
		if (_msgQueue.size() > 0) {
			// Takes the head, so messages added by acceptMsg go out in arrival order.
			processMessage(_msgQueue.remove(0));
		}
	}
	
	/**
	 * Sends a message to all subscribers, starting or completing a hold where applicable.
	 * 
	 * @param msg	The message to send.
	 */
	protected void processMessage(AuroraMessage msg) {
		// While a hold is active each processed message is checked as a possible completion, and
		// no new hold can start.
		if (_activeOnHold != null) {
			_activeOnHold.completeOnHold(msg);
		} else if (_hasHoldHelpers) {
			String msgName = msg.getMsgName();
			HoldMessageHelper holdHelper = _onHoldHelpers.get(msgName);
			// startOnHold returns false if the name is not a trigger or another hold is already
			// active.
			if (holdHelper != null && holdHelper.startOnHold(msgName, msg))
				System.out.println("\tOn hold");
		}
		// Published even when the message started or ended a hold.
		publishMessage(msg);
		// Completion messages are sent only when completeDispatching reports the message finished.
		if (msg.completeDispatching()) {
			sendCompleteMsg(msg);
		}
	}
	
	/**
	 * Called once a message has been fully dispatched; sends its completion messages.
	 * 
	 */
	protected void sendCompleteMsg(AuroraMessage msg) {
		msg.sendCompleteMsgs(this);
	}
	
	/**
	 * Process the queue of delayed messages. Should be called repeatedly during normal operation of the system.
	 */
	public void processDelayedQueue() {
		for(int i=0; i<_delayedMsgList.size(); i++) {
			CondMessage cmsg = _delayedMsgList.get(i);
			// Null entries are skipped and stay in the list.
			if(cmsg!=null && cmsg.condSatisfied()) {
				acceptMsg(cmsg.getMessage());
				_delayedMsgList.remove(i);
				// Stepping back keeps the next entry from being skipped: with [a, b] and a
				// satisfied at i=0, a is removed, i goes to -1 then 0, and b is checked.
				i -= 1;
			}
		}
	}
	
	public void addCronJob(CronJob job) {
		_cron.addJob(job);
	}
	
	public void doCronJobs(long currTime) {
		_cron.maybeRun(currTime);
	}
	
	/**
	 * Waits up to the timeout for a hold to end and, if it has not, forces it closed.
	 */
	public static class HoldTimeoutHelper extends Thread {
		HoldMessageHelper _client;
		long _timeout;
		private final Object _lock = new Object();
		boolean _finished = false;
		
		public HoldTimeoutHelper(HoldMessageHelper client, long timeout) {
			_client = client;
			_timeout = timeout;
		}
		
		@Override
		public void run() {
			synchronized(_lock) {
			 try {
				 // Checking the flag under the lock before waiting means a notifyAll sent before
				 // this thread took the lock is not missed.
				 if (!_finished)
					 _lock.wait(_timeout);
				 System.out.println("...done");
			 } catch (InterruptedException e) {
				 e.printStackTrace();
			 }
			 // No forced close once setActive(false) has run or an end time was recorded.
			 if (_finished || _client.completedNormally())
				 return;
			 
			 _client.closeOutHold();
			}
			
		}
	}
	
	
	/**
	 * One hold: names that start it, names that end it, and names let through while it is active;
	 * all others are held back.
	 */
	public static class HoldMessageHelper {
		protected Dispatcher _dispatcher; 
		protected String _operation;
		protected Set<String> _triggerMessages = new HashSet<String>();
		protected Set<String> _completionMessages = new HashSet<String>();
		protected Set<String> _passThroughMessages = new HashSet<String>();
		
		protected boolean _isActive;
		
		protected long _startTime = 0;
		/**
		 * Null while a hold runs; set when it ends, which completedNormally reports.
		 */
		protected Long _endTime = null;
		
		HoldTimeoutHelper _timeoutHelper;
		
		
		
		public HoldMessageHelper(String operation, String triggerMessage, Collection<String> completionMessages, Collection<String> passthroughMessages) {
			this(operation, Arrays.asList(triggerMessage), completionMessages, passthroughMessages);
		}
		public HoldMessageHelper(String operation, Collection<String> triggerMessages, Collection<String> completionMessages, Collection<String> passthroughMessages)
		{
			_operation = operation;
			_triggerMessages.addAll(triggerMessages);
			_completionMessages.addAll(completionMessages);
			_passThroughMessages.addAll(passthroughMessages);
		}
		
		public void register(Dispatcher dispatcher) {
			_dispatcher =  dispatcher;
		}
		
		// Ends the hold by sending one of the completion messages.
		public void closeOutHold() {
			System.out.println( "Forcibly closing out " + _operation + " hold");
			// Takes the first name from a HashSet, so with several completion names which one is
			// sent is not fixed; an empty set throws NoSuchElementException.
			_dispatcher.acceptMsg(new AuroraMessage(_completionMessages.iterator().next()));
		}
		
		
		public boolean passesHoldFilter(AuroraMessage msg) {
			// With no active hold every message passes.
			if (!_isActive) {
				return true;
			}
			String msgName = msg.getMsgName();
			if (_completionMessages.contains(msgName) || _passThroughMessages.contains(msgName))
				return true;
			// A held data-dump request gets an immediate notice, published through processMessage
			// to its response target; the request itself still waits.
			if ("RequestDataDumpMsg".equals(msgName)) {
				AuroraMessage delayNotification = new AuroraMessage ("ShowMessage");
				delayNotification.setField("title", "Delayed Join");
				delayNotification.setField("message", "Aurora is " + _operation + "; you will receive the current data as soon as it is done.");
				delayNotification.setField("target", msg.getField("response target"));
				_dispatcher.processMessage(delayNotification);
			}
			return false;
		}
		
		public boolean completedNormally() {
			if (_endTime != null) {
				return true;
			}
			return false;
		}
		public void setActive(boolean isActive) {
			_isActive = isActive;
			
			if (isActive) {
				_startTime = System.currentTimeMillis();
				_endTime = null;
				// 300000 ms, five minutes, before the timeout thread forces the hold closed.
				long timeout = 300000;
				_timeoutHelper = new HoldTimeoutHelper(this, timeout);
				_timeoutHelper.start();
			} else {
				_endTime = System.currentTimeMillis();
				System.out.println("Closing out " + _operation + "; took " + 
						((_endTime - _startTime) / 1000.) + " seconds");
				_startTime = 0;
				// Marks the timeout thread finished and wakes it so it returns without closing the
				// hold.
				synchronized (_timeoutHelper._lock) {
					_timeoutHelper._finished = true;
					_timeoutHelper._lock.notifyAll();
				}
				_timeoutHelper = null;
			}
		}
		
		public boolean completeOnHold(AuroraMessage possTrigger) {
			if (!_isActive)
				return false;
			String msgName = possTrigger.getMsgName();
			if (!_completionMessages.contains(msgName))
				return false;
			
			// Same lock acceptMsg uses, so no message is routed to the on-hold queue between
			// draining it and clearing _activeOnHold.
			synchronized (_dispatcher._msgQueue) {
			
				setActive(false);
				int onHoldSize = _dispatcher._onHoldMsgQueue.size();
			
				// Held messages go after those already queued, keeping their own order.
				_dispatcher._msgQueue.addAll(_dispatcher._onHoldMsgQueue);
				_dispatcher._onHoldMsgQueue.clear();
				
				_dispatcher._activeOnHold = null;
				System.out.println("Released hold based on " + msgName + "; restored " + onHoldSize + 
						" messages");
			}
			
			return true;
		}
		
		public boolean startOnHold(String possTriggerMsgName, AuroraMessage possTrigger) {
			if (!_triggerMessages.contains(possTriggerMsgName))
				return false;			
			if (_dispatcher._activeOnHold != null)
				return false;
			
			_dispatcher._activeOnHold = this;
			System.out.println("Initiating hold based on " + possTriggerMsgName);
			assert(_dispatcher._onHoldMsgQueue.isEmpty());
			
			synchronized (_dispatcher._msgQueue) {
				System.out.println("Evaluating " + _dispatcher._msgQueue.size() + " existing messages");
				
				List<AuroraMessage> passThroughMessages = new ArrayList<AuroraMessage>();
				// Must precede the loop, since passesHoldFilter lets everything through while
				// inactive.
				setActive(true);
				
				// Splits the current queue in order: with [A, B, C] and only B passing, the queue
				// becomes [B] and A, C are held.
				while (_dispatcher._msgQueue.size() > 0) {
					AuroraMessage msg = _dispatcher._msgQueue.remove(0);
					msg.getMsgName();
					if (passesHoldFilter(msg)) {
						passThroughMessages.add(msg);
					} else {
						_dispatcher._onHoldMsgQueue.add(msg);
					}
				}
				_dispatcher._msgQueue.addAll(passThroughMessages);

				
				System.out.println("Done evaluating existing messages; " + _dispatcher._onHoldMsgQueue.size() + " transferred to on hold queue");
				
				return true;
			}
		}
	}
	
	
}

/*
 * Tracks heartbeat messages arriving on one or more links and periodically checks whether they
 * came in. On start, one subscriber is registered for the heartbeat message on every incoming
 * link; it hands each message to heartbeatReceived. A monitor thread then repeats a cycle of
 * preSleep, a sleep of getCheckPeriod, and checkReceived, with subclasses supplying all three
 * hooks. Links must be added before start to be subscribed, and start must run before stop, which
 * needs the subscriber.
 */
package com.drarator.aurora.networking.metaserver.heartbeat;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.ShaiCalendar;

public abstract class AbstractHeartbeatReceiver {
	/**
	 * Starts with one slot that the constructor fills; addIncomingLink replaces the array rather
	 * than resizing it.
	 */
	protected CommunicationLink[] incomingLinks = new CommunicationLink[1];
	private String heartbeatMessage;
	private Subscriber subscriber;
	private volatile Thread monitor;
	protected boolean stopped;
	protected long checkPeriod;

	public AbstractHeartbeatReceiver(CommunicationLink incomingLink, String heartbeatMessage) {
		incomingLinks[0] = incomingLink;
		this.heartbeatMessage = heartbeatMessage;
	}

	public void addIncomingLink(CommunicationLink link) {
		// Copies into an array one longer, so two links become three, with the new link last.
		CommunicationLink[] links = new CommunicationLink[incomingLinks.length + 1];
		int i;
		for (i = 0; i < incomingLinks.length; i++)
			links[i] = incomingLinks[i];
		links[i] = link;
		incomingLinks = links;
	}

	protected abstract void preSleep();
	
	protected abstract void heartbeatReceived(AuroraMessage message);

	/**
	 * Prints out a message to stdout indicating that a heartbeat message was
	 * received.
	 * 
	 * Includes optional annotations if they are specified.
	 * 
	 * If the message is not a Heartbeat message, prints PHR.
	 * 
	 * @param msg
	 *            incoming message
	 * @param note
	 *            annotation
	 * @return count of message, or 0
	 */
	protected int printHeartbeatInfo(AuroraMessage msg, String note) {
		if (!DEBUG_HEARTBEATS)
			return 0;

		// Expects a non-null message; a heartbeat with no count field still prints but returns 0.
		if (msg.getMsgName().contains("Heartbeat")) {
			Integer count = (Integer) msg.getField("count");
			String origin = (String) msg.getField("sender");
			System.out.println("Received heartbeat " +
											(note != null ? "(" + note + ")" : "") +
											(count != null ? count + " " : "") +
											(origin != null ? "from " + origin + " " : "") +
											" at " + new ShaiCalendar());
			return count != null ? count : 0;
		} 
		else
			System.out.print("PHR.");
		return 0;
	}

	protected abstract void checkReceived();
	
	public void start(long checkPeriod) {
		this.checkPeriod = checkPeriod;
		stopped = false;

		// Each call makes a new subscriber and monitor; an earlier monitor ends its loop once it
		// sees monitor no longer refers to itself.
		subscriber = new HeartbeatSubscriber();
		for (CommunicationLink link: incomingLinks) {
			link.subscribe(subscriber, heartbeatMessage);
			System.out.println("Heartbeat receiver subscribing to " + link);
		}
		monitor = new HeartbeatMonitor();
		monitor.start();
	}

	/**
	 * Only unsubscribes and raises the flag; the monitor notices after its current sleep and then
	 * skips checkReceived.
	 */
	public void stop() {
		if (stopped)
			return;

		for (CommunicationLink link: incomingLinks)
			link.unsubscribe(subscriber, heartbeatMessage);
		stopped = true;
	}
	
	protected long getCheckPeriod() {
		return checkPeriod;
	}

	private class HeartbeatSubscriber implements Subscriber {
		public HeartbeatSubscriber() {
		}

		public boolean receiveMsg(AuroraMessage msg) {
			heartbeatReceived(msg);
			// Reports every delivered message as handled once it is passed to the hook.
			return true;
		}

	}

	private class HeartbeatMonitor extends Thread {
		private HeartbeatMonitor() {
			super("Heartbeat monitor thread");
		}

		@Override
		public void run() {
			// Both conditions are rechecked each cycle, so either stop or a later start ends this
			// thread.
			while (!stopped && monitor == this) {
				preSleep();
				try {
					// The period is read fresh on every cycle, so an override can change the
					// interval between checks.
					sleep(getCheckPeriod());
				} catch (InterruptedException e) {
					// An interrupt restarts the cycle at preSleep without running a check.
					continue;
				}
				if (!stopped && monitor == this)
					checkReceived();
			}
		}
	}
	
    protected static boolean DEBUG_HEARTBEATS = false;

}

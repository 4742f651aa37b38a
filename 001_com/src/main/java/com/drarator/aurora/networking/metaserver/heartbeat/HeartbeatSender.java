/*
 * Sends heartbeat messages on one outgoing link from a dedicated thread, once per send period. It
 * also subscribes to the lost message on the same link, so a lost report wakes the thread early
 * and a heartbeat goes out at once. If specific targets are registered, each heartbeat is cloned
 * once per target with a target field; otherwise one message is sent. In debug mode each heartbeat
 * also carries a running count and the origin.
 */
package com.drarator.aurora.networking.metaserver.heartbeat;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class HeartbeatSender {
	private CommunicationLink outgoingLink;
	private String heartbeatMessage;
	private String heartbeatLostMessage;
	private HeartbeatThread thread;
	private HeartbeatLostSubscriber subscriber;
	protected String _note;
	String _origin;
	protected int _counter = 0;

	/**
	 * Constructs heartbeat sender.
	 * 
	 * @param outgoingLink
	 *            tunnel to remote host
	 * @param heartbeatMessage
	 *            message tag that indicates heartbeat
	 * @param heartbeatLostMessage
	 *            message tag that indicates remote did not receive heartbeat message
	 * @param _note information to be printed for debugging information
	 */
	public HeartbeatSender(
			CommunicationLink outgoingLink, String heartbeatMessage,
			String heartbeatLostMessage, String _note, String _origin) {
		this.outgoingLink = outgoingLink;
		this.heartbeatMessage = heartbeatMessage;
		this.heartbeatLostMessage = heartbeatLostMessage;
		this._note = _note;
		this._origin = _origin;
	}

	/**
	 * Starts sending heartbeat messages.
	 * 
	 * @param sendPeriod
	 *            frequency of messages
	 */
	public void start(long sendPeriod) {
		subscriber = new HeartbeatLostSubscriber();
		// start must come before stop, which uses both the subscriber and the thread created here.
		outgoingLink.subscribe(subscriber, heartbeatLostMessage);
		thread = new HeartbeatThread(sendPeriod);
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	/**
	 * Stops sending heartbeat messages.
	 */
	public void stop() {
		// The thread leaves its loop only after its current wait ends, and it sends one more
		// heartbeat before it checks the flag again.
		thread.setStopped(true);
		outgoingLink.unsubscribe(subscriber, heartbeatLostMessage);
	}

    /**
     * Guarded by its own monitor; add, remove and the send loop all lock it, so the set is not
     * changed while it is being iterated.
     */
    Set<String> _specificHeartbeatTargets = new HashSet<String>();
    
    public void addHeartbeatTarget(String target) {
        synchronized(_specificHeartbeatTargets) {
            _specificHeartbeatTargets.add(target);
        }
    }
    
    public void removeHeartbeatTarget(String target) {
        synchronized (_specificHeartbeatTargets) {
            _specificHeartbeatTargets.remove(target);
        }
    }

	private class HeartbeatLostSubscriber implements Subscriber {
		public boolean receiveMsg(AuroraMessage msg) {
			thread.sendImmediately();
			// Reports the lost message as not handled; its only effect here is an early heartbeat.
			return false;
		}
	}

	private class HeartbeatThread extends Thread {
		private boolean stopped = false;
		private Object wakeup = new Object();
		private long sendPeriod;

		public HeartbeatThread(long sendPeriod) {
			super("Send heartbeats thread");
			this.sendPeriod = sendPeriod;
		}

		public void setStopped(boolean stopped) {
			this.stopped = stopped;
		}

		/**
		 * Wakes the thread only while it is waiting on wakeup; because run holds that lock while
		 * it sends, this call waits for any send in progress to finish.
		 */
		public void sendImmediately() {
			synchronized (wakeup) {
				wakeup.notify();
			}
		}

		public void run() {
			while (!stopped) {
				synchronized (wakeup) {
					try {
						// Returns after sendPeriod milliseconds or on a notify; a period of 0
						// waits until notified.
						wakeup.wait(sendPeriod);
					} catch (InterruptedException e) {
						// An interrupt skips this cycle's send.
						continue;
					}
					AuroraMessage msg = new AuroraMessage(heartbeatMessage);
					if (DEBUG_HEARTBEATS) {
						System.out.println("Sending heartbeat " + _counter + " at " + new ShaiCalendar());
						HashMap<String, Object> params = new HashMap<String, Object>();
						// The counter advances only in debug mode, so the counts are consecutive
						// only among debug sends.
						params.put("count", _counter++);
						params.put("sender", _origin);
						msg = new AuroraMessage(heartbeatMessage, params);
					}
					sendHeartbeatMessage(msg);
				}
			}
		}

		protected void sendHeartbeatMessage(AuroraMessage msg) {
		    HeartbeatMessagingReporter.printMessagingReport("-B-\n");
		    
		    synchronized (_specificHeartbeatTargets) {
		        // With three targets, three clones go out, each with its own target field, and the
		        // original message is not sent.
		        if (_specificHeartbeatTargets.size() != 0) {
		            System.out.println("Broadcasting specific heartbeat to " +
                                   _specificHeartbeatTargets.size() + " recipients");
		            for (String target : _specificHeartbeatTargets) {
		                AuroraMessage msgCopy = msg.clone();
		                msgCopy.setField("target", target);
		                outgoingLink.sendOutgoingMessage(msgCopy);
		            }
		        } else { 
		            outgoingLink.sendOutgoingMessage(msg);
		        }
	        }
		}
	}
	
	protected static boolean DEBUG_HEARTBEATS = false;
}

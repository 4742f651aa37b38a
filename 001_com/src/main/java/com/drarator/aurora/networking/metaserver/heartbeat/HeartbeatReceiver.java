package com.drarator.aurora.networking.metaserver.heartbeat;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks one remote peer. After each missed period it notifies listeners, sends the lost message
 * back on every link, and may switch to the fast period.
 */
public class HeartbeatReceiver extends AbstractHeartbeatReceiver {
    private final String heartbeatLostMessage;
	private final AtomicBoolean received = new AtomicBoolean(false);
	private final List<HeartbeatLostListener> listeners = new ArrayList<HeartbeatLostListener>();
	private List<HeartbeatReceivedListener> _heartbeatReceivedListeners = null;
	private final ShaiCalendar receiveLock = new ShaiCalendar();
	private int failureCount;
	private long fastCheckPeriod;
	private boolean useFastCheck;
	String _note;
	
	/**
	 * Constructs a heartbeat receiver.
	 * 
	 * @param incomingLink link to monitor
	 * @param heartbeatMessage tag of message from other side indicating heartbeat
	 * @param heartbeatLostMessage tag of message to send to clients if remote does not check in
	 * @param _note indication to be printed for debugging
	 */
	public HeartbeatReceiver(CommunicationLink incomingLink, String heartbeatMessage, 
			String heartbeatLostMessage, String _note) {
		super(incomingLink, heartbeatMessage);
		this.heartbeatLostMessage = heartbeatLostMessage;
		this._note = _note;
	}
	
	/**
	 * Starts the receiver, using the same period for regular and fast checks.
	 */
	@Override
	public void start(long checkPeriod) {
	    // Without a separate fast period, the check interval never changes.
	    start(checkPeriod, checkPeriod);
	}
	
	/**
	 * Starts monitoring for incoming heartbeat messages.
	 * 
	 * @param checkPeriod the regular frequency used to monitor for heartbeat messages.
	 * @param fastCheckPeriod if error conditions arise, this period is used instead.
	 */
	public void start(long checkPeriod, long fastCheckPeriod) {
	    // Reset before super.start so the monitor thread never sees a count left over from an
	    // earlier run.
	    failureCount = 0;
	    this.fastCheckPeriod = fastCheckPeriod;
		super.start(checkPeriod);
	}
	
	/**
	 * Adds a listener to receive notifications of lost heartbeat. 
	 */
	public void addListener(HeartbeatLostListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}
	
    public void addHeartbeatReceivedListener(HeartbeatReceivedListener listener) {
        // The list is created lazily and is not synchronized, so listeners should be added before
        // heartbeats arrive.
        if (_heartbeatReceivedListeners == null)
            _heartbeatReceivedListeners = new ArrayList<HeartbeatReceivedListener>(5);
    	
    	_heartbeatReceivedListeners.add(listener);
    }

	private void notifyLostListeners() {
		synchronized (listeners) {
			for (HeartbeatLostListener listener : listeners)
				listener.heartbeatLost(failureCount, receiveLock);
		}
	}

	@Override
	protected long getCheckPeriod() {
	    // The fast period applies only while useFastCheck is set, which checkReceived controls.
	    return useFastCheck ? fastCheckPeriod : super.getCheckPeriod();
	}

	protected void setUseFastCheckPeriod(boolean useFastCheck) {
        this.useFastCheck = useFastCheck;
    }

    @Override
	protected void checkReceived() {
	    // receiveLock holds the timestamp of the last heartbeat received. The
	    // received flag and the timestamp are checked under this lock so that
	    // a heartbeat arriving concurrently is not mistaken for a missed one.
		synchronized (receiveLock) {
			if (!received.get()) {
				// Milliseconds since the last stored heartbeat. Before any heartbeat this is
				// measured from construction time.
				long diff = receiveLock.getMilliDifference(new ShaiCalendar());
				if (DEBUG_HEARTBEATS)
					System.out.println((diff / 1000.0) + " seconds since last update");
				// A heartbeat timestamp within the check period means a heartbeat
				// did arrive; treat it as received so the failure count is not
				// incremented.
				if (diff <= getCheckPeriod()) {
					if (DEBUG_HEARTBEATS)
						System.out.println("Contradicts flag");
					received.set(true);
				}
			}
			if (!received.get()) {
			    HeartbeatMessagingReporter.printMessagingReport("f(" + _note + ")");
				// The count keeps growing across consecutive misses and is reset only by a
				// heartbeat or a successful check.
				failureCount++;
				if (DEBUG_HEARTBEATS)
					System.out.println(failureCount + " heartbeat failures");
				notifyLostListeners();
				System.out.println(failureCount + " failures; " + heartbeatLostMessage);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("failureCount", failureCount);
				AuroraMessage lostMessage = new AuroraMessage(heartbeatLostMessage, params);
				for (CommunicationLink link: incomingLinks)
					link.sendOutgoingMessage(lostMessage);
				// Switches to the fast period only after the count exceeds this threshold.
				if (failureCount > MetaServer.HB_TROUBLE_WAIT_FOR_WARNING_COUNT)
				    setUseFastCheckPeriod(true);			
			} else {
				failureCount = 0;
				// One successful check restores the regular period.
				setUseFastCheckPeriod(false);
			}
		}
	}
	
	@Override
	protected void heartbeatReceived(AuroraMessage msg) {
        HeartbeatMessagingReporter.printMessagingReport(_note);
        printHeartbeatInfo(msg, _note);

        if (_heartbeatReceivedListeners != null) {
            for (HeartbeatReceivedListener hrl : _heartbeatReceivedListeners)
                hrl.heartbeatReceived();
        }
        
		// Update the timestamp first, then set the received flag.
		synchronized (receiveLock) {
			// The timestamp must be written under the lock, because checkReceived reads it there
			// when the flag is false.
			receiveLock.setTimeInMillis(System.currentTimeMillis());
			received.set(true);
			// This zeroes the count, but the fast-period flag is cleared only by the next check.
			failureCount = 0;
            HeartbeatMessagingReporter.printMessagingReport("s(" + _note + ")");
		}
	}

	@Override
	protected void preSleep() {
        synchronized (receiveLock) {
            HeartbeatMessagingReporter.printMessagingReport("r(" + _note + ")");
            // Takes the lock so a heartbeat arriving during the reset is ordered with it.
            received.set(false);
        }
	}
}

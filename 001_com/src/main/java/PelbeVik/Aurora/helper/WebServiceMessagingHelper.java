package PelbeVik.Aurora.helper;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Subscriber;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The WebServiceMessagingHelper class is like the AcknowledgeMessagingHelper class, but after the acknowledgement
 * it also waits for a final reply.
 */
public class WebServiceMessagingHelper extends AcknowledgeMessagingHelper
{
	/**
	 * Time in milliseconds, as passed to Object.wait, spent waiting for the final reply after the
	 * acknowledgement.
	 */
	private final long replyTimeout;
    /** a lock for blocking until a response is received. */
    final LockMap webServiceLockMap = new LockMap();
    /** replies received so far, keyed by conversation ID. */
    private final Map<Object, AuroraMessage> replies = Collections.synchronizedMap(new HashMap<Object, AuroraMessage>());
	
	/**
	 * Constructor for the WebServiceMessagingHelper
	 * @param link -- The communication link
	 * @param acknowledgeMessageType -- the acknowledge message type
	 * @param replyMessageType -- the type of reply message to expect 
	 * @param acknowledgeTimeout -- the amount of time to wait for an acknowledgment
	 * @param replyTimeout -- the amount of time to wait for the response
	 */
	public WebServiceMessagingHelper(CommunicationLink link, String acknowledgeMessageType, String replyMessageType, long acknowledgeTimeout, long replyTimeout)
	{
		super(link, acknowledgeMessageType, acknowledgeTimeout);
		this.replyTimeout = replyTimeout;
		// Subscribing in the constructor means replies are routed to this helper as soon as it is
		// built.
		link.subscribe(new ReplySubscriber(), new AuroraMessageType(replyMessageType));
	}

	/**
	 * Constructor for the WebServiceMessagingHelper
	 * @param link -- The communication link
	 * @param acknowledgeMessage -- the acknowledge message type
	 * @param replyMessage -- the type of reply message to expect
	 * @param queuedMessage -- another message type that is also accepted as the reply
	 * @param acknowledgeTimeout -- the amount of time to wait for an acknowledgment
	 * @param replyTimeout -- the amount of time to wait for the response
	 */
	public WebServiceMessagingHelper(CommunicationLink link, String acknowledgeMessage, String replyMessage, String queuedMessage, long acknowledgeTimeout, long replyTimeout)
	{
		this(link, acknowledgeMessage, replyMessage, acknowledgeTimeout, replyTimeout);	
		// The queued message type is handled like the reply: either one wakes the waiting sender.
		link.subscribe(new ReplySubscriber(), new AuroraMessageType(queuedMessage));
	}

	
	/**
	 * Send a message, block until the reply message is received or until the reply timeout is reached.
	 * @param message -- the message to send.
	 * @param conversationID -- to correlate replies with requests.
	 * @return the reply message, or null if the reply timeout was exceeded.
	 * @see AcknowledgeMessagingHelper#sendMessage(AuroraMessage, Object)
	 */
	@Override
	protected AuroraMessage sendMessage(AuroraMessage message, Object conversationID)
	{
		// Cleared first so a reply left from an earlier call is not returned for this one.
		replies.remove(conversationID); //just in case it wasn't reset
		/* add a lock to the lock map, and block on that lock until we get the reply */
		Object lock = webServiceLockMap.getLock(conversationID, true);
		// The lock is held while sending, so a reply that arrives before wait starts blocks in
		// receiveMsg until wait releases the lock and is not lost.
		synchronized (lock)
		{
			AuroraMessage acknowledgeMessage = super.sendMessage(message, conversationID);
			// Without an acknowledgement there is no wait, and null is returned.
			if (acknowledgeMessage != null)
			{
				// A timeout or interrupt ends the wait with no reply stored.
				try {lock.wait(replyTimeout);} catch(InterruptedException ie) {/* we got interrupted, just return what we have */}
			}
		}
		
		/* ok, remove the potential leftover lock since its ready to be disposed of */
		webServiceLockMap.removeLock(conversationID);
		// Null when the wait timed out; otherwise the reply stored by ReplySubscriber.
		return replies.remove(conversationID);
	}	
	
	/** this class is used to listen for the reply message that is sent when the response is complete. */
	private class ReplySubscriber implements Subscriber
	{
		/** constructor - do nothing */
		ReplySubscriber() {}
		
    	/**
    	 * Receive an incoming Aurora Message
    	 * @param msg -- the message
    	 * @return true
    	 */
    	@Override
    	public boolean receiveMsg(AuroraMessage msg)
    	{
	        Object conversationID = msg.getField("conversationID");
            // Passing false looks the lock up without creating one, so replies for unknown or
            // finished conversations are ignored.
            Object lock = webServiceLockMap.getLock(conversationID, false);
	        if (lock != null)
	        {
	        	synchronized(lock)
	        	{
	        		replies.put(conversationID, msg);
	        		// notify is enough because only the sender for this conversation waits on this
	        		// lock.
	        		lock.notify();
		        }
	        }
	        /* in any other case we don't do anything */
	        return true;
		}
    }
}

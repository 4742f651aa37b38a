package PelbeVik.Aurora.helper;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.MessagingHelper;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.boeing.interfaces.velocity.VelocityConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * This defines a simple but very common way to send a message and wait for a given reply.
 * 
 * Subclasses should initialize with the reply and required timeouts and provide references
 * to the communication line. From there, the sendMessage methods may be called. To always
 * use the default nextConversationID function, call sendMessage(message). To use conversation
 * names that are appropriate for the data being passed, call sendMessage(message, conversationName).
 *
 */
public class AcknowledgeMessagingHelper
	implements MessagingHelper<AuroraMessage>, VelocityConstants 
{
	/** The link over which communications will be sent */
	private final CommunicationLink link;
	
	/** The timeout for the acknowledge message, in milliseconds */
	private final long acknowledgeTimeout;
 
	/** The incoming acknowledge messages, keyed by conversationID, while requests are active */
	private final Map<Object,AuroraMessage> acknowledgeMessages = new HashMap<Object,AuroraMessage>();
	
	/** The type of the acknowledge message */
	String acknowledgeMessageType;
	
	/** Used to keep the locks for each message being waited on. Also used to
	 * enforce thread safety */
	final LockMap acknowledgeLockMap = new LockMap();


	/** The next conversation ID to use */
	private static long conversationCounter = 0;
	
	/**
	 * Constructs a new messaging helper which will use the specified link
	 * to communicate with another system, and expect a response of type
	 * acknowledgeMessageType within acknowledgeTimeout milliseconds.
	 * @param link
	 * @param acknowledgeTimeout
	 */
	public AcknowledgeMessagingHelper(
			final CommunicationLink link, 
			final String acknowledgeMessageType,
			final long acknowledgeTimeout){  
		this.link = link;
		this.acknowledgeTimeout = acknowledgeTimeout;
		this.acknowledgeMessageType = acknowledgeMessageType;
		// Register to receive acknowledge messages
		link.subscribe(new AcknowledgeSubscriber(),
				new AuroraMessageType(acknowledgeMessageType));
	}
	

	/**
	 * Handles incoming acknowledge messages 
	 */
	private class AcknowledgeSubscriber implements Subscriber{ 
		AcknowledgeSubscriber(){
			
		}

		/* (non-Javadoc)
		 * @see com.drarator.aurora.messaging.Subscriber#receiveMsg(com.drarator.aurora.messaging.AuroraMessage)
		 */
		@Override
		public boolean receiveMsg(AuroraMessage message) {
            // Get the conversationID
			Object conversationID = message.getField("conversationID");
			
			
			System.out.println("Received response " + message);
			
				// With create=false, an ID with no waiter gives null, so late replies after a
				// timeout are dropped.
				Object lock = acknowledgeLockMap.getLock(conversationID, false);
				
				// If the lock is null, then it is an old, irrelevant message
				if (lock != null){
					synchronized(lock){
						// Each reply is stored under its own conversationID.
						synchronized(acknowledgeMessages){
							acknowledgeMessages.put(conversationID, message);
						}
						lock.notify();
					}
				}
					
			return true; // Handled the message
		}
		
	}


	/**
	 * Uses a default conversationID and sends the specified message, then waits for a 
	 * reply. If the required reply is received within the allotted time, then it is returned, 
	 * otherwise null.
	 * 
	 * This function enforces thread safety, allowing multiple threads to wait concurrently, each
	 * under a different conversationID
	 * 
	 * @param message The message to send
	 * 
	 * @return The received message, if it arrives within the timeout; otherwise null
	 */
	@Override
	public final AuroraMessage sendMessage(AuroraMessage message){
		return sendMessage(message, nextConversationID());
	}
	

	/**
	 * Sends the specified message, then waits for a reply with the specified conversationID. 
	 * If the required reply is received within the allotted time, then it is returned, otherwise null.
	 * 
	 * This function enforces thread safety, allowing multiple threads to wait concurrently, each
	 * under a different conversationID
	 * 
	 * @param message The message to send
	 * @param conversationID The conversation ID to tell the other system to reply on
	 * 
	 * @return The received message, if it arrives within the timeout; otherwise null
	 */
	protected AuroraMessage sendMessage(AuroraMessage message, Object conversationID){
		// This clears any stale reply for this conversation only.
		synchronized(acknowledgeMessages){
			acknowledgeMessages.remove(conversationID);
		}
		System.out.println("Will wait for " + acknowledgeMessageType + " on " + conversationID);		
			// Get the lock to use for waiting for an acknowledgement message
		Object lock = acknowledgeLockMap.getLock(conversationID, true);			
		// Setup the conversationID in the message
		message.setField("conversationID", conversationID);
		
		// The message is sent while holding the lock, so the reply
		// cannot be delivered before we start waiting on it
		synchronized(lock){
			// The message is sent while holding the lock, so the subscriber cannot call notify
			// before wait has started.
			link.sendOutgoingMessage(message);
			try{
				// This returns after the timeout or after a notify. A timeout leaves the result
				// null, and an interrupt is swallowed without restoring the interrupt flag.
				lock.wait(acknowledgeTimeout);		
			} catch(InterruptedException e){
				// Do nothing
			}
		}
		// Release the lock
		acknowledgeLockMap.removeLock(conversationID);
		synchronized(acknowledgeMessages){
			return acknowledgeMessages.remove(conversationID);
		}
	}
	
	/**
	 * Returns the next unique conversationID
	 */
	private static synchronized Object nextConversationID(){
		// The counter is static, so IDs are unique across all helpers in the JVM; this returns a
		// boxed Long starting at 0.
		return conversationCounter++;
	}

	
	/**
	 * A map of objects that can be used at locks. Handles creation and disposal
	 * of these objects for use in wait / notify
	 */
	protected static class LockMap{
		private final Map<Object,Object> lockMap = new HashMap<Object,Object>();
		
		
		/**
		 * Obtains the lock associated with the specified lockID, if one exists
		 * @param lockID The lockID
		 * @param create If true, a lock will be created for the requested lockID, if one does not exist
		 * @return The lock;
		 */
		public synchronized Object getLock(Object lockID, boolean create){
			// All access is synchronized on the map because the sending and subscriber threads
			// both use it.
			Object lock = lockMap.get(lockID);
			
			if (create && lock == null){
				lock = new Object();
				lockMap.put(lockID, lock);
			}
			
			return lock;
		}
		
		/**
		 * Removes the lock associated with the specified lockID
		 * @param lockID The ID of the lock to remove
		 */
		public synchronized void removeLock(Object lockID){
			lockMap.remove(lockID);
		}
	}
}

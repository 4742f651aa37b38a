package com.drarator.aurora.networking.utils;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * This is for use when you are building an API that wraps communication with the server, and you need to block
 * until a message is received.  Main use is in the client when it is communicating with the server.
 * 
 * <p>This class allows you to send a message and wait for a response, with a timeout
 * period that can be 0 (wait indefinitely) or some number of seconds.
 */
public class BlockingCommHelper
{
	/**
	 * This field name must match on both sender and responder for the id check to apply.
	 */
	public static final String SANITY_CHECK_FIELD = "sanity id";
	Logger LOGGER;
	
	private JmsLink			_link;
	private GuiMessageHandler _msgHelper;
	private final Object			_lock					= new Object();
	private CommResult		_commResult;
	private long				_timeout;
	/**
	 * A value of 0 turns off waiting after the main timeout.
	 */
	private long				_followOnTimeout			= 0;
	TimeoutResponse			_timeoutResponse;
	boolean					_terminated			= false;
	private double				_sanityCheckId;
	private ResponseSubscriber		_subscriber;
	private Set<String>			_allSubscribedMessages		= new HashSet<String>();
	private boolean				_unsubscribeOnCompletion	= true;
	protected String 				_targetMsg;
	private Map<String, String>	_secondaryMessagesAndResultingNotes	= null;
	
	/**
	 * Constructor
	 * 
	 * @param link
	 *           Communications link on backend to use
	 * @param timeout
	 *           How long to wait, in millis (0 for indefinite)
	 * @param logger
	 *           Logger for timeout messages
	 * @param queryResponseMsg
	 *           The message to be waited on
	 */
	public BlockingCommHelper(JmsLink link, long timeout, Logger logger, String queryResponseMsg)
	{
		_link = link;
		_timeout = timeout;
		LOGGER = logger;
		_timeoutResponse = createTimeoutResponse();
		_targetMsg = queryResponseMsg;
		_subscriber = new ResponseSubscriber();
		subscribe(queryResponseMsg, true);
	}
	
	// constructor using a message helper in addition to (or instead of) a link
	public BlockingCommHelper(JmsLink link, GuiMessageHandler msgHelper, long timeout, Logger logger, String queryResponseMsg)
	{
		_link = link;
		_msgHelper = msgHelper;
		_timeout = timeout;
		LOGGER = logger;
		_timeoutResponse = createTimeoutResponse();
		_targetMsg = queryResponseMsg;
		_subscriber = new ResponseSubscriber();
		subscribe(queryResponseMsg, true);
	}

	public JmsLink		getLink()
	{
		return _link;
	}

	/**
	 * Sets an additional period to keep waiting after the main timeout has passed without a reply.
	 * While this is greater than 0, doFollowOnWait is called repeatedly until it returns false or a reply arrives.
	 * 
	 * @param followOnTimeout
	 */
	public void setFollowOnTimeout(long followOnTimeout)
	{
		_followOnTimeout = followOnTimeout;
	}
	
	/**
	 * Sets additional messages to listen for together with any notes to attach (optional).
	 * When one of the secondary messages is received, the correlated note (if not null) is stored
	 * on the result and the message is then handled like the primary message.
	 * 
	 * @param msgAndNoteResults
	 */
	public void setSecondaryMessages(Map<String, String> msgAndNoteResults)
	{
		_secondaryMessagesAndResultingNotes = msgAndNoteResults;
		for (Map.Entry<String, String> msg : msgAndNoteResults.entrySet())
			subscribe(msg.getKey(), false);
	}
	
	public void addSecondaryMessage(String msg, String resultingNote)
	{
		if (_secondaryMessagesAndResultingNotes == null)
			_secondaryMessagesAndResultingNotes = new HashMap<String, String>();
		_secondaryMessagesAndResultingNotes.put(msg, resultingNote);
		subscribe(msg, false);
	}

	/** Can be overridden; defines action to take in case of timeout */
	protected TimeoutResponse createTimeoutResponse()
	{
		return new TimeoutResponse();
	}
	
	protected void subscribe(String msg, boolean isPrimaryMsg)
	{
		if (_link != null)
		{
			System.out.println("Listening for response " + msg + " on " + _link);
			_link.subscribe(_subscriber, msg);
			
			// if this is the primary message, then also subscribe to the forwardMsg message, which
			// wraps forwarded messages
			if (isPrimaryMsg)
				_link.subscribe(_subscriber, "forwardMsg");			
		}
		if (_msgHelper != null)
		{
			_msgHelper.subscribeToMessage(msg, _subscriber);
			if (isPrimaryMsg)
				_msgHelper.subscribeToMessage("forwardMsg", _subscriber);
		}
		
			
		// make sure we keep track of this subscription so we can unsubscribe later
		_allSubscribedMessages.add(msg);
		// forwardMsg is recorded on every call, including secondary ones; the set drops the
		// duplicates.
		_allSubscribedMessages.add("forwardMsg");
	}
	
	public void unsubscribeAll()
	{
		for (String msg : _allSubscribedMessages)
		{
			if (_link != null)
				_link.unsubscribe(_subscriber, msg);
			if (_msgHelper != null)
				_msgHelper.unsubscribeToMessage(_subscriber, msg);
		}
	}
	
	/** Can override to handle response of primary message */
	protected void processQueryResponseMessage(AuroraMessage msg)
	{}

	/**
	 * Performs the communications.  A reply is expected for every message sent down.
	 * <br>This blocks until either a reply is received, or the timeout period has passed.
	 * 
	 * @param msg
	 * @return whether a reply was received
	 */
	public boolean performQuery(AuroraMessage msg)
	{
		CommResult result = performQueryWithResults(msg);
		return result._replyRcvd;
	}

	public void stopWaiting()
	{
		_terminated = true;
		System.out.println("Terminated wait for " + (_link != null ? _link.getUrl() : _targetMsg));
		notifyLock();
	}

	/** Used to break the waiting cycle, e.g. to retry communications after new info available */
	public void notifyLock()
	{
		synchronized (_lock)
		{
			_lock.notifyAll();
		}
	}
	
	public CommResult performQueryWithResults(AuroraMessage msg)
	{
		// add in a sanity check ID so that we will not pick up a response meant for another requester
		_sanityCheckId = Math.random() * 1000;
		msg.setField(SANITY_CHECK_FIELD,  _sanityCheckId);
		
		synchronized (_lock)
		{
			// A new result is made under the lock before sending, so a reply that arrives quickly
			// still finds the result for this query.
			_commResult = new CommResult(msg.getMsgName());
			System.out.println(	"Will wait " + 
								((_timeout == 0) ? " indefinitely " : (_timeout / 1000) + " seconds ") + 
								" for " + _targetMsg + 
								(_secondaryMessagesAndResultingNotes != null ? " or " + _secondaryMessagesAndResultingNotes.keySet() : "") + 
								" in response to " + msg);

			// send the query...
			if (_link != null)
			{
				System.out.println("Listening on " + _link.toString());
				// Sending happens while the lock is held; the subscriber cannot record a reply
				// until wait releases the lock, so a fast reply cannot be lost between send and
				// wait.
				_link.sendOutgoingMessage(msg);
			}
			else
			{
				// With no link, the message helper must be set, or this throws.
				_msgHelper.sendMessage(msg);
			}
				

			// ...and wait for a response
			while (!_commResult._replyRcvd && !_terminated)
			{
				try
				{
					// With a timeout of 0, Object.wait blocks until notified, so an indefinite
					// wait ends only on a reply, stopWaiting or notifyLock.
					_lock.wait(_timeout);

					// did we get our reply while waiting?
					if (_commResult._replyRcvd)
					{
						// yes, reply was set, so continue...
						continue;
					}

					// time limit up to our reply
					System.out.println("No reply received after " + _timeout + " ms");
					
					// *************** now wait longer if we have a follow-on timeout
					if (! _terminated)
					{
						int followOnCount = 0;
						// doFollowOnWait is called with the lock held, because it waits on the
						// same lock; the count starts at 0 and increases once per call.
						while (_followOnTimeout > 0 && 
								// what we do during a follow-on wait is up to the subclass; the return boolean
								// dictates whether to keep going or to break the loop.  Useful
								// when some kind of termination condition needs to behave differently
								! _terminated && doFollowOnWait(followOnCount++)
								&& ! _commResult._replyRcvd) 
							;  
					}
					
					// did we get our reply while waiting?
					if (_commResult._replyRcvd)
					{
						// yes, reply was set, so continue...
						continue;
					}

					// there has still not been a reply received, so respond with timeout...
					_timeoutResponse.respondToTimeout();
					// After a timeout the outer loop is left at once; a result with no reply is
					// returned.
					break;
				}
				catch (InterruptedException e)
				{
					// An interrupt restarts the full timeout rather than counting toward it.
					continue;
				}
			}
		}
		
		// failed to receive a message, or was terminated.  We need to unsubscribe to avoid getting any
		// further messages while waiting next time
		if (_unsubscribeOnCompletion)
			unsubscribeAll();

		return _commResult;
	}
	
	protected boolean doFollowOnWait(int followOnCount)
	{
		// now keep waiting
		try
		{
			// The caller must hold _lock, or wait throws IllegalMonitorStateException.
			_lock.wait(_followOnTimeout);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		// Always returning true keeps the follow-on loop going until a reply arrives or
		// _followOnTimeout is set to 0.
		return true;
	}
	
	/**
	 * Checks to see if the passed message corresponds to one of the messages we are subscribing to in addition to the primary message.
	 * If so, then it will append the attached note (if any) to the result and return true.
	 * <br>This can be overridden for special cases.<br>
	 * If this returns TRUE, then this will continue with normal processing (the checks at the end of the main receiving msg handler). 
	 * @param msg
	 */
	protected boolean processSecondaryMessage(AuroraMessage msg)
	{
		String msgName = msg.getMsgName();
		if (_secondaryMessagesAndResultingNotes != null && _secondaryMessagesAndResultingNotes.containsKey(msgName))
		{
			String note = _secondaryMessagesAndResultingNotes.get(msgName);
			if (note != null)
				_commResult.addNote(note);
			return true;
		}
		System.out.println("Received unexpected message " + msgName + "; was expecting " + _targetMsg + " or " + _secondaryMessagesAndResultingNotes);
		return false;		
	}
	
	/** Inner class, defines action to take in case of timeout.  Override to do something besides log the message */
	public class TimeoutResponse
	{
		public void respondToTimeout()
		{
			String timeoutDetails;
			if (_terminated)
				timeoutDetails = "Was terminated externally before receiving a response";
			else
				timeoutDetails = "Did not receive a response within the timeout period of " + _timeout / 1000 + " seconds";
			
			if (LOGGER != null)
			{
				LOGGER.warn(timeoutDetails);
			}
			else
				System.out.println(timeoutDetails);
		}
	}

	/** The subscriber that triggers notifications upon messages received */
	protected class ResponseSubscriber implements Subscriber
	{
		@Override
		public boolean receiveMsg(AuroraMessage inMsg)
		{
			AuroraMessage msg = inMsg;
			String msgName = msg.getMsgName();
			if ("forwardMsg".equals(msgName))
			{
				// The forwardMsg wrapper is removed before the name is checked, so a wrapped
				// secondary message matches by its own name.
				msg = (AuroraMessage) 	msg.getField("message to forward");
				msgName = msg.getMsgName();
			}
			
			boolean isPrimaryMsg = _targetMsg.equals(msgName);
			
			// ************* if it is one of the secondary messages, let it be handled there first;
			// ************* unexpected messages are dropped here
			if (! isPrimaryMsg) 
			{
				boolean completeProcessing = processSecondaryMessage(msg);
				if (! completeProcessing)
					return true;
			}
			
			// *********** we are here if this is the primary message *or* secondary message that should stop the call ************

			ShaiCalendar now = new ShaiCalendar(true, true);
			System.out.println("Received message " + msg + " at " + now.format(ShaiCalendar.STANDARD_FORMAT_SECS) + "; checking...");
			
			// don't reset after receiving; we only use the first response received
			if (_commResult._replyRcvd)
			{
				System.out.println("This is the second response. Prev response was " + (now.getTimeInMillis() - _commResult._replyRcvdTime) + " milli ago");
				return true;
			}
			
			// is the message sent back to our listener?
			if ("forwardMsg".equals(msg.getMsgName()))
			{
				msg = (AuroraMessage) msg.getField("message to forward");
				if (msg == null || !_targetMsg.equals(msg.getMsgName()))
				{
					// not the msg we're expecting back
					System.out.println("\tNot our message");
					return true;
				}
			}
			
			// check if the message was intended for this recipient instance (the response
			// gets forwarded, and multiple people may be sending doing queries on the same
			// message)
			Double sanityCheckId = (Double) msg.getField(SANITY_CHECK_FIELD);
			if (sanityCheckId == null)
				System.out.println("\tNo sanity check ID available for " + msg.getMsgName());
			else if (! AuroraUtil.equals(sanityCheckId.doubleValue(), _sanityCheckId))
			{
				System.out.println("\t" + msg.getMsgName() + " was intended for a different recipient; " + sanityCheckId + " vs " + _sanityCheckId);
				return true;
			}
			
			System.out.println("\tProcessing response");
			// Recording the reply and calling notifyAll share the lock used by the waiting thread,
			// so the check in its loop sees the update.
			synchronized (_lock)
			{
				// let the extension class extract the data
				processQueryResponseMessage(msg);
				
				// set the reply on the CommResult
				_commResult.setReplyReceived(msg);
				
				// now wake up the call thread
				_lock.notifyAll();
			}
			
			return true;
		}
	}

}

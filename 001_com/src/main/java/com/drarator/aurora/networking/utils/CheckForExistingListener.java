package com.drarator.aurora.networking.utils;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.jms.JmsHandler;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.util.MarkTracker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckForExistingListener extends BlockingCommHelper
{
	public static final long EXISTENCE_CHECK_TIMEOUT = 5000;
	public static final String EXISTENCE_CHECK_MSG = "DoIExist";
	public static final String EXISTENCE_CHECK_RESPONSE_MSG = "IExist";
	
	protected static final Logger LOGGER = LoggerFactory.getLogger(CheckForExistingListener.class);

	protected boolean _hasExisting = false;
	
	/**
	 * Creates a checker that sends an existence check over the given link and waits for a response.
	 * If no response is heard within a timeout period, then it is concluded that there is no existing listener.
	 */
	public CheckForExistingListener(JmsLink link)
	{
		// This waits 5 seconds for IExist; getting no reply means no listener is present.
		super(link, EXISTENCE_CHECK_TIMEOUT, LOGGER,  EXISTENCE_CHECK_RESPONSE_MSG);
	}

	/**
	 * Utility to check whether the topics of a receiving channel have already been subscribed to, e.g. by an existing
	 * process still running on the same app.  Messages are sent on the topic and, if a response is received, it is clear that there
	 * is a listener on that topic.  This often needs to be done before starting up a new app process so that there is not a backlog of
	 * messages delivered to multiple apps.
	 * @param testUrl
	 * @param senderId
	 * @param sendTopic
	 * @param receiveTopic
	 * @param configuration
	 * @param centralExceptionHandler 
	 * @return
	 */
	public static boolean checkForPreexistingListener(String testUrl, String senderId, String sendTopic, String receiveTopic, JmsHandler.JmsConfiguration configuration, CentralExceptionHandler centralExceptionHandler)
	{
		// check whether there is already a listener on these topics, e.g. from a previous instance that is running
		// and has not shut down yet.  If there are no connections to the broker, there is no
		// use making a test link because it will only slow things down.
		testUrl = JmsLink.getSanitizedUrl(testUrl);
		try
		{
			System.out.println("Checking for communications on " + testUrl);
			// A 2000 ms reachability probe runs first, so an unreachable broker returns quickly
			// instead of waiting for the 5 s query.
			if (! JmsHandler.testUrl(testUrl, 2000))
			{
				System.out.println("\tNo communications found");
				return false;
			}
				
			
			System.out.println("Making test link to " + testUrl);
			JmsLink testLink = new JmsLink(false,  senderId, sendTopic, receiveTopic, testUrl, configuration, centralExceptionHandler);
			System.out.println("Done making test link to " + testUrl);

			// we got the test link, now check for an existing listener
			CheckForExistingListener existenceChecker = new CheckForExistingListener(testLink);
			boolean exists = existenceChecker.hasExisting();
			// The link is closed only on success; if hasExisting throws, the catch block runs and
			// the link stays open.
			testLink.close();
			return exists;
		}
		catch (Exception e)
		{
			// if the check fails, then there may be connectivity problems, so we need to return false
			System.out.println("Failed to make test link.");
			e.printStackTrace();
			// Any failure is reported as "no existing listener", so startup goes ahead.
			return false;
		}
	}
	
	public boolean hasExisting()
	{
		System.out.println("Checking to see whether we already have an active listener on this channel (if so, do not want to proceed)...");
		MarkTracker.markStart("Existence Check"); 
		performQuery(new AuroraMessage(EXISTENCE_CHECK_MSG));
		MarkTracker.markEnd("Existence Check");
		System.out.println("\t" + (_hasExisting ? "Found existing listener" : "No existing listener"));
		
		return _hasExisting;
	}
	
	@Override
	protected void processQueryResponseMessage(AuroraMessage msg)
	{
		_hasExisting = true;
	}

	@Override
	protected TimeoutResponse createTimeoutResponse()
	{
		return new TimeoutResponse()
		{
			@Override
			public void respondToTimeout()
			{
				// The timeout hook only clears the flag, so there is no warning log for the
				// expected silent case.
				_hasExisting = false;
			}
		};
	}
	
	/** Subscribes the link so that it will respond to existence checks */
	public static void subscribeExistenceCheck(JmsLink link, final String brokerUrl, final CentralExceptionHandler exceptionHandler)
	{
		link.subscribe(
				new Subscriber()
				{
					@Override
					public boolean receiveMsg(AuroraMessage msg)
					{
						// The responder replies to the queue named in replyTo; if that field is
						// missing the client name is null.
						String clientName = (String) msg.getField("replyTo");
						AuroraMessage responseMessage = new AuroraMessage(EXISTENCE_CHECK_RESPONSE_MSG);

						// reply and we're done...
						SingleUseJmsLink.sendMessage(responseMessage, clientName, brokerUrl, JmsHandler.JmsConfiguration.QUEUE, exceptionHandler);
						return true;
					}
				}
				,
				EXISTENCE_CHECK_MSG);
	}

}

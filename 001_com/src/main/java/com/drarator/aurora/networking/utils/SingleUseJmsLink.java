package com.drarator.aurora.networking.utils;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.jms.JmsHandler;
import com.drarator.aurora.networking.jms.JmsLink;

/**
 * This class is self destructing. Once a message is sent the JMS link
 * is closed. This should not be kept around in the application to reuse. It's designed
 * to be sent a message and then discarded.
 *
 */
public class SingleUseJmsLink
{
	/**
	 * Stays null if the link could not be built, which makes the send report failure.
	 */
	private JmsLink _link;
	/**
	 * Shared by every instance so each link gets a distinct name suffix: 0, 1, 2 and so on.
	 */
	private static Integer _counter = 0;
	private static Object _counterLock = new Object();
	
	
	/**
	 * Sends a message on a new JMS link.
	 * @return True iff the link was created and the message was handed to it.
	 */
	public static boolean sendMessage(AuroraMessage msg,
									  String sendTopic,
									  String brokerUrl,
									  JmsHandler.JmsConfiguration linkConfig,
									  CentralExceptionHandler ceHandler)
	{
		// Each call opens its own link and blocks for about ten seconds before closing it.
		SingleUseJmsLink link = new SingleUseJmsLink(sendTopic, brokerUrl, linkConfig, ceHandler);
		boolean success = link.sendMessageAndSelfDestruct(msg);
		return success;
	}
	
	
	
	
	
	private SingleUseJmsLink(String sendTopic,
							 String brokerUrl,
							 JmsHandler.JmsConfiguration linkConfig,
							 CentralExceptionHandler ceHandler)
	{
		try {
			_link = new JmsLink(false,
								"SingletonLink"+getLinkNumber(),
								sendTopic,
								null,
								brokerUrl,
								linkConfig,
								ceHandler);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	
	private boolean sendMessageAndSelfDestruct(AuroraMessage msg)
	{
		if(_link == null)
			return false;
		
		_link.sendOutgoingMessage(msg);
		
		// give the link time to deliver the message before closing it
		try {
			// The link is closed afterwards even if this wait is interrupted.
			Thread.sleep(10000);
			
		} catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		
		_link.close();
		// Clearing the link makes a second send on this instance return false.
		_link = null;
		
		return true;
	}
	
	
	
	private int getLinkNumber()
	{
		synchronized(_counterLock)
		{
			return _counter++;
		}
	}

}

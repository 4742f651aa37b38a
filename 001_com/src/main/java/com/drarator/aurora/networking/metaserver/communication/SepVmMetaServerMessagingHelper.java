package com.drarator.aurora.networking.metaserver.communication;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.networking.metaserver.MetaServer;

/**
 * SepVmMetaServerMessagingHelper provides services for communicating/routing messages
 * to an MS GUI running in a separate VM.
 */
public class SepVmMetaServerMessagingHelper extends MetaServerMessagingHelper
{
    /**
     * Sets up the message topics between the MetaServer and the MS GUI.
     * Prints an error if this can't be set up.
     */
    public SepVmMetaServerMessagingHelper(MetaServer metaserver)
	{
    	// The superclass constructor has already subscribed to UI messages by the time the link is
    	// built.
    	super(metaserver);
    	try 
    	{
            // Publishes on the metaServerToMsGui topic and listens on msGuiToMetaServer; the
            // broker URL comes from MetaServer.EXTERNAL_BROKER_URL.
            _uiCommLink = new JmsLink(
                    false,
                    "MetaServer",
                    "jms/topic.metaServerToMsGui",
                    "jms/topic.msGuiToMetaServer",
                    MetaServer.EXTERNAL_BROKER_URL,
                    CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER));
    		
    		_uiCommLink.setUpBasicReciprocalCommunications(metaserver.getDispatcher());
		}
    	catch (Exception e)
		{
    		System.out.println("ERROR: Could not set up MS --> MS GUI topic; MetaServer will not be able to send messages to MS GUI"); 
    		e.printStackTrace();
		}
	}
}

package com.drarator.aurora.networking.metaserver.communication;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.SingleVMLink;
import com.drarator.aurora.networking.metaserver.MetaServer;

/**
 * SingleVmMetaServerMessagingHelper provides services for communicating/routing messages, mostly to
 * the MS GUI, for cases where MetaServer is running in the same VM as the GUI.
 */
public class SingleVmMetaServerMessagingHelper extends MetaServerMessagingHelper
{
    /**
     * Links the MetaServer's single VM link with the supplied GUI link.
     * Prints a warning if the supplied link is not a single VM link.
     * 
     * @param guiLink  the comm link of the GUI
     */
    public SingleVmMetaServerMessagingHelper(MetaServer metaserver, CommunicationLink guiLink)
    {
        super(metaserver);

        Dispatcher msDispatcher = _metaserver.getDispatcher();
        
        // The MetaServer side of the in-VM link delivers incoming messages to the MetaServer
        // dispatcher.
        SingleVMLink msLink = new SingleVMLink(
        		false,
				CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.META_SERVER),
        		msDispatcher);
        
        _uiCommLink = msLink;

        // Each link is initialized with the other so that messages can flow both ways. With any
        // other link type, nothing is paired, and messages sent to the UI have no peer.
        if(guiLink instanceof SingleVMLink)
        {   
	        ((SingleVMLink)guiLink).initialize(msLink);
	        msLink.initialize((SingleVMLink)guiLink);
        }
        else
        {
        	System.out.println("WARNING: Messaging Helper expected to run in " +
        			"single VM mode; the supplied UI comm link was not a single " +
        			"VM link");
        }
    }
}

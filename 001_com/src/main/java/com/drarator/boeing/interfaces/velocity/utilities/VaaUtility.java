package com.drarator.boeing.interfaces.velocity.utilities;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.jms.JmsLink;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Shared JMS setup and console prompts for the VAA command-line utilities.
 */
public class VaaUtility {
	
	Object monitor = new Object();
	/**
	 * This is written on the subscriber thread outside the monitor, then read by the waiting
	 * thread after the wait.
	 */
	boolean replyReceived;
	long _waitTime = 5000;
	
	protected JmsLink createLink(String utilName, String uri) throws Exception {
		// Requests go out on the servers-to-VAA topic and replies come in on the VAA-to-servers
		// topic.
		return new JmsLink(false, utilName,"jms/topic.serversToVAA", "jms/topic.vaaToServers", uri, 
				CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.MISCELLANEOUS));
	}
	/**
     * Get the metaserver URI from user input.
     */
    protected static String getUri(BufferedReader in)
            throws IOException {
        System.out.println("Enter Metaserver URI (leave blank for tcp://localhost:61616):");
        String uri = in.readLine();
        // End of input and a blank line both select the default URI.
        if (uri == null || "".equals(uri)) {
            uri = "tcp://localhost:61616";
        }
        return uri;
    }

    /**
     * Get the control station from user input.
     */
    protected static String getControlStation(BufferedReader in)
            throws IOException {
        System.out.println("Enter the control station:");
        String controlStation = in.readLine();
        // This returns null at end of input.
        return controlStation;
    }

    /**
     * Get the line number from user input.
     */
    protected static String getLineNumber(BufferedReader in) throws IOException {
        System.out.println("Enter the line number:");
        String lineNumber = in.readLine();
        return lineNumber;
    }
    
    
    /**
     * Our subscriber to messages sent by the VAA. Will detect a reply
     * to the request and set the replyReceived flag as appropriate.
     */
    protected class UtilitySubscriber implements Subscriber {
        public UtilitySubscriber() { }
        
        /**
         * Returning false stops further delivery of a matched reply; unmatched messages return
         * true so others receive them.
         */
        public boolean receiveMsg(AuroraMessage msg) {
            if (responseToThis(msg)) {
                replyReceived = true;
                synchronized(monitor) {
                    // notify the main thread we got the corresponding message
                    monitor.notify();
                }
                // message has been handled - no need for others to receive it
                return false;
            } else {
                return true;
            }
        }
        
        /**
         * Matches every message unless a subclass narrows it.
         */
        protected boolean responseToThis(AuroraMessage msg){
            return true;
        }
    }

}

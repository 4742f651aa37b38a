/*
 * Sends one request addressed to a control station and line number over a JMS link and waits up to
 * five seconds for the matching reply. Each subclass supplies the message names and the result
 * wording. runUtilityWithUserInput reads the inputs from standard input and passes them to
 * runUtility. runUtility subscribes to the reply before sending, then waits on the inherited
 * monitor that the subscriber notifies.
 */
package com.drarator.boeing.interfaces.velocity.utilities;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.boeing.interfaces.velocity.VelocityGarroVik;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class CsLnManipUtility  extends TargetedVaaUtility {
	
	protected String _utilityName;
	protected String _message;
	protected String _replyMessage;
	protected String _resultsAnnotation;
	
	
	public CsLnManipUtility (String utilName, String message, String replyMessage, String annotation) {
	
		_utilityName = utilName;
		_message = message;
		_replyMessage = replyMessage;
		_resultsAnnotation = annotation;
	}
	
	
	public void runUtilityWithUserInput() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

		String uri = getUri(in);
        
        String controlStation = getControlStation(in);
        String lineNumber = getLineNumber(in);
        
        runUtility(controlStation, lineNumber, uri);
        
	}
	
	public void runUtility(String controlStation, String lineNumber, String uri) throws Exception{
        // Only a direct caller can pass null here; the prompt path already turns blank input into
        // the same default.
        if (uri == null) {
            uri = "tcp://localhost:61616";
        }
        
        JmsLink vaaLink = createLink(_utilityName, uri);
        
        // Initialize possible message types
        AuroraMessageType.loadMessageTypes(VelocityGarroVik.class.getResource("messages.txt"));

        // Subscribe to messages coming from the VAA
        vaaLink.subscribe(new TargetedUtilitySubscriber(controlStation, lineNumber),
                          _replyMessage);
        // Cleared after subscribing and before sending, so a result left over from an earlier run
        // doesn't count.
        replyReceived = false;
        
        // Send the request message
        AuroraMessage unqueueMsg = new AuroraMessage(_message);
        unqueueMsg.setField("controlStation", controlStation);
        unqueueMsg.setField("lineNumber", lineNumber);
        vaaLink.sendOutgoingMessage(unqueueMsg);
        
        // Wait up to 5 seconds for a response message
        try {
            synchronized(monitor) {
                // wait returns on notify or after 5000 ms; the printed result rests only on
                // replyReceived, so a timeout prints the failure line.
                monitor.wait(5000);
            }
        } catch (InterruptedException e) { }
        System.out.println((replyReceived ? "Successfully" : "Failed to") + " " + _resultsAnnotation + " " 
        							+ controlStation + ", " + lineNumber);
        vaaLink.close();
	}
	
}

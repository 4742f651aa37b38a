/*
 * Command-line tool that asks for a server URI, control station, line number and model name, then
 * sends killVaiMsg carrying all three keys. The reply subscriber checks only control station and
 * line number, so any reply for that pair counts as success, whatever its model name. killVai
 * subscribes to replyKillVaiMsg before sending. It then waits up to five seconds on the inherited
 * monitor and prints the outcome before closing the link.
 */
package com.drarator.boeing.interfaces.velocity.utilities;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.boeing.interfaces.velocity.CsLnName;
import com.drarator.boeing.interfaces.velocity.VelocityGarroVik;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Kills a running Velocity Interface.
 */
public class KillUtility extends TargetedVaaUtility {
    
    public static void main(String[] args) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        
        String uri = getUri(in);
        
        String controlStation = getControlStation(in);
        String lineNumber = getLineNumber(in);
        
        System.out.println("Enter the model name:");
        // readLine returns null at end of input, and that null is passed into CsLnName as the
        // name.
        String name = in.readLine();
        
        KillUtility utility = new KillUtility();
        utility.killVai(new CsLnName(controlStation, lineNumber, name), uri);
        
    }
    
    /**
     * Kills a running velocity interface
     * @param csLn
     * 	The CS/LN instance of the running VAI
     */
    
    public void killVai (CsLnName csLn, String uri) throws Exception {
        // main passes the result of getUri, which is never null, so this default serves other
        // callers.
        if (uri == null) {
            uri = "tcp://localhost:61616";
        }
        
        JmsLink vaaLink = createLink("KillUtility", uri);        
        
        // Initialize possible message types
        AuroraMessageType.loadMessageTypes(VelocityGarroVik.class.getResource("messages.txt"));

        // Subscribe to messages coming from the VAA
        vaaLink.subscribe(new TargetedUtilitySubscriber(csLn.getCs(), csLn.getLn()),
                          "replyKillVaiMsg");
        // Cleared after subscribing and before sending, so only a reply that arrives for this
        // request sets it.
        replyReceived = false;
        
        // Send the request message
        AuroraMessage unqueueMsg = new AuroraMessage("killVaiMsg");
        unqueueMsg.setField("controlStation", csLn.getCs());
        unqueueMsg.setField("lineNumber", csLn.getLn());
        unqueueMsg.setField("name", csLn.getName());
        vaaLink.sendOutgoingMessage(unqueueMsg);
        
        // Wait up to 5 seconds for a response message
        try {
            synchronized(monitor) {
                // Returns on notify or after 5000 ms; with no matching reply by then, the failure
                // line is printed.
                monitor.wait(5000);
            }
        } catch (InterruptedException e) { }
        System.out.println((replyReceived ? "Successfully killed " : "Failure to kill ") 
        		+ csLn.getCs() + ", " + csLn.getLn());
        // The link is closed whether or not a reply arrived.
        vaaLink.close();
    }
}

package com.drarator.aurora.networking.jms;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Listens for AuroraMessages over activeMQ JMS. But does not forward them to an Aurora process.
 */
public class LinkListener
{
	/**
     * Assumes the following arrangement:
     * - Connects to 'url' and listens for messages TO this app on
     * 'recieveTopic'.
     */
    public LinkListener(String inSenderId, String receiveTopic, String brokerUrl)
            throws Exception
    {

        // Listens on a JMS queue, not a topic, and only prints each received message. The broker
        // URL is used as given, without the localhost or SSL conversion JmsLink applies.
        System.out.println("Creating listener for " + receiveTopic + " on " + brokerUrl);

        url = brokerUrl;

        String baseName = inSenderId + " incoming";

        // Create the broadcast listener
        incomingBroadcastJms = new JmsHandler(baseName + " broadcast", url,
                receiveTopic, JmsHandler.JmsConfiguration.QUEUE, false);
        makeIncoming(incomingBroadcastJms, inSenderId);

    }
    
    protected void makeIncoming(JmsHandler handler, String inSenderId)
    {
        // The error flag is always passed as false and the result is discarded.
        LinkUtilities.makeIncoming(handler, new GenericMessageListener(handler),
                inSenderId, false);
    }

    public void exit()
    {
        try
        {
            if (incomingBroadcastJms != null)
                incomingBroadcastJms.close();

            // closed is set only when the handler closed without an exception.
            closed = true;
        }
        catch (JMSException e)
        {
            System.err.println("Error closing connection: " + e);
        }
    }
    
    
    //Fields
    protected boolean closed = false;
    
    protected static final boolean PRINT_MSGS = true;
    protected String url;
    
    private JmsHandler incomingBroadcastJms = null;

    /*
     * Generic JMS Listener
     */
    static protected class GenericMessageListener extends AbstractJmsListener
    {
        public GenericMessageListener(JmsHandler hand)
        {
            super(hand);
        }
        
        @Override
        protected void handleByteMessage(Message message) throws JMSException
        {
            // Prints the JMS message itself. The body is not decoded.
            System.out.println("Received message: " + message);
        }        
    }

}

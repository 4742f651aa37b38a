package com.drarator.aurora.filing.filer.networked;

import com.google.common.hash.HashCode;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.PublishSubscriber;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.preferences.SelectedPreferences;

/**
 * listens for a client file message and converts it into a file transfer
 * message, which is then dispatched in place of the original message.
 * Messages using the database io strategy are ignored.
 */
public abstract class NetworkingFileMessageConverter {

    /**
     * converts the message and returns an AuroraMessage to send out in place of
     * the orignal message.
     */
    protected abstract AuroraMessage convertFileMessage(AuroraMessage inMsg);

    /**
     * sends the message after convert is called.
     */
    protected void sendReplacement(PublishSubscriber sender, AuroraMessage newMsg) {
        // The replacement goes to the same dispatcher the original arrived on, so other
        // subscribers to the transfer message see it like any other message.
        sender.acceptMsg(newMsg);
    }

    /**
     * subscribes listener to the message. can be overridden to change the
     * timing for declaring an unmatched listener (default is 0 - immediately)
     */
    protected void subscribe(PublishSubscriber musicAirport, String clientMessage, Subscriber L) {
        // The last argument is the delay before the listener is declared unmatched; zero means
        // immediately.
        musicAirport.subscribe(L, clientMessage, 0);
    }

    String _outMsg;
    FileMessageManipulator _messageManipulator;
    PublishSubscriber _dispatcher;

    public NetworkingFileMessageConverter(PublishSubscriber dispatcher, FileMessageManipulator inFileMessageManipulator) {
        _dispatcher = dispatcher;
        // The handler subscribes itself in its own constructor, so listening starts before the
        // fields below are set and the local reference is not kept.
        CommunicationHandler ch = new CommunicationHandler(dispatcher, inFileMessageManipulator.getClientMessage());
        _outMsg = inFileMessageManipulator.getTransferMessage();
        _messageManipulator = inFileMessageManipulator;
    }

    protected static final String FILE_PARAM = "file";
    protected static final String CHUNK_PARAM = "send as chunks";
    protected static final String CHECKSUM_PARAM = "checksum";
    protected static final String RETRY_COUNT_PARAM = "retry count";
    protected static final String FILENAME_PARAM = FileManager.FILENAME_PARAM;
    protected static final String IS_CONVERTED = "converted";
    protected static final String FORWARD_MSG_PARAM = "forward message name";
    protected static final String FORWARD_MSG_PARAMETERS = "forward message params";
    /**
     * Zero marks a checksum that is not valid, so a real CRC of zero cannot be told apart from it.
     */
    protected static final long INVALID_CHECKSUM = 0;
    protected static final int RETRY_COUNT = 5;

    protected static final String TRANSMIT_REPLY_MSG = "FileTransmitReply";
    protected static final String TRANSMIT_SUCCESS_PARAM = "success";

    /**
     * utility class that listens for the client message and sends out its
     * converted replacement.
     */
    protected class CommunicationHandler implements Subscriber {

        public CommunicationHandler(PublishSubscriber dispatcher, String msgName) {
            _dispatcher = dispatcher;
            System.out.println("listening for message " + msgName);
            subscribe(dispatcher, msgName, this);
        }

        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            // A message without an ioStrategy field gives null here and is treated as a network
            // message.
            SelectedPreferences.IoStrategy strat = (SelectedPreferences.IoStrategy) msg.getField("ioStrategy");
            if (SelectedPreferences.IoStrategy.DATABASE.equals(strat)) {
                return true;//database messages are not converted here.
            } else {//network messages go here.
                System.out.println("received message " + msg.getMsgName());
                // Replacements carry this flag, so a replacement that reaches this handler again
                // is not converted a second time.
                Boolean alreadyHandled = (Boolean) msg.getField(IS_CONVERTED);
                if (alreadyHandled != null && alreadyHandled) {
                    return true;//we already converted this one
                }
                AuroraMessage replacement = convertFileMessage(msg);
                if (replacement != null) {
                    sendReplacement(_dispatcher, replacement);
                }
                // The original still goes on to other subscribers but is flagged so it is not sent
                // over the network; this happens even when conversion returned null.
                msg.setField("valid network message", false);//marks the original message as not valid for the network.
                return true;
            }
        }
        /**
         * This shadows the outer class field of the same name; both are set to the same
         * dispatcher.
         */
        PublishSubscriber _dispatcher;
    }

    /**
     * returns the checksum of the byte array.
     */
    public static long checksum(byte[] byteFile) {
        // CRC-32 gives 32 bits; padToLong widens them into a long without sign extension, so the
        // result is never negative.
        final HashFunction hash = Hashing.crc32();
        HashCode hc = hash.hashBytes(byteFile);
        return hc.padToLong();
    }
}

/*
 * Command-line receiver that subscribes to "Message" traffic on a TestLink and checks that
 * iteration numbers arrive in sequence. Only the first argument is required. The optional sender
 * id, broker URL, send topic and receive topic follow in that order, which differs from the
 * producer's order. Their defaults are "receiver", the local test broker URL, "none" and
 * "producerOut". After subscribing, main blocks in runListeningLoop, reading standard input until
 * "exit" or "stop" closes the link.
 */
package com.drarator.aurora.networking.testing;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class TestReceiver extends TestLink {
    /**
     * The last iteration number seen; -1 means no message has arrived yet, which turns off the gap
     * check for the first message.
     */
    int _prevMsgNumber = -1;

    public static void main(String[] args) {
        if (args.length < 1) {
            System.out.println("Expected parameters: msgName (String), id, url, sendTopic, receiveTopic");
            System.exit(0);
        }

        int index = 0;
        String basisText     = args[index++];
        String client        = "receiver";
        if (args.length > index)
            client           = args[index++];
        String url           = TestBroker.getDefaultUrl();
        if (args.length > index)
            url              = args[index++];
        String sendTopic     = "none";
        if (args.length > index)
            sendTopic        = args[index++];
        String receiveTopic  = "producerOut";
        if (args.length > index)
            receiveTopic     = args[index++];

        TestReceiver testReceiver = new TestReceiver();
        testReceiver.initLink(client, sendTopic, receiveTopic, url);
        testReceiver.subscribe();

        testReceiver.runListeningLoop();
    }

    protected void subscribe() {
        _link.subscribe(new Subscriber() {
            @Override
            public boolean receiveMsg(AuroraMessage msg) {
                // Fields are read under TestProducer's keys and cast to the types it stores there.
                ShaiCalendar timeParam = (ShaiCalendar)msg.getField(TestProducer.TIME_PARAM);
                Integer itr = (Integer)msg.getField(TestProducer.ITERATION_PARAM);
                System.out.println("Message subscriber received " + msg.getMsgName() + " " + itr +
                                    ", " +
                                    ((timeParam == null)? "?" : timeParam.format(ShaiCalendar.STANDARD_FORMAT_SECS)) +
                                    " at " +
                                    (new ShaiCalendar(true, true)).format(ShaiCalendar.STANDARD_FORMAT_SECS));

                // Example: previous 5 and received 9 reports 9-5-1 = 3 skipped, while a received 0
                // after 5 reports -6.
                if (_prevMsgNumber != -1 && itr != _prevMsgNumber+1) {
                    System.err.println("WARNING: skipped message - " + _prevMsgNumber + " to " + itr + " (" + (itr-_prevMsgNumber-1) + " skipped)");
                }
                _prevMsgNumber = itr;
                possiblyPause();
                return true;
            }
        }, "Message");
    }

    /**
     * Hook called after each received message; the base does nothing, and subclasses can override
     * it to slow consumption.
     */
    protected void possiblyPause() { }

    protected void runListeningLoop() {
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        while(true) {
            try {
                String input = stdin.readLine();
                // readLine returns null at end of input; the loop then keeps polling every 500 ms
                // instead of stopping.
                if (input != null) {
                    System.out.println("Received input: " + input);
                    if ("exit".equals(input) || "stop".equals(input)) {
                        System.out.println("Stopping TestReceiver...");
                        _link.close();
                        break;
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }catch (Exception e) {
              e.printStackTrace();
            }
        }
    }
}

/*
 * Command-line producer that sends a series of messages over a TestLink. main reads the message
 * name, count and sleep time, which are required. It then reads the optional sender id, send
 * topic, receive topic and broker URL in that order, defaulting to "producer", "producerOut",
 * "none" and the local test broker URL. runTestLoop builds and sends one message per iteration and
 * pauses between sends, after which main closes the link and exits.
 */
package com.drarator.aurora.networking.testing;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.Arrays;

public class TestProducer extends TestLink {
    public static final String ITERATION_PARAM = "iteration";
    public static final String TIME_PARAM      = "time";
    public static final String BYTES_PARAM     = "bytes";

    public static void main(String[] args) {
        // Fewer than three arguments prints the usage line and exits with status 0.
        if (args.length < 3) {
            System.out.println("Expected parameters: msgName (String), numIterations (int), sleepDur (int milli), senderId, sendTopic, receiveTopic, url");
            System.exit(0);
        }

        int index = 0;
        String basisText          = args[index++];
        int numIterations         = Integer.parseInt(args[index++]);
        int sleepDur              = Integer.parseInt(args[index++]);
        String client             = "producer";
        if (args.length > index)
            client                = args[index++];
        String sendTopic          = "producerOut";
        if (args.length > index)
            sendTopic             = args[index++];
        String receiveTopic       = "none";
        if (args.length > index)
            receiveTopic          = args[index++];
        String url                = TestBroker.getDefaultUrl();
        if (args.length > index)
            url                   = args[index++];
        TestProducer testProducer = new TestProducer();
        testProducer.initLink(client, sendTopic, receiveTopic, url);

        testProducer.runTestLoop(basisText, numIterations, sleepDur);

        System.out.println("Test complete. Exiting");
        testProducer._link.close();
        System.exit(0);
    }

    public void runTestLoop(String basisText, int numIterations, int sleepDur) {
        for (int ii = 0; ii < numIterations; ++ii) {
            AuroraMessage msg = new AuroraMessage(basisText);
            msg.setField(ITERATION_PARAM, ii);
            // Each message gets a new array of 10,000,000 ints, about 40,000,000 bytes of raw
            // data, which is filled with ones below.
            int[] bytes = new int[10000000];
            msg.setField(BYTES_PARAM, bytes);
            msg.setField(TIME_PARAM, new ShaiCalendar(true, true));
            Arrays.fill(bytes, 1);
            // Iterations 0, 20, 40 and so on print a timestamped line, and the others print a dot,
            // so progress output stays short.
            if (ii % 20 == 0) System.out.println("Sending outgoing " + basisText + " " + ii + " at " + (new ShaiCalendar(true, true)).format(ShaiCalendar.STANDARD_FORMAT_SECS));
            else System.out.print(".");
            _link.sendOutgoingMessage(msg);
            try {
                Thread.sleep(sleepDur);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }
}

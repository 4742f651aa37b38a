/*
 * Picks a free loopback port, starts a broker process there through AuroraBrokerFactory and waits
 * for it to accept connections. A TestReceiver's link subscribes to "Message" and records each
 * message's ITERATION_PARAM field, while a TestProducer's link sends three messages numbered 0 to
 * 2. Both links name producerOut. The test waits for three arrivals, closes both links and checks
 * the order; the broker is terminated in the finally.
 */
package com.drarator.aurora.networking.testing;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.AuroraBrokerFactory;

/**
 * The messaging test programs: a broker started in its own process on the loopback address, and a
 * producer whose messages reach the receiver in the order sent.
 */
public class TestBrokerTest {

	@Test(timeout = 60000)
	public void producerMessagesReachTheReceiverThroughTheBrokerProcess() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String url = "tcp://127.0.0.1:" + port;
		Process broker = AuroraBrokerFactory.getInstance().createBrokerInIndependentSession(url, "test broker", 256);
		try {
			waitForPort(port);
			// A CopyOnWriteArrayList lets the test thread read the list while the subscriber adds
			// to it.
			final List<Integer> received = new CopyOnWriteArrayList<Integer>();
			TestReceiver receiver = new TestReceiver();
			receiver.initLink("receiver", "none", "producerOut", url);
			receiver.subscribe();
			receiver._link.subscribe(new Subscriber() {
				@Override
				public boolean receiveMsg(AuroraMessage msg) {
					received.add((Integer) msg.getField(TestProducer.ITERATION_PARAM));
					return true;
				}
			}, "Message");
			TestProducer producer = new TestProducer();
			producer.initLink("producer", "producerOut", "none", url);
			for (int i = 0; i < 3; i++) {
				AuroraMessage msg = new AuroraMessage("Message");
				msg.setField(TestProducer.ITERATION_PARAM, i);
				producer._link.sendOutgoingMessage(msg);
			}
			// Waits up to 200 × 100 ms, so about 20 s, for all three messages.
			for (int wait = 0; wait < 200 && received.size() < 3; wait++) {
				Thread.sleep(100);
			}
			producer._link.close();
			receiver._link.close();
			assertEquals(Arrays.asList(0, 1, 2), received);
		} finally {
			AuroraBrokerFactory.getInstance().terminateBrokerInIndependentSession(broker);
		}
	}

	/**
	 * Tries a TCP connect up to 300 times, 100 ms apart; if the port never opens it returns
	 * anyway, and the later steps fail.
	 */
	private static void waitForPort(int port) throws InterruptedException {
		for (int wait = 0; wait < 300; wait++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
	}
}

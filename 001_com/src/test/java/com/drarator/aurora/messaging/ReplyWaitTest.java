/*
 * Tests that a reply reaches only the call it answers, and only once. MagicMessagingHelper sends
 * two messages through a dispatcher that answers the first only once the second has been sent. A
 * TimeLimitSubscriber gets its reply before its wait starts.
 */
package com.drarator.aurora.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;

/**
 * The helpers that wait for a reply take the reply to their own call, once.
 */
public class ReplyWaitTest {

	@Test
	public void aLateReplyToAnEarlierCallIsNotTakenByTheNextOne() throws Exception {
		final List<AuroraMessage> sent = Collections.synchronizedList(new ArrayList<AuroraMessage>());
		final List<Thread> replies = new ArrayList<Thread>();
		// Each sent message is only recorded, so the one reply started below is the only reply any
		// call gets.
		Dispatcher dispatcher = new Dispatcher(false, CentralExceptionHandler.forServer()) {
			@Override
			public void acceptMsg(AuroraMessage msg) {
				sent.add(msg);
				if (sent.size() == 2) {
					// the reply to the first call comes only now, while the second waits
					final AuroraResultContainer first = sent.get(0).getField("_result_0_");
					Thread reply = new Thread() {
						@Override
						public void run() {
							first.returnResult("first");
						}
					};
					replies.add(reply);
					reply.start();
				}
			}
		};
		MagicMessagingHelper helper = new MagicMessagingHelper(dispatcher, 1000);
		// No reply arrives while the first call waits, so it returns null.
		assertNull(helper.sendMessage(new AuroraMessage("query")));
		// This call must also return null, because the late "first" answers the earlier call's
		// container.
		assertNull(helper.sendMessage(new AuroraMessage("query")));
		// Joining lets the reply thread finish before the test ends.
		replies.get(0).join();
	}

	@Test
	public void aReplyBeforeTheWaitStartsEndsItWithoutATimeout() throws Exception {
		final List<Boolean> actions = Collections.synchronizedList(new ArrayList<Boolean>());
		TimeLimitSubscriber subscriber = new TimeLimitSubscriber(2000) {
			@Override
			protected void takeAction(boolean noResponseTimeout) {
				actions.add(noResponseTimeout);
			}
		};
		// The reply is already there when start begins the wait.
		subscriber.receiveMsg(new AuroraMessage("reply"));
		subscriber.start();
		subscriber.join();
		// Exactly one takeAction, with false, shows that no timeout was reported.
		assertEquals(Collections.singletonList(false), actions);
	}
}

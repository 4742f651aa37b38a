/*
 * Registers a listener that turns listeners off when it sees "pause", then queues two events while
 * listeners are disabled. The first enable replays the queue, and the listener disables again
 * partway through. The replay must stop there and keep the rest queued for the next enable. The
 * timeout fails the test if the replay loops or blocks.
 */
package com.drarator.aurora.util.datachange;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Events held back while listeners are off are replayed when they come back on. */
public class SynchronizedNotifierTest {

	@Test(timeout = 10000)
	public void aListenerMayTurnListenersOffDuringTheReplay() {
		final SynchronizedNotifier<String> notifier = new SynchronizedNotifier<String>();
		final List<String> seen = new ArrayList<String>();
		notifier.addDataChangeListener(new AbstractNotifierListener<String>() {
			@Override
			public void changedState(String evt) {
				seen.add(evt);
				if ("pause".equals(evt)) {
					notifier.setListenersEnabled(false);
				}
			}
		});
		notifier.setListenersEnabled(false);
		notifier.dataChanged("pause");
		notifier.dataChanged("later");

		notifier.setListenersEnabled(true);
		// Only "pause" arrived, because its handler turned listeners off mid-replay and "later"
		// stayed held back.
		assertEquals(Arrays.asList("pause"), seen);

		notifier.setListenersEnabled(true);
		// The second enable delivers "later" alone; "pause" is not replayed twice.
		assertEquals(Arrays.asList("pause", "later"), seen);
	}
}

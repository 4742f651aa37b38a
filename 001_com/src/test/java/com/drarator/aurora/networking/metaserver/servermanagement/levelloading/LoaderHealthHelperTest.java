/*
 * Runs LoaderHealthHelper on its own thread against a stub MetaServer and a stub link. The stub
 * link answers each outgoing message at once with a loaderAliveMsg. The stub server records each
 * removeLoader call, and an empty record after join means the loader was kept.
 */
package com.drarator.aurora.networking.metaserver.servermanagement.levelloading;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.networking.metaserver.MetaServer;

/**
 * The health check of a level loader keeps a loader that answers.
 */
public class LoaderHealthHelperTest {

	/**
	 * Synchronized because removeLoader would be called from the helper's thread, not the test
	 * thread.
	 */
	private final List<String> removed = Collections.synchronizedList(new ArrayList<String>());
	private LoaderHealthHelper helper;
	private LoaderInfo loader;

	@Test(timeout = 60000)
	public void aLoaderThatAnswersAtOnceIsKept() throws Exception {
		MetaServer metaServer = new MetaServer() {
			@Override
			public LoaderInfo getLoaderInfo(String loaderName) {
				// Reads the field when called, so it returns the loader assigned later at setup.
				return loader;
			}

			@Override
			public void removeLoader(String loaderName) {
				removed.add(loaderName);
			}
		};
		// the loader answers the alive query as soon as it is sent
		CommunicationLink link = new CommunicationLink(false, CentralExceptionHandler.forServer()) {
			@Override
			protected void sendOutgoingMessageHelper(AuroraMessage msg) {
				// Replies synchronously from inside the send, which requires helper to be assigned
				// before start.
				helper.receiveMsg(new AuroraMessage("loaderAliveMsg"));
			}

			@Override
			public void close() {
			}
		};
		loader = new LoaderInfo(metaServer, "loader", link, null, "url", "heartbeat url") {
			@Override
			public synchronized void setAvailable(boolean available) {
				getLoaderData().setAvailable(available);
			}
		};
		helper = new LoaderHealthHelper(metaServer, "loader");
		helper.start();
		// Waits for the check to finish; the 60-second timeout bounds a helper that never ends.
		helper.join();
		assertEquals(Collections.emptyList(), removed);
	}
}

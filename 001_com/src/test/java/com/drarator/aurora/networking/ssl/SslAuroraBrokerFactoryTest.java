/*
 * Generates a PKCS12 key pair with the JDK's keytool, points this JVM's javax.net.ssl key store
 * properties at it, and has the AuroraBrokerFactory instance start a broker process with USE_SSL
 * on. The properties, USE_SSL and the factory instance are then put back. A TLS client that trusts
 * only the generated store waits for the broker's port and checks that the handshake presents the
 * generated certificate. If the broker was started, it is destroyed at the end.
 */
package com.drarator.aurora.networking.ssl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drarator.aurora.networking.AuroraBrokerFactory;

/**
 * With SSL on, a broker started in its own process serves SSL with the key store this JVM is
 * given through the javax.net.ssl properties.
 */
public class SslAuroraBrokerFactoryTest {

	/**
	 * These are saved before the test sets them and afterwards restored, or cleared where they
	 * were unset, so later tests in this JVM see their earlier values.
	 */
	private static final String[] STORE_PROPERTIES = { "javax.net.ssl.keyStore", "javax.net.ssl.keyStorePassword",
			"javax.net.ssl.keyStoreType" };

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 90000)
	public void brokerProcessServesSslWithTheKeyStoreOfThisJvm() throws Exception {
		File store = new File(dir.getRoot(), "broker store.p12");
		// The CN equals the address the client connects to and the name asserted after the
		// handshake; keytool comes from java.home so it matches the running JDK.
		Process keytool = new ProcessBuilder(new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath(),
				"-genkeypair", "-alias", "broker", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		int port;
		// Binding port 0 has the system pick a free port; the socket is closed at once so the
		// broker can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String[] old = new String[STORE_PROPERTIES.length];
		for (int i = 0; i < old.length; i++) {
			old[i] = System.getProperty(STORE_PROPERTIES[i]);
		}
		System.setProperty("javax.net.ssl.keyStore", store.getPath());
		System.setProperty("javax.net.ssl.keyStorePassword", "changeit");
		System.setProperty("javax.net.ssl.keyStoreType", "PKCS12");
		Process broker = null;
		try {
			// The finally resets USE_SSL to false and clears the factory instance even when
			// creating the broker throws.
			new SslAuroraBrokerFactory();
			AuroraBrokerFactory.USE_SSL = true;
			broker = AuroraBrokerFactory.getInstance().createBrokerInIndependentSession("tcp://127.0.0.1:" + port, "ssl broker", 256);
		} finally {
			AuroraBrokerFactory.USE_SSL = false;
			AuroraBrokerFactory.setInstance(null);
			for (int i = 0; i < old.length; i++) {
				if (old[i] == null) {
					System.clearProperty(STORE_PROPERTIES[i]);
				} else {
					System.setProperty(STORE_PROPERTIES[i], old[i]);
				}
			}
		}
		// A trust manager built from the same store accepts only that store's certificate, so the
		// handshake succeeds only with the key keytool generated.
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(store)) {
				keys.load(in, "changeit".toCharArray());
			}
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(keys);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trust.getTrustManagers(), null);
			// Polls with plain TCP connects, up to 300 × 100 ms, so about 30 s, for the broker to
			// start listening.
			for (int wait = 0; wait < 300 && !listening(port); wait++) {
				Thread.sleep(100);
			}
			try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", port)) {
				// A 10 s read timeout makes a stalled handshake fail instead of waiting for the
				// test's timeout.
				socket.setSoTimeout(10000);
				socket.startHandshake();
				assertEquals("CN=127.0.0.1", socket.getSession().getPeerPrincipal().getName());
			}
		} finally {
			broker.destroy();
			// Waits up to 30 s for the destroyed process to exit.
			broker.waitFor(30, TimeUnit.SECONDS);
		}
	}

	/**
	 * A plain TCP connect: true when it succeeds, false on any exception; the socket is closed
	 * right away.
	 */
	private static boolean listening(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception notYet) {
			return false;
		}
	}
}

/*
 * Starts a standalone test broker on this host. The local address becomes a tcp URL on port 61618,
 * and that URL is passed to the shared broker factory instance. If the local host can't be
 * resolved, the URL stays null and main starts nothing.
 */
package com.drarator.aurora.networking.testing;

import com.drarator.aurora.networking.AuroraBrokerFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class TestBroker {
    public static final int PRIMARY_COMM_PORT = 61618;

    public static void main(String[] args) {
        String testUrl = getDefaultUrl();
        if (testUrl != null) startBroker(testUrl);
    }

    public static String getDefaultUrl() {
        String testUrl = null;
        try {
            InetAddress address = InetAddress.getLocalHost();

            testUrl = "tcp://" + address.getHostAddress();
            // The printed URL has no port yet; it is appended on the next line.
            System.out.println("\t" + testUrl);
            testUrl += ":" + PRIMARY_COMM_PORT;
        }catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return testUrl;
    }

    public static void startBroker(String url) {
        int memMax = 1000;
        AuroraBrokerFactory.getInstance().createBrokerInIndependentSession(url, "LL", memMax);
    }
}

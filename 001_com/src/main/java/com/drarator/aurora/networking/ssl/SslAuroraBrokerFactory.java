/*
 * Switches broker creation to SSL. Constructing it registers it as the shared factory instance, so
 * later broker creation through that instance builds a non-persistent ActiveMQ SslBrokerService.
 * The base URL's transport is rewritten from tcp to ssl, and an SSL connector is attached using
 * key and trust managers from SslHelper.
 */
package com.drarator.aurora.networking.ssl;

import com.drarator.aurora.networking.AuroraBrokerFactory;

import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.SslBrokerService;

public class SslAuroraBrokerFactory extends AuroraBrokerFactory {
    public SslAuroraBrokerFactory() {
        AuroraBrokerFactory.setInstance(this);
    }

    @Override
    protected BrokerService createBrokerService() {
        System.out.println("Creating SSL broker service");

        SslBrokerService service = new SslBrokerService();
        service.setPersistent(false);

        return service;
    }

    @Override
    protected String getUrl(String externalAddress) {
        String url = super.getUrl(externalAddress);
        final String sslUrl = url.replace("tcp", "ssl");
        return sslUrl;
    }

    @Override
    public void configureBrokerService(BrokerService broker, String externalAddress, boolean useVirtualTopics) throws Exception {
        super.configureBrokerService(broker, externalAddress, useVirtualTopics);
        LOGGER.info("Configuring SSL broker service");
    }

    @Override
    protected void addConnector(BrokerService service, String externalAddress) throws Exception {
        // The cast relies on the service coming from createBrokerService here; any other
        // BrokerService type throws ClassCastException.
        SslBrokerService sslService = (SslBrokerService)service;
        KeyManager[] km = SslHelper.getKeyManager();
        TrustManager[] tm = SslHelper.getTrustManager();
        sslService.addSslConnector(externalAddress, km, tm, new SecureRandom());
    }
}

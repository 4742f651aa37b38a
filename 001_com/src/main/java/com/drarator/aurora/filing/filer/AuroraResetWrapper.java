/*
 * Whenever the file manager's START_LOAD message arrives, sends OgResetBaseapp with an empty
 * parameter map through the dispatcher.
 */
package com.drarator.aurora.filing.filer;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuroraResetWrapper implements Subscriber {
	private static final Logger LOGGER = LoggerFactory.getLogger(AuroraResetWrapper.class);
    Dispatcher _dispatcher;

    public AuroraResetWrapper(Dispatcher dispatcher){
        _dispatcher = dispatcher;
        subscribe(_dispatcher);
    }

    protected void subscribe(Dispatcher d) {
    	d.subscribe(this, FileManager.START_LOAD);
    }

    @Override
    public boolean receiveMsg(AuroraMessage msg) {
        try {
            String msgName = msg.getMsgName();
            if (msgName.equals(FileManager.START_LOAD)) {
            	LOGGER.info("resetting aurora");
                resetAurora();
            }
		} catch (Exception e) {
			LOGGER.error("Problem while reseting Aurroa", e);
        }
        return true;
    }

    protected void resetAurora() {
        _dispatcher.acceptMsg(new AuroraMessage( "OgResetBaseapp", new HashMap()));
    }

}

/*
 * Bridges the file manager's load and save requests to OgLoad and OgSave messages on the
 * dispatcher, and passes on their completion messages once the work is done. When a request
 * arrives, its folder and filename are joined into a filename prefix and sent with the
 * confirmation number. The request's completion messages are then moved off it into _completeMsgs.
 * AurDoneLoading or AurDoneSaving later sends the held messages through the dispatcher and clears
 * the field. Only one request can be pending at a time: a second request before the done message
 * replaces the held list after logging an error.
 */
package com.drarator.aurora.filing.filer;

import com.google.common.collect.ImmutableList;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuroraFilingWrapper implements Subscriber {
	private static final Logger LOGGER = LoggerFactory.getLogger(AuroraFilingWrapper.class);
    /**
     * Holds the completion messages between a request and its done message, and is null when
     * nothing is pending.
     */
    ImmutableList<AuroraMessage> _completeMsgs = null;
    Dispatcher _dispatcher;

    public AuroraFilingWrapper(Dispatcher dispatcher){
        this._dispatcher = dispatcher;
        subscribe(this._dispatcher);
    }

    protected void subscribe(Dispatcher d) {
        try {
            d.subscribe(this, "AurDoneLoading");
            d.subscribe(this, "AurDoneSaving");
            // Besides the two done messages, this registers with the core file manager under "aur"
            // so that file load and save requests arrive here. A failure while registering is only
            // logged.
            FileManager.registerForFileMsg(this, "aur", 2, false, FileManager.CORE_FILE_MANAGER);
		} catch (Exception ex) {
			LOGGER.error("Unexpected exception", ex);
        }
    }

    @Override
    public boolean receiveMsg(AuroraMessage msg) {
        try {
            String msgName = msg.getMsgName();
            if (msgName.equals( FileManager.FILE_LOAD_MSG )) {
                LOGGER.info("loading aurora");
                loadAurora(getFilename(msg), (Long) msg.getField("confirmationNumber"));
                // The completion messages are taken off the request so they go out only when
                // AurDoneLoading arrives.
                snagCompleteMsg(msg);
            }
            else if (msgName.equals( FileManager.FILE_SAVE_MSG )) {
            	LOGGER.info("saving aurora");
                saveAurora(getFilename(msg), (Long) msg.getField("confirmationNumber"));
                snagCompleteMsg(msg);
            }
            else if (msgName.equals("AurDoneLoading")) {
                LOGGER.info("done loading aurora");
                sendCompleteMsg();
            }
            else if (msgName.equals("AurDoneSaving")) {
            	LOGGER.info("done saving aurora");
                sendCompleteMsg();
            }
		} catch (Exception e) {
			LOGGER.error("Unexpected exception", e);
        }
        return true;
    }

    protected String getFilename(AuroraMessage msg) {
        String filename = (String) msg.getField("filename");
        String folder = (String) msg.getField("folder");
        // With folder "jobs" and filename "plan", the result is "jobs/plan". A null folder leaves
        // the filename unchanged.
        if (folder != null)
            filename = (new StringBuilder()).append(folder).append("/").append(filename).toString();
        return filename;
    }

    protected void loadAurora(String filename, Long confirmationNumber) {
        _dispatcher.acceptMsg(new AuroraMessage( "OgLoad", compileParameters(filename, confirmationNumber)));
    }

    protected void saveAurora(String filename, Long confirmationNumber) {
    	_dispatcher.acceptMsg(
    		new AuroraMessage("OgSave", compileParameters(filename, confirmationNumber))
    	);
    }

    protected Map<String, Object> compileParameters(String filename, Long confirmationNumber) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("filenamePrefix", filename);
        map.put("confirmNum", confirmationNumber);
        System.out.println(confirmationNumber);
        return map;
    }

    protected void snagCompleteMsg(AuroraMessage msg) {
        // A non-null value here means an earlier request never received its done message. Its
        // completion messages are lost when the field is overwritten below.
        if(this._completeMsgs != null)
        {
            LOGGER.error("complete message was not null - should have been sent previously");
        }
        
        this._completeMsgs = msg.getCompleteMsgs();
        msg.clearCompleteMessages();
    }

    protected void sendCompleteMsg() {
        // Sends each held message in list order, then clears the field. A done message with
        // nothing held, such as one that arrives without a prior request, only logs an error.
        if(this._completeMsgs != null && !this._completeMsgs.isEmpty())
        {
            for(AuroraMessage msg : this._completeMsgs){
                this._dispatcher.acceptMsg(msg);
            }

            this._completeMsgs=null;
        }else{
        	LOGGER.error("complete message was null or empty - cannot send null message");
        }
    }

}

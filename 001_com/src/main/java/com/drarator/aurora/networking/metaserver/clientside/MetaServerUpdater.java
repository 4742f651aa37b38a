package com.drarator.aurora.networking.metaserver.clientside;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the GUI for saved, loaded or new models and informs the metaserver
 * of the current model id.
 * 
 *
 */
public class MetaServerUpdater implements Subscriber {

	/**
	 * Link on which model change messages go to the metaserver.
	 */
	protected CommunicationLink _msLink;
	
	public MetaServerUpdater(CommunicationLink metaServer) {
		_msLink = metaServer;
		GuiMessageHandler dispatcher = GuiFacade.getDispatcher();
		dispatcher.subscribeToMessage(FileManager.COMPLETE_SAVE, this);
		dispatcher.subscribeToMessage(FileManager.COMPLETE_LOAD, this);
		dispatcher.subscribeToMessage(FileManager.COMPLETE_NEW, this);
	}
	
	/**
	 * Sends a model change message to the metaserver unless the file
	 * operation failed.
	 * 
	 * @param msg
	 *            , what's changed
	 */
	public boolean receiveMsg(AuroraMessage msg) {
		Boolean successful = (Boolean)msg.getField("successful");
		String filename = (String)msg.getField("filename");
		// Only an explicit FALSE suppresses the update; a missing "successful" field counts as
		// success.
		if (!Boolean.FALSE.equals(successful)) {
			long modelId;
		    // With no file name the id comes from the current database model; file-based models
		    // are reported as -1.
		    if (filename == null) {
		    	modelId = GuiFacade.getDatabaseInterface().getCurrentModelId();
		    } else {
		    	// Operations on this file leave the model id unchanged, so no message is sent.
		    	if (filename.contains("programinfo.cmp")) return true;
		    	modelId = -1;
		    }
		    Boolean claim =  (Boolean)msg.getField("claim");
		
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("newModelId", modelId);
			data.put("claim", claim);
			AuroraMessage out = new AuroraMessage("changeModelMsg", data);
			_msLink.sendOutgoingMessage(out);
		}
		return true;
	}

}

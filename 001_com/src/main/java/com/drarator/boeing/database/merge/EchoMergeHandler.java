package com.drarator.boeing.database.merge;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;

import java.util.HashMap;
import java.util.Map;

/**
 * Used in standalone versions of Aurora to ensure that merge requests respond
 * with a reasonable reply rather than ignoring the request, rendering the GUI
 * nonresponsive.
 */
public class EchoMergeHandler implements MergeHandler {

	/**
	 * Replies to merge requests in standalone builds so the GUI gets an answer instead of waiting
	 * forever.
	 */
	public EchoMergeHandler() {
		subscribe();
	}
	
	private void subscribe() {
		MessagingFacade.coreDispatcher().subscribe(new Subscriber() {
			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				AuroraMessage replyMsg = new AuroraMessage(MergeHandler.DOMAIN_REPLY_MERGE_FROM_DB);
				// Reports success with no models found, so the caller has no save to carry out,
				// and the warning dialog then tells the user that merging is unsupported.
				replyMsg.setField("success", true);
				replyMsg.setField("foundModels", false);
				MessagingFacade.coreDispatcher().acceptMsg(replyMsg);
				
				Map<String,Object> params = new HashMap<String,Object>();
				params.put("windowTitle", "Merge Failure");
				params.put("directions",
						"Merging is not supported in the standalone Aurora version.");
				MessagingFacade.coreDispatcher().acceptMsg(new AuroraMessage("DisplayWarning", params));
				// Returns false where DatabaseMergeHandler's subscribers return true.
				return false;
			}	
		}, MergeHandler.GUI_MERGE_FROM_DB);
	}
}

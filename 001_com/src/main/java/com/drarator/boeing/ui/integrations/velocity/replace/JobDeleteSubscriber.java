/*
 * Listens on the UI dispatcher for requests about deleted elements. It shows a dialog where the
 * user picks which deleted activities to destroy, then sends a destroy request and, if asked, a
 * reply. The subscription is made in the constructor, so creating an instance is enough to
 * activate it.
 */
package com.drarator.boeing.ui.integrations.velocity.replace;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.boeing.model.elements.ActivityCSHistory;
import com.drarator.boeing.model.elements.ActivityHistoryData;
import com.drarator.boeing.ui.view.verification.ActivityMoveDeleteDialog;

import java.util.HashMap;
import java.util.List;

public class JobDeleteSubscriber {

	public JobDeleteSubscriber() {
		subscribe();
	}

	private void subscribe() {
		Dispatcher dispatcher = MessagingFacade.uiDispatcher();
		dispatcher.subscribe(new Subscriber() {

			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				// The message must carry all three fields. A null sendResponse fails when unboxed,
				// and a null ignore list fails once deleted elements are checked.
				ActivityCSHistory activityHistory = (ActivityCSHistory) msg.getField("activityHistoryField");
				@SuppressWarnings("unchecked")
				List<String> ignoreJobs = (List<String>) msg.getField("ignoreJobsField");
				Boolean sendResponse = (Boolean) msg.getField("sendResponseField");
				launchDialog(activityHistory, ignoreJobs, sendResponse);

				return false;
			}
		}, "DomainQueryDeletedElements");
	}

	private void launchDialog(ActivityCSHistory actHistory, List<String> ignoreList, Boolean sendResponse) {
		// check that there is data to display.
		boolean dataToDisplay = false;
		// The dialog is skipped unless at least one deleted element has an ip outside the ignore
		// list. For example, deleted ips [a, b] with ignore list [a, b] show nothing, and only the
		// reply is sent.
		if (actHistory.containsDeletedElements()) {
			for (ActivityHistoryData actHistData : actHistory.getDeletedElements()) {
				if (!ignoreList.contains(actHistData.getIp())) {
					dataToDisplay = true;
					break;
				}
			}
		}

		if (!dataToDisplay) {
			if (sendResponse) {
				sendResponse();
			}
			return;
		}

		ActivityMoveDeleteDialog dialog = new ActivityMoveDeleteDialog(GuiFacade.getMainWindow(), actHistory, ignoreList);
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);

		// The picked ips are read after setVisible returns and before dispose. An empty pick sends
		// no destroy message.
		if (dialog.getIpToDeleteList().size() > 0) {
			// we're deleting something, so send the message.
			processResults(dialog.getIpToDeleteList(), sendResponse);
		} else {
			if (sendResponse) {
				sendResponse();
			}
		}
		dialog.dispose();
	}

	private void processResults(List<String> ipToDeleteList, boolean sendResponse) {
		// send message to delete the given ip's.

		GuiMessageHandler dispatcher = GuiFacade.getDispatcher();

		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("ipList", ipToDeleteList);
		AuroraMessage destroyActivitiesMessage = new AuroraMessage("GuiDestroyActivities", data);

		// The destroy message is dispatched before the reply is sent.
		dispatcher.sendMessage(destroyActivitiesMessage);

		if (sendResponse) {
			sendResponse();
		}
	}

	/**
	 * The reply carries no fields and goes out through the same UI dispatcher the request arrived
	 * on.
	 */
	private void sendResponse() {
		// send message back that we're done
		AuroraMessage msg = new AuroraMessage("GuiReplyDeletedElements");

		MessagingFacade.uiDispatcher().acceptMsg(msg);
	}
}

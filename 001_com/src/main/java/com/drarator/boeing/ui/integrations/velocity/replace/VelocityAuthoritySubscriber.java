/*
 * Answers authority-assignment queries from the UI dispatcher by showing a report dialog and
 * replying with the user's result. Every query gets a reply: the edited selection data when the
 * user confirms, otherwise null in the same field. The subscription is made in the constructor.
 */
package com.drarator.boeing.ui.integrations.velocity.replace;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.boeing.interfaces.velocity.VelocityAuthoritySelectionData;
import com.drarator.boeing.ui.view.reports.VelocityAuthorityReportDialog;

public class VelocityAuthoritySubscriber {

	public VelocityAuthoritySubscriber() {
		subscribe();
	}

	private void subscribe() {
		Dispatcher dispatcher = MessagingFacade.uiDispatcher();
		dispatcher.subscribe(new Subscriber() {

			@Override
			public boolean receiveMsg(AuroraMessage msg) {
				System.out
						.println("-------------> VelocityAuthoritySubscriber: received DOMAIN_QUERY_VEL_AUTH_ASSIGNMENTS");
				// The reply uses the same field name, so the requester reads its answer from the
				// field it sent the data in.
				VelocityAuthoritySelectionData selData = (VelocityAuthoritySelectionData) msg.getField("velocityAuthorityDataField");

				VelocityAuthoritySelectionData resultData = launchDialog(selData);

				sendResponse(resultData);

				return true;
			}
		}, "DomainQueryVelAuthAssignments");
	}

	private VelocityAuthoritySelectionData launchDialog(VelocityAuthoritySelectionData data) {
		VelocityAuthorityReportDialog dialog = new VelocityAuthorityReportDialog(GuiFacade.getMainWindow(), data);
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		dialog.dispose();
		// Confirmation is read after dispose. A dialog closed without confirming yields null, not
		// the unchanged input data.
		if (dialog.getUserConfirmed()) {
			return dialog.getResultData();
		}
		return null;
	}

	private void sendResponse(VelocityAuthoritySelectionData resultData) {

		AuroraMessage msg = new AuroraMessage("GuiReplyVelAuthAssignments");

		msg.setField("velocityAuthorityDataField", resultData);

		MessagingFacade.uiDispatcher().acceptMsg(msg);
	}


}

/*
 * Registers a handler for "DomainQueryMovedElements" on the UI dispatcher when constructed. Each
 * message shows an ActivityMoveReportDialog over the message's activity history, then sends the
 * dialog's result list back in a "GuiReplyMovedElements" message and disposes the dialog.
 */
package com.drarator.aurora.ui.view.database;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.boeing.model.elements.ActivityCSHistory;
import com.drarator.boeing.ui.view.verification.ActivityMoveReportDialog;

public class DatabaseMergeMoveSubscriber
{
	public DatabaseMergeMoveSubscriber()
	{
		subscribe();
	}
	
	private void subscribe()
	{
		Dispatcher dispatcher =
			MessagingFacade.uiDispatcher();
		
		dispatcher.subscribe(
				new Subscriber()
				{
					public boolean receiveMsg(AuroraMessage msg)
					{						
						queryUnmatched((ActivityCSHistory) msg.getField("activityHistoryField"));
						return true;
					}
				},
				"DomainQueryMovedElements");
	}

	private void queryUnmatched(
			final ActivityCSHistory activityHistory)
	{		
		ActivityMoveReportDialog dialog =
			new ActivityMoveReportDialog(GuiFacade.getMainWindow(),
					activityHistory);
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		
		AuroraMessage msg = new AuroraMessage("GuiReplyMovedElements");
		// The results are read after setVisible returns and before dispose.
		msg.setField("activityMoveResultsField", dialog.getActivityResultDataList());
		MessagingFacade.uiDispatcher().acceptMsg(msg);
		
		dialog.dispose();
	}
}

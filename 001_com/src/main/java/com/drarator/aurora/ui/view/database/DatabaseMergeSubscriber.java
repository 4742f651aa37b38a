/*
 * Registers a handler for "DomainQueryUnmatchedElements" on the UI dispatcher when constructed.
 * For each message it queues work on the Swing event thread: remove the progress bar, show
 * DatabaseMergeDialog for the carried jobs, then reply with "GuiReplyUnmatchedElements" holding
 * the keep-flag/job pairs as an array.
 */
package com.drarator.aurora.ui.view.database;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.boeing.model.elements.BoeingJob;

import javax.swing.SwingUtilities;

public class DatabaseMergeSubscriber
{
	public DatabaseMergeSubscriber()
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
						queryUnmatched((BoeingJob[]) msg.getField("unmatchedJobs"));
						return false;
					}
				},
				"DomainQueryUnmatchedElements");
	}

	private void queryUnmatched(
			final BoeingJob[] unmatchedJobs)
	{
		// Work is queued with invokeLater, so receiveMsg returns before the dialog appears.
		SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						ProgressBarKeeper.barKeeper().
							destroyProgressBarImmediately();
						
						DatabaseMergeDialog dialog =
							new DatabaseMergeDialog(GuiFacade.getMainWindow(), unmatchedJobs);
						dialog.setVisible(true);
						// The pairs are read after setVisible returns, so their flags hold the
						// user's choices; the array is of raw Pair type.
						Pair[] pairs = dialog.getUnmatchedPairs().toArray(new Pair[0]);
						
						AuroraMessage msg = new AuroraMessage("GuiReplyUnmatchedElements");
						msg.setField("unmatchedPairs", pairs);
						MessagingFacade.uiDispatcher().acceptMsg(msg);
					}
				});
	}
}

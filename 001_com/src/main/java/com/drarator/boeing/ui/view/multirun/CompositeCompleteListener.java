/*
 * Subscribes to the composite-build-complete message when it is constructed, and for each message
 * asks the user whether to schedule now or to keep working on the composite model. Choosing to
 * schedule dispatches a RequestReschedule message naming the unschedule/schedule action with
 * problem reports suppressed.
 */
package com.drarator.boeing.ui.view.multirun;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;

import javax.swing.JOptionPane;

public class CompositeCompleteListener implements Subscriber {
	
	public static final String NOTIFY_COMPOSITE_BUILD_COMPLETE_MSG = "CompositeBuildCompleteMsg";
	
	public CompositeCompleteListener() {
		GuiFacade.getDispatcher().subscribeToMessage(NOTIFY_COMPOSITE_BUILD_COMPLETE_MSG, this);
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		String[] buttons = {"Schedule", "View/Edit Composite"};
		int result = JOptionPane.showOptionDialog(GuiFacade.getMainWindow()
				, "Your composite model has been completed.\nDo you want to go ahead and schedule, or would you like to work with the composite model (view/edit) and schedule manually later?"
				, "Composite Build Complete - Next Step?"
				, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);

		// "Schedule" is button index 0, which equals YES_OPTION; the second button or closing the
		// dialog (-1) both take the skip branch.
		if (result == JOptionPane.YES_OPTION) {
			System.out.println("Scheduling");
			AuroraMessage remoteTrigger = new AuroraMessage("RequestReschedule");
			remoteTrigger.setField("key", "UnscheduleScheduleAction");
			remoteTrigger.setField("suppress problem reports", Boolean.TRUE);
			GuiFacade.getDispatcher().sendMessage(remoteTrigger);
		}
		else {
			System.out.println("Skipping scheduling - user can do so later");
		}
		
		return true;
	}

}

/*
 * Subscribes itself to manual-edit check messages and answers each one by deciding what to do with
 * manual schedule edits. receiveMsg reads the edit counts and the pending schedule message, strips
 * that message's "translated" field, and hands them to askUserAboutManualEdits. That method gets a
 * choice from getManualEditResponseChoice, which here shows a modal dialog and which subclasses
 * may override. The choice either resends the schedule message, cancels it, or wraps it in a
 * ManageManualEditsMsg as a follow-on.
 */
package com.drarator.aurora.ui.view.preferences;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.rules.ManageManualEdits;
import com.drarator.aurora.ui.logic.GuiFacade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Default behavior to give a user when manual edits are detected prior to scheduling -- give them
 * a dialog with choices about how to proceed.
 * 
 */

public class ManualSchedUserResponse implements Subscriber {
	//If manual state is detected at the point of verifying rules...
	public static final String MANUAL_SCHED_CHECK_MSG
		= "ManualSchedActionRequest";
	
	public static final String NUM_MANUAL_EDITS_PARAM = "num manual edits";
	public static final String NUM_TEMPORAL_EDITS_PARAM = "num temporal edits";
	public static final String NUM_RSRC_EDITS_PARAM = "num rsrc edits";
	public static final String SCHED_MSG_PARAM = "sched message";
	
	//Currently-supported responses
	public static final String SCHED_AROUND_EDITS = "Keep all edits, reschedule";
	public static final String CANCEL_SCHED = "Keep all edits, cancel schedule request";
	
	public ManualSchedUserResponse() {
		//Become the subscriber for manual-edits messages:
		GuiFacade.getDispatcher().subscribeToMessage(MANUAL_SCHED_CHECK_MSG, this);
	}

	protected void askUserAboutManualEdits(final int totalJobsEdited,
										   final int totalWithTemporalEdits,
										   final int totalWithRsrcEdits,
										   final AuroraMessage schedMessage) {
		String choice = getManualEditResponseChoice();
		// Set on every path, cancel included, before the message is sent directly or as a
		// follow-on.
		schedMessage.setField("check manual state", Boolean.FALSE);
		
		if (SCHED_AROUND_EDITS.equals(choice)) {
			GuiFacade.getDispatcher().sendMessage(schedMessage);
		} else if ((choice == null) || (CANCEL_SCHED.equals(choice))) {
			System.out.println("Canceling schedule round");
		} else {
			// Any other string is sent as the operation name, with the original schedule message
			// carried in the follow-on field.
			AuroraMessage clearAndSchedMsg = new AuroraMessage("ManageManualEditsMsg");
			clearAndSchedMsg.setField("operation", choice);
			clearAndSchedMsg.setField("follow-on message", schedMessage);
			GuiFacade.getDispatcher().sendMessage(clearAndSchedMsg);
		}
	}
	
	protected String getManualEditResponseChoice() {
		String message = 
				"Your schedule has manual edits (schedule modifications made via drag-and-drop).\n"
					+ "How do you want to proceed?";
		List<String> options = new ArrayList<String>();
		options.add(SCHED_AROUND_EDITS);
		options.add(CANCEL_SCHED);
		options.addAll(Arrays.asList(ManageManualEdits.SUPPORTED_OPERATIONS));
		String[] optionsArray = options.toArray(new String[options.size()]);

		String choice = (String) JOptionPane.showInputDialog(GuiFacade.getMainWindow(), message, 
				"Handle Manual Edits", JOptionPane.QUESTION_MESSAGE, null, optionsArray, SCHED_AROUND_EDITS);
		return choice;
	}

	@Override
	public boolean receiveMsg(final AuroraMessage msg) {
		// The count fields are unboxed from Integer, so a missing one throws NullPointerException.
		askUserAboutManualEdits((Integer)msg.getField(NUM_MANUAL_EDITS_PARAM), 
								(Integer)msg.getField(NUM_TEMPORAL_EDITS_PARAM), 
								(Integer)msg.getField(NUM_RSRC_EDITS_PARAM),
								refreshMessage((AuroraMessage)msg.getField(SCHED_MSG_PARAM)));
		return true;
	}
	
	/**
	 * Changes and returns the same message object, not a copy.
	 */
	protected AuroraMessage refreshMessage(final AuroraMessage msg) {
		msg.removeField("translated");
		return msg;
	}
}

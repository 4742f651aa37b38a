package com.drarator.boeing.ui.integrations.cmad.backload;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;

import javax.swing.JOptionPane;

public class CmadIdDiscrepancyNotifier implements Subscriber {
	/**
	 * Set up subscription to CMAD ID discrepancy message.
	 */
	public CmadIdDiscrepancyNotifier() {
		GuiMessageHandler gmh = GuiFacade.getDispatcher();
		gmh.subscribeToMessage("ReportCmadIdProblemMsg", this);
	}
	
	/**
	 * Implements Subscriber so it can receive messages
	 */
	public boolean receiveMsg(AuroraMessage msg) {
		// form message content
		int numDifferences = (Integer)msg.getField("num ID differences");
		// Both fields are unboxed, so a message missing either one throws NullPointerException
		// here.
		boolean is787 = (Boolean)msg.getField("is 787");
		// Zero or one difference gives "job" without the "s"; two gives "2 jobs".
		String message = numDifferences + " job" + (numDifferences > 1 ? "s" : "") + " have CMAD IDs that differ between the current Aurora model and CMAD.\n";
		if (is787) {
			message += "This may happen if you imported in one environment (e.g. IFT),\n   and are now backloading in a different environment (e.g. Prod);\n   or if this is a file that dates from before the 787C/E split (2012 or older).\n";
		} else {
			message += "This will most commonly happen if you imported from one model,\n   and are backloading to a different model.\nIt may also happen if you imported in one environment (e.g. IFT),\n   and are now backloading in a different environment (e.g. Prod).\n";
		}
		message += "Please only continue backloading if you are sure that your data source\nand data destination are compatible.\n";
		message += "Do you want to continue with the backload?";
		
		// show confirmation dialog
		int reply = JOptionPane.showConfirmDialog(
				GuiFacade.getMainWindow(), message, // parent component and message to display
				"Confirm Backload",	// dialog title
				JOptionPane.YES_NO_OPTION);	// option
		
		// respond to user's answer
		GuiMessageHandler gmh = GuiFacade.getDispatcher();
		if (reply == JOptionPane.YES_OPTION) {
			// clone the old message, changing its type
			AuroraMessage continueMsg = msg.clone();
			continueMsg.setMessageType(new AuroraMessageType("PerformCmadBackloadMsg"));
			// Marks the continued request as not yet translated before it is resent.
			continueMsg.setField("translated", Boolean.FALSE);
			gmh.sendMessage(continueMsg);
		} else {
			// dont backload
			gmh.sendMessage(new AuroraMessage("CompleteCmadBackloadMsg"));
		}
		
		return true; // message was received
	}
}

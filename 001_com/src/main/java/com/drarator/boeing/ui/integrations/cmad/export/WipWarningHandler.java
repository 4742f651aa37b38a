/*
 * Shows a dialog of export warning text when a WipWarningReportMsg arrives, then replies with a
 * message naming the user's choice. The constructor registers the instance with the GUI
 * dispatcher. receiveMsg pulls the text and error flag from the incoming message. askUserForAction
 * builds a scrollable text panel sized within the sub-window limits, shows the option dialog, and
 * sends one of three reply messages back through the same dispatcher.
 */
package com.drarator.boeing.ui.integrations.cmad.export;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class WipWarningHandler implements Subscriber {

	public static final String TRIGGER_MSG = "WipWarningReportMsg";
	public static final String MSG_PARAM = "message";
	public static final String IS_ERROR = "error";

	public WipWarningHandler() {
		// Constructing an instance is enough to register it for TRIGGER_MSG.
		GuiFacade.getDispatcher().subscribeToMessage(TRIGGER_MSG, this);
	}

	/**
	 * The message must not be null, since it is split into lines to size the text area. An error
	 * report offers two buttons instead of three.
	 */
	public void askUserForAction(Boolean isError, String message) {
		String[] errorButtons = { "Continue Export", "Stop Export" };
		String[] buttons = { "Continue WIP Export", "Skip WIP Export",
				"Stop Export" };

		String[] choices = (isError != null && isError) ? errorButtons
				: buttons;

		String[] rows = message.split("\n");
		// The text area gets one row more than the line count, at 75 columns.
		JTextArea textArea = new JTextArea(message, rows.length + 1, 75);
		// A null background lets the text area show its parent's background color.
		textArea.setBackground(null);
		textArea.setFont(GuiUtil.DEFAULT_FONT.deriveFont(12));

		JScrollPane scrollPane = new JScrollPane(textArea);
		JPanel sizeLimitingPanel = new JPanel(new BorderLayout());
		sizeLimitingPanel.add(scrollPane, BorderLayout.CENTER);

		Point maxXY = GuiUtil.getSubWindowMax();
		Dimension maxSize = new Dimension(maxXY.x, maxXY.y);
		sizeLimitingPanel.setMaximumSize(maxSize);

		Dimension preferredSize = textArea.getPreferredSize();
		// Adds ten pixels of padding on each axis, capped at the sub-window maximum. For a 600x200
		// text area under an 800x150 limit this gives 610x150.
		preferredSize = new Dimension(
				preferredSize.width + 10 < maxSize.width ? preferredSize.width + 10
						: maxSize.width,
				preferredSize.height + 10 < maxSize.height ? preferredSize.height + 10
						: maxSize.height);
		sizeLimitingPanel.setPreferredSize(preferredSize);

		int choice = JOptionPane.showOptionDialog(null, sizeLimitingPanel,
				"Review WIP Warnings", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, choices, choices[0]);

		// Adjust the choice to return 0 = continue, 1 = continue without wip, 2
		// = stop
		if (isError != null && isError)
			choice++;

		// Send back the chosen message
		String msg = null;
		// Any index other than 0 or 1 sends the stop reply.
		if (choice == 0)
			msg = "DoWipExportMsg";
		else if (choice == 1)
			msg = "DoCmesExportMsg";
		else
			msg = "RemoveJssModelMsg";

		System.out.println("Triggering response message " + msg);
		GuiFacade.getDispatcher().sendMessage(new AuroraMessage(msg));
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		// The error flag falls back to false when absent, and true is returned for every message.
		String message = (String) msg.getField(MSG_PARAM);
		Boolean isError = msg
				.getBooleanField(IS_ERROR, Boolean.FALSE.booleanValue());
		askUserForAction(isError, message);
		return true;
	}
}

/*
 * Builds a work calendar from a pasted list of dates. A modal dialog collects one date per line,
 * tryParseDays parses every non-blank line, and a "CalendarGeneratorMsg" carrying the list is sent
 * only if every line parsed. Any parse failure shows one error dialog listing the failing rows and
 * sends nothing.
 */
package com.drarator.boeing.ui.view.actions;

import com.google.common.base.Joiner;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.stringparser.CalendarParser;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class GenerateCalendarFromDaysUi implements ActionListener {
	@Override
	public void actionPerformed(ActionEvent e) {
		showCalendarGenerationUi();
	}
	
	public void showCalendarGenerationUi() {
		// User will select workdays in bulk
		JPanel panel = new JPanel(new MigLayout());
		panel.add(new JLabel("Please paste in the list of workdays, one day per line."), "wrap");
		panel.add(new JLabel("Expected date format MM/DD/YYYY"), "wrap");
		final JTextArea textArea = new JTextArea();
		textArea.setEditable(true);
		JScrollPane scrollPane = new JScrollPane(textArea);
		scrollPane.setPreferredSize(new Dimension(500, 500));
		panel.add(scrollPane, "wrap");
		
		// Select workdays
		boolean doCreation = GuiUtil.showDialog("Enter Workdays for Calendar", 
				panel, true, Dialog.ModalityType.APPLICATION_MODAL);
		
		// Cancelling the dialog ends the action before any parsing is done.
		if (!doCreation) return;
		
		// Parse to list of workdays
		List<ShaiCalendar> days = tryParseDays(textArea.getText());
		// A null result means errors were already reported to the user. An empty list is still
		// sent: blank input yields zero workdays and a message with an empty list.
		if (days != null) {
			System.out.println("Creating calendar based on " + days.size() + " workdays");
			AuroraMessage creationMsg = new AuroraMessage("CalendarGeneratorMsg");
			creationMsg.setField("workdays", days);
			GuiFacade.getDispatcher().sendMessage(creationMsg);
		}
	}
	
	
	protected List<ShaiCalendar> tryParseDays(String text) {
		// Splitting is on "\n" only, and each row is passed to the parser untrimmed. The trimmed
		// form is used only to detect blank rows.
		String[] rows = text.split("\n");
		List<ShaiCalendar> days = new ArrayList<ShaiCalendar>(rows.length);
		List<String> parseErrors = new ArrayList<String>();
		int counter = 0;
		
		CalendarParser parser = new CalendarParser();
		for (String row: rows) {
			// Blank rows are skipped, but counter still advances, so reported row numbers match
			// the pasted lines. For example, with lines "01/02/2020", "" and "bad", the report
			// reads "Row 3: bad".
			if (!"".equals(row.trim())) {
				try {
					ShaiCalendar day = parser.parse(row, null);
					days.add(day); 
				} catch (Exception e) {
					parseErrors.add("Row " + (counter + 1) + ": " + row);
				}
			}
			
			counter++;
		}
		
		// Errors
		if (parseErrors.size() > 0) {
			JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
					"<html>Not all dates could be parsed. The calendar will not be created."
							+ "<br>Please review the following issues and try again:"
							+ "<br>" + Joiner.on("<br>").join(parseErrors)
							+ "</html>",
					"Parse Issues",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		return days;
	}
}

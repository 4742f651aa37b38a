/*
 * Shows the conflict popup after scheduling. It does nothing without a main window. If the manager
 * returns no detailed description, it shows an information dialog only when no-conflict text is
 * supplied. Otherwise it shows a warning with the description wrapped in HTML, and a "Show
 * Conflicts" button opens the conflict viewer.
 */
package com.drarator.aurora.ui.view.conflicts;

import com.drarator.aurora.ui.logic.ConflictManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.Pair;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ConflictNotification {

	public static void showDialog(final SchedulingGuiDataModel dataModel, ConflictManager conflictManager) {
		if (GuiFacade.getMainWindow() == null) {
			return;
		}
		
		// Lines are joined with "<br>" because the text is shown inside an HTML dialog body.
		String text = conflictManager.getDetailedConflictDescription("<br>", true);
		
		// A null description is taken to mean there is nothing to report.
		if (text == null) {
			Pair<String, String> noConflictsNotificationText = conflictManager.getNoConflictsNotificationText();
			if (noConflictsNotificationText != null) {
				String title = noConflictsNotificationText.first;
				String message = noConflictsNotificationText.second;
				JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), message, title, JOptionPane.INFORMATION_MESSAGE);
			}
			return;
		}
		
		final StringBuilder out = new StringBuilder();
		out.append("<html>Scheduling produced:<br>");
		out.append(text);
		out.append("</html>");
		// The warning is queued on the event dispatch thread, so this method returns before the
		// user answers.
		SwingUtilities.invokeLater(() -> {
			int choice = JOptionPane.showOptionDialog(GuiFacade.getMainWindow(), out.toString(), "Conflict Warning",
					JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, new Object[]{"Show Conflicts", "Close"}, "Show Conflicts");
			// The first option has index 0, which equals YES_OPTION; "Close" returns 1 and closing
			// the window returns CLOSED_OPTION, and neither does anything.
			if (choice == JOptionPane.YES_OPTION) {
				ConflictViewerDialog.getInstance(dataModel).display();
			}
		});
	}

}

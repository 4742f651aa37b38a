/*
 * Runs the dialog's harness main on its own thread and polls the open windows until the dialog
 * shows. It then checks that the dialog is 400 by 300 and has one tab whose table has five rows,
 * and disposes it.
 */
package com.drarator.aurora.ui.view.database;

import static org.junit.Assert.assertEquals;

import java.awt.Window;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The harness main opens the modal dialog (no owner) at its default size, with one tab of five jobs.
 */
public class DatabaseMergeDialogTest {

	@Test(timeout = 60000)
	public void mainOpensTheDialogAtItsDefaultSize() throws Exception {
		// main stays blocked while the modal dialog is open, so it runs off the test thread and is
		// joined only after the dispose.
		Thread main = new Thread(() -> DatabaseMergeDialog.main(new String[0]));
		main.start();
		DatabaseMergeDialog dialog = null;
		// Polls every 100 ms; the 60-second timeout ends the test if the dialog never shows.
		while (dialog == null) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window instanceof DatabaseMergeDialog && window.isDisplayable() && window.isShowing()) {
					dialog = (DatabaseMergeDialog) window;
				}
			}
		}
		assertEquals(400, dialog.getWidth());
		assertEquals(300, dialog.getHeight());
		JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class,
				find(dialog.getContentPane(), JTable.class));
		assertEquals(1, tabs.getTabCount());
		assertEquals(5, find(dialog.getContentPane(), JTable.class).getRowCount());
		SwingUtilities.invokeAndWait(dialog::dispose);
		main.join();
	}

	/**
	 * Depth-first search over the children, returning the first component of the type, or null
	 * when there is none.
	 */
	private static <T> T find(java.awt.Container container, Class<T> type) {
		for (java.awt.Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof java.awt.Container) {
				T found = find((java.awt.Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

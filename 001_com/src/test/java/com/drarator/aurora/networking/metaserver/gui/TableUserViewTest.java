/*
 * Checks that adding a session row to TableUserView keeps a column width the user set earlier. The
 * test finds the view's table by searching its component tree.
 */
package com.drarator.aurora.networking.metaserver.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.drarator.aurora.networking.metaserver.servermanagement.ServerData;

/**
 * The MetaServer window's table of sessions: a session that starts keeps the column sizes the user
 * gave the table. Needs a display.
 */
public class TableUserViewTest {

	@Test
	public void aNewSessionKeepsTheColumnSizes() throws Exception {
		// Runs on the event thread. An assertion error thrown inside comes back wrapped from
		// invokeAndWait and fails the test.
		SwingUtilities.invokeAndWait(() -> {
			TableUserView view = new TableUserView();
			JTable table = find(view);
			table.getColumnModel().getColumn(1).setPreferredWidth(300);
			view.addServer(new ServerData(), "LLH");
			assertEquals(1, table.getRowCount());
			assertEquals(300, table.getColumnModel().getColumn(1).getPreferredWidth());
		});
	}

	/**
	 * Searches depth first and returns the first JTable it finds, or null if the tree has none.
	 */
	private static JTable find(Container container) {
		for (Component child : container.getComponents()) {
			JTable table = child instanceof JTable ? (JTable) child
					: child instanceof Container ? find((Container) child) : null;
			if (table != null) {
				return table;
			}
		}
		return null;
	}
}

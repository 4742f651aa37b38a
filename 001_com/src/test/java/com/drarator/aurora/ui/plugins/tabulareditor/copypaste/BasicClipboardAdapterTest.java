/*
 * Pastes a two-by-two block separated by tabs and CRLF line ends into a 2x2 table whose columns
 * all report Integer. It expects each cell to hold an Integer rather than text. All Swing work
 * runs on the event thread through invokeAndWait, and the timeout fails the test if it hangs.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.copypaste;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * A block of cells pasted into a table, as a spreadsheet on Windows puts it on the clipboard.
 */
public class BasicClipboardAdapterTest {

	@Test(timeout = 60000)
	public void pastesABlockWithWindowsLineEndingsIntoNumberColumns() throws Exception {
		DefaultTableModel model = new DefaultTableModel(2, 2) {
			@Override
			public Class<?> getColumnClass(int column) {
				// Every column reports Integer, so the pasted text must be turned into Integer
				// values for the assertion to pass.
				return Integer.class;
			}
		};
		SwingUtilities.invokeAndWait(() -> {
			JTable table = new JTable(model);
			BasicClipboardAdapter adapter = new BasicClipboardAdapter(table);
			table.setRowSelectionInterval(0, 1);
			table.setColumnSelectionInterval(0, 1);
			List<List<String>> block = adapter.splitRowsAndColumns("1\t2\r\n3\t4\r\n");
			adapter.pasteBlock(block, false, null);
		});
		// the values are set on the event thread
		SwingUtilities.invokeAndWait(() -> { });
		// Because the event queue runs tasks in order, work queued during the paste has finished
		// by the time the empty task returns and the model is read.
		assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(model.getValueAt(0, 0), model.getValueAt(0, 1),
				model.getValueAt(1, 0), model.getValueAt(1, 1)));
	}
}

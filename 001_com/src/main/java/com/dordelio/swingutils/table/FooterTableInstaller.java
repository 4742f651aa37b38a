/*
 * Builds a panel that stacks a main table's scroll pane above a second, headerless table and keeps
 * that footer table's column widths, column order and horizontal scroll position in step with the
 * main table. install shares one horizontal scrollbar model between the two scroll panes and hides
 * the main pane's bar, so the bar under the footer drives both. synchronizeTableColumns copies the
 * widths once and then hands both tables to a FooterTableManager. That manager listens to the main
 * column model for moves and width changes, and to the main viewport so it can mirror
 * vertical-scrollbar visibility in the footer pane.
 */
package com.dordelio.swingutils.table;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumnModel;

/**
 * Installs a footer table below a JTable's scrollpane, such that the footer table's
 * horizontal scrollbar matches that of the main table.
 */
public class FooterTableInstaller {
	public static JPanel install(JTable mainTable, JTable footerTable) {
		// The column count check is done only in this overload; for example, a 5-column main table
		// with a 4-column footer throws before any component is built.
		if (mainTable.getColumnCount() != footerTable.getColumnCount()) {
			throw new IllegalArgumentException("mainTable and footerTable must have the same number of columns");
		}

		JScrollPane mainScrollPane = new JScrollPane(mainTable);

		return install(mainTable, footerTable, mainScrollPane);
	}

	public static JPanel install(JTable mainTable, JTable footerTable, JScrollPane mainScrollPane) {
		// With auto-resize off, columns keep their own widths and the main table scrolls sideways
		// instead of squeezing its columns; the footer copies the mode so its columns are not
		// stretched to fill the pane either.
		mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		footerTable.setAutoResizeMode(mainTable.getAutoResizeMode());
		footerTable.setSelectionMode(mainTable.getSelectionModel().getSelectionMode());
		footerTable.setTableHeader(null);

		JScrollPane footerScrollPane = new JScrollPane(footerTable);
		// Sharing the BoundedRangeModel makes a drag on the footer's bar move both viewports; the
		// main pane's own bar is then hidden, so a single bar shows below the footer.
		footerScrollPane.getHorizontalScrollBar().setModel(mainScrollPane.getHorizontalScrollBar().getModel());
		mainScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		// Offset 0 pairs footer column i with main column i.
		synchronizeTableColumns(mainTable, footerTable, mainScrollPane, footerScrollPane, 0);

		Dimension d = new Dimension(footerTable.getPreferredSize());
		// Adds the scrollbar height so the footer viewport leaves room for the bar; for example, a
		// 32 px tall footer and a 17 px bar give a 49 px viewport height.
		d.height += footerScrollPane.getHorizontalScrollBar().getPreferredSize().height;
		footerTable.setPreferredScrollableViewportSize(d);

		JPanel tablesPanel = new JPanel(new BorderLayout());

		tablesPanel.add(mainScrollPane);
		tablesPanel.add(footerScrollPane, BorderLayout.SOUTH);

		return tablesPanel;
	}

	/**
	 * Copies main column widths, starting at footerColumnOffset, onto footer columns from 0 and
	 * pins min and max to that width so footer columns cannot be resized on their own. For
	 * example, offset 1 with 4 main and 2 footer columns maps main 1 to footer 0 and main 2 to
	 * footer 1, then stops.
	 */
	public static void synchronizeTableColumns(JTable mainTable, JTable footerTable, JScrollPane mainScrollPane, JScrollPane footerScrollPane, int footerColumnOffset) {
		int finTotalWidth = 0;
		for (int columnIndex = footerColumnOffset; columnIndex < mainTable.getColumnCount(); ++columnIndex) {
			int footerColOffset = columnIndex - footerColumnOffset;

			// Stops once the footer has no column left to take the next width.
			if (footerTable.getColumnCount() <= footerColOffset) {
				break;
			}

			int preferredWidth = mainTable.getColumnModel().getColumn(columnIndex).getPreferredWidth();
			footerTable.getColumnModel().getColumn(footerColOffset).setPreferredWidth(preferredWidth);
			footerTable.getColumnModel().getColumn(footerColOffset).setMinWidth(preferredWidth);
			footerTable.getColumnModel().getColumn(footerColOffset).setMaxWidth(preferredWidth);
			finTotalWidth += preferredWidth;
		}

		Dimension defaultViewport = footerTable.getPreferredScrollableViewportSize();
		// The viewport width becomes the sum of the copied widths, while its height is kept.
		footerTable.setPreferredScrollableViewportSize(new Dimension(finTotalWidth, defaultViewport.height));

		// Each call attaches a new manager, so calling this twice on the same tables registers two
		// sets of listeners.
		new FooterTableManager(footerColumnOffset).manage(mainTable, footerTable, mainScrollPane, footerScrollPane);
	}

	//handles synchronizing the table columns and handles the vertical scrollbar
	private static class FooterTableManager implements TableColumnModelListener, ChangeListener {
		/**
		 * These four fields stay null until manage runs; the listener methods read them without
		 * checks, so manage must be called before any event arrives.
		 */
		private JTable _mainTable;
		private JTable _footerTable;
		private JScrollPane _mainScrollPane;
		private JScrollPane _footerScrollPane;
		private final int _footerColumnOffset;

		FooterTableManager(int footerColumnOffset) {
			_footerColumnOffset = footerColumnOffset;
		}

		@Override
		public void columnAdded(TableColumnModelEvent e) {
		}

		@Override
		public void columnRemoved(TableColumnModelEvent e) {
		}

		@Override
		public void columnMoved(TableColumnModelEvent e) {
			// Replays the main table's move on the footer using the same from and to indices.
			_footerTable.getColumnModel().moveColumn(e.getFromIndex(), e.getToIndex());
		}

		@Override
		public void columnMarginChanged(ChangeEvent e) {
			// Footer column i takes the width of main column i + footerColumnOffset, matching the
			// offset used at install time.
			TableColumnModel tableColumnModel = _mainTable.getColumnModel();
			TableColumnModel footerColumnModel = _footerTable.getColumnModel();

			int columnIndex = 0;
			while (columnIndex + _footerColumnOffset < tableColumnModel.getColumnCount() && columnIndex != footerColumnModel.getColumnCount()) {
				// Uses the actual width rather than the preferred width, so the footer follows
				// widths set by the main table's layout and by user drags.
				int width = tableColumnModel.getColumn(columnIndex + _footerColumnOffset).getWidth();
				// Pinning min and max first makes the following preferred width land exactly,
				// because TableColumn clamps the preferred width into the min to max range.
				footerColumnModel.getColumn(columnIndex).setMinWidth(width);
				footerColumnModel.getColumn(columnIndex).setMaxWidth(width);
				footerColumnModel.getColumn(columnIndex).setPreferredWidth(width);
				++columnIndex;
			}

			_footerTable.doLayout();
			_footerTable.repaint();
		}

		@Override
		public void columnSelectionChanged(ListSelectionEvent e) {
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			// When the main pane shows its vertical bar, the footer always shows one too, so both
			// views lose the same width on the right and columns stay aligned.
			int vsbPolicy = _mainScrollPane.getVerticalScrollBar().isVisible() ?
					JScrollPane.VERTICAL_SCROLLBAR_ALWAYS : JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;

			if (_footerScrollPane != null) {
				_footerScrollPane.setVerticalScrollBarPolicy(vsbPolicy);
			}
		}

		public void manage(JTable mainTable, JTable footerTable, JScrollPane mainScrollPane, JScrollPane footerScrollPane) {
			_mainTable = mainTable;
			_footerTable = footerTable;
			_mainScrollPane = mainScrollPane;
			_footerScrollPane = footerScrollPane;

			// Viewport change events come on scrolling and resizing, which is when the main
			// vertical bar can appear or disappear.
			mainTable.getColumnModel().addColumnModelListener(this);
			if (mainScrollPane != null) {
				mainScrollPane.getViewport().addChangeListener(this);
			}
		}
	}
}

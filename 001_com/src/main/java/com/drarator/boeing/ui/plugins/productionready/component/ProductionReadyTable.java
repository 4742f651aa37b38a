/*
 * Shows a histogram as a two-column Swing table of quantity and date, one row per histogram
 * column, inside a scroll pane within an etched panel. The model reads the histogram on every
 * call, so the table shows its data as it is at render time. The panel starts at 200 by 100 px,
 * the same values setTableBounds uses as its default width and minimum height.
 */
package com.drarator.boeing.ui.plugins.productionready.component;

import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.histogram.HistogramColumn;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ProductionReadyTable extends JPanel {
	protected Histogram _histogram;

	/**
	 * Dates in the date column are shown as month/day/four-digit year.
	 */
	protected SimpleDateFormat _dateFormatter = new SimpleDateFormat("MM/dd/yyyy");
	private JTable _table;

	/**
	 * Model column indexes, with quantity first and date second.
	 */
	public static final int QUANT_COLUMN = 0;
	public static final int DATE_COLUMN = 1;

	public ProductionReadyTable(final Histogram histogram) {
		super(new BorderLayout());

		_histogram = histogram;
		setSize(new Dimension(200, 100));

		setBorder(BorderFactory.createEtchedBorder());

		final MyTableModel tableModel = new MyTableModel();
		_table = new JTable(tableModel);

		final JScrollPane scroller = new JScrollPane(_table);
		add(scroller, BorderLayout.CENTER);
	}

	public JTable getTable() {
		return _table;
	}

	protected class MyTableModel extends AbstractTableModel {
		@Override
		public int getRowCount() {
			// The row count follows the size of the histogram's data list, and getValueAt reads
			// row i through _histogram.get(i).
			return _histogram.getData().size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(final int column) {
			if (column == QUANT_COLUMN) {
				return "Quantity";
			}
			if (column == DATE_COLUMN) {
				return "Date";
			}
			// A column outside the two known indexes gets "?" as its header instead of throwing.
			return "?";
		}

		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex) {
			final HistogramColumn row = _histogram.get(rowIndex);
			if (columnIndex == QUANT_COLUMN) {
				return row.getEntry().getQuantity();
			}
			if (columnIndex == DATE_COLUMN) {
				final Date date = row.getDate();
				return _dateFormatter.format(date);
			}
			return null;
		}
	}
}

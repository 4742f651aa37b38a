/*
 * Shows a non-modal, single shared dialog with a sortable, exportable table of jobs-behind
 * figures, one row per control station. Callers fill it with setData, which clears the old rows,
 * appends each supplied row plus a computed total row, and then sizes the columns to their
 * content. display then centers the dialog and shows it. Closing disposes the dialog and, if the
 * last display call asked for it, warns that scheduled dates and active durations may disagree.
 * Columns 3 to 5 print doubles with two decimals, and the model shows calendar values as a
 * substring of their text.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.ui.view.reports.actions.ExportAction;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Dialog to display JobsBehindReport results.
 */

public class JobsBehindReportDialog extends HighlightedDialog 
{
	private static final long serialVersionUID = 1863511452072429195L;
	
	
	public static final String SHOW_JOBS_BEHIND_REPORT = "ShowJobsBehindReport";

	private static final String[] COLUMN_HEADERS =
	{
		"Control Station",
		"Project End Date",
		"Job Count Behind",
		"Flow Time Behind (days)",
		"Work Hours Behind",
		"Person Hours Behind"
	};
	
	/**
	 * One shared renderer instance serves all three numeric columns.
	 */
	private static final TableCellRenderer TC_RENDERER = new MyTableCellRenderer();

	private boolean _showWarningOnClose;
	private JTable _table;
	private JobsBehindReportModel _model;
	private static JobsBehindReportDialog _instance;
	
	public static JobsBehindReportDialog getInstance()
	{
		// Created on first call and reused afterward, so the rows and the close-warning flag carry
		// over between showings.
		if (_instance == null)
		{
			_instance = new JobsBehindReportDialog();
		}
		return _instance;
	}
	
	protected JobsBehindReportDialog()
	{
		super(GuiFacade.getMainWindow(),"Jobs Behind Report",false);
		// The default close is disabled so that the window-closing event always runs close(),
		// which can show the warning.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent e) { close(); } });

		initGUI();
	}
	
	protected void close()
	{
		// The dialog is disposed first, so the warning appears after it has gone from the screen.
		dispose();
		if (_showWarningOnClose)
		{
			JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), 
				 "Job start and end dates shown now were scheduled with pessimistic durations\n" +
		         "so that you can explore the schedule used for Jobs Behind analysis.\n" + 
				 "\n" +
				 "Active durations, however, have been reset to their pre-analysis values,\n" +
				 "so active duration and scheduled start and end dates are likely to be out\n" +
				 "of synch as you explore this schedule.\n" +
				 "\n" +
				 "Perform a Re-Level to reschedule with pre-analysis active durations.",
				 "Warning", 
				 JOptionPane.WARNING_MESSAGE);
		}
	}
	
	public void reset()
	{
		// Rows are removed from the last index down, so removing one never shifts the index of a
		// row still to be removed.
		for (int i = _model.getRowCount() - 1; i >= 0; i--) 
		{
			_model.removeRow(i);
		}
	}
	
	private void initGUI()
	{
		_model = new JobsBehindReportModel(COLUMN_HEADERS, 0);
		TableSorter sorter = new TableSorter(_model);
		_table = new JTable(sorter);
		_table.setRowHeight(25);
		_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Indices 3, 4 and 5 are flow time, work hours and person hours in COLUMN_HEADERS order;
		// they must change if that order changes.
		_table.getColumnModel().getColumn(3).setCellRenderer(TC_RENDERER);
		_table.getColumnModel().getColumn(4).setCellRenderer(TC_RENDERER);
		_table.getColumnModel().getColumn(5).setCellRenderer(TC_RENDERER);
		
		// Attaching the header lets a header click reorder the view through the sorter, while the
		// model keeps its insertion order.
		sorter.setTableHeader(_table.getTableHeader());
		JScrollPane scroll = new JScrollPane(_table);
		scroll.setAlignmentX(Component.LEFT_ALIGNMENT);
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(scroll, BorderLayout.CENTER);
		// _table.getModel() here is the sorter wrapping the model, not the model itself.
		tablePanel.add(TabularReport.getToolBar(_table, "Jobs Behind Report", new ExportAction(_table.getModel())), BorderLayout.NORTH);
		getContentPane().add(tablePanel);
		this.highlightContents();		
	}
	
	public void display(String warningOnOpen, boolean showWarningOnClose)
	{
		// The flag is stored even when the dialog is already visible, so a repeat call still
		// changes what close will do.
		_showWarningOnClose = showWarningOnClose;
		if (!isVisible()) 
		{
			// An already visible dialog is neither moved nor given the opening warning again.
			int w = 650;
			int h = 500;
			//center on the main window
			Rectangle parentBounds = GuiFacade.getMainWindow() == null ? 
					                    new Rectangle(0,0,
					                                  Toolkit.getDefaultToolkit().getScreenSize().width,
					                                  Toolkit.getDefaultToolkit().getScreenSize().height) :
					                    GuiFacade.getMainWindow().getBounds();

			// For example, a 1280x1024 parent at (0,0) puts the 650x500 dialog at (315, 262); with
			// no main window, the full screen size is used instead.
			setBounds(parentBounds.x + ((parentBounds.width - w) / 2),
					  parentBounds.y + ((parentBounds.height - h) / 2),
					  w,
					  h);
			setVisible(true);

			if (warningOnOpen != null) 
			{
				// The warning is shown only when a message is supplied, and it is parented to this
				// dialog after the dialog is visible.
				JOptionPane.showMessageDialog(this, warningOnOpen, "Warning", JOptionPane.OK_OPTION);
			}
		}
	}
	
	/**
	 * Expects n rows with 6 columns
	 */
	public void setData(Vector<Vector<?>> data)
	{
		// Old rows are cleared first, so the totals cover only this data.
		reset();
		int totalBehind = 0;
		double totalWorkHours = 0;
		double totalManHours = 0;
		
		for (Vector<?> row : data)
		{
			_model.addRow(row);
			// Each row must hold an Integer at index 2 and Doubles at indices 4 and 5, or the cast
			// fails; for example, counts 3 and 2 with work hours 1.5 and 4.0 give a total row of 5
			// and 5.5.
			int numBehind = (Integer)row.get(2);
			double workHoursBehind = (Double)row.get(4);
			double manHoursBehind = (Double)row.get(5);
			
			totalBehind += numBehind;
			totalWorkHours += workHoursBehind;
			totalManHours += manHoursBehind;
		}
		
		// add total row
		_model.addRow(new Object[] { "Total", "--", totalBehind, "--", totalWorkHours, totalManHours });
		// Widths are measured after the total row is added, so its values are included.
		setColumnWidths();
	}
	
	private void setColumnWidths()
    {
	    TableColumn column = null;
	    Component comp = null;
	    int headerWidth = 0;
	    int cellWidth = 0;
	    int totalWidth = 0;
	    TableCellRenderer headerRenderer = _table.getTableHeader().getDefaultRenderer();
	    for (int i = 0; i < _model.getColumnCount(); i++) 
	    {
	        column = _table.getColumnModel().getColumn(i);
	 
	        // The header width comes from the header renderer. Each cell is measured with the
	        // table's default renderer for the model's column class, using the shortened calendar
	        // text from getValueAt.
	        comp = headerRenderer.getTableCellRendererComponent(_table, column.getHeaderValue(), false, false, 0, 0);
	        headerWidth = comp.getPreferredSize().width;
	        cellWidth = 0;
	        for (int j = 0; j < _model.getRowCount(); j++) 
	        {
	            comp = _table.getDefaultRenderer(_model.getColumnClass(i)).
	                             getTableCellRendererComponent(_table,_model.getValueAt(j, i),false, false,0,i);
	            cellWidth = Math.max(cellWidth, comp.getPreferredSize().width);
	        }
	        
	        // For example, a 120 px header and an 80 px widest cell give 120; a 60 px header and a
	        // 90 px cell give 92.
	        int width = Math.max(headerWidth, cellWidth + 2);
	        column.setPreferredWidth(width);
	        totalWidth += width;
	    }		
	    
	    //set min table width
	    if (totalWidth < 385)
	    {
	        // With AUTO_RESIZE_OFF the table keeps its preferred width, so narrow content is
	        // padded out to 385 px at its current height.
	        int height = _table.getPreferredSize().height;
	        _table.setPreferredSize(new Dimension(385, height));
	    }
	    else
	    {
	        // Clearing the preferred size lets the table compute its width from the column widths
	        // again.
	        _table.setPreferredSize(null);
	    }
    }
	
	/** 
	 * Helper table model.
	 *
	 */
	protected static class JobsBehindReportModel extends DefaultTableModel
	{
		private static final long serialVersionUID = 2776372899132769782L;

		public JobsBehindReportModel(Object[] columnNames, int numRows)
		{
			super(columnNames,numRows);
		}
		
		// all cells false
		public boolean isCellEditable(int row, int col)
		{
			// The report is read-only, so no cell can be edited.
			return false;
		}

		/** Calendar values are shown as their string form from index 8 on, rather than in full */	 
		public Object getValueAt(int row, int col)
		{
			Object ret = super.getValueAt(row, col);
			// A calendar whose text is shorter than 8 characters would make substring throw.
			if (ret instanceof ShaiCalendar)
			{
				ret = ret.toString().substring(8);
			}

			return ret;
		}
	}

	

	/**
	 * Helper class. Formats data cells for this panel.
	 */
	private static class MyTableCellRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = -4549237850764279106L;

		/**
		 * For example, 12.3456 shows as "12.35" and 2.5 as "2.50".
		 */
		private final DecimalFormat _dFormat = new DecimalFormat("#0.00");

		public Component getTableCellRendererComponent(JTable aTable, Object value,	boolean isSelected, boolean hasFocus, int row, int column)
		{
			// The superclass sets colors, border and plain text first; only Double values are
			// replaced, so "--" strings and integers keep their default text.
			super.getTableCellRendererComponent(aTable, value, isSelected, hasFocus, row, column);

			if (value instanceof Double)
			{
				this.setText(_dFormat.format(((Double)value).doubleValue()));
			}

			return this;
		}
	}
	
	
}

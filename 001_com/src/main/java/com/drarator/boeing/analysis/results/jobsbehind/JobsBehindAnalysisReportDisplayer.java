/*
 * Shows the outcome of a jobs-behind run in a dialog when the completion message arrives. The
 * constructor subscribes this instance through the GUI dispatcher, and receiveMsg passes each
 * message to showReport. showReport reads the comparison property, current property, minimum delay
 * and result list from the message fields and builds a sortable four-column table. It then places
 * the table under a heading, adds a Close button, and shows it all in a dialog owned by the main
 * window. The table model and both mouse handlers share one result list and index it by model row
 * to find each activity's GUI element.
 */
package com.drarator.boeing.analysis.results.jobsbehind;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

/**
 * This class listens for a "job behind analysis complete" message,
 * and displays the report contained in that message.
 */
public class JobsBehindAnalysisReportDisplayer implements Subscriber
{
	public JobsBehindAnalysisReportDisplayer()
	{
		String msgType = JobsBehindAnalyzer.COMPLETE_JOBS_BEHIND_MSG;
		GuiFacade.getDispatcher().subscribeToMessage(msgType, this);
	}
	
	@Override
	public boolean receiveMsg(AuroraMessage msg) 
	{
		showReport(msg);
		return true;
	}

	/**
	 * Show the report specified in the msg passed
	 * as a parameter
	 */
	private void showReport(AuroraMessage msg)
	{
		final JPanel panel = new JPanel(new MigLayout("wrap 1", "[grow]"));
		
		String format = "<html><p style=\"font-family: Tahoma; font-size: 10px\">" +
				"Jobs that are at least <b>%s</b> hours behind the <b>%s<b>" +
				"</p></html>";
		// These fields are set by the analyzer's processResults; the delay arrives as a boxed
		// double, so %s prints a value such as 8.0.
		String dateProp = (String) msg.getField(JobsBehindAnalyzer.COMPARISON_PROP_PARAM);
		Number numHours = (Number) msg.getField(JobsBehindAnalyzer.MIN_DELAY_OF_INTEREST);
		String html = String.format(format, numHours, dateProp);
		JLabel label = new JLabel(html);
		
		panel.add(label);
		
		// get data
		String currProp = (String) msg.getField(JobsBehindAnalyzer.CURR_PROP_PARAM);
		@SuppressWarnings("unchecked")
		List<JobBehindInfo> behindList = (List<JobBehindInfo>) msg.getField(JobsBehindAnalyzer.JOBS_BEHIND_LIST_PARAM);
		
		// Property names become headings, e.g. "stable end date" becomes "Stable End Date" and
		// "end date" becomes "End Date".
		String datePropCol = getColumnName(dateProp);
		String currPropCol = getColumnName(currProp);

		// create table model and sorter
		String[] columnNames = new String[]{"IP Number", datePropCol, currPropCol, "Delay Length (Hours)"};
		MyTableModel tableModel = new MyTableModel(columnNames, behindList);
		JTable table = new JTable(tableModel);
		// Column 3 holds Double values, so it gets the two-decimal renderer.
		table.getColumnModel().getColumn(3).setCellRenderer(new DelayLengthColumnRenderer()); // hours delay column
		table.setRowSorter(new TableRowSorter<TableModel>(tableModel));
		// A single toggle on column 0 sorts the rows ascending by IP number when the table first
		// shows.
		table.getRowSorter().toggleSortOrder(0);
		
		GuiUtil.setPreferredColumnWidths(table);
		
		// add double-click and right-click handlers to table
		table.addMouseListener(new TableDoubleClickHandler(behindList));
		// Both listeners get the same list the model reads, so a converted model row index points
		// at the same entry.
		table.addMouseListener(new TableRightClickHandler(behindList));
		
		panel.add(new JScrollPane(table), "grow");
		
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				SwingUtilities.getWindowAncestor(panel).dispose();
			}
		});
		
		panel.add(closeButton, "align center");
		
		showDialog(panel);
	}
	
	/**
	 * Convert the property name passed to a capitalized string,
	 * representing the name of the property
	 */
	private String getColumnName(String propertyName)
	{
		StringBuilder sb = new StringBuilder();
		
		// Each space-separated word must be non-empty, because substring(0, 1) on an empty word
		// throws.
		String[] split = propertyName.split(" ");
		for (int i = 0; i < split.length; i++)
		{
			if (i > 0)
			{
				sb.append(" ");
			}
			String word = split[i];
			word = word.substring(0, 1).toUpperCase() + word.substring(1);
			sb.append(word);
		}
		
		return sb.toString();
	}

	/**
	 * Show the panel passed in a dialog window
	 */
	private void showDialog(JPanel panel)
	{
		// JDialog(Window, String) makes a modeless dialog, so the main window stays usable while
		// the report is open; pack sizes the dialog to the panel.
		Window owner = GuiFacade.getMainWindow();
		JDialog dialog = new JDialog(owner, "Jobs Behind Analysis");
		dialog.getContentPane().add(panel);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}
	
	/**
	 * Custom table model for our jobs behind report
	 */
	private static class MyTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = -1512754648517060352L;
		/**
		 * Dates are shown as colon-separated year, month, day, 24-hour hour and minute, which also
		 * sort correctly as text.
		 */
		private final DateFormat _dateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
		private final String[] _columnNames;
		private final List<JobBehindInfo> _behindList;

		private MyTableModel(String[] columnNames, List<JobBehindInfo> behindList)
		{
			this._columnNames = columnNames;
			this._behindList = behindList;
		}

		@Override
		public int getRowCount() 
		{
			// A null list yields an empty table rather than an exception.
			return _behindList != null ? _behindList.size() : 0;
		}

		@Override
		public int getColumnCount() 
		{
			return _columnNames.length;
		}
		
		@Override
		public String getColumnName(int column)
		{
			return _columnNames[column];
		}
		
		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			// Reporting Double for the delay column makes the row sorter compare delays
			// numerically instead of as text.
			return columnIndex == 3 ? Double.class : String.class;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			// Every cell request, whatever the column, looks up the activity's GUI element and
			// reads its "IP Number" property, which must hold a String.
			JobBehindInfo info = _behindList.get(rowIndex);
			Identifier id = info.getActId();
			GuiModelElementWrapper el = GuiFacade.getGuiDataModel().getElement(id);
			String ipNumber = (String) el.getPropertyValue("IP Number");
			
			if (columnIndex == 0)
			{
				return ipNumber;
			}
			else if (columnIndex == 1)
			{
				return _dateFormat.format(info.getComparisonBasisDate().getTime());
			}
			else if (columnIndex == 2)
			{
				return _dateFormat.format(info.getCurrSchedDate().getTime());
			}
			else
			{
				return info.getHoursDelay();
			}
		}
	}
	
	/**
	 * Renderer that displays the delay amount
	 * with 2 decimals max. precision
	 */
	private static class DelayLengthColumnRenderer extends DefaultTableCellRenderer 
	{
		private static final long serialVersionUID = -206568809310841238L;
		/**
		 * Keeps at most two decimals and drops trailing zeros: 3.14159 shows as 3.14 and 8.0 as 8.
		 */
		private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.##");
	
		@Override
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row, int column) 
		{
			// The superclass call applies selection and focus colours; setText then replaces its
			// default text with the formatted number.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			this.setText(DECIMAL_FORMAT.format(value));
			return this;
		}
	}
	
	/**
	 * Handle double-clicks of the table
	 */
	private static class TableDoubleClickHandler extends MouseAdapter
	{
		private final List<JobBehindInfo> _behindList;

		private TableDoubleClickHandler(List<JobBehindInfo> behindList)
		{
			this._behindList = behindList;
		}
		
		@Override
		public void mouseClicked(MouseEvent e)
		{
			// Only a left-button double click opens the activity, using the row the first click of
			// the pair selected.
			if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
			{
				JTable table =(JTable) e.getSource();
				int selRow = table.getSelectedRow();
				
				if (selRow != -1) // -1 means no row selected
				{
					// The sorter may reorder rows, so the view index must be converted before
					// indexing the list.
					int row = table.convertRowIndexToModel(selRow);
					Identifier id = _behindList.get(row).getActId();
					GuiModelElementWrapper element = GuiFacade.getGuiDataModel().getElement(id);
					NavigableElementHelper neh = new NavigableElementHelper(element);
					neh.showElementInPopupDialog(GuiFacade.getMainWindow());
				}
			}
		}
	}
	
	/**
	 * Handle right-clicks of the table
	 */
	private static class TableRightClickHandler extends MouseAdapter
	{
		private final List<JobBehindInfo> _behindList;

		private TableRightClickHandler(List<JobBehindInfo> behindList)
		{
			this._behindList = behindList;
		}
		
		@Override
		public void mousePressed(MouseEvent e)
		{
	        // Depending on the platform, the popup trigger comes with the press or with the
	        // release, so both events are checked.
	        if (e.isPopupTrigger())
	        {
	            handleRightClick(e);
	        }
		}
		
		@Override
		public void mouseReleased(MouseEvent e)
		{
	        if (e.isPopupTrigger())
	        {
	            handleRightClick(e);
	        }
		}
		
		private void handleRightClick(MouseEvent e)
		{
			JTable table = (JTable) e.getSource();
            int row = table.rowAtPoint(e.getPoint());
            if (row != -1)
            {
            	// Selects the row under the pointer unless it is already selected, so an existing
            	// multi-row selection that includes it is left as it is.
            	if (!table.isRowSelected(row))
                {
                    table.getSelectionModel().setSelectionInterval(row, row);
                }
            	
            	row = table.convertRowIndexToModel(row);
				Identifier id = _behindList.get(row).getActId();
				GuiModelElementWrapper element = GuiFacade.getGuiDataModel().getElement(id);
            	NavigableElementHelper neh = new NavigableElementHelper(element);
            	// The menu comes from the element's NavigableElementHelper and opens at the click
            	// point within the table.
            	neh.getPopupMenu().show(table, e.getX(), e.getY());
            }
		}
	}
}

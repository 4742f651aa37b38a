/*
 * Groups unmatched jobs by their flow identifier and shows one tab per flow. Each tab holds a
 * sortable table whose first column, "Keep", is an editable check box that starts checked for
 * every job. Each job is wrapped in exactly one Pair whose first value is the keep flag. That same
 * Pair object sits both in its tab's list, which backs the table model, and in the shared
 * _unmatchedPairs collection. So ticking a box or pressing All, None or Inverse changes what
 * getUnmatchedPairs returns. OK only disposes the dialog, and the caller reads the flags after
 * showing it.
 */
package com.drarator.aurora.ui.view.database;

import com.drarator.aurora.ui.plugins.tabulareditor.copypaste.BasicClipboardAdapter;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.Pair;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.ControlStationLineNumberIdentifier;
import com.drarator.boeing.model.elements.BoeingJob;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class DatabaseMergeDialog extends PositionMemoryDialog
{
	private static final long serialVersionUID = -411693434204614812L;

	/**
	 * Static, so every instance passes the same rectangle to the superclass.
	 */
	private static final Rectangle savedBounds = new Rectangle();
	
	/**
	 * Holds every pair from all tabs in input-array order; it is filled once, by init.
	 */
	private final Collection<Pair<Boolean, BoeingJob>> _unmatchedPairs = new ArrayList<Pair<Boolean, BoeingJob>>();
	
	public DatabaseMergeDialog(JFrame mainWindow, BoeingJob[] unmatchedJobs)
	{
		super(mainWindow, "Unmatched Elements", true, 400, 300, savedBounds);
		init(unmatchedJobs);
	}

	public DatabaseMergeDialog(Dialog mainWindow, BoeingJob[] unmatchedJobs)
	{
		super(mainWindow, "Unmatched Elements", true, 400, 300, savedBounds);
		init(unmatchedJobs);
	}

	/**
	 * Returns the live collection, not a copy, so the keep flags reflect whatever the user had set
	 * when this is called.
	 */
	public Collection<Pair<Boolean, BoeingJob>> getUnmatchedPairs()
	{
		return _unmatchedPairs;
	}
	
	/**
	 * Each job's getFlow() must be a ControlStationLineNumberIdentifier, otherwise the cast below
	 * throws ClassCastException. An empty array yields no tabs, only the OK button.
	 */
	private void init(BoeingJob[] unmatchedJobs)
	{
		// create the tabpane
		JTabbedPane tabs = new JTabbedPane();

		// A HashMap groups jobs whose identifiers are equal by equals/hashCode but keeps no order,
		// which is why the keys are sorted afterwards.
		Map<ControlStationLineNumberIdentifier, List<Pair<Boolean, BoeingJob>>> unmatchedPairsByFlow =
			new HashMap<ControlStationLineNumberIdentifier, List<Pair<Boolean, BoeingJob>>>();
		
		// place records into lists by their associated flow
		for(BoeingJob unmatchedJob : unmatchedJobs)
		{
			ControlStationLineNumberIdentifier flowID =
				(ControlStationLineNumberIdentifier) unmatchedJob.getFlow();
			List<Pair<Boolean, BoeingJob>> localUnmatchedPairs =
				unmatchedPairsByFlow.get(flowID);
			// A flow's list is created only when its first job arrives, so every tab built below
			// has at least one row.
			if(localUnmatchedPairs == null)
			{
				localUnmatchedPairs = new ArrayList<Pair<Boolean, BoeingJob>>();
				unmatchedPairsByFlow.put(flowID, localUnmatchedPairs);
			}
			
			Pair<Boolean, BoeingJob> unmatchedPair =
				new Pair<Boolean, BoeingJob>(Boolean.TRUE, unmatchedJob);
			localUnmatchedPairs.add(unmatchedPair);
			// The same Pair instance goes into both collections; that sharing is what carries
			// table edits back to getUnmatchedPairs.
			_unmatchedPairs.add(unmatchedPair);
		}
		
		// sort according to flow
		List<ControlStationLineNumberIdentifier> keys = 
			new ArrayList<ControlStationLineNumberIdentifier>(unmatchedPairsByFlow.keySet());
		// Tab order follows the identifiers' natural ordering, which Collections.sort requires
		// them to define.
		Collections.sort(keys);
		
		// build tables
		for(ControlStationLineNumberIdentifier key : keys)
		{
			List<Pair<Boolean, BoeingJob>> unmatchedPairList =
				unmatchedPairsByFlow.get(key);
			
			RecordTableModel tableModel =
				new RecordTableModel(unmatchedPairList);
			
			TableSorter tableSorter =
				new TableSorter(tableModel);
			
			JTable table = new JTable(tableSorter);
			tableSorter.setTableHeader(
					table.getTableHeader());
			// Selects every row at the start; the row count is at least one, as noted above.
			table.getSelectionModel().setSelectionInterval(0, table.getRowCount() - 1);
			table.setCellSelectionEnabled(true);
			// Columns 2 to 5 report Calendar.class from the model, so this renderer draws them.
			table.setDefaultRenderer(Calendar.class, new CalendarTableCellRenderer());
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			GuiUtil.setPreferredColumnWidths(table);
			
			// The adapter is built only for what its constructor does with the table; the variable
			// itself is never read.
			@SuppressWarnings("unused")
			BasicClipboardAdapter clipboardAdapter =
				new BasicClipboardAdapter(table);
			
			JToolBar toolbar = new JToolBar();
			JButton selectAll = new JButton("All");
			JButton selectNone = new JButton("None");
			JButton selectInverse = new JButton("Inverse");
			// One listener serves all three buttons and tells them apart by action command, which
			// for a JButton defaults to its text.
			CheckBoxManager listener = new CheckBoxManager(table, unmatchedPairList);
			selectAll.addActionListener(listener);
			selectNone.addActionListener(listener);
			selectInverse.addActionListener(listener);
			toolbar.add(selectAll);
			toolbar.add(selectNone);
			toolbar.add(selectInverse);
			
			JPanel p = new JPanel(new BorderLayout());
			p.add(toolbar, BorderLayout.NORTH);
			p.add(new JScrollPane(table), BorderLayout.CENTER);
			
			tabs.add(
					key.getControlStation() + ", " + key.getLineNumber(),
					p);
		}
		
		// build buttons
		JPanel buttonPanel = new JPanel();
		JButton ok = new JButton("OK");
		buttonPanel.add(ok);
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				DatabaseMergeDialog.this.dispose();
			}
		});
		
		// build contentpane
		JPanel outerPanel = new JPanel(new BorderLayout());
		outerPanel.add(tabs, BorderLayout.CENTER);
		outerPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		// finish up
		setContentPane(outerPanel);
	}

	/**
	 * Acts on a single tab's list only. It sets the flags on the pairs directly rather than
	 * through setValueAt, so no table-model event fires.
	 */
	private class CheckBoxManager implements ActionListener
	{
		private final JTable _table;
		private final List<Pair<Boolean, BoeingJob>> _unmatchedPairList;
		
		public CheckBoxManager(JTable table, List<Pair<Boolean, BoeingJob>> unmatchedPairList)
		{
			_table = table;
			_unmatchedPairList = unmatchedPairList;
		}
		
		/**
		 * Any command other than "All" or "None" is treated as Inverse.
		 */
		public void actionPerformed(ActionEvent ev)
		{
			// the pressed button is identified by its action command
			if("All".equals(ev.getActionCommand()))
			{
				for(Pair<Boolean, BoeingJob> unmatchedPair :
					_unmatchedPairList)
				{
					unmatchedPair.setFirst(true);
				}
			}
			else if("None".equals(ev.getActionCommand()))
			{
				for(Pair<Boolean, BoeingJob> unmatchedPair :
					_unmatchedPairList)
				{
					unmatchedPair.setFirst(false);
				}
			}
			else
			{
				// inverse
				for(Pair<Boolean, BoeingJob> unmatchedPair :
					_unmatchedPairList)
				{
					unmatchedPair.setFirst(
							!unmatchedPair.getFirst());
				}
			}
			
			// Needed because the flags changed outside the table model; without it the check boxes
			// would show stale values until the next repaint.
			_table.repaint();
		}
	}
	
	/**
	 * Shows one row per pair in list order; any reordering on screen comes from the TableSorter
	 * wrapped around it.
	 */
	private class RecordTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Entry i of COLUMN_NAMES, entry i of COLUMN_CLASSES and case i in getValueAt must
		 * describe the same column. getColumnCount returns 8, so adding a column means changing
		 * all four places.
		 */
		private final String[] COLUMN_NAMES = new String[] {
				"Keep",
				"IP Number",
				"Actual Start",
				"Actual End",
				"Earliest Start",
				"As Of Time",
				"Remaining Duration",
				"Job Status"
		};
		
		private final Class<?>[] COLUMN_CLASSES = new Class<?>[] {
				Boolean.class,
				String.class,
				Calendar.class,
				Calendar.class,
				Calendar.class,
				Calendar.class,
				Double.class,
				String.class
		};
		
		private final List<Pair<Boolean, BoeingJob>> _unmatchedPairList;
		
		public RecordTableModel(List<Pair<Boolean, BoeingJob>> unmatchedPairs)
		{
			_unmatchedPairList = unmatchedPairs;
		}
		
		public int getRowCount()
		{
			return _unmatchedPairList.size();
		}

		public int getColumnCount()
		{
			return 8;
		}
		
		public String getColumnName(int columnIndex)
		{
			return COLUMN_NAMES[columnIndex];
		}
		
		public Class<?> getColumnClass(int columnIndex)
		{
			return COLUMN_CLASSES[columnIndex];
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Only the Keep column can be edited; every job field is read-only.
			if(columnIndex == 0)
				return true;
			return false;
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Pair<Boolean, BoeingJob> pair =
				_unmatchedPairList.get(rowIndex);
			
			switch(columnIndex)
			{
				case 0:
					return pair.getFirst();
				case 1:
					return pair.getSecond().getIpNumber();
				case 2:
					return pair.getSecond().getActualStart();
				case 3:
					return pair.getSecond().getActualEnd();
				case 4:
					return pair.getSecond().getEarlyStartDate();
				case 5:
					return pair.getSecond().getAsOfTime();
				case 6:
					return pair.getSecond().getRemainingDuration();
				case 7:
					return pair.getSecond().getJobStatus();
				default:
					// Not reached for columns 0 to 7.
					return "";
			}
		}
		
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			if(columnIndex == 0)
			{
				// JTable's default Boolean editor supplies a Boolean here. Writes to other columns
				// are ignored.
				_unmatchedPairList.get(rowIndex).setFirst(
						(Boolean) aValue);
			}
		}
	}
	
	/**
	 * Converts java calendar objects to date-time format on display
	 */
	private class CalendarTableCellRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * The pattern gives year-month-day, a literal T, then hours, minutes, seconds and
		 * milliseconds. The formatter belongs to each renderer instance.
		 */
		private final DateFormat _dateFormat =
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		
		public Component getTableCellRendererComponent(
				JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
		{
			String formatted;
			// A null cell shows as blank instead of the text "null"; a non-null value that is not
			// a Calendar throws ClassCastException.
			if(value == null)
				formatted = "";
			else
				formatted = _dateFormat.format(((Calendar) value).getTime());
			
			return super.getTableCellRendererComponent(
					table, formatted, isSelected, hasFocus, row, column);
		}
	}
	
	/**
	 * Demo entry point: builds five jobs whose flow identifiers are constructed from identical
	 * arguments and shows the dialog with no owner.
	 */
	public static void main(String[] args)
	{
		List<BoeingJob> boeingJobs = new ArrayList<BoeingJob>();
		BoeingJob job = new BoeingJob();
		job.setIpNumber("IP-001");
		job.setFlow(new ControlStationLineNumberIdentifier("192_1", "192", "1"));
		boeingJobs.add(job);
		job = new BoeingJob();
		job.setIpNumber("IP-002");
		job.setFlow(new ControlStationLineNumberIdentifier("192_1", "192", "1"));
		boeingJobs.add(job);
		job = new BoeingJob();
		job.setIpNumber("IP-003");
		job.setFlow(new ControlStationLineNumberIdentifier("192_1", "192", "1"));
		boeingJobs.add(job);
		job = new BoeingJob();
		job.setIpNumber("IP-004");
		job.setFlow(new ControlStationLineNumberIdentifier("192_1", "192", "1"));
		boeingJobs.add(job);
		job = new BoeingJob();
		job.setIpNumber("IP-005");
		job.setFlow(new ControlStationLineNumberIdentifier("192_1", "192", "1"));
		boeingJobs.add(job);
		
		DatabaseMergeDialog dialog = new DatabaseMergeDialog(
				(JFrame) null, boeingJobs.toArray(new BoeingJob[0]));
		dialog.setLocation(0, 0);
		dialog.setVisible(true);
	}
}

/*
 * Shows one shared dialog that lists progress figures for feeding buffers in a sortable, read-only
 * table, with a label beneath it for the remaining critical chain value. Callers get the dialog
 * through getInstance, pass one BufferProgressReportInfo per buffer to setData, may then set the
 * remaining critical chain value, and call display to center and show the window. setData clears
 * the table and the label before adding rows, so each call replaces the previous report rather
 * than extending it. Rows go into a BufferReportModel wrapped by a TableSorter, and the table
 * shows the sorter. The two percentage columns are drawn with two decimals, and the last column's
 * header has an explanatory tooltip.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.ui.view.reports.actions.ExportAction;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

public class FeedingBufferReportDialog extends HighlightedDialog
{
	private static final String COLUMN_HEADER_BUFFER = "Buffer";
	private static final String COLUMN_HEADER_PER_ALL = "<html>% Complete<br>Per All Feeding Tasks<br>(Duration)";
	private static final String COLUMN_HEADER_RATIO_COMPLETE = "<html>Ratio of Complete/<br>All Tasks : As %<br>(Task Count)";
	private static final String COLUMN_HEADER_COMPLETE = "<html>% Complete of<br>Buffer Sizing Chain<br>(Duration)";
	
	
	/**
	 * Header order fixes the model column order: addBufferData builds rows in this same order,
	 * COLUMN_WIDTH and COLUMN_CLASSES are indexed in parallel, and the header tooltip refers to
	 * model column 3.
	 */
	private static final String[] COLUMN_HEADERS = new String[] {COLUMN_HEADER_BUFFER,
		COLUMN_HEADER_PER_ALL, 
		COLUMN_HEADER_RATIO_COMPLETE,
		COLUMN_HEADER_COMPLETE};
	/**
	 * Preferred pixel widths per model column. With auto-resize off they become the actual widths,
	 * which add up to 705 inside the 735-wide window that display sets.
	 */
	private static final int[] COLUMN_WIDTH = new int[] {255, 150, 150, 150};
	/**
	 * Columns 1 and 3 are declared Double so they pick up the Double renderer. Column 2 holds the
	 * preformatted ratio text.
	 */
	private static final Class[] COLUMN_CLASSES = new Class[] {String.class, Double.class, String.class, Double.class};
	
	
	private JTable table;
	private BufferReportModel tableModel;
	private JLabel remainingCriticalChainDisplay;
	
	private static FeedingBufferReportDialog instance = null;
	
	/**
	 * Creates the dialog on the first call and returns the same object afterwards, even after it
	 * has been closed and disposed, so later setData and display calls reuse its table.
	 */
	public static FeedingBufferReportDialog getInstance()
	{
		if (instance == null)
			instance = new FeedingBufferReportDialog();
		
		return instance;
	}
	
	/**
	 * Protected so callers go through getInstance. Closing disposes the window, but the static
	 * instance and its components stay in place for the next display.
	 */
	protected FeedingBufferReportDialog()
	{
		super(GuiFacade.getMainWindow(), "Feeding Buffer Progress Report", false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		initGUI();
	}

	/**
	 * Rows are removed from the last index down, so each removal leaves the indices still to visit
	 * unchanged; counting upward would skip every other row. The remaining critical chain label is
	 * blanked as well.
	 */
	public void reset() 
	{
		for (int i = tableModel.getRowCount() - 1; i >= 0; i--)
			tableModel.removeRow(i);
		
		remainingCriticalChainDisplay.setText("");
	}

	/**
	 * newData must not be null, because the loop dereferences it; an empty list leaves an empty
	 * table. Because reset runs first, call setRemainingCriticalChain after setData, or its value
	 * is cleared.
	 */
	public void setData(List<BufferProgressReportInfo> newData) 
	{
		reset();

		for (BufferProgressReportInfo row : newData)
			addBufferData(row);

		// Repeats the fixed width setup from the end of initGUI on every data load.
		for (int i=0; i<COLUMN_WIDTH.length; i++)
		    table.getColumnModel().getColumn(i).setPreferredWidth(COLUMN_WIDTH[i]);
	}
	/**
	 * Serializable value holder for one buffer's figures. The percentages are stored as given, not
	 * computed here from the durations or counts. Only the buffer id, the two duration percentages
	 * and the task counts with their percentage reach the table.
	 */
	public static class BufferProgressReportInfo implements Serializable
	{
		public static final long serialVersionUID = 11l;
		
		Identifier _bufferId;
		double _durationOfFeederTasks;
		double _durationOfCompletedTasks;
		double _completedTaskDurationPercentage;
		double _durationOfOriginalFeederChain;
		double _durationOfCompletedFeederChainTasks;
		double _completedFeederChainTaskDurationPercentage;
		
		int _numFeederTasks;
		int _numCompletedTasks;
		double _completedTaskNumPercentage;
		
		public Identifier getBufferId()
		{
			return _bufferId;
		}
		public void setBufferId(Identifier bufferId)
		{
			_bufferId = bufferId;
		}
		public double getDurationOfFeederTasks()
		{
			return _durationOfFeederTasks;
		}
		public void setDurationOfFeederTasks(double durationOfFeederTasks)
		{
			_durationOfFeederTasks = durationOfFeederTasks;
		}
		public double getDurationOfCompletedTasks()
		{
			return _durationOfCompletedTasks;
		}
		public void setDurationOfCompletedTasks(double durationOfCompletedTasks)
		{
			_durationOfCompletedTasks = durationOfCompletedTasks;
		}
		public double getCompletedTaskDurationPercentage()
		{
			return _completedTaskDurationPercentage;
		}
		public void setCompletedTaskDurationPercentage(double completedTaskDurationPercentage)
		{
			_completedTaskDurationPercentage = completedTaskDurationPercentage;
		}
		public int getNumFeederTasks()
		{
			return _numFeederTasks;
		}
		public void setNumFeederTasks(int numFeederTasks)
		{
			_numFeederTasks = numFeederTasks;
		}
		public int getNumCompletedTasks()
		{
			return _numCompletedTasks;
		}
		public void setNumCompletedTasks(int numCompletedTasks)
		{
			_numCompletedTasks = numCompletedTasks;
		}
		public double getCompletedTaskNumPercentage()
		{
			return _completedTaskNumPercentage;
		}
		public void setCompletedTaskNumPercentage(double completedTaskNumPercentage)
		{
			_completedTaskNumPercentage = completedTaskNumPercentage;
		}
		public double getDurationOfOriginalFeederChain()
		{
			return _durationOfOriginalFeederChain;
		}
		public void setDurationOfOriginalFeederChain(double durationOfOriginalFeederChain)
		{
			this._durationOfOriginalFeederChain = durationOfOriginalFeederChain;
		}
		public double getDurationOfCompletedFeederChainTasks()
		{
			return _durationOfCompletedFeederChainTasks;
		}
		public void setDurationOfCompletedFeederChainTasks(double durationOfCompletedFeederChainTasks)
		{
			this._durationOfCompletedFeederChainTasks = durationOfCompletedFeederChainTasks;
		}
		public double getCompletedFeederChainTaskDurationPercentage()
		{
			return _completedFeederChainTaskDurationPercentage;
		}
		public void setCompletedFeederChainTaskDurationPercentage(double completedFeederChainTaskDurationPercentage)
		{
			this._completedFeederChainTaskDurationPercentage = completedFeederChainTaskDurationPercentage;
		}
		public String toString()
		{
			// Uses the same ratio text as the table's third column; for example, 3 of 4 tasks at
			// 75.0 gives 3/4 : 75.00.
			String ratioComplete = String.format("%s/%s : %.2f", getNumCompletedTasks(), getNumFeederTasks(), getCompletedTaskNumPercentage());
			return getBufferId() + 
					": CompletedTaskDurationPercentage=" + getCompletedTaskDurationPercentage() + "; " +
					"CompletedTaskNumPercentage=" + ratioComplete + "; " +
					"CompletedFeederChainTaskDurationPercentage=" + getCompletedFeederChainTaskDurationPercentage();
		}
	}
	
	/**
	 * Turns one info object into a table row. The buffer is shown by its IP Number property,
	 * looked up in the GUI data model, or by ? when no element has that id. The value is cast to
	 * String, so the property must hold a String or null.
	 */
	private void addBufferData(BufferProgressReportInfo bufferData)
	{
		GuiModelElementWrapper bufferEl = GuiFacade.getGuiDataModel().getElement(bufferData.getBufferId());
		String bufferId = bufferEl == null ? "?" : (String)bufferEl.getPropertyValue("IP Number");
		
		double percentPerAll = bufferData.getCompletedTaskDurationPercentage();
		
		// Count ratio plus percentage; for example, 2 completed of 8 with 25.0 gives 2/8 : 25.00.
		String ratioComplete = String.format("%s/%s : %.2f", 
												bufferData.getNumCompletedTasks(), 
												bufferData.getNumFeederTasks(), 
												bufferData.getCompletedTaskNumPercentage());
		
		double complete = bufferData.getCompletedFeederChainTaskDurationPercentage();
		
		// Values must follow COLUMN_HEADERS order. The doubles are boxed to Double, which
		// BufferIncursionCellRenderer casts back.
		tableModel.addRow(new Object[] {bufferId, percentPerAll, ratioComplete, complete});
	}
	
	/**
	 * Does nothing while the dialog is visible, so a window the user has moved or resized keeps
	 * its place. Otherwise it centers a 735 by 500 window on the main window, or on the whole
	 * screen when there is no main window; on a 1935 by 1000 parent at the origin it lands at x
	 * 600, y 250.
	 */
	public void display() 
	{
		if (!this.isVisible())		// we don't want to mess with the display if it is visible.
		{
			int w = 735;
			int h = 500;
			Rectangle parentBounds = GuiFacade.getMainWindow() == null ? new Rectangle(0, 0, Toolkit.getDefaultToolkit().getScreenSize().width, Toolkit.getDefaultToolkit().getScreenSize().height) : GuiFacade.getMainWindow().getBounds();
			setBounds(parentBounds.x + (parentBounds.width - w) / 2,
					parentBounds.y + (parentBounds.height - h) / 2,
					w,
					h);
			setVisible(true);
		}
	}

	/**
	 * Shows the value with two decimals, so 12.5 appears as 12.50.
	 */
	public void setRemainingCriticalChain(double remain) 
	{
		remainingCriticalChainDisplay.setText(String.format("%.2f",remain));
	}

	/**
	 * Builds the model, sorter, table, toolbar and label once. setData and reset later touch only
	 * the model rows and the label text.
	 */
	private void initGUI() 
	{
		tableModel = new BufferReportModel(COLUMN_HEADERS, 0);
		tableModel.setColumnClasses(COLUMN_CLASSES);
		// The JTable is given the sorter, not the model, so view rows follow the sorter's order
		// while rows are still added to tableModel.
		TableSorter sorter = new TableSorter(tableModel);
		table = new JTable(sorter)
		{
			@Override
			@SuppressWarnings("serial")
			protected JTableHeader createDefaultTableHeader() 
			{
				return new JTableHeader(columnModel) 
				{
					@Override
					public String getToolTipText(MouseEvent e) 
					{
				
						Point p = e.getPoint();
						// getColumnIndexAtX returns a view index, or -1 past the last column.
						// Converting it to the model index keeps the tooltip on the chain column
						// even after columns are dragged around.
						int index = columnModel.getColumnIndexAtX(p.x);
						if (index != -1) 
						{
							int realIndex = columnModel.getColumn(index).getModelIndex();
							if (realIndex == 3)	// % of Complete of Buffer Sizing Chain
								return "<html>% Complete of Buffer Sizing Chain displays<br>the duration percentage of buffer activities,<br>that constituted the original longest sub-chain<br>used to determine the length of the feeding<br>buffer, that have been completed.";
							
							return null;
						}
						return null;
					}
				};
			}
		};
		table.setRowHeight(25);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Applies to columns whose reported class is Double, which are the two percentage columns.
		table.setDefaultRenderer(Double.class, new BufferIncursionCellRenderer());
		sorter.setTableHeader(table.getTableHeader());
		
		
		// Fixed header height chosen to fit the three-line HTML headers.
		int headerHeight = 52;
		table.getTableHeader().setPreferredSize(new Dimension(table.getTableHeader().getWidth(), 
																headerHeight));
		JScrollPane scroll = new JScrollPane(table);
		scroll.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
		
		JPanel tablePanel = new JPanel(new BorderLayout());
		
		tablePanel.add(scroll, BorderLayout.CENTER);
		// The export action reads table.getModel(), which is the sorter rather than tableModel.
		tablePanel.add(TabularReport.getToolBar(table, "Buffer Report", new ExportAction(table.getModel())), BorderLayout.NORTH);
		
		remainingCriticalChainDisplay = new JLabel();

		JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// Both panels are left aligned so the vertical BoxLayout lines them up on the same left
		// edge.
		panel2.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		panel2.add(remainingCriticalChainDisplay);
		
		BoxLayout layout = new BoxLayout(getContentPane(), BoxLayout.Y_AXIS);        
		getContentPane().setLayout(layout);
		getContentPane().add(tablePanel);
		getContentPane().add(panel2);
		
		highlightContents();
		
		for (int i=0; i<COLUMN_WIDTH.length; i++)
		    table.getColumnModel().getColumn(i).setPreferredWidth(COLUMN_WIDTH[i]);
	}
	
	/**
	 * Read-only DefaultTableModel whose column classes can be set from outside. JTable chooses
	 * default renderers by the class a column reports.
	 */
	protected static class BufferReportModel extends DefaultTableModel
	{
		Class[] _columnClasses;
		public BufferReportModel(Object[] columnNames, int numRows) 
		{
			super(columnNames, numRows);
		}


		public boolean isCellEditable(int row, int col) 
		{
		  return false;
		}
		
		/**
		 * Falls back to the inherited class when no classes were set, and to String for indexes
		 * past the given array. With COLUMN_CLASSES, index 1 reports Double and index 4 would
		 * report String.
		 */
		public Class getColumnClass(int columnIndex) 
		{
			if (_columnClasses == null)
				return super.getColumnClass(columnIndex);
			
			if (columnIndex >= 0 && columnIndex < _columnClasses.length)
				return _columnClasses[columnIndex];
			
		    return String.class;
		}
		
		public void setColumnClasses(Class[] columnClasses)
		{
			this._columnClasses = columnClasses;
		}
	}
	
	/**
	 * Draws numbers with two decimals, so 66.666 shows as 66.67, and draws null as an empty cell.
	 * The cast to Double means this renderer can only be registered for Double columns.
	 */
	protected static class BufferIncursionCellRenderer extends DefaultTableCellRenderer
	{
	
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (value == null)
				value = "";
			else
				value = String.format("%.2f",(Double)value);
			
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}

	}
	
}

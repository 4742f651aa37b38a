package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.EditDialog;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.ui.view.reports.actions.ExportAction;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.logic.element.BoeingActivityWrapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

@Deprecated
public abstract class TaskReportDialog extends HighlightedDialog
{
	private static final long serialVersionUID = 5531141006671341871L;

	// Columns
	protected Vector<String> 	COLUMN_HEADERS = new Vector<String>();
	protected Class<?>[]		COLUMN_CLASSES;
	protected int[] 			COLUMN_WIDTH;
	
	/**
	 * Static, so the header-to-property map is shared by every report dialog; subclasses that map
	 * the same header name overwrite each other's entry.
	 */
	protected static HashMap<String, String> _propMap = new HashMap<String, String>();
	protected SchedulingGuiDataModel _model = GuiFacade.getGuiDataModel();
	
    protected JTable _table;
    protected WrapperTableModel _tableModel;
    protected JToolBar _toolBar;
	
	
	/**
	 * Constructor.
	 */
	protected TaskReportDialog(String title, boolean isModal)
	{
		super(GuiFacade.getMainWindow(), title, isModal);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Column info must be filled before initGui, which reads COLUMN_HEADERS, COLUMN_CLASSES
		// and COLUMN_WIDTH; subclass hooks run here before the subclass's own field initializers,
		// so they must not depend on subclass fields.
		initColumnInfo();
		initGui();
	}
	
	
	protected abstract String getReportName();
	
	
	/**
	 * Initialize the column information.
	 */
	protected void initColumnInfo()
	{
		initColumnHeaders();
		initColumnClasses();
		initColumnWidths();
		mapHeadersToProperties();
	}
	
	protected abstract void initColumnHeaders();
	
	protected abstract void initColumnClasses();
	
	protected abstract void initColumnWidths();
	
	protected abstract void mapHeadersToProperties();
	
	
	/**
	 * Init the GUI components.
	 */
	protected void initGui()
	{
		_tableModel = createTableModel();
		// The table model keeps references to this vector and map, not copies, so later edits to
		// them change what the table shows.
		_tableModel.setColumnHeaders(COLUMN_HEADERS, _propMap);
		_tableModel.setColumnClasses(COLUMN_CLASSES);
		// The JTable sees the sorter, not _tableModel, so view rows differ from model rows once
		// sorted; listeners convert with modelIndex before indexing _tableModel.
		TableSorter sorter = new TableSorter(_tableModel);
		_table = new JTable(sorter);
		_table.addMouseListener(new DetailedDialogListener());
		_table.setRowHeight(25);
		_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		sorter.setTableHeader(_table.getTableHeader());
		JScrollPane scroll = new JScrollPane(_table);
		
		setRenderers();
		
		// size columns
		for(int i=0; i<COLUMN_WIDTH.length; i++)
		{
			// Assumes COLUMN_WIDTH has no more entries than the table has columns; the column
			// model is built from COLUMN_HEADERS, so a longer width array throws an index
			// exception here.
			_table.getColumnModel().getColumn(i).setPreferredWidth(COLUMN_WIDTH[i]);
		}
		
		// add components
		getContentPane().setLayout(new BorderLayout());
        _toolBar = TabularReport.getToolBar(
        		_table, getReportName(), new ExportAction(_table.getModel()));
		getContentPane().add(_toolBar, BorderLayout.NORTH);
		getContentPane().add(scroll, BorderLayout.CENTER);
		
        highlightContents();
	}
	
	/**
	 * Allow subclasses to create their own table model.
	 * @return subclass-dependent WrapperTableModel
	 */
	protected WrapperTableModel createTableModel()
	{
		return new WrapperTableModel();
	}
	
	/**
	 * Allow subclasses to color the task's background
	 * depending on its properties.
	 * @param row task's table row: may be used for determining color
	 * @return task's background color
	 */
	protected Color getTaskBackground(int row)
	{
		return Color.white;
	}
	
	
	/**
	 * Set the default cell renderers.
	 */
	protected abstract void setRenderers();
	
	
	/**
	 * Display this dialog on the screen.
	 */
	public void display()
	{
		// Does nothing when already shown, so repeated calls neither move nor resize an open
		// dialog.
		if (!isVisible())
		{
			// center the dialog over the main window, or the screen if there is none
            int w = getDefaultWidth();
			int h = 500;
			Rectangle parentBounds;
			if (GuiFacade.getMainWindow() == null)
				parentBounds = new Rectangle(0, 0, Toolkit.getDefaultToolkit().getScreenSize().width,
						Toolkit.getDefaultToolkit().getScreenSize().height);
			else parentBounds = GuiFacade.getMainWindow().getBounds();
			// Centers over the parent and clamps to zero, so a dialog wider or taller than the
			// parent starts at its left or top edge instead of off screen; the far edge is not
			// clamped.
			int x = parentBounds.x + (parentBounds.width - w)/2;
			if (x < 0) x = 0;
			int y = parentBounds.y + (parentBounds.height - h)/2;
			if (y < 0) y = 0;
			
			setBounds(x, y, w, h);
			setVisible(true);
		}
	}
	
	
	/**
	 * @return the preferred width for this dialog
	 */
	protected int getDefaultWidth()
	{
		int width = 10;
		for (int ii = 0; ii < COLUMN_WIDTH.length; ++ii)
		{
			width += COLUMN_WIDTH[ii];
		}
		// The sum starts at 10 as extra width beyond the columns and is capped at 1000; for
		// example widths 300, 400 and 500 give 1210, shown as 1000.
		return Math.min(width, 1000);
	}
	
	
	/**
	 * Updates the display to correctly show current data.
	 */
	protected void refreshDisplay()
	{
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		Vector<BoeingActivityWrapper> activities = new Vector<BoeingActivityWrapper>();
		
		// add Activities
		List<Identifier> flows = dataModel.getFlowInstanceList();
		for(Identifier flowId : flows)
		{
			FlowWrapper flow = dataModel.getFlow(flowId);
			// skip missing flows
			if (flow == null)
				continue;
			for(Identifier actId : flow.getActivities())
			{
				ActivityWrapper activity = dataModel.getActivity(actId);
				// add only if Activity is non-null AND passes the inclusion condition
				if (meetsInclusionCondition(activity))
				{
					// The cast holds because meetsInclusionCondition rejects anything that is not
					// a BoeingActivityWrapper; an override that accepts other types would make
					// this throw.
					activities.add((BoeingActivityWrapper)activity);
				}
			}
		}
		
		// sort if necessary
		sortActivities(activities);
		
		// update table model
		_tableModel.setActivities(activities);
		_tableModel.fireTableDataChanged();
	
		// invalidate table if the dialog is visible
		if (isVisible())
		{
			_table.invalidate();
			_table.validate();
			_table.repaint();
		}
	}
	
	/**
	 * Allows subclasses to determine what things are displayed.
	 * By default returns all non-Buffer activities.
	 * @param activity (possibly null) to test
	 * @return true if activity will be included in the list used for the model; false otherwise
	 */
	protected boolean meetsInclusionCondition(ActivityWrapper activity)
	{
		// add only if Activity is non-null AND not a Buffer
		if (!(activity instanceof BoeingActivityWrapper))
			return false;
		else if (((BoeingActivityWrapper)activity).isBuffer())
			return false;
		// else passes
		return true;
	}
	

	/**
	 * Sort activities if necessary
	 * @param activities to sort
	 */
	protected void sortActivities(Vector<BoeingActivityWrapper> activities)
	{
		// do nothing; this is just to allow overriding subclasses to allow
		// classes to provide their own.
	}
	
	
	/**
	 * Renders the color-coded task background
	 */
	public class TaskReportCellRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(
				JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component component = super.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);
			if (!isSelected && !hasFocus)
			{
				// Only unselected, unfocused cells get the task color, so selection and focus
				// highlighting still show.
				setBackground(getTaskBackground(row));
			}
			return component;
		}
	}
	
	
	/**
	 * Renders the color-coded task background and properly
	 * handles null values.
	 */
	public class StringCellRenderer extends TaskReportCellRenderer
	{
		public StringCellRenderer() { super(); }
		public Component getTableCellRendererComponent(
				JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Null becomes an empty string so the cell shows nothing instead of the text "null".
			if (value == null)
				value = "";
			else
				value = value.toString();
			return super.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);
		}
	}
	
	
	/**
	 * Renders the color-coded task background and properly
	 * handles null values for incursion column.
	 * Displays N/A for values of -1, and optionally caps
	 * values >100 at 100.
	 */
	protected class IncursionCellRenderer extends TaskReportCellRenderer
	{
		private static final long serialVersionUID = 3600706329734488764L;
		protected IncursionCellRenderer() { super(); }
		public Component getTableCellRendererComponent(
				JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (value == null)
				value = "";
			else
				value = convertIncursionValue((Double)value, getStopAt100(column));
			return super.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, row, column);
		}
		protected boolean getStopAt100(int column)
		{
			return false;
		}
		protected String convertIncursionValue(Double incursion, boolean stopAt100)
		{
			if (incursion == null)
				return "";
			else if (incursion == -1.0)
				return "N/A";
			else if (stopAt100 && incursion>100.0)
				return "100.0";
			return String.format("%.2f", incursion);
		}
	}
	

	/**
	 * Table mouse listener, used to show the popup menu and
	 * edit dialog.
	 */
	protected class DetailedDialogListener extends MouseAdapter
	{
		@Override
		public void mouseClicked(MouseEvent me) 
		{
			// The row is read from the current selection, not the click point, so the action
			// applies to whatever row was selected when the click arrives.
			int selIndex = _table.getSelectedRow();
			// if table is a TableSorter, then determine
			// index of selected element in underlying model
			if (_table.getModel() instanceof TableSorter)
				selIndex = ((TableSorter)_table.getModel()).modelIndex(selIndex);
			
			// The check comes after the sorter conversion, so it relies on modelIndex passing -1
			// through for an empty selection.
			if (selIndex == -1)
				return;
			
			// left-button double click
			if (me.getButton() == MouseEvent.BUTTON1 
					&& me.getClickCount() == 2)
			{
				BoeingActivityWrapper act = _tableModel.getActivity(selIndex);
				if (act != null)
				{
					EditDialog.showEditDialog(TaskReportDialog.this, _model, act, "Edit Activity");
				}
			}
			// right button click
			else if (me.isPopupTrigger())
			{
				showPopupMenu(me, selIndex);
			}
		}
		
		@Override
		public void mousePressed(MouseEvent me)
		{
			tryShowPopup(me);
		}

		@Override
		public void mouseReleased(MouseEvent me)
		{
			tryShowPopup(me);
		}
		
		public void tryShowPopup(MouseEvent me)
		{
			// right button click
			if (me.isPopupTrigger())
			{
				int selIndex = _table.getSelectedRow();
				if (selIndex == -1)
					return;
				// if table is a TableSorter, then determine
				// index of selected element in underlying model
				if (_table.getModel() instanceof TableSorter)
					selIndex = ((TableSorter)_table.getModel()).modelIndex(selIndex);
				showPopupMenu(me, selIndex);
			}
		}
	}
	
	
	protected void showPopupMenu(MouseEvent me, int selIndex)
	{
		// A stale or out-of-range index yields null from getActivity and no menu.
		BoeingActivityWrapper act = _tableModel.getActivity(selIndex);
		if (act == null)
			return;
		Identifier id = act.getUniqueName();
		if (id != null)
		{
			GuiModelElementWrapper element = 
				GuiFacade.getGuiDataModel().getElement(id);
			NavigableElementHelper navHelper = 
				new NavigableElementHelper(element);
			// The menu is shown at the mouse position relative to the component that received the
			// event.
			navHelper.getPopupMenu().show((Component)me.getSource(), me.getX(), me.getY());
		}
	}
	
	
	/**
	 * The sorter's table model.
	 */
	@SuppressWarnings("serial")
	protected class WrapperTableModel extends AbstractTableModel
	{
		
		protected Vector<BoeingActivityWrapper> 	_activities;
		protected Vector<String> 					_columnNames;
		protected Class<?>[]	 					_columnClasses;
		protected HashMap<String, String> 			_propMap;
		
		public WrapperTableModel()
		{
			this(new Vector<BoeingActivityWrapper>());
		}
		
		public WrapperTableModel(Vector<BoeingActivityWrapper> activities)
		{
			setActivities(activities);
		}
		
		public void setActivities(Vector<BoeingActivityWrapper> activities)
		{
			_activities = activities;
		}
		
		public void setColumnHeaders(Vector<String> columnNames, HashMap<String, String> propMap)
		{
			_columnNames = columnNames;
			_propMap = propMap;
		}
		
		public void setColumnClasses(Class<?>[] columnClasses)
		{
			_columnClasses = columnClasses;
		}
		
		public int getRowCount()
		{
			return _activities.size();
		}

		public int getColumnCount()
		{
			return _columnNames.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			BoeingActivityWrapper activity = getActivity(rowIndex);
			String propName = getPropName(columnIndex);
			// A column with no property mapping shows empty instead of failing.
			if (activity == null || propName == null)
				return null;
			Object val = convertPropertyValue(
					propName, getColumnName(columnIndex), activity.getPropertyValue(propName));
			return val;
		}
		
		protected Object convertPropertyValue(String propName, String columnName, Object value)
		{
			return value;
		}
		
		protected String convertToString(Object val)
		{
			if (val == null)
				return "";
			return val.toString();
		}
		
		protected String getPropName(int columnIndex)
		{
			String columnName = getColumnName(columnIndex);
			if (columnName == null)
				return null;
			return _propMap.get(columnName);
		}
		
		public String getColumnName(int columnIndex)
		{
			// Out-of-range indexes yield null rather than throwing, which getPropName and
			// getValueAt rely on.
			if (columnIndex < 0 || columnIndex >= _columnNames.size())
				return null;
			return _columnNames.get(columnIndex);
		}
		
		public BoeingActivityWrapper getActivity(int rowIndex)
		{
			if (rowIndex < 0 || rowIndex >= _activities.size())
				return null;
			return _activities.get(rowIndex);
		}
		
		public boolean isCellEditable(int row, int col) 
		{ 
			// The report is read-only; changes go through the edit dialog opened by double-click.
			return false; 
		}
		
		public Class<?> getColumnClass(int columnIndex) 
		{
			// Without classes, or for columns past the array, the column falls back to String so
			// rendering and sorting treat it as text.
			if (_columnClasses == null)
				return String.class;
			if (columnIndex < 0 || columnIndex >= _columnClasses.length)
				return String.class;
            return _columnClasses[columnIndex];
        }
		
	}

}

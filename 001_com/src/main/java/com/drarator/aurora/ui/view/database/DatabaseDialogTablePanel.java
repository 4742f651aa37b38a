/*
 * Shows database schedule records (ModelInfo) in a sortable, auto-filterable table, with a tool
 * bar for edit, delete, refresh and a criteria filter. The records are copied into a name-sorted
 * list held by a table model. A set of hidden list positions set by the auto-filter reduces the
 * model rows, and a TableSorter above the model reorders them for display, so every lookup
 * converts between view row, model row and list position. After construction, init must run before
 * the other methods, because it creates the table, buttons, listeners and layout they read.
 * Requests to edit, delete, refresh, load or save go to the enclosing DatabaseDialog.
 */
package com.drarator.aurora.ui.view.database;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.tabulareditor.JTableIndirect;
import com.drarator.aurora.ui.plugins.tabulareditor.JTablePassthru;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.layout.SpringUtilities;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterFeature;
import com.drarator.aurora.ui.view.table.values.ColumnValuesAccumulator;
import com.drarator.aurora.util.RobustLogicalStringComparator;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.model.elements.properties.CsLn;
import com.drarator.boeing.ui.view.BoeingGuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A component showing a table view of a list of {@link ModelInfo} objects, and
 * allowing the selection of a particular model.
 */
public class DatabaseDialogTablePanel extends JPanel {

	private static final long serialVersionUID = -752450920140982700L;

	//=======================================================================
	// Inner classes
	//=======================================================================

	private class TableClickResponder extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			// Only a double click acts. It stands in for the dialog's select button: save-as in
			// save mode, load otherwise, and only while that button is enabled.
			if (e.getClickCount() == 2) {
				int selRow = _table.rowAtPoint(e.getPoint());
				// rowAtPoint gives -1 for a click below the last row, and such a click does
				// nothing.
				if (selRow != -1) {
					// The clicked row becomes the sole selection before the dialog's action runs,
					// so it is the row selected at that moment.
					_table.getSelectionModel().setSelectionInterval(selRow, selRow);
					if (_dbDialog.getSelectButton().isEnabled()) {
						if (_saveMode)
							_dbDialog.doSaveAs();
						else
							_dbDialog.doLoad();
					}
				}
			}
		}
	}

	/**
	 * Formats Date cells with the shared DATE_FORMAT pattern. The cast needs the value to be a
	 * Date, which holds because initTableConfiguration installs this renderer only on columns
	 * whose class is Date. A null value passes through, so the cell shows blank text.
	 */
	private static class DateRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			String dateVal = value != null ? DATE_FORMAT.format((Date) value) : null;
			return super.getTableCellRendererComponent(table, dateVal, isSelected, hasFocus, row, column);
		}
	}

	/**
	 * Lean model with four columns. Model row r is the r-th position of _sortedList that is not in
	 * _filteredRows. FullTableModel adds columns by overriding getColumnNames and getValue.
	 */
	private class DefaultTableModel extends AbstractTableModel {
		private static final long serialVersionUID = -3837404530800778033L;

		/**
		 * Sorted once at construction by ModelInfoNameComparator and edited in place only by
		 * removeFromTable; every index in _filteredRows refers to a position in this list.
		 */
		protected final List<ModelInfo> _sortedList;

		/**
		 * The column names double as dispatch keys: getValue and getColumnClass compare against
		 * them with equals, so the header text and the lookup change together.
		 */
		private final String NAME_COLUMN = "Name";
		private final String LAST_MODIFIED_COLUMN = "Last Modified";
		private final String MODIFIED_BY_COLUMN = "Modified By";
		private final String EXPIRATION_DATE_COLUMN = "Expiration Date";

		private final List<String> _columnNames;

		/**
		 * List positions hidden by the auto-filter, not row numbers; an empty set means every
		 * record shows.
		 */
		private Set<Integer> _filteredRows = new HashSet<Integer>();

		private DefaultTableModel(List<ModelInfo> knownModels) {
			_sortedList = new ArrayList<ModelInfo>(knownModels);
			Collections.sort(_sortedList, new ModelInfoNameComparator());
			// getColumnNames is overridable, so for FullTableModel its override runs here, inside
			// the superclass constructor, before the subclass constructor body.
			_columnNames = getColumnNames();
		}

		@Override
		public int getRowCount() {
			// For example, 10 records with 3 hidden positions give 7 rows; this holds only while
			// every hidden position lies inside the list.
			return _sortedList.size() - _filteredRows.size();
		}

		@Override
		public int getColumnCount() {
			return _columnNames.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Model row to list position first; the list is never read directly by row number.
			int listIndex = getListIndex(rowIndex);
			ModelInfo modelInfo = _sortedList.get(listIndex);
			String colName = getColumnName(columnIndex);
			return getValue(modelInfo, colName);
		}

		protected Object getValue(ModelInfo modelInfo, String colName) {
			if (colName.equals(NAME_COLUMN)) {
				return modelInfo.getName();
			} else if (colName.equals(LAST_MODIFIED_COLUMN)) {
				Date date = modelInfo.getLastSavedTime();
				return date;
			} else if (colName.equals(MODIFIED_BY_COLUMN)) {
				return modelInfo.getLastSavedById();
			} else if (colName.equals(EXPIRATION_DATE_COLUMN)) {
				ShaiCalendar date = modelInfo.getExpirationDate();
				return date == null ? null : date.getTime();
			}
			return null;
		}

		@Override
		public String getColumnName(int column) {
			return _columnNames.get(column);
		}

		protected List<String> getColumnNames() {
			List<String> columnNames = new ArrayList<String>();
			columnNames.add(NAME_COLUMN);
			columnNames.add(LAST_MODIFIED_COLUMN);
			columnNames.add(MODIFIED_BY_COLUMN);
			columnNames.add(EXPIRATION_DATE_COLUMN);
			return columnNames;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			String colName = getColumnName(column);
			if (colName.equals(LAST_MODIFIED_COLUMN) || colName.equals(EXPIRATION_DATE_COLUMN))
				return Date.class;
			else
				return super.getColumnClass(column);
		}

		public void setFilteredRows(Set<Integer> rows) {
			_filteredRows = rows;
			fireTableDataChanged();
		}

		/**
		 * Walks the list, skipping hidden positions, until rowIndex + 1 visible positions have
		 * been passed. With hidden {1, 2} and rowIndex 1: the first pass stops at 0, the second
		 * reaches 1, skips 1 and 2, and returns 3.
		 */
		private int getListIndex(int rowIndex) {
			if (_filteredRows.isEmpty())
				return rowIndex;

			int listIndex = -1;
			for (int i = 0; i <= rowIndex; i++) {
				listIndex++;
				while (_filteredRows.contains(listIndex))
					listIndex++;
			}
			return listIndex;
		}

		/**
		 * The match index i is a position in _sortedList. It is mapped to a model row by skipping
		 * the filtered rows before it is passed to convertRowIndex.
		 */
		private int getIndexForModelId(Long id) {
			// A null id skips the search and returns -1; otherwise the first list entry with an
			// equal id wins.
			if (id != null)
				for (int i = 0; i < _sortedList.size(); i++)
					if (id.equals(_sortedList.get(i).getModelId()))
						return convertRowIndex(getModelRow(i));
			return -1;
		}

		/**
		 * Maps an index in _sortedList to a model row, or -1 if that index is filtered out.
		 */
		private int getModelRow(int listIndex) {
			if (_filteredRows.contains(listIndex))
				return -1;
			// Subtracts the number of hidden positions before listIndex. With hidden {1, 2} and
			// listIndex 3 the result is 1, the inverse of getListIndex(1) = 3 above.
			int modelRow = listIndex;
			for (Integer filtered : _filteredRows)
				if (filtered < listIndex)
					modelRow--;
			return modelRow;
		}

		private int getIndexForModelName(String name) {
			for (int i = 0; i < _sortedList.size(); i++) {
				ModelInfo info = _sortedList.get(i);
				if (info != null) {
					String elementName = info.getName();
					// A null name matches a record whose name is null; otherwise the match is
					// case-sensitive equals, unlike the case-insensitive sort. Null entries are
					// skipped, and the first match wins.
					if (name == null && elementName == null || elementName != null && elementName.equals(name))
						return convertRowIndex(getModelRow(i));
				}
			}
			return -1;
		}

		/**
		 * Converts a model row index to the corresponding view row index of the
		 * table sorter, or -1 if there is none.
		 */
		private int convertRowIndex(int row) {
			// Requires the JTable's model to be the TableSorter that wraps this model. Scans the
			// sorter's getModelToView array for the first entry equal to row and returns that
			// entry's position.
			TableSorter tableSorter = (TableSorter) _table.getModel();
			int[] modelToView = tableSorter.getModelToView();
			for (int i = 0; i < modelToView.length; i++) {
				if (modelToView[i] == row)
					return i;
			}
			return -1;
		}
	}

	/**
	 * Full model with nine more columns; createTableModel picks it when the panel is not lean.
	 */
	private class FullTableModel extends DefaultTableModel {
		private static final long serialVersionUID = -6629136742584092039L;

		private final String DESCRIPTION_COLUMN = "Description";
		private final String PROGRAM_COLUMN = "Program";
		private final String FLOW_TIME_COLUMN = "Flow Time";
		private final String JOB_COUNT_COLUMN = "# of Jobs";
		private final String STATUS_COLUMN = "Status";
		private final String TYPE_COLUMN = "Type";
		private final String CONTROL_STATIONS_COLUMN = "Control Stations";
		private final String LINE_NUMBERS_COLUMN = "Line Numbers";
		private final String POSITIONS_COLUMN = "Positions";

		/**
		 * Set by getColumnNames during the superclass constructor. It must stay without an
		 * initializer, because an initializer would run after that constructor returns and
		 * overwrite the list.
		 */
		private List<String> _columnsFromSuper;

		private FullTableModel(List<ModelInfo> knownModels) {
			super(knownModels);
		}

		@Override
		protected Object getValue(ModelInfo modelInfo, String colName) {
			// Base columns go to the superclass, so both models produce the same values for them.
			if (_columnsFromSuper.contains(colName))
				return super.getValue(modelInfo, colName);
			else if (colName.equals(DESCRIPTION_COLUMN)) {
				return modelInfo.getDescription();
			} else if (colName.equals(PROGRAM_COLUMN)) {
				return modelInfo.getProgram();
			} else if (colName.equals(FLOW_TIME_COLUMN)) {
				return modelInfo.getFlowTime();
			} else if (colName.equals(JOB_COUNT_COLUMN)) {
				return modelInfo.getJobCount();
			} else if (colName.equals(STATUS_COLUMN)) {
				return modelInfo.getFileStatus();
			} else if (colName.equals(TYPE_COLUMN)) {
				return modelInfo.getFileType();
			} else {
				// The last three columns come from the control station and line number map. A null
				// map, or an unknown column name, yields a null cell.
				Map<CsLn, Set<String>> csLns = modelInfo.getControlStationLineNumbers();
				if (csLns != null) {
					if (colName.equals(CONTROL_STATIONS_COLUMN)) {
						return getAllControlStations(csLns);
					} else if (colName.equals(LINE_NUMBERS_COLUMN)) {
						return getAllLineNumbers(csLns);
					} else if (colName.equals(POSITIONS_COLUMN)) {
						return getAllPositions(csLns);
					}
				}
			}
			return null;
		}

		@Override
		protected List<String> getColumnNames() {
			// Runs before this class's constructor body; it keeps the base names so getValue can
			// route them.
			_columnsFromSuper = super.getColumnNames();
			List<String> columnNames = new ArrayList<String>(_columnsFromSuper);
			columnNames.add(DESCRIPTION_COLUMN);
			columnNames.add(PROGRAM_COLUMN);
			columnNames.add(FLOW_TIME_COLUMN);
			columnNames.add(JOB_COUNT_COLUMN);
			columnNames.add(STATUS_COLUMN);
			columnNames.add(TYPE_COLUMN);
			columnNames.add(CONTROL_STATIONS_COLUMN);
			columnNames.add(LINE_NUMBERS_COLUMN);
			columnNames.add(POSITIONS_COLUMN);
			return columnNames;
		}

		@Override
		public Class<?> getColumnClass(int column) {
			String colName = getColumnName(column);
			// Integer class for these two columns; JTable's default renderer for Number classes
			// right-aligns them.
			if (colName.equals(FLOW_TIME_COLUMN) || colName.equals(JOB_COUNT_COLUMN))
				return Integer.class;
			else
				return super.getColumnClass(column);
		}

		/**
		 * Distinct non-null control stations from the map keys, sorted with
		 * RobustLogicalStringComparator. The whole list is the cell value, which
		 * MyColumnValuesAccumulator and MyAutoFilterFeature unpack item by item.
		 */
		private List<String> getAllControlStations(Map<CsLn, Set<String>> csLns) {
			Set<String> controlStations = new HashSet<String>();
			for (CsLn pair : csLns.keySet())
				if (pair.getControlStation() != null)
					controlStations.add(pair.getControlStation());
			List<String> controlStationList = new ArrayList<String>(controlStations);
			Collections.sort(controlStationList, new RobustLogicalStringComparator());
			return controlStationList;
		}

		/**
		 * Distinct non-null line numbers from the keys, in ascending numeric order.
		 */
		private List<Integer> getAllLineNumbers(Map<CsLn, Set<String>> csLns) {
			Set<Integer> lineNumbers = new HashSet<Integer>();
			for (CsLn pair : csLns.keySet())
				if (pair.getLineNumber() != null)
					lineNumbers.add(pair.getLineNumber());
			List<Integer> lineNumberList = new ArrayList<Integer>(lineNumbers);
			Collections.sort(lineNumberList);
			return lineNumberList;
		}

		/**
		 * Positions come from the map values, not the keys: distinct non-null strings in natural
		 * string order.
		 */
		private List<String> getAllPositions(Map<CsLn, Set<String>> csLns) {
			Set<String> positions = new HashSet<String>();
			for (Set<String> set : csLns.values())
				for (String position : set)
					if (position != null)
						positions.add(position);
			List<String> positionList = new ArrayList<String>(positions);
			Collections.sort(positionList);
			return positionList;
		}
	}

	private class TableSelectionResponder implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Intermediate events while a selection is being dragged are ignored; the buttons
			// update once the selection settles.
			if (e.getValueIsAdjusting())
				return;

			updateToolBarButtons();
		}
	}

	private class MyColumnValuesAccumulator extends ColumnValuesAccumulator<Integer> {
		public MyColumnValuesAccumulator(JTableIndirect table, AbstractTableModel tableModel,
				ColumnValuesAccumulator.AccumulationHelper<Integer> helper) {
			super(table, tableModel, helper);
		}

		@Override
		protected void addValuesForColumn(Set<Object> valueSet, Object val) {
			// Besides what the base method adds, a list cell offers each of its items as a
			// separate filter choice; a cell holding [A, B] offers A and B.
			super.addValuesForColumn(valueSet, val);
			if (val instanceof List) {
				@SuppressWarnings("rawtypes")
				List list = (List) val;
				valueSet.addAll(list);
			}
		}
	}

	private static class ModelInfoNameComparator implements Comparator<ModelInfo> {
		@Override
		public int compare(ModelInfo o1, ModelInfo o2) {
			// Null names sort first. Non-null names compare ignoring case, so "alpha" and "Alpha"
			// compare equal and keep their input order, since Collections.sort is stable.
			if (o1.getName() == null && o2.getName() == null) {
				return 0;
			} else if (o1.getName() == null) {
				return -1;
			} else if (o2.getName() == null) {
				return 1;
			} else {
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
		}
	}

	private class MyAccumulationHelper implements ColumnValuesAccumulator.AccumulationHelper<Integer> {
		@Override
		public List<Integer> getAllRowIdentifiers() {
			List<Integer> rowIdentifiers = new ArrayList<Integer>();
			// Identifiers are all list positions from 0 to size - 1, hidden ones included, so they
			// are the same kind of index that setFilteredRows stores.
			for (int i = 0; i < getTableModel()._sortedList.size(); i++)
				rowIdentifiers.add(i);
			return rowIdentifiers;
		}

		@Override
		public Object getRawValue(Integer rowIdentifier, int column) {
			// Reads by list position, bypassing the hidden-row mapping, so hidden records still
			// yield values for the filter menus.
			DefaultTableModel tableModel = getTableModel();
			ModelInfo modelInfo = tableModel._sortedList.get(rowIdentifier);
			String colName = tableModel.getColumnName(column);
			return tableModel.getValue(modelInfo, colName);
		}
	}

	private class MyAutoFilterHelper implements AutoFilterFeature.I_AutoFilterHelper<Integer> {
		@Override
		public void setRowIdentifiersToFilter(Set<Integer> rowIdentifiers) {
			// Replaces the hidden set and fires a data change. The header is repainted and the
			// column widths are recomputed for the rows that remain.
			getTableModel().setFilteredRows(rowIdentifiers);
			_table.getTableHeader().repaint();
			GuiUtil.setPreferredColumnWidths(_table);
		}
	}

	private class MyAutoFilterFeature extends AutoFilterFeature<Integer> {
		public MyAutoFilterFeature(JTableIndirect table, AbstractTableModel tableModel,
				ColumnValuesAccumulator<Integer> columnValuesAccumulator, I_AutoFilterHelper<Integer> helper) {
			super(table, tableModel, columnValuesAccumulator, helper);
		}

		@Override
		protected boolean filterMatches(Object val, List<Object> filter) {
			// A list cell matches when any of its items equals any non-null filter choice; a cell
			// [3, 7] with choices [7] matches. Otherwise the base comparison decides.
			if (val instanceof List) {
				@SuppressWarnings("rawtypes")
				List list = (List) val;
				for (Object listItem : list)
					for (Object singleFilter : filter)
						if (singleFilter != null && singleFilter.equals(listItem))
							return true;
			}
			return super.filterMatches(val, filter);
		}
	}

	//=======================================================================
	// Fields
	//=======================================================================

	private static DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm");
	/**
	 * Background of the read-only table.
	 */
	private static final Color COLOR_NON_EDITABLE = new Color(238, 233, 233);

	private final DatabaseDialog _dbDialog;
	/**
	 * In save mode a double click does save-as instead of load, and no claim check box is created.
	 */
	private final boolean _saveMode;
	/**
	 * True selects the four-column DefaultTableModel, false the FullTableModel.
	 */
	private final boolean _isLean;

	private JButton _editButton;
	private JButton _deleteButton;
	private JButton _refreshButton;
	private JToggleButton _filterButton;

	private JTable _table;

	private JTextPane _filterPane;
	/**
	 * Null in save mode, so shouldClaimSchedule may only be called in load mode.
	 */
	private JCheckBox _claimCheckBox;

	/**
	 * Applied by repopulateTable before a model is built; null accepts every record.
	 */
	private ModelInfoFilter _filter;

	private AutoFilterFeature<Integer> _autoFilterFeature;

	//=======================================================================
	// Constructors
	//=======================================================================

	public DatabaseDialogTablePanel(DatabaseDialog dialog, boolean saveMode, boolean isLean) {
		// Builds no child components; init does that.
		super(new BorderLayout());
		_dbDialog = dialog;
		_saveMode = saveMode;
		_isLean = isLean;
	}

	//=======================================================================
	// Public Methods
	//=======================================================================

	/**
	 * Initializes this component. This is done separately from the
	 * constructor.
	 */
	public void init(List<ModelInfo> knownModels) {
		setBorder(BorderFactory.createTitledBorder("Schedules in Database"));
		// The order is required: initComponents creates the table and buttons, addListeners
		// creates _autoFilterFeature, and addComponents uses that feature for the default filter.
		initComponents(knownModels);
		addListeners();
		addComponents();
	}

	/**
	 * Clean up by unregistering components registered with the
	 * {@link RoleManager}.
	 */
	public void dispose() {
		RoleManager roleManager = RoleManager.getInstance();
		// Undoes the registrations made in initComponents for the two role-controlled buttons.
		roleManager.unregisterComponent(_deleteButton);
		roleManager.unregisterComponent(_editButton);
	}

	/**
	 * @param modelId
	 *            the model id to select
	 * @return the <code>ModelInfo</code> for the selected row, or null if no
	 *         row matches <code>modelId</code>
	 */
	public ModelInfo updateTableSelection(Long modelId) {
		DefaultTableModel tableModel = getTableModel();
		// A view row, or -1 when nothing matches.
		int selectRow = tableModel.getIndexForModelId(modelId);
		if (selectRow != -1) {
			// A match replaces the whole selection with that one row; with no match the current
			// selection is left as it is.
			_table.getSelectionModel().setSelectionInterval(selectRow, selectRow);
			// selectRow is a view index, so it goes back through the sorter to a model index,
			// and then to a list index, before the list is read.
			int index = ((TableSorter) _table.getModel()).modelIndex(selectRow);
			return tableModel._sortedList.get(tableModel.getListIndex(index));
		}
		return null;
	}

	/**
	 * Selects the row with the <code>modelName</code>
	 *
	 * @param modelName
	 *            the model name to select
	 */
	public void updateTableSelection(String modelName) {
		DefaultTableModel model = getTableModel();
		int index = model.getIndexForModelName(modelName);
		if (index == -1)
			_table.clearSelection();
		else
			_table.getSelectionModel().setSelectionInterval(index, index);
	}

	public boolean rowIsSelected() {
		if (_table.getSelectedRow() != -1)
			return true;
		else
			return false;
	}

	/**
	 * @return the selected <code>ModelInfo</code>, or null if there is no
	 *         selection
	 */
	public ModelInfo getSelectedModelInfo() {
		// getSelectedRow is a view row; getModelInfoAtRow converts it through the sorter and the
		// hidden positions.
		int selRow = _table.getSelectedRow();
		if (selRow == -1) {
			return null;
		} else {
			return getModelInfoAtRow(selRow);
		}
	}

	/**
	 * @return a list of selected <code>ModelInfo</code>s
	 */
	public List<ModelInfo> getSelectedModelInfos() {
		// One entry per selected view row, in the order getSelectedRows returns.
		int[] selRows = _table.getSelectedRows();
		List<ModelInfo> selModels = new ArrayList<ModelInfo>(selRows.length);
		for (int selRow : selRows) {
			selModels.add(getModelInfoAtRow(selRow));
		}
		return selModels;
	}

	public ModelInfo getModelInfoAtRow(int selRow) {
		// View row to model row through the sorter, then to list position past hidden ones. With
		// hidden {1, 2}, a view row that the sorter maps to model row 1 reads list position 3.
		int modelRow = ((TableSorter) _table.getModel()).modelIndex(selRow);
		int listIndex = getTableModel().getListIndex(modelRow);
		return getTableModel()._sortedList.get(listIndex);
	}

	public void addTableSelectionListener(ListSelectionListener listener) {
		_table.getSelectionModel().addListSelectionListener(listener);
	}

	public void removeFromTable(ModelInfo modelInfo) {
		DefaultTableModel model = getTableModel();
		// This removes the entry and shifts the filtered-row indices, which are positions
		// in this same list.
		int removed = model._sortedList.indexOf(modelInfo);
		// indexOf uses equals and removes only the first match. With removed = 2 and hidden {1,
		// 4}, the hidden set becomes {1, 3}. If the removed position was itself hidden, it drops
		// out of the set.
		if (removed != -1) {
			model._sortedList.remove(removed);
			Set<Integer> shifted = new HashSet<Integer>();
			for (Integer row : model._filteredRows) {
				if (row < removed)
					shifted.add(row);
				else if (row > removed)
					shifted.add(row - 1);
			}
			model._filteredRows = shifted;
		}
		// Fires even when the record was not found.
		model.fireTableDataChanged();
	}

	public void repopulateTable() {
		List<ModelInfo> filtered = new ArrayList<ModelInfo>();
		// Rebuilds from the dialog's local known models, keeping only those _filter accepts.
		for (ModelInfo mi : _dbDialog.getLocalKnownModels()) {
			if (_filter == null || _filter.accept(mi))
				filtered.add(mi);
		}

		TableSorter tableSorter = (TableSorter) _table.getModel();
		// The new model starts with no hidden rows, and reapplyFilters then restores the current
		// auto-filter choices. The accumulator and the auto-filter were built around the sorter,
		// not the inner model, and the helpers call getTableModel each time, so they keep working
		// after the swap.
		tableSorter.setTableModel(createTableModel(filtered));
		_autoFilterFeature.reapplyFilters();
	}

	/**
	 * Sets date renderers and preferred column widths.
	 */
	protected void initTableConfiguration() {
		// Installs DateRenderer on each column whose class is Date, that is Last Modified and
		// Expiration Date.
		for (int ii = 0; ii < _table.getColumnCount(); ii++) {
			TableColumn column = _table.getColumnModel().getColumn(ii);
			Class<?> columnClass = _table.getModel().getColumnClass(ii);
			if (Date.class.isAssignableFrom(columnClass))
				column.setCellRenderer(new DateRenderer());
		}
		GuiUtil.setPreferredColumnWidths(_table);
	}

	public boolean notifyModelNameChanged(String name) {
		// The comparison uses the first selected view row, or -1 when nothing is selected.
		int prevIndex = _table.getSelectedRow();
		DefaultTableModel model = getTableModel();
		int index = model.getIndexForModelName(name);
		boolean indexChanged = (index != prevIndex);
		// Returns true only when the matching row differs from that row. On a change the new row
		// is selected alone and scrolled into view, or the selection is cleared when nothing
		// matches.
		if (indexChanged) {
			if (index == -1) {
				_table.clearSelection();
			} else {
				_table.getSelectionModel().setSelectionInterval(index, index);
				_table.scrollRectToVisible(_table.getCellRect(index, 0, false));
			}
		}
		return indexChanged;
	}

	public boolean shouldClaimSchedule() {
		return _claimCheckBox.isSelected();
	}

	protected ModelInfoFilter getFilter() {
		return _filter;
	}

	public void setFilter(ModelInfoFilter filter) {
		// Updates only the field, the description pane and the toggle state; the table changes
		// only when repopulateTable runs.
		_filter = filter;
		boolean filterExists = _filter != null;
		_filterPane.setText(filterExists ? _filter.getDescription() : "None");
		_filterButton.setSelected(filterExists);
	}

	public void setFilterButtonActionListener(ActionListener listener) {
		_filterButton.addActionListener(listener);
	}

	//=======================================================================
	// Private Methods
	//=======================================================================

	private void initComponents(List<ModelInfo> knownModels) {
		RoleManager roleManager = RoleManager.getInstance();
		UserAuthority dbSaveAuthority = new UserAuthority();
		// Edit and delete are registered with the RoleManager under a SAVE_OR_LOAD database
		// authority, and updateToolBarButtons later enables them through setConditionallyEnabled.
		dbSaveAuthority.setDbAccessAuthority(UserAuthority.DbAccessAuthority.SAVE_OR_LOAD);

		_editButton = new JButton(PlotGuiUtil.EDIT_ICON);
		_editButton.setToolTipText("Edit information about the selected schedule");
		roleManager.registerComponent(dbSaveAuthority, _editButton);

		_deleteButton = new JButton(GuiUtil.GARBAGE_ICON);
		_deleteButton.setToolTipText("Delete the selected schedule");
		roleManager.registerComponent(dbSaveAuthority, _deleteButton);

		_refreshButton = new JButton(GuiUtil.REFRESH_ICON);
		_refreshButton.setToolTipText("Refresh the list of schedules from the database");

		_filterButton = new JToggleButton(BoeingGuiUtil.FILTER_ICON);
		_filterButton.setToolTipText("Filter the list of models by criteria");

		// The model sits inside a TableSorter, so the JTable's model is the sorter and the data
		// model is reached through getTableModel.
		TableSorter tableSorter = new TableSorter(createTableModel(knownModels));
		_table = new JTable(tableSorter);
		tableSorter.setTableHeader(_table.getTableHeader());
		// With resizing off, columns keep their preferred widths and the scroll pane scrolls
		// horizontally.
		_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		_table.setBackground(COLOR_NON_EDITABLE);
		// Multiple intervals let getSelectedModelInfos return several records.
		_table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		initTableConfiguration();

		_filterPane = new JTextPane();
		_filterPane.setEditable(false);
		_filterPane.setPreferredSize(new Dimension(200, 40));

		// The claim option exists only in load mode.
		if (!_saveMode)
			_claimCheckBox = new JCheckBox();
	}

	private void addListeners() {
		_editButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				_dbDialog.doEdit();
			}
		});

		_deleteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				_dbDialog.doDelete();
			}
		});

		_refreshButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				_dbDialog.refreshFromServer();
			}
		});

		// The accumulator and the auto-filter work on this wrapper and on the sorter as their
		// model.
		JTableIndirect aTable = new JTablePassthru(_table);
		AbstractTableModel tableModel = (AbstractTableModel) _table.getModel();

		ColumnValuesAccumulator<Integer> columnValuesAccumulator = new MyColumnValuesAccumulator(aTable, tableModel,
				new MyAccumulationHelper());
		_autoFilterFeature = new MyAutoFilterFeature(aTable, tableModel, columnValuesAccumulator,
				new MyAutoFilterHelper());

		_table.addMouseListener(new TableClickResponder());

		// table selection listener
		ListSelectionListener tableSelectionListener = new TableSelectionResponder();
		_table.getSelectionModel().addListSelectionListener(tableSelectionListener);

		// auto-filter popup menu on the table header
		_autoFilterFeature.addPopupMenuManager(_table.getTableHeader());
	}

	/**
	 * Adds the tool bar buttons to the given tool bar.
	 * 
	 * @param toolbar
	 *            the tool bar
	 */
	protected void fillToolBar(JToolBar toolbar) {
		// Protected, so a subclass can change which buttons appear; addComponents calls it once.
		toolbar.add(_editButton);
		toolbar.add(_deleteButton);
		toolbar.add(_refreshButton);
		toolbar.addSeparator();
		toolbar.add(_filterButton);
	}

	private void addComponents() {
		// tool bar
		JPanel backgroundPanel = new JPanel(new BorderLayout());
		JToolBar toolbar = new JToolBar();
		fillToolBar(toolbar);
		toolbar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		toolbar.setFloatable(false);
		toolbar.setRollover(true);
		backgroundPanel.add(toolbar, BorderLayout.WEST);
		add(backgroundPanel, BorderLayout.NORTH);

		// table and filter panel
		JPanel infosPanel = new JPanel(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(_table);
		infosPanel.add(scrollPane, BorderLayout.CENTER);

		_filterPane.setBackground(getBackground());
		JScrollPane filterScroll = new JScrollPane(_filterPane);
		filterScroll.setBorder(BorderFactory.createTitledBorder("Current Filter"));
		infosPanel.add(filterScroll, BorderLayout.SOUTH);
		add(infosPanel, BorderLayout.CENTER);

		// allow optional load dialog to claim schedule
		if (!_saveMode) {
			JPanel claimPanel = new JPanel(new SpringLayout());
			claimPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
			claimPanel.add(new JLabel("    Claim File:"));
			claimPanel.add(_claimCheckBox);
			SpringUtilities.makeCompactGrid(claimPanel, 1, 2, // row, cols
					0, 0, // initX, initY
					5, 5); // xPad, yPad
			add(claimPanel, BorderLayout.SOUTH);
		}

		// No row is selected yet, so this sets the starting state of edit and delete.
		updateToolBarButtons();

		// by default, show only the schedules modified by the current user
		String currentUser = GuiFacade.getUserId();
		if (currentUser == null)
			currentUser = GuiFacade.getUsername();
		if (currentUser != null)
			_autoFilterFeature.invokeFilter(getTableModel().MODIFIED_BY_COLUMN, currentUser);
	}

	private DefaultTableModel createTableModel(List<ModelInfo> modelInfoList) {
		// A new model each call; repopulateTable relies on this to rebuild from a fresh list.
		return _isLean ? new DefaultTableModel(modelInfoList) : new FullTableModel(modelInfoList);
	}

	private DefaultTableModel getTableModel() {
		// Both casts rely on the sorter having been built around a model from createTableModel.
		TableSorter tableSorter = (TableSorter) _table.getModel();
		return (DefaultTableModel) tableSorter.getTableModel();
	}

	/**
	 * Updates tool bar buttons based on whether the table has a selection,
	 * subject to the {@link RoleManager}.
	 */
	private void updateToolBarButtons() {
		RoleManager roleManager = RoleManager.getInstance();
		// Edit and delete follow whether any row is selected, and the RoleManager's authority
		// check still applies.
		boolean rowIsSelected = rowIsSelected();
		roleManager.setConditionallyEnabled(_deleteButton, rowIsSelected);
		roleManager.setConditionallyEnabled(_editButton, rowIsSelected);
	}
}

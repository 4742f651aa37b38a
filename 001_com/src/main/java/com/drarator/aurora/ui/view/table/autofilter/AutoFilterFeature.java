/*
 * Hides table rows whose column values fail per-column value filters chosen from header popup
 * menus, and colors filtered column headers blue. The inner AutoFilterManager holds a map from
 * column name to accepted values. Every change to that map rebuilds the full set of hidden row
 * identifiers from the unfiltered value accumulator and passes it to the I_AutoFilterHelper, which
 * does the actual hiding. Menus list values from the unfiltered accumulator when nothing is
 * filtered or for the leftmost filtered column, and otherwise from a second accumulator over the
 * model's current rows. A row is hidden when it fails any one column's filter, so filters combine
 * as AND.
 */
package com.drarator.aurora.ui.view.table.autofilter;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.ui.plugins.tabulareditor.JTableIndirect;
import com.drarator.aurora.ui.plugins.tabulareditor.SmartTableHeader;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.table.values.ColumnValuesAccumulator;
import com.drarator.aurora.util.AuroraUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Adds autofilter functionality to a table. When applied to the table's header
 * right-clicking on a header will bring up a popup menu with a list of unique
 * values in that column. Selecting one of these auto-filters the table to only
 * show rows with that value.<br>
 * <br>
 * Besides the column values the list offers "not blank" whenever the column has a non-blank value.
 * While filters are active, a column that is not the leftmost filtered column lists only the
 * values of the rows still shown.<br>
 * <br>
 * Filtered rows are passed to the containing table/model via an I_AutoFilterHelper.
 *
 * @param <RowIdentifier> identifier of the rows being filtered
 */
@SuppressWarnings("unchecked")
public class AutoFilterFeature<RowIdentifier>
{
	/**
	 * Marker placed in value lists and filters meaning any non-blank value; filterMatches accepts
	 * every non-blank cell when a filter contains it.
	 */
	static final String NOT_BLANK_VALUE="%%NOT_BLANK_VALUE%%";

	protected final JTableIndirect _table;
	protected final AbstractTableModel _tableModel;
	protected final AutoFilterManager _autoFilterManager;
	/**
	 * Values of all rows keyed by RowIdentifier; used to compute hidden rows and for the menus of
	 * the leftmost filtered column.
	 */
	protected final ColumnValuesAccumulator<RowIdentifier> _columnValuesAccumulatorAll;
	/**
	 * Values keyed by the model's current row index, so it reflects only the rows the model now
	 * reports; used for the menus of every other column while filters are active.
	 */
	private final ColumnValuesAccumulator<Integer> _columnValuesAccumulatorExisting;
	protected final I_AutoFilterHelper<RowIdentifier> _helper;
	/**
	 * Decides from a column index whether the header popup may open; null allows every column.
	 */
	private Predicate<Integer> _columnChecker;

	/**
	 * Implemented by whatever entity is using the AutoFilterFeature. Receives the rows to hide
	 * each time the filters are applied.
	 *
	 * @param <RowIdentifier>
	 */
	public interface I_AutoFilterHelper<RowIdentifier>
	{
		void setRowIdentifiersToFilter(Set<RowIdentifier> rowIdentifiers);
	}

	/**
	 * Needs to be initialized with a table and associated values.
	 *
	 * @param table - the table, possibly composite, whose headers show which columns are filtered
	 * @param tableModel model associated with the table
	 * @param columnValuesAccumulatorAll ColumnValues of unfiltered data
	 * @param helper embedding data structure that will be filtered
	 */
	public AutoFilterFeature(JTableIndirect table, AbstractTableModel tableModel, ColumnValuesAccumulator<RowIdentifier> columnValuesAccumulatorAll,
									 I_AutoFilterHelper<RowIdentifier> helper)
	{
		_table= table;
		_tableModel= tableModel;
		_columnValuesAccumulatorAll= columnValuesAccumulatorAll;
		// Built here rather than passed in because its row identifiers are model row indices,
		// supplied by MyAccumulationHelper.
		_columnValuesAccumulatorExisting= new ColumnValuesAccumulator<Integer>(table, tableModel, new MyAccumulationHelper(tableModel));

		_helper= helper;
		// Created through the overridable factory; it must exist before any header renderer runs,
		// since the renderers query it.
		_autoFilterManager= createAutoFilterManager();
		List<JTable> previousTables= Lists.newArrayList();
		// Each composite table gets a renderer that knows the tables to its left, so it can shift
		// its column index into the shared model.
		for (JTable compositeTable: _table.getCompositeTables())
		{
			JTableHeader tableHdr= compositeTable.getTableHeader();
			// A snapshot is needed because previousTables keeps growing; for the third table it
			// holds the first two.
			List<JTable> prevTables= ImmutableList.<JTable>copyOf(previousTables);
			// A SmartTableHeader takes a generator that wraps each header renderer; any other
			// header has its default renderer wrapped once.
			if (tableHdr instanceof SmartTableHeader)
			{
				((SmartTableHeader)tableHdr).addHeaderCellRendererGenerator(new SmartTableHeader.HeaderCellRendererGenerator()
				{
					@Override
					public TableCellRenderer createHeaderRenderer(TableCellRenderer toWrap)
					{
						return new HeaderRendererForSortableColumns(toWrap, prevTables);
					}
				});
			}
			else
			{
				tableHdr.setDefaultRenderer(new HeaderRendererForSortableColumns(tableHdr.getDefaultRenderer(), prevTables));
			}
			previousTables.add(compositeTable);
		}
	}

	public AutoFilterManager createAutoFilterManager()
	{
		return new AutoFilterManager();
	}

	/**
	 * Pops up filter menu on right click of table header.
	 *
	 * @param tableHeader
	 */
	public void addPopupMenuManager(JTableHeader tableHeader)
	{
		// This listener consults _columnChecker before opening; the one installed by
		// AutoFilterManager.setUpTableHeaderPopupMenuListener does not.
		PopupMenuManager pmm= new PopupMenuManager();
		tableHeader.addMouseListener(pmm);
	}

	/**
	 * Adds menu to JPopupMenu or JMenu listing all possible filter values. The first item "All" clears the filter;
	 * items in the column's current filter are in bold.
	 *
	 * @param menu JPopupMenu or JMenu
	 * @param e MouseEvent containing table component information
	 */
	public void addMenuItems(JComponent menu, MouseEvent e)
	{
		JMenuItem menuItem= new JMenuItem("All");
		// Index and name come from the click point, so the menu filters the column under the
		// mouse.
		int column= _table.columnAtPoint(e);
		String columnName= _table.getColumnName(column);
		// One listener serves "All" and every value item; it tells them apart by whether the event
		// source is a MyMenuItem.
		MenuItemActionListener mial= new MenuItemActionListener(columnName);
		menuItem.addActionListener(mial);
		addFirstMenuItem(menu, menuItem);

		List<Object> valueList= getSortedValueList(columnName);
		// With no values, only "All" appears, and no separator is added.
		if (valueList.size() > 0)
		{
			addSeparator(menu);

			List<JMenuItem> menuItems= new ArrayList<>();
			for (Object filter: valueList)
			{
				MyMenuItem mi= new MyMenuItem(filter, columnName);
				mi.addActionListener(mial);
				menuItems.add(mi);
			}

			addRestOfMenuItems(menu, menuItems);
		}
	}

	/**
	 * Worked example: [BLANK, "a", "b"] becomes [BLANK, NOT_BLANK, "a", "b"]; ["a"] becomes
	 * [NOT_BLANK, "a"]; [BLANK] alone or an empty list comes back unchanged. The list returned by
	 * the accumulator is changed in place.
	 */
	public List<Object> getSortedValueList(String columnName)
	{
		List<Object> sortedValueList= getColumnValuesAccumulator(columnName).getSortedColumnValues(columnName);
		boolean hasNotBlankValue= sortedValueList.stream().anyMatch(val -> !val.equals("%%BLANK_VALUE%%"));
		if (hasNotBlankValue)
		{
			// Keeps "<blank>" first when present, so "<not blank>" follows it and comes ahead of
			// the real values.
			int index= sortedValueList.contains("%%BLANK_VALUE%%") ? 1 : 0;
			sortedValueList.add(index, NOT_BLANK_VALUE);
		}
		return sortedValueList;
	}

	public void reapplyFilters()
	{
		_autoFilterManager.populateTableRows();
	}

	/**
	 * A null singleFilter removes the column's filter; otherwise the column accepts only that one
	 * value, replacing any earlier list.
	 */
	public void invokeFilter(String columnName, String singleFilter)
	{
		List<Object> filter= null;
		if (singleFilter != null)
		{
			filter= new ArrayList<>();
			filter.add(singleFilter);
		}
		_autoFilterManager.invokeFilter(columnName, filter);
	}

	public void invokeFilter(String columnName, List<Object> filter)
	{
		_autoFilterManager.invokeFilter(columnName, filter);
	}

	public void notifyColumnsChanged()
	{
		_autoFilterManager.refreshFilterMap();
	}

	/**
	 * The map is new, so changes to it don't touch the active filters, but its value lists are the
	 * same objects as the active ones.
	 */
	public Map<String, List<Object>> getCurrentFilters()
	{
		return Maps.newHashMap(_autoFilterManager._filterMap);
	}

	public void setCurrentFilters(Map<String, List<Object>> filters)
	{
		_autoFilterManager._filterMap.clear();
		_autoFilterManager._filterMap.putAll(filters);
		_autoFilterManager.populateTableRows();
	}

	/**
	 * Only empties the map; rows stay hidden until reapplyFilters or another filter change runs.
	 */
	public void clearCurrentFilters()
	{
		_autoFilterManager._filterMap.clear();
	}

	public List<Object> getCurrentFilter(String columnName)
	{
		return _autoFilterManager.getCurrentFilter(columnName);
	}

	public AutoFilterManager getAutoFilterManager()
	{
		return _autoFilterManager;
	}

	public void setColumnChecker(Predicate<Integer> columnChecker)
	{
		_columnChecker= columnChecker;
	}

	/**
	 * Blank cells match only an explicit blank entry, even when NOT_BLANK_VALUE is in the filter;
	 * non-blank cells match their own value or NOT_BLANK_VALUE. Example: "x" against
	 * [NOT_BLANK_VALUE] gives true, a blank against the same gives false, and "x" against ["y"]
	 * gives false.
	 */
	protected boolean filterMatches(Object val, List<Object> filter)
	{
		if (ColumnValuesAccumulator.isBlankValue(val))
		{
			return filter.contains("%%BLANK_VALUE%%");
		}
		else if (!filter.contains(val) && !filter.contains(NOT_BLANK_VALUE))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	private void addFirstMenuItem(JComponent menu, JMenuItem menuItem)
	{
		if (menu instanceof JPopupMenu)
		{
			((JPopupMenu)menu).add(menuItem);
		}
		else if (menu instanceof JMenu)
		{
			((JMenu)menu).add(menuItem);
		}
	}

	private void addSeparator(JComponent menu)
	{
		if (menu instanceof JPopupMenu)
		{
			((JPopupMenu)menu).addSeparator();
		}
		else if (menu instanceof JMenu)
		{
			((JMenu)menu).addSeparator();
		}
	}

	private void addRestOfMenuItems(JComponent menu, List<JMenuItem> menuItems)
	{
		if (menu instanceof JPopupMenu)
		{
			GuiUtil.buildCompactPopupMenu((JPopupMenu)menu, menuItems);
		}
		else if (menu instanceof JMenu)
		{
			GuiUtil.buildCompactMenu((JMenu)menu, menuItems);
		}
	}

	public Set<Object> getValueSet(String columnName)
	{
		return getColumnValuesAccumulator(columnName).getColumnValues(columnName);
	}

	private ColumnValuesAccumulator<?> getColumnValuesAccumulator(String columnName)
	{
		return shouldGetAllValues(columnName) ? _columnValuesAccumulatorAll : _columnValuesAccumulatorExisting;
	}

	/**
	 * All values are offered when nothing is filtered, or for the filtered column furthest left,
	 * so its choice can be widened again. Every other column, filtered or not, offers only values
	 * of the rows still shown. Example: with filters on columns 2 and 5, column 2 gets all values,
	 * while columns 0 and 5 get shown-row values.
	 */
	private boolean shouldGetAllValues(String columnName)
	{
		if (_autoFilterManager.hasCurrentFilters())
		{
			if (_autoFilterManager.isFiltered(columnName) && _autoFilterManager.isFirstColumnWithFilter(columnName))
			{
				return true;
			}
			return false;
		}
		return true;
	}

	/** Text shown for a value in the column value filter popup menus. */
	public String getDisplayTextForValue(Object value)
	{
		return value.equals("%%BLANK_VALUE%%") ? "<blank>"
				: value.equals(NOT_BLANK_VALUE) ? "<not blank>" : value.toString();
	}

	/**
	 * Wraps a header renderer and colors the header text blue when its column is filtered, black
	 * otherwise.
	 */
	private class HeaderRendererForSortableColumns implements TableCellRenderer
	{
		private final TableCellRenderer _tableCellRenderer;
		private final List<JTable> _previousTables;

		private HeaderRendererForSortableColumns(TableCellRenderer tableCellRenderer, List<JTable> previousTables)
		{
			_tableCellRenderer= tableCellRenderer;
			_previousTables= previousTables;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// The wrapped renderer does all the drawing; only the foreground is changed
			// afterwards.
			Component c= _tableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Converts the view column to model order, then adds the column counts of the
			// composite tables to the left. Example: in the second table, whose predecessor has 3
			// columns, model column 1 becomes column 4 of the shared model.
			column= _table.convertColumnIndexToModel(column);
			for (JTable prevTable : _previousTables)
			{
				column += prevTable.getColumnCount();
			}
			String columnName= _tableModel.getColumnName(column);

			Color fg= _autoFilterManager.isFiltered(columnName) ? Color.blue : Color.black;
			c.setForeground(fg);
			return c;
		}
	}

	/**
	 * Menu item carrying the raw value it filters on, while its text shows the display label.
	 */
	private class MyMenuItem extends JMenuItem
	{
		private static final long serialVersionUID= -841824998515540908L;
		private final Object _filter;

		private MyMenuItem(Object filter, String columnName)
		{
			_filter= filter;
			String text= getDisplayTextForValue(filter);
			setText(text);
			List<Object> currentFilter= _autoFilterManager.getCurrentFilter(columnName);
			// Bold marks a value already in the column's active filter.
			if (currentFilter != null && currentFilter.contains(filter))
			{
				setFont(getFont().deriveFont(Font.BOLD));
			}
		}
	}

	private class MenuItemActionListener implements ActionListener
	{
		private final String _columnName;

		private MenuItemActionListener(String columnName)
		{
			_columnName= columnName;
		}

		public void actionPerformed(ActionEvent e)
		{
			JMenuItem menuItem= (JMenuItem) e.getSource();
			Object singleFilter= null;
			// The "All" item is a plain JMenuItem, so singleFilter stays null and the column's
			// filter is removed.
			if (menuItem instanceof AutoFilterFeature.MyMenuItem)
			{
				MyMenuItem myItem= (MyMenuItem) AuroraUtil.cast(menuItem);
				singleFilter= myItem._filter;
			}

			List<Object> filter= null;
			if (singleFilter != null)
			{
				filter= new ArrayList<>();
				filter.add(singleFilter);
			}

			_autoFilterManager.invokeFilter(_columnName, filter);
		}
	}

	/**
	 * Owns the map from column name to accepted values and turns it into the hidden-row set each
	 * time the map changes.
	 */
	public class AutoFilterManager
	{
		private final Map<String, List<Object>> _filterMap= new HashMap<>();
		/**
		 * Rows hidden regardless of the column filters; null means none.
		 */
		protected Set<RowIdentifier> _prefiltered;

		/**
		 * A non-null filter replaces the column's entry and null removes it; either way the hidden
		 * rows are recomputed and pushed to the helper.
		 */
		public void invokeFilter(String columnName, List<Object> filter)
		{
			if (filter != null)
			{
				_filterMap.put(columnName, filter);
			}
			else
			{
				_filterMap.remove(columnName);
			}

			populateTableRows();
		}

		public void setPrefiltered(Set<RowIdentifier> prefiltered)
		{
			_prefiltered= prefiltered;
		}

		public boolean hasCurrentFilters()
		{
			if (_filterMap.size() > 0)
			{
				return true;
			}
			return false;
		}

		public List<Object> getCurrentFilter(String columnName)
		{
			return _filterMap.get(columnName);
		}

		/**
		 * True when no filtered column sits left of the given one; this includes an empty map and
		 * an unfiltered column with no filtered column to its left.
		 */
		public boolean isFirstColumnWithFilter(String columnName)
		{
			int column= _table.getColumnIndex(columnName);
			for (String colName : _filterMap.keySet())
			{
				int col= _table.getColumnIndex(colName);
				if (col < column)
				{
					return false;
				}
			}
			return true;
		}

		public boolean isFiltered(String columnName)
		{
			return _filterMap.containsKey(columnName);
		}

		// drops filters of columns that no longer exist, then reapplies the remaining ones
		public void refreshFilterMap()
		{
			List<String> currentNames= new ArrayList<>();
			for (int i=0; i < _table.getColumnCount(); i++)
			{
				currentNames.add(_table.getColumnName(i));
			}

			// Iterates over a copy of the keys, because removing from the map while iterating its
			// key set would throw ConcurrentModificationException.
			List<String> keys= new ArrayList<>(_filterMap.keySet());
			for (String key : keys)
			{
				if (!currentNames.contains(key))
				{
					_filterMap.remove(key);
				}
			}

			populateTableRows();
		}

		/**
		 * Sends the complete hidden set each time, not a change list.
		 */
		private void populateTableRows()
		{
			Set<RowIdentifier> rowIdentifiersToFilter= getRowsToFilterOut();
			_helper.setRowIdentifiersToFilter(rowIdentifiersToFilter);
		}

		protected Set<RowIdentifier> getRowsToFilterOut()
		{
			// A new set is made on each call, so the helper may keep the one it receives.
			Set<RowIdentifier> rowIdentifiersToFilter= new HashSet<>();
			analyzeRowsToFilter(rowIdentifiersToFilter, _rowIdentifiersToKeep);
			// Cleared after use so that rows kept in this pass don't carry into the next.
			_rowIdentifiersToKeep.clear();

			return rowIdentifiersToFilter;
		}

		/**
		 * Reused across passes, with an initial capacity of 2000.
		 */
		transient Set<RowIdentifier> _rowIdentifiersToKeep= new HashSet<>(2000);

		/**
		 * Builds the union of the prefiltered rows and, for each filtered column, every row whose
		 * value fails that column's filter. Values come from the all-rows accumulator, so rows
		 * hidden earlier are tested again and can reappear. A row failing one filter stays hidden
		 * even if another column adds it to rowIdentifiersToKeep.
		 */
		protected void analyzeRowsToFilter(Set<RowIdentifier> rowIdentifiersToFilter, Set<RowIdentifier> rowIdentifiersToKeep)
		{
			if (_prefiltered != null)
			{
				rowIdentifiersToFilter.addAll(_prefiltered);
			}
			if (hasCurrentFilters())
			{
				for (Map.Entry<String, List<Object>> entry : _filterMap.entrySet())
				{
					String columnName= entry.getKey();
					List<Object> filter= entry.getValue();

					// Example: with filter {"Color": ["red"]}, a red row goes to the keep set and
					// a blue row goes to the filter set.
					_columnValuesAccumulatorAll.getColumnValueMap(columnName).forEach((rowId, val) -> {
						if (!filterMatches(val, filter))
						{
							rowIdentifiersToFilter.add(rowId);
						}
						else
						{
							rowIdentifiersToKeep.add(rowId);
						}
					});
				}
			}
		}
	}

	private class PopupMenuManager extends MouseAdapter
	{
		/**
		 * Press and release are both checked because platforms raise the popup trigger on
		 * different ones.
		 */
		public void mousePressed(MouseEvent evt)
		{
			maybeShowPopupMenu(evt);
		}

		public void mouseReleased(MouseEvent evt)
		{
			maybeShowPopupMenu(evt);
		}

		private void maybeShowPopupMenu(MouseEvent evt)
		{
			if (evt.isPopupTrigger())
			{
				int column= _table.columnAtPoint(evt);
				if (_columnChecker == null || _columnChecker.apply(column))
				{
					showPopupMenu(evt);
				}
			}
		}

		private void showPopupMenu(MouseEvent evt)
		{
			JPopupMenu popupMenu= new JPopupMenu();
			addMenuItems(popupMenu, evt);
			popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
		}
	}

	/**
	 * Row identifiers are the indices 0 to rowCount - 1 of the model, so values come from the rows
	 * the model currently exposes; with AutoFilterableTableModel, those are the unhidden rows.
	 */
	protected static class MyAccumulationHelper implements ColumnValuesAccumulator.AccumulationHelper<Integer>
	{
		protected final AbstractTableModel _tableModel;

		protected MyAccumulationHelper(AbstractTableModel tableModel)
		{
			_tableModel= tableModel;
		}
		public List<Integer> getAllRowIdentifiers()
		{
			return IntStream.range(0, _tableModel.getRowCount()).boxed().collect(Collectors.toList());
		}
		public Object getRawValue(Integer row, int column)
		{
			// The index goes straight to the model, with no view-to-model conversion.
			return _tableModel.getValueAt(row, column);
		}
	}
}

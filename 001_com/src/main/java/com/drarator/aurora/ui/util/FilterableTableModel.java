/*
 * Extends a table model with per-column auto-filtering driven from the header's popup menu.
 * addPopupFilterMenu hooks the header, so a popup trigger opens an Auto-Filter submenu holding All
 * plus one item per sorted column value. Choosing a value stores it as the only accepted value for
 * that column name in the filter manager, and choosing All removes that column's filter. Either
 * way the manager recomputes which row identifiers fail an active filter and passes that set to
 * setAutoFilteredIds. setTable must be called first; with no table the menu stays empty and no
 * filtering runs.
 */
package com.drarator.aurora.ui.util;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.AuroraUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

/**
 * An extension of the {@link AbstractTableModel} class that allows an
 * automatically-filtered popup menu to be attached to header of the column.
 * Checking some of the values in this menu will automatically filter the rows
 * while still allowing the table to run its normal filtering policy.
 */
public abstract class FilterableTableModel<RowIdentifierType>
extends AbstractTableModel
{
    /**
     * If the filter value is blank, show this text in the menu item
     */
    public static final String BLANK_STRING = "(none)";
    
	/**
	 * The view whose column names key the filters and whose view indexes are converted to data
	 * indexes; it stays null until setTable is called.
	 */
	protected JTable _table;
    /**
     * Holds the active filters for the lifetime of this model. Filters are keyed by column name
     * rather than index, so they survive column reordering.
     */
    protected final AutoFilterManager _autoFilterManager = new AutoFilterManager();
    
    public void setTable(JTable table)
    {
        _table = table;
    }
    
    /**
     * Receives the identifiers of rows that fail at least one active filter; the set is empty when
     * no filter is active.
     */
    public abstract void setAutoFilteredIds(Set<RowIdentifierType> rowIds);
    
    /**
     * This may not be the raw values from the table.  For example, it could be the results of x.getClass().toString()
     */
    public abstract List<Object> getAllColumnValues(int dataColumn);
    
    /**
     * Every identifier returned here is tested against each active filter, so a recompute costs
     * rows times filtered columns calls to getValue.
     */
    public abstract List<RowIdentifierType> getAllRowIdentifiers();

    /**
     * Called with a data column index. Its result is compared with the menu values by equals, so
     * it must return objects equal to those from getAllColumnValues for a row to match.
     */
    public abstract Object getValue(RowIdentifierType row, int dataColumn);
    
    /**
     * Each popup trigger on the header builds a new menu, so the listed values reflect the data at
     * that moment.
     */
    public void addPopupFilterMenu(JTableHeader tableHeader)
    {
        tableHeader.addMouseListener(new PopupFilterMenuManager());
    }
    
    /**
     * The clicked column is found as a view index. Its view name keys the filter, while the values
     * come from the matching data column. One listener serves All and every value item and tells
     * them apart by item type.
     */
    public void addMenuItems(JComponent menu, MouseEvent e)
    {
        if (_table != null)
        {
            JMenuItem menuItem = new JMenuItem("All");
            int column = _table.columnAtPoint(e.getPoint());
            String columnName = _table.getColumnName(column);
            FilterActionListener mial = new FilterActionListener(columnName);
            menuItem.addActionListener(mial);
            addFirstMenuItem(menu, menuItem);
            List<Object> valueList = getSortedColumnValues(_table.convertColumnIndexToModel(column));
            
            //only add the following code if the valueList is greater than 0. Otherwise, just add the 'All' menu item and nothing else.
            if (valueList.size() > 0)
            {
                addSeparator(menu);
                
                List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
                for (Object filter : valueList)
                {
                    FilterMenuItem mi = new FilterMenuItem(filter, columnName);
                    mi.addActionListener(mial);
                    menuItems.add(mi);
                }
                
                addRestOfMenuItems(menu, menuItems);
            }
        }
    }

    /**
     * Blank entries, meaning null or the empty string, become (none) so they get a visible item.
     * Values are sorted by their toString text, so 9, 10 and 2 sort as 10, 2, 9. Duplicates are
     * kept as given.
     */
    private List<Object> getSortedColumnValues(int column)
    {
        List<Object> values = getAllColumnValues(column);
        List<Object> replaceEmptyVals = new ArrayList<Object>();
        for(Object obj : values)
        {
            if(obj == null || obj.equals(""))
            {
                replaceEmptyVals.add(BLANK_STRING);
            }
            else
            {
                replaceEmptyVals.add(obj);
            }
        }

        replaceEmptyVals.sort(new Comparator<Object>()
        {
            @Override
            public int compare(Object arg0, Object arg1)
            {
                return arg0.toString().compareTo(arg1.toString());
            }
        });
        
        return replaceEmptyVals;
    }

    /**
     * Only JPopupMenu and JMenu are handled here and in the two helpers below; any other component
     * gets no items.
     */
    private void addFirstMenuItem(JComponent menu, JMenuItem menuItem)
    {
        if (menu instanceof JPopupMenu)
            ((JPopupMenu)menu).add(menuItem);
        else if (menu instanceof JMenu)
            ((JMenu)menu).add(menuItem);
    }

    private void addSeparator(JComponent menu)
    {
        if (menu instanceof JPopupMenu)
            ((JPopupMenu)menu).addSeparator();
        else if (menu instanceof JMenu)
            ((JMenu)menu).addSeparator();
    }

    private void addRestOfMenuItems(JComponent menu, List<JMenuItem> menuItems)
    {
        if (menu instanceof JPopupMenu)
            GuiUtil.buildCompactPopupMenu(((JPopupMenu)menu), menuItems);
        else if (menu instanceof JMenu)
            GuiUtil.buildCompactMenu(((JMenu)menu), menuItems);
    }

    private class FilterActionListener
    implements ActionListener
    {
        private final String _columnName;
        
        private FilterActionListener(String columnName)
        {
            _columnName = columnName;
        }
        
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The cast holds because this listener is attached only to menu items built in
            // addMenuItems.
            JMenuItem menuItem = (JMenuItem)e.getSource();
            
            Object singleFilter = null;
            
            // The All item is a plain JMenuItem, so singleFilter stays null and the column's
            // filter is cleared. A value item's filter is never null, because blanks were already
            // replaced with (none).
            if (menuItem instanceof FilterableTableModel<?>.FilterMenuItem)
            {
                FilterMenuItem myItem = AuroraUtil.cast(menuItem);
                singleFilter = myItem._filter;
            }

            List<Object> filter = null;
            
            if (singleFilter != null)
            {
                // A one-element list means that picking a value replaces any earlier choice for
                // this column rather than adding to it.
                filter = new ArrayList<Object>();
                filter.add(singleFilter);
            }
            
            _autoFilterManager.invokeFilter(_columnName, filter);
        }
    }
    
    private class FilterMenuItem
    extends JMenuItem
    {
        private static final long serialVersionUID = -841824998515540908L;

        private final Object _filter;

        private FilterMenuItem(Object filter, String columnName)
        {
            _filter = filter;
            String text = "";
            if(filter != null)
            {
                text = filter.toString();
            }
            // An empty label, as when toString returns the empty string, is shown as (none)
            // instead.
            if (text.isEmpty()) text = BLANK_STRING;
            setText(text);
        }
    }
    
    private class AutoFilterManager
    {
        /**
         * Maps a column name to its accepted values; a column with no entry is not filtered.
         */
        private final Map<String, List<Object>> _filterMap = new HashMap<String, List<Object>>();
        
        /**
         * A null filter removes the column's entry. In both cases the rows are recomputed at once.
         */
        public void invokeFilter(String columnName, List<Object> filter)
        {
            if(filter != null)
            {
                _filterMap.put(columnName, filter);
            }
            else
            {
                _filterMap.remove(columnName);
            }
            
            populateTableRows();
        }
        
        public boolean hasCurrentFilters()
        {
            if(_filterMap.size() > 0)
            {
                return true;
            }
            return false;
        }
        
        public List<Object> getCurrentFilter(String columnName)
        {
            return _filterMap.get(columnName);
        }
        
        public boolean isFiltered(String columnName)
        {
            return _filterMap.containsKey(columnName);
        }
                
        /**
         * Drops filters whose column name no longer appears in the table, for example after a
         * column is removed or renamed, then recomputes the rows. With no table it does nothing.
         */
        public void refreshFilterMap()
        {
            if(_table != null)
            {
                List<String> currentNames = new ArrayList<String>();
                for(int i = 0; i < _table.getColumnCount(); i++)
                {
                    currentNames.add(_table.getColumnName(i));
                }
        
                // The keys are copied first so that entries can be removed while iterating.
                List<String> keys = new ArrayList<String>(_filterMap.keySet());
                for(String key : keys)
                {
                    if(!currentNames.contains(key))
                    {
                        _filterMap.remove(key);
                    }
                }
                
                populateTableRows();
            }
        }
        
        /**
         * Each filtered column is checked for every row, and a row that fails any one of them
         * enters the set, so filters on different columns combine as all-must-match. With no
         * filters an empty set is passed.
         */
        private void populateTableRows()
        {
            if(_table != null)
            {
                Set<RowIdentifierType> rowIdentifiersToFilter = new HashSet<RowIdentifierType>();

                if (hasCurrentFilters())
                {
                    List<RowIdentifierType> validRowIdentifiers = getAllRowIdentifiers();
                    
                    for (Map.Entry<String, List<Object>> entry : _filterMap.entrySet())
                    {
                        String columnName = entry.getKey();
                        // The view column found by name is converted to the data column for
                        // getValue.
                        int column = _table.convertColumnIndexToModel(getColumn(_table, columnName));
                        List<Object> filter = entry.getValue();
                        
                        for (RowIdentifierType rowId : validRowIdentifiers)
                        {
                            Object val = getValue(rowId, column);
                            
                            if (!filterMatches(val, filter))
                            {
                                rowIdentifiersToFilter.add(rowId);
                            }
                        }
                    }                
                }
                                
                setAutoFilteredIds(rowIdentifiersToFilter);
            }
        }
        
        /**
         * Null and empty values match only when (none) is accepted, mirroring how blanks are
         * labelled in the menu. Other values match by equals against the accepted list.
         */
        protected boolean filterMatches(Object val, List<Object> filter)
        {
            if(val != null && !val.equals(""))
                return filter.contains(val);
            else
                return filter.contains(BLANK_STRING);
        }
        
        /**
         * Returns the first view column with exactly this name, or -1 when no column has it.
         */
        private int getColumn(JTable table, String columnName)
        {
            for(int columnIndex = 0; columnIndex < table.getColumnCount(); columnIndex++)
            {
                if(table.getColumnName(columnIndex).equals(columnName))
                {
                    return columnIndex;
                }
            }
            
            return -1;
        }
    }
    
    /**
     * Both press and release are checked because platforms differ on which of them is the popup
     * trigger.
     */
    private class PopupFilterMenuManager
        extends MouseAdapter
    {
        @Override
        public void mousePressed(MouseEvent evt)
        {
            maybeShowPopupMenu(evt);
        }
        
        @Override
        public void mouseReleased(MouseEvent evt)
        {
            maybeShowPopupMenu(evt);
        }
        
        private void maybeShowPopupMenu(MouseEvent evt)
        {
            if (evt.isPopupTrigger())
                showPopupMenu(evt);
        }

        private void showPopupMenu(MouseEvent evt)
        {
            // The filter items are nested under an Auto-Filter submenu of a popup that is built
            // anew on each trigger.
            JPopupMenu popupMenu = new JPopupMenu();
            JMenu autoFilterMenu = new JMenu("Auto-Filter");
            popupMenu.add(autoFilterMenu);
            addMenuItems(autoFilterMenu, evt);
            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }
}

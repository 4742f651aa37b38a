/*
 * Builds a three-column table of resource name, quantity and peak usage, with one row for each
 * resource group on the report page whose first element passes the active filter, and offers a
 * popup action that sets a resource's quantity to its peak. performUpdateReportAction builds a new
 * table from getTableData. getTableData also refills _resourcesInTable so that model row i belongs
 * to the i-th resource, and the popup menu and SetQuantityToPeakAction both depend on that
 * mapping. The Define Filter button opens a filter dialog that is created lazily. Any change to
 * the criteria calls criteriaChanged, which rebuilds the report and puts back the earlier sort
 * column and direction. When there is no GUI, the filter, the popup manager and the filtration
 * context are all null.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.ui.view.query.ActiveFilterInfo;
import com.drarator.aurora.ui.view.query.CriteriaChangeListener;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.ui.view.query.TreeFilterer;
import com.drarator.aurora.ui.view.query.integrated.FilterDefinitionDialog;
import com.drarator.aurora.ui.view.table.TableSorter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * A report of <i>quantity</i> resources and their maximum usage. The report
 * has one entry for each resource group.<br/>
 * Applies filters provided from an instance of ActiveFilterInfo to determine
 * the resources that will be included in the report.
 */
public class PeakUsageReport extends ResourceUsageReport implements ActionListener, CriteriaChangeListener {
    public static final String PEAK_USAGE_REPORT_NAME = "Peak Usage";
    private static final String RESOURCE_NAME_COLUMN = "resource";
    private static final String QUANTITY_COLUMN = "quantity";
    private static final String PEAK_USAGE_COLUMN = "peak usage";
    /**
     * These indexes match the order of columnKey in performUpdateReportAction: the name is at 0,
     * the quantity at 1 and the peak usage at 2.
     */
    private static final int QUANTITY_COL_INDEX = 1;
    private static final int PEAK_USAGE_COL_INDEX = 2;
    /**
     * Each call to performUpdateReportAction replaces this table. Several methods cast its model
     * to TableSorter, so they assume getTable wraps the data in a sorter.
     */
    private JTable _table;
    private final PopupMenuManager _pmManager;
    /**
     * List of the instances of ResourceWrapper that exist in the table in the
     * same order so that the index i in the list matches the model row i in the
     * table.
     */
    private final List<ResourceWrapper> _resourcesInTable = new ArrayList<>();

    /**
     * This is null when GuiFacade reports no GUI, and filterGroups then keeps every group.
     */
    private final ActiveFilterInfo _filterInfo;

    private FilterDefinitionDialog _defFilterDialog;
    private final FiltrationContext _filtrationContext;

    /**
     * When a GUI exists, a tree filter is made over the resource tree data and this report
     * registers as a criteria listener, so any edit to the filter calls criteriaChanged.
     */
    public PeakUsageReport(SchedulingGuiDataModel dataModel) {
        super(dataModel);
        if (GuiFacade.hasGui()) {
            _pmManager = new PopupMenuManager();
            _filtrationContext = FiltrationContextFactory.create("QueryFilter");
            _filterInfo = new ActiveFilterInfo();
            _filterInfo.setCurrentFilter(new TreeFilterer(dataModel.getResourceTreeData()));
            _filterInfo.addCriteriaChangeListener(this);
        } else {
            _pmManager = null;
            _filtrationContext = null;
            _filterInfo = null;
        }
    }

    @Override
    public String getReportName() {
        return PEAK_USAGE_REPORT_NAME;
    }

    @Override
    protected JToolBar getToolBar(JTable table) {
        // The button reports to this object's actionPerformed, which opens the filter dialog.
        final JButton defineFilterBtn = new JButton("Define Filter");
        defineFilterBtn.addActionListener(this);
        final JToolBar toolBar = super.getToolBar(table);
        toolBar.add(new JToolBar.Separator());
        toolBar.add(defineFilterBtn);
        return toolBar;
    }

    @Override
    protected JPanel constructReportSuperpanel() {
        final JPanel parentPanel = new JPanel(new BorderLayout());
        parentPanel.add(_reportPanel, BorderLayout.CENTER);
        return parentPanel;
    }

    /**
     * The aboutToShowDialog flag is ignored and the method always returns true. The popup manager
     * is attached to each new table, because the old table and its listeners are discarded.
     */
    @Override
    protected boolean performUpdateReportAction(boolean aboutToShowDialog) {
        final Object[] columnKey = new Object[] { RESOURCE_NAME_COLUMN, QUANTITY_COLUMN, PEAK_USAGE_COLUMN };
        final Class[] columnClasses = new Class[] { String.class, Double.class, Double.class };
        _table = getTable(getTableData(), columnKey, columnClasses);
        _table.addMouseListener(_pmManager);
        final Container pane = getTablePane(_table);
        setReportContent(pane);
        return true;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog is created on the first press and then reused; the filtered data is refreshed
        // before each showing.
        if (_defFilterDialog == null) {
            initDefFilterDialog();
        }
        _filterInfo.refreshFilteredData();
        _defFilterDialog.setVisible(true);
    }

    /**
     * The sort state must be read from the current table before updateReport, because a rebuild
     * assigns a fresh _table whose sorter starts unsorted. _table must already exist when this is
     * called. Example: if the old table was sorted by peak usage in descending order, {2, -1} is
     * captured and then applied to the new sorter.
     */
    @Override
    public void criteriaChanged() {
        final int[] sortingData = getSortingData();
        updateReport(false);
        if (sortingData != null) { // restore sorting data
            final TableSorter tableSorter = (TableSorter)_table.getModel();
            tableSorter.setSortingStatus(sortingData[0], sortingData[1]);
        }
    }

    @Override
    public void criteriaReplaced(final CriteriaCoordinator newCriteria) {
        // do nothing
    }

    @Override
    public void filterSetNameChanged() {
        // do nothing
    }

    /**
     * _resourcesInTable is cleared first so that it stays in step with the rows returned here. A
     * null report page gives an empty table. The groups are copied into a new list so that
     * filterGroups removes entries from the copy only. Example: groups A (with elements), B
     * (empty) and C (with elements), all passing the filter, give rows 0=A and 1=C and the list
     * [resource of A, resource of C].
     */
    private Object[][] getTableData() {
        _resourcesInTable.clear();
        if (_reportPage == null) {
            return new Object[0][];
        }
        final List<AssignmentGroup> groups = new ArrayList<>(_reportPage.getGroups());
        filterGroups(groups);
        final int groupCount = groups.size();
        final List<Object[]> tableData = new ArrayList<>();
        for (int i = 0; i < groupCount; i++) {
            final AssignmentGroup group = groups.get(i);
            final List<GuiModelElementWrapper> elements = group.getElements();
            // A group with null or empty elements gets no row and no list entry, which keeps the
            // row indexes aligned.
            if (elements != null && !elements.isEmpty()) {
                final Object[] rowData = new Object[3];
                // The quantity shown comes from the group's first element, which is cast to
                // ResourceWrapper.
                final ResourceWrapper resource = (ResourceWrapper)elements.iterator().next();
                rowData[0] = group.getName();
                rowData[1] = resource.getQuantity();
                rowData[2] = calculateUtilizationPeak(group);
                tableData.add(rowData);
                _resourcesInTable.add(resource);
            }
        }
        Object[][] tableContent = new Object[tableData.size()][];
        tableContent = tableData.toArray(tableContent);
        return tableContent;
    }

    /**
     * The window that holds _reportPanel is cast to JDialog. The filter dialog is sized relative
     * to it and centred on it.
     */
    private void initDefFilterDialog() {
        final JDialog dialog = (JDialog)SwingUtilities.windowForComponent(_reportPanel);
        _defFilterDialog = new FilterDefinitionDialog(dialog, "Filter Definitions", _filterInfo, _filtrationContext, false);
        _defFilterDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent we) {
                // do nothing
            }
        });
        // Example: an 800x600 report dialog gives a filter dialog of 720x450.
        int width = Math.round(dialog.getWidth() * 0.9f);
        int height = Math.round(dialog.getHeight() * 0.75f);
        _defFilterDialog.setSize(width, height);
        _defFilterDialog.setLocationRelativeTo(dialog);
    }


    /**
     * Returns {column, status} for the first column whose status is 1 or -1, scanning from column
     * 0. It returns null when the sorter is not sorting or when no column has such a status.
     */
    private int[] getSortingData() {
        final TableSorter tableSorter = (TableSorter)_table.getModel();
        if (tableSorter.isSorting()) {
            for (int i = 0; i < _table.getColumnCount(); i++) {
                int sortingStatus = tableSorter.getSortingStatus(i);
                // 1 = ascending, -1 = descending
                if (sortingStatus == 1 || sortingStatus == -1) {
                    return new int[] { i, sortingStatus };
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Removal goes through the ListIterator, so the list can shrink while it is being walked. Only
     * the first element of each group is tested against the filter. Groups with null or empty
     * elements stay in the list here and are skipped later by getTableData. A null _filterInfo
     * keeps every group.
     */
    private void filterGroups(final List<AssignmentGroup> groups) {
        final ListIterator<AssignmentGroup> i = groups.listIterator();
        while (i.hasNext()) {
            final AssignmentGroup group = i.next();
            final List<GuiModelElementWrapper> elements = group.getElements();
            if (elements != null && !elements.isEmpty()) {
                final ResourceWrapper resource = (ResourceWrapper)elements.iterator().next();
                if (_filterInfo != null && !_filterInfo.getCriteriaCoordinator().passesFilters(resource)) {
                    i.remove();
                }
            }
        }
    }

    /**
     * Returns the largest _used value across the helper's usage entries. Because the start value
     * is 0, an empty list gives 0. Example: used values 2, 5 and 3 give 5.
     */
    private double calculateUtilizationPeak(final AssignmentGroup group) {
        double utilizationPeak = 0;
        final List<ResourceUsageHelper.ResourceUsageInfo> rsrcUsage = _helper.processResourceUsage(group);
        for (final ResourceUsageHelper.ResourceUsageInfo info : rsrcUsage) {
            utilizationPeak = Math.max(utilizationPeak, info._used);
        }
        return utilizationPeak;
    }


    /**
     * Both the press and the release are checked because Swing raises the popup trigger on
     * different mouse events depending on the platform.
     */
    private class PopupMenuManager extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                handleRightClick(e);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                handleRightClick(e);
            }
        }

        private void handleRightClick(MouseEvent e) {
            final int targetRow = _table.rowAtPoint(e.getPoint());
            // rowAtPoint returns -1 below the last row, and then no menu is shown. A right-click
            // on a row that is already selected keeps the whole current selection, so the action
            // applies to every selected row.
            if (targetRow != -1) {
                if (!_table.isRowSelected(targetRow)) {
                    adjustTableSelection(e, targetRow);
                }
                final JPopupMenu popupMenu = buildPopupMenu(targetRow);
                popupMenu.show(_table, e.getX(), e.getY());
            }
        }

        private void adjustTableSelection(MouseEvent e, final int targetRow) {
            // With Ctrl held, the clicked row is added to the selection; otherwise the selection
            // is replaced by that row alone.
            if (e.isControlDown()) {
                _table.getSelectionModel().addSelectionInterval(targetRow, targetRow);
            } else {
                _table.getSelectionModel().setSelectionInterval(targetRow, targetRow);
            }
        }

        /**
         * Each selected view row is turned into a model row through modelIndex, because
         * _resourcesInTable and the peak values are held in model order and the view order changes
         * with sorting. The map is a snapshot taken when the menu opens. The navigation entries
         * come from the clicked row only, and the "Find in Selected Plot" entry is left out.
         */
        private JPopupMenu buildPopupMenu(final int targetRow) {
            final JPopupMenu popupMenu = new JPopupMenu();
            final Map<ResourceWrapper, Double> peakUsageMap = new HashMap<>();
            final TableSorter tableSorter = (TableSorter)_table.getModel();
            for (int selRow : _table.getSelectedRows()) {
                final int modelRow = tableSorter.modelIndex(selRow);
                final ResourceWrapper resource = _resourcesInTable.get(modelRow);
                final double peakUsage = (Double)tableSorter.getTableModel().getValueAt(modelRow, PEAK_USAGE_COL_INDEX);
                peakUsageMap.put(resource, peakUsage);
            }
            popupMenu.add(new SetQuantityToPeakAction(peakUsageMap));
            popupMenu.addSeparator();
            final ResourceWrapper resource = _resourcesInTable.get(tableSorter.modelIndex(targetRow));
            final NavigableElementHelper navHelper = new NavigableElementHelper(resource);
            for (final Component menuComp : navHelper.getPopupMenu().getComponents()) {
                if (!((JMenuItem)menuComp).getText().equals("Find in Selected Plot")) {
                    popupMenu.add(menuComp);
                }
            }
            return popupMenu;
        }

    }

    /**
     * Sets each captured resource's quantity to its peak usage and shows the new value in the
     * table.
     */
    private class SetQuantityToPeakAction extends AbstractAction {
        private static final long serialVersionUID = 4201369517019336597L;
        private final Map<ResourceWrapper, Double> _peakUsageMap;

        private SetQuantityToPeakAction(Map<ResourceWrapper, Double> peakUsageMap) {
            super("Set quantity to peak");
            _peakUsageMap = peakUsageMap;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final TableModel tableModel = ((TableSorter)_table.getModel()).getTableModel();
            for (Map.Entry<ResourceWrapper, Double> entry : _peakUsageMap.entrySet()) {
                ResourceWrapper resource = entry.getKey();
                Double newQuantity = entry.getValue();
                // Each resource is sent a new quantity equal to its peak, and its "tracking
                // resource" flag is set to false.
                resource.sendEditMessage("quantity", newQuantity);
                resource.sendEditMessage("tracking resource", false);
                // indexOf gives the model row, because _resourcesInTable is in model order.
                // Writing to the underlying model shows the new quantity without rebuilding the
                // report.
                int row = _resourcesInTable.indexOf(resource);
                tableModel.setValueAt(newQuantity, row, QUANTITY_COL_INDEX);
            }
        }
    }
}

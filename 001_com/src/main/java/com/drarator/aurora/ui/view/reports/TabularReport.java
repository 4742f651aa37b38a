/*
 * Turns report data into a sortable Swing table and wraps it in a panel with an export and print
 * toolbar, an optional commentary pane and a scroll pane. Data goes through getTable, which builds
 * the model, wraps it in a TableSorter, installs date and double renderers, a selection listener
 * and a Ctrl+F find action, and then records the table in _recentTable. getTablePane then lays
 * that table out. doGenerateReport runs both steps on the Swing event thread and hands the
 * resulting pane, which may be null, to a callback. Subclasses customise the model, table, export
 * action, renderers, selection response and popup menu by overriding the protected hooks.
 */
package com.drarator.aurora.ui.view.reports;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.ui.view.find.FindDialog;
import com.drarator.aurora.ui.view.find.FindStrategy;
import com.drarator.aurora.ui.view.find.TableFindStrategy;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.ui.view.reports.actions.ExportTableAction;
import com.drarator.aurora.ui.view.reports.actions.GenericExportAction;
import com.drarator.aurora.ui.view.reports.actions.PrintAction;
import com.drarator.aurora.ui.view.reports.actions.PrintPreviewAction;
import com.drarator.aurora.ui.view.table.TableBuilder;
import com.drarator.aurora.ui.view.table.TableSelectionListener;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.reports.DefaultReportTableModel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

public abstract class TabularReport<T, V> extends SelfDescribedReport<T, V>{
    /**
     * Last table built by getTable, read by getRecentTable and the no-argument
     * convertTableToStringArrays; it stays null until getTable has run.
     */
    protected JTable _recentTable;
    
    /**
     * Shows the finished pane in a PositionMemoryDialog opened at the saved bounds and disposed on
     * close; it does nothing when GuiFacade reports no GUI.
     */
    @Deprecated
    protected class DefaultCallback implements Callback<JComponent>{
        protected Rectangle _savedBounds;
        
        public DefaultCallback(Rectangle savedBounds){
            _savedBounds = savedBounds;
        }
        @Override
        public void callback(JComponent tablePane) {
            if(!GuiFacade.hasGui()){
                return;
            }
            PositionMemoryDialog dlg = new PositionMemoryDialog(
                    DialogManager.getInstance().requestDialogParent(), tablePane, _savedBounds);
            dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dlg.setVisible(true);
        }
    }
    
    /**
     * Checked by getTablePane: when false, a table whose model has no rows yields no pane.
     */
    protected boolean _displayReportIfEmpty = true;
    /**
     * When false, getTablePane returns null for every table, empty or not.
     */
    protected boolean _displayReport = true;
    
    public TabularReport(boolean subscribe){
        super(subscribe);
    }
    
    
    public void setDisplayReport(boolean displayReport) {
        _displayReport = displayReport;
    }
    
    public JTable getRecentTable(){
        return _recentTable;
    }
    
    public void setDisplayReportIfEmpty(boolean displayReportIfEmpty) {
        _displayReportIfEmpty = displayReportIfEmpty;
    }
    
    public String[][] convertTableToStringArrays(){
        return convertTableToStringArrays(_recentTable, true);
    }
    
    /**
     * Each cell is rendered through its column's renderer so the strings match what that renderer
     * would display. Only a renderer set on the TableColumn itself is consulted. TableColumn
     * returns null when none is set, and then the raw value's toString is used, so class-level
     * renderers from configureTableRenderers are not applied here.
     */
    public static String[][] convertTableToStringArrays(JTable table, boolean includeKey){
        int numRows = table.getRowCount();
        int numCols = table.getColumnCount();
        
        //Include column names
        List<String> colNames = new ArrayList<String>();
        for(int col = 0; col < numCols; col++){
            colNames.add(table.getColumnName(col)); 
        }
        // With includeKey the first row holds the column names and the data shifts down by one;
        // for example, 3 table rows give a 4-row array, with table row 2 at index 3.
        int tableLength = includeKey ? numRows + 1 : numRows;
        String[][] strTable = new String[tableLength][];
        if(includeKey){
            strTable[0] = colNames.toArray(new String[colNames.size()]); 
        }
        
        //Compose each row
        for (int row = 0; row < numRows; row++) {
            int toRow = includeKey ? row + 1 : row;
            strTable[toRow] = new String[numCols];
            for (int column = 0; column < numCols; column++) {
                //Retrieve the value and the cell renderer
                Object rawValue = table.getValueAt(row, column);
                TableCellRenderer renderer = table.getColumnModel().getColumn(column).getCellRenderer();
                
                //Instruct the renderer to prepare this value and then extract the resulting string
                Component component = renderer == null ? null : renderer.getTableCellRendererComponent(table, rawValue, false, false, row, column);
                String strVal = null;
                // Only label-based renderers yield text. Any other component, or a null renderer,
                // falls back to toString, and null values become empty strings.
                if(component instanceof JLabel){
                    strVal = ((JLabel)(component)).getText();
                }
                //If the renderer didn't work out (for instance we got a null or something is messed up, then extract by toString
                else{
                    strVal = rawValue == null ? "" : rawValue.toString();
                }
                strTable[toRow][column] = strVal;
            }
        }
        return strTable;
    }
    
    
    /**
     * Returns null, meaning there is no pane to show, when display is off or when the model is
     * empty and empty reports are suppressed. The callback in doGenerateReport receives that null.
     */
    protected JComponent getTablePane(JTable table) {
        if(table.getModel().getRowCount() == 0 && !_displayReportIfEmpty){
            return null; 
        }
        if(!_displayReport){
            return null;
        }
        GuiUtil.setPreferredColumnWidths(table);
        JToolBar toolBar = getToolBar(table);
        JPanel commentaryPane = getCommentaryPane();
        JScrollPane scroller = getScrollPane(table);
        // MigLayout stacks the toolbar, the optional commentary and the scroller in one column
        // with no insets, and push, grow gives the scroller the leftover space.
        TablePanel pane = new TablePanel(new MigLayout("wrap 1, insets 0, gap rel 0"));
        pane.setTable(table);

        pane.add(toolBar);
        if(commentaryPane != null){
            pane.add(commentaryPane);
        }
        pane.add(scroller, "push, grow");
        // Width is the value returned by GuiUtil.setPreferredColumnWidths. Height is an estimate
        // of 5 pixels per row with a floor of 60 rows, so 20 rows give 300 and 200 rows give 1000.
        int totalWidth = GuiUtil.setPreferredColumnWidths(table);
        int numRowsForEst = table.getRowCount();
        if(numRowsForEst < 60){
            numRowsForEst = 60;
        }
        int estHeight = numRowsForEst*5;
        pane.setPreferredSize(new Dimension(totalWidth, estHeight));
        return pane;
    }
    
    protected JToolBar getToolBar(JTable table){
        return getToolBar(table, getReportName());
    }
    
    protected JToolBar getToolBar(JTable table, String reportName){
        return getToolBar(table, reportName, createExportAction(table));
    }
    
    /**
     * The export button is always present. Print and print-preview buttons are added only when a
     * GUI exists and reports printing enabled. The toolbar cannot be dragged off.
     */
    public static JToolBar getToolBar(JTable table, String reportName, GenericExportAction exportAction){
        JToolBar toolbar = new JToolBar();
        JButton exportButton = new JButton(exportAction);
        exportButton.setToolTipText("Export table to a character-delimited file");
        toolbar.add(exportButton);
        
        SchedulingGui gui = GuiFacade.getGui();
        if(gui != null && gui.isPrintingEnabled()){
            JButton printButton = new JButton(new PrintAction(reportName, table));
            printButton.setToolTipText("Print table");
            JButton previewButton = new JButton(new PrintPreviewAction(reportName, table));
            previewButton.setToolTipText("Print preview for table");
            toolbar.add(printButton);
            toolbar.add(previewButton);
        }

        toolbar.setFloatable(false);
        toolbar.setRollover(true);
        return toolbar;
    }

    /**
     * Width is the table's full preferred width plus the vertical scrollbar width and 10 pixels of
     * slack; height follows the table's preferred viewport height.
     */
    private JScrollPane getScrollPane(JTable table) {
        JScrollPane scroller = new JScrollPane(table);
        
        double preferredWidth = table.getPreferredSize().getWidth();
        double preferredHeight = table.getPreferredScrollableViewportSize().getHeight();
        Dimension preferredDimension = new Dimension();
        int barWidth = scroller.getVerticalScrollBar().getPreferredSize().width;
        preferredDimension.setSize(preferredWidth + barWidth + 10, preferredHeight);
        scroller.setPreferredSize(preferredDimension);
        return scroller;
    }
    
    /**
     * Override to supply a different export action; getToolBar(table, reportName) places it on the
     * toolbar.
     */
    protected GenericExportAction createExportAction(JTable table){
        return new ExportTableAction(table);
    }
    
    /**
     * Override point for the model that getTable(TableModel) wraps in a sorter.
     */
    protected TableModel getTableModel(Object[][] report, Identifier[] associatedIds, Object[] columnKey, Class<?>[] columnClasses){
        return new DefaultReportTableModel(report, associatedIds, columnKey, columnClasses);
    }

    /**
     * Passes null for associatedIds.
     */
    protected JTable getTable(Object[][] report, Object[] columnKey, Class<?>[] columnClasses) {
        return getTable(report, null, columnKey, columnClasses);
    }
    
    /**
     * Builds a column-sortable table for the given report data.
     */
    protected JTable getTable(Object[][] report, Identifier[] associatedIds, Object[] columnKey, Class<?>[] columnClasses) {
        TableModel model = getTableModel(report, associatedIds, columnKey, columnClasses);
        return getTable(model);
    }
    protected JTable getTable(TableModel model) {
        // The sorter sits between the table and the model, and getInnerTableModel unwraps it. The
        // header exists only once the table is built, so it is handed to the sorter afterwards.
        TableSorter sorter = new TableSorter(model);
        final JTable table = createTable(sorter);
        sorter.setTableHeader(table.getTableHeader());
        configureTableRenderers(table);
        // With auto-resize off, columns keep their preferred widths and the table may grow wider
        // than the viewport, which the scroll pane then scrolls.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.addMouseListener(createSelectionListener(table));
        
        FindStrategy findStrategy = new TableFindStrategy(table);
        // While the table has focus, Ctrl+F opens a FindDialog over it, parented to whichever
        // window holds the table at that moment.
        table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK), "find");
        table.getActionMap().put("find", new AbstractAction() {
            private static final long serialVersionUID = -1538583480738187542L;

            public void actionPerformed(ActionEvent e) {
                Window parent = SwingUtilities.getWindowAncestor(table);
                FindDialog dialog = new FindDialog(parent, findStrategy, "Report");
                dialog.setVisible(true);
            }
        });
        

        // Recorded last so that getRecentTable and convertTableToStringArrays() see the fully
        // configured table; each call replaces the previous one.
        _recentTable = table;
        return table;
    }
    /**
     * Returns the model beneath a TableSorter, or the table's own model when it is not a sorter.
     */
    public static TableModel getInnerTableModel(JTable table){
        TableModel model = table.getModel();
        if(model instanceof TableSorter){
            return ((TableSorter)model).getTableModel();
        }
        return model;
    }
    protected JTable createTable(TableModel model) {
        return new TableBuilder(model).enableCellRowSelection().build();
    }
    /**
     * Builds components, so the work is posted to the Swing event thread. It resets the cursor
     * first and passes the pane to cb even when getTablePane returns null.
     */
    protected void doGenerateReport(final TableModel tableModel, final Callback<JComponent> cb) {
        SwingUtilities.invokeLater(new Runnable() {            
            public void run() {
                GuiUtil.setDefaultCursor();
                JTable table = getTable(tableModel);
                JComponent tablePane = getTablePane(table);
                cb.callback(tablePane);
            }
        });
    }
    


    protected void configureTableRenderers(JTable table) {
        // These class-level renderers apply to any column whose model reports Date or Double as
        // its column class.
        table.setDefaultRenderer(Date.class, new DateRenderer());
        table.setDefaultRenderer(Double.class, new DoubleRenderer());
    }
    
    protected SelectionListener createSelectionListener(JTable table){
        return new SelectionListener(table);
    }
    
    /**
     * By default the column is ignored and the call goes to the row-only hook, so a subclass may
     * override either method.
     */
    protected void respondToUserSelection(JTable table, int selRow, int selColumn){
        respondToUserSelection(table, selRow);
    }
    
    @SuppressWarnings("unused")
    protected void respondToUserSelection(JTable table, int selRow){
        //Subclass to implement
    }
    
    @SuppressWarnings("unused")
    protected void showPopupMenu(JTable table, MouseEvent me, int selIndex){
        //Subclass to implement
    }
    
    /**
     * Keeps a reference to the table it displays, set by getTablePane.
     */
    protected static class TablePanel extends JPanel{
        protected JTable _table;

        public TablePanel(LayoutManager layout){
            super(layout);
        }

        public JTable getTable(){
            return _table;
        }

        public void setTable(JTable table){
            _table = table;
        }
    }
    
    /**
     * Forwards row selection and popup events to the report's overridable hooks, adding the
     * table's currently selected column to selection calls.
     */
    protected class SelectionListener extends TableSelectionListener{
        public SelectionListener(JTable table) {
            super(table);
        }

        @Override
        protected void respondToUserSelection(int selRow) {
            TabularReport.this.respondToUserSelection(_table, selRow, _table.getSelectedColumn());
        }
        
        @Override
        protected void showPopupMenu(MouseEvent me, int selIndex){
            TabularReport.this.showPopupMenu(_table, me, selIndex);
        }
    }
    
   
    
    protected static class DateRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 615521325374583585L;
        /**
         * Created lazily on first use and then reused. The pattern gives the abbreviated month,
         * the day, 24-hour time, the time zone and the year.
         */
        DateFormat _formatter;

        @Override
        public void setValue(Object value) {
            if (_formatter == null) {
                _formatter = new SimpleDateFormat("MMM dd HH:mm:ss z yyyy");
            }
            setText((value == null) ? "" : _formatter.format(value));
        }
    }
    
    protected static class DoubleRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = -8941992261656695601L;
        NumberFormat _formatter;

        @Override
        public void setValue(Object value) {
            if (_formatter == null) {
                _formatter = NumberFormat.getInstance();
                _formatter.setMinimumFractionDigits(1);
            }
            // Strings pass through unchanged. Numbers get at least one decimal, so in an English
            // locale 2 becomes "2.0" and 1234.5 becomes "1,234.5".
            if(value != null && value instanceof String){
                setText(value.toString());
            }
            else{
                setText((value == null) ? "" : _formatter.format(value));
            }

        }
    }

}

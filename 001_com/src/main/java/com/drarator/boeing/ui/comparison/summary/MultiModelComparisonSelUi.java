/*
 * Lets the user build a list of data sources (files, database models or snapshots) in a modal
 * table dialog, then sends messages that start a key-statistics comparison over them.
 * actionPerformed gives ComparisonSourceSelectionView an empty list of ComparisonSourceProxy rows,
 * and the table, its toolbar and the per-row button all work on that one list. Each proxy reports
 * its changes to the view so its row is repainted. Only after OK does runComparison convert each
 * proxy to a ComparisonSource, send a transfer message per file source, and then send the run
 * message wrapped in a 10-cycle DelayForNCyclesMessage. The OK and Cancel actions dispose
 * whichever window holds their button, OK only when its callback returns no error text.
 */
package com.drarator.boeing.ui.comparison.summary;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.ui.logic.FileActionHelper;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.ui.view.table.AuroraTableModel;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.Provider;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.boeing.analysis.comparison.summary.KeyStatisticsComparison;
import com.drarator.boeing.analysis.comparison.summary.KeyStatisticsComparison.ComparisonSource;
import com.drarator.boeing.analysis.comparison.summary.KeyStatisticsComparison.DbComparisonSource;
import com.drarator.boeing.analysis.comparison.summary.KeyStatisticsComparison.FileComparisonSource;
import com.drarator.boeing.analysis.comparison.summary.KeyStatisticsComparison.SnapshotComparisonSource;
import com.drarator.boeing.analysis.comparison.summary.KeyStatisticsComparison.SourceType;
import com.drarator.boeing.analysis.comparison.summary.KeyStatisticsComparisonManager;
import com.drarator.boeing.ui.view.common.BasicTableControlsView;
import com.drarator.boeing.ui.view.multirun.ButtonColumn;
import com.drarator.boeing.ui.view.multirun.DialogUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

/**
 * Menu action that opens the source selection dialog and, if it is confirmed, dispatches the
 * comparison.
 */
public class MultiModelComparisonSelUi implements ActionListener {
    /**
     * Used only to reach the FileActionHelper that the file and database pickers need.
     */
    private SchedulingMenuBar _menuBar;

    public MultiModelComparisonSelUi(SchedulingMenuBar menuBar) {
        _menuBar = menuBar;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A fresh empty list on each click, so nothing chosen in an earlier dialog carries over;
        // the dialog fills it in place.
        List<ComparisonSourceProxy> comparisonSourceList = Lists.newArrayList();
        FileActionHelper fileActionHelper = _menuBar.getFileActionHelper();
        Window parent = GuiUtil.getParentWindow((Component) e.getSource());
        // Blocks until the modal dialog closes; true only when the OK callback ran.
        boolean okClicked = new ComparisonSourceSelectionView(comparisonSourceList, fileActionHelper).showDialog(parent);
        if (okClicked) {
            runComparison(comparisonSourceList);
        }
    }

    private void runComparison(List<ComparisonSourceProxy> comparisonSourceList) {
        // Guava function adapter so the proxies can be mapped with Lists.transform.
        Function<ComparisonSourceProxy, ComparisonSource> convertFn = new Function<ComparisonSourceProxy, ComparisonSource>() {
            @Override
            public ComparisonSource apply(ComparisonSourceProxy proxy) {
                return proxy.convert();
            }
        };
        // Lists.transform returns a lazy view that would call convert on every access, so copying
        // it converts each proxy exactly once and the message gets a plain list of
        // ComparisonSource objects.
        List<ComparisonSource> comparisonSources = new ArrayList<>(Lists.transform(comparisonSourceList, convertFn));

        for (ComparisonSource source : comparisonSources) {
            if (source instanceof FileComparisonSource) { // initiate transfer of data files before comparison
                String filename = ((FileComparisonSource) source).getFilePath();
                // One transfer message per file source, sent before the run message; the same path
                // goes in both the filename field and the "original filename" field.
                AuroraMessage transferFileMsg = new AuroraMessage("QueueFileComparisonSourceMsg");
                transferFileMsg.setField(KeyStatisticsComparisonManager.FILENAME_PARAM, filename);
                transferFileMsg.setField("original filename", filename);

                GuiFacade.getDispatcher().sendMessage(transferFileMsg);
            }
        }

        // The run message carries the whole converted list, file, database and snapshot sources
        // alike.
        AuroraMessage runComparisonMsg = new AuroraMessage("RunKeyStatisticsComparison");
        runComparisonMsg.setField("comparison sources", comparisonSources);

        // Sent wrapped in a delay of 10 cycles, after every transfer message has already been
        // dispatched.
        GuiFacade.getDispatcher().sendMessage(new DelayForNCyclesMessage(runComparisonMsg, 10));
    }

    /**
     * Modal table editor for the comparison sources; it listens to each proxy it creates so that
     * edits made outside the table still repaint the row.
     */
    private static class ComparisonSourceSelectionView implements PropertyChangeListener {
        private List<ComparisonSourceProxy> _comparisonSources;
        private JTable _table;
        private JToolBar _toolBar;
        /**
         * Written by MyOkCallback while the dialog is showing and read once the modal dialog
         * returns.
         */
        private boolean _okClicked;

        private ComparisonSourceSelectionView(List<ComparisonSourceProxy> comparisonSources, FileActionHelper fileActionHelper) {
            _comparisonSources = comparisonSources;

            // The table model and the toolbar controls below are given the same list, so rows
            // added, removed or edited here end up in the list that actionPerformed later
            // converts.
            _table = new JTable(new AuroraTableModel(_comparisonSources, new MyTableColumnsProvider()));
            _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _table.setRowHeight(20);
            // Standard JTable client property: an edit in progress is stopped when focus leaves
            // the table, for example when OK is pressed, so a half-typed name is not left in the
            // editor.
            _table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
            // Ten rows of 20 pixels give a viewport 200 pixels high and 400 wide.
            int height = 10 * _table.getRowHeight();
            _table.setPreferredScrollableViewportSize(new Dimension(400, height));

            // TypeColumn reports SourceType as its class, so this default editor gives every Type
            // cell a combo box of all SourceType values.
            _table.setDefaultEditor(KeyStatisticsComparison.SourceType.class, new DefaultCellEditor(new JComboBox(KeyStatisticsComparison.SourceType.values())));
            // The column is found by its header text, and its model index is passed to the action
            // so it can read the proxy held in that column.
            TableColumn dataSourceColumn = _table.getColumn(DataSourceColumn.COLUMN_NAME);
            int column = _table.getColumnModel().getColumnIndex(DataSourceColumn.COLUMN_NAME);
            ButtonColumn buttonColumn = new ButtonCellEditor(_table, new MyButtonColumnAction(_table, column, fileActionHelper));
            // One ButtonColumn both renders and edits the cell, so the cell always looks like a
            // button and clicking it runs MyButtonColumnAction.
            dataSourceColumn.setCellRenderer(buttonColumn);
            dataSourceColumn.setCellEditor(buttonColumn);

            BasicTableControlsView<ComparisonSourceProxy> basicTableControlsView =
                    new BasicTableControlsView<>(_table, comparisonSources, new MyBasicTableControlsViewHelper());
            _toolBar = basicTableControlsView.buildToolBar();
            // Wraps the toolbar's own border in a gray line on the left, right and bottom only,
            // with no line on the top edge.
            _toolBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, Color.gray), _toolBar.getBorder()));
        }

        boolean showDialog(Window parent) {
            // One column; no gap between the table and the toolbar, and 10 pixels above the
            // OK/Cancel row.
            JPanel panel = new JPanel(new MigLayout("wrap 1, fill", "", "[]0[]10[]"));
            panel.add(new JScrollPane(_table), "push, grow");
            panel.add(_toolBar, "growx");
            panel.add(new JButton(new OkAction(new MyOkCallback())), "split 2, center");
            panel.add(new JButton(new CancelAction()));

            JDialog dialog = new JDialog(parent, "Select Models for Statistical Comparison", Dialog.ModalityType.APPLICATION_MODAL);
            dialog.getContentPane().add(panel);
            dialog.pack();
            // The packed size becomes the minimum, so the dialog can grow but never shrink below
            // its initial layout.
            dialog.setMinimumSize(dialog.getSize());
            dialog.setLocationRelativeTo(parent);

            // Reset before showing; because the dialog is application-modal, setVisible returns
            // only after OK or Cancel disposes it, so the flag read next is the one the callback
            // set.
            _okClicked = false;
            dialog.setVisible(true);
            return _okClicked;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) { // refresh the row of the changed source so its cells show the new state
            // The event source is the proxy itself, and proxies do not override equals, so indexOf
            // finds the row holding that exact object.
            int row = _comparisonSources.indexOf(evt.getSource());
            ((AuroraTableModel) _table.getModel()).fireTableRowsUpdated(row, row);
        }

        /**
         * Supplies rows for the toolbar's add button.
         */
        private class MyBasicTableControlsViewHelper implements BasicTableControlsView.Helper<ComparisonSourceProxy> {
            @Override
            public ComparisonSourceProxy createNewInstance() {
                ComparisonSourceProxy comparisonSourceProxy = new ComparisonSourceProxy();
                // New rows start as FILE sources. The type is set before the listener is attached,
                // so this first change is not reported to the view while the row is not yet in the
                // list.
                comparisonSourceProxy.setSourceType(KeyStatisticsComparison.SourceType.FILE);
                comparisonSourceProxy.addPropertyChangeListener(ComparisonSourceSelectionView.this);
                return comparisonSourceProxy;
            }

            @Override
            public Integer getColumnToEditAfterAddRow() {
                return null;
            }
        }

        /**
         * OK check for the main dialog: it performs no validation, marks the dialog as confirmed
         * and returns null so OkAction closes it, even when the list is empty.
         */
        private class MyOkCallback implements Provider<String> {
            @Override
            public String get() {
                _okClicked = true;
                return null;
            }
        }

    }

    /**
     * Builds the three columns once, in display order Type, Data Source, Name.
     */
    private static class MyTableColumnsProvider implements Provider<List<AuroraTableModel.AuroraTableColumn<ComparisonSourceProxy>>> {
        private List<AuroraTableModel.AuroraTableColumn<ComparisonSourceProxy>> _columns = Lists.newArrayList();

        private MyTableColumnsProvider() {
            _columns.add(new TypeColumn());
            _columns.add(new DataSourceColumn());
            _columns.add(new NameColumn());
        }

        @Override
        public List<AuroraTableModel.AuroraTableColumn<ComparisonSourceProxy>> get() {
            return _columns;
        }
    }

    /**
     * Editable source type column; edits go through setSourceType, so picking a different type
     * also clears the row's data source and name.
     */
    private static class TypeColumn extends AuroraTableModel.AuroraTableColumn<ComparisonSourceProxy> {
        @Override
        public String getColumnName() {
            return "Type";
        }

        @Override
        public Class<?> getColumnClass() {
            return KeyStatisticsComparison.SourceType.class;
        }

        @Override
        public Object getValue(ComparisonSourceProxy source) {
            return source._sourceType;
        }

        @Override
        public boolean isEditable(ComparisonSourceProxy source) {
            return true;
        }

        @Override
        public void setValue(ComparisonSourceProxy source, Object value) {
            source.setSourceType((KeyStatisticsComparison.SourceType) value);
        }
    }

    /**
     * Holds the whole proxy instead of a single field so the button renderer can work out its text
     * and tooltip from both the type and the source.
     */
    private static class DataSourceColumn extends AuroraTableModel.AuroraTableColumn<ComparisonSourceProxy> {
        private static final String COLUMN_NAME = "Data Source";

        @Override
        public String getColumnName() {
            return COLUMN_NAME;
        }

        @Override
        public Object getValue(ComparisonSourceProxy source) {
            return source;
        }

        @Override
        public boolean isEditable(ComparisonSourceProxy source) {
            return true;
        }

        /**
         * Ignores the value on purpose: the data source is changed only by the button action
         * through setDataSource.
         */
        @Override
        public void setValue(ComparisonSourceProxy source, Object value) {
        }
    }

    /**
     * Free-text label for the source, prefilled whenever a data source is picked.
     */
    private static class NameColumn extends AuroraTableModel.AuroraTableColumn<ComparisonSourceProxy> {
        @Override
        public String getColumnName() {
            return "Name";
        }

        @Override
        public Class<?> getColumnClass() {
            return String.class;
        }

        @Override
        public Object getValue(ComparisonSourceProxy source) {
            return source._name;
        }

        @Override
        public boolean isEditable(ComparisonSourceProxy source) {
            return true;
        }

        @Override
        public void setValue(ComparisonSourceProxy source, Object value) {
            // Writes the field directly instead of calling setName, so typed names fire no NAME
            // event.
            source._name = (String) value;
        }
    }

    /**
     * Runs when a Data Source button is clicked and opens the picker that matches the row's
     * current type.
     */
    private static class MyButtonColumnAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        private JTable _table;
        private int _column;
        private FileActionHelper _fileActionHelper;

        private MyButtonColumnAction(JTable table, int column, FileActionHelper fileActionHelper) {
            _table = table;
            _column = column;
            _fileActionHelper = fileActionHelper;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            AuroraTableModel tableModel = (AuroraTableModel) _table.getModel();
            String rowColStr = e.getActionCommand();
            // The action command is comma-separated and only its first part is used as the row,
            // e.g. a command of "3,1" gives row 3.
            int row = Integer.parseInt(rowColStr.split(",")[0]);
            // DataSourceColumn returns the proxy itself, so the cell value is the row's proxy.
            ComparisonSourceProxy comparisonSource = (ComparisonSourceProxy) tableModel.getValueAt(row, _column);

            // Each picker updates the proxy only when the user makes a choice; any other type does
            // nothing.
            switch (comparisonSource._sourceType) {
                case SNAPSHOT:
                    askSelectSnapshot(e, comparisonSource);
                    break;
                case DB:
                    askSelectDb(comparisonSource);
                    break;
                case FILE:
                    askSelectFile(comparisonSource);
                    break;
                default:
                    break;
            }
        }

        private void askSelectFile(ComparisonSourceProxy comparisonSource) {
            // FILE rows keep their source as a String path.
            String filePath = (String) comparisonSource._dataSource;
            Pair<SelectedPreferences.IoStrategy, String> currentFileInfo =
                    (filePath != null) ? new Pair<>(SelectedPreferences.IoStrategy.FILE, filePath) : null;
            String newFilePath = DialogUtils.askSelectScheduleFile(currentFileInfo, _fileActionHelper);
            // A null result means nothing was chosen, and the row stays as it was.
            if (newFilePath != null) {
                comparisonSource.setDataSource(newFilePath);

                // default name is just the basename
                File file = new File(newFilePath);
                // E.g. "/runs/plan1.sched" gives the name "plan1.sched", replacing any name typed
                // earlier.
                comparisonSource.setName(file.getName());
            }
        }

        private void askSelectDb(ComparisonSourceProxy comparisonSource) {
            ModelInfo newModelInfo = _fileActionHelper.getDBModelInfo("Select schedule from database", false);
            if (newModelInfo != null) {
                comparisonSource.setDataSource(newModelInfo);
                // The model's own name replaces any name typed earlier.
                comparisonSource.setName(newModelInfo.getName());
            }
        }

        private void askSelectSnapshot(ActionEvent e, ComparisonSourceProxy comparisonSource) {
            SnapshotName initialSelection = (SnapshotName) comparisonSource._dataSource;
            // The picker is parented on the window holding the clicked button, which is the
            // comparison dialog.
            Window parent = SwingUtilities.getWindowAncestor((Component) e.getSource());
            SnapshotName newSnapshotName = new SnapshotSelectionUi(initialSelection).showDialog(parent);
            if (newSnapshotName != null) {
                comparisonSource.setDataSource(newSnapshotName);
                comparisonSource.setName(newSnapshotName.getName());
            }
        }
    }

    /**
     * Small modal list dialog for choosing one snapshot, preselecting the row's current snapshot
     * if it has one.
     */
    private static class SnapshotSelectionUi {
        private SnapshotName _initialSelection;
        private JList<SnapshotName> _snapshotList;
        private boolean _okClicked;

        private SnapshotSelectionUi(SnapshotName initialSelection) {
            _initialSelection = initialSelection;

            _snapshotList = new JList<>();
            // The list holds the snapshot names known when the dialog is built; a null result
            // leaves it empty.
            List<SnapshotName> names = GuiFacade.getGuiDataModel().getSnapshotNames();
            if (names != null) {
                _snapshotList.setListData(names.toArray(new SnapshotName[names.size()]));
            }
            _snapshotList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        SnapshotName showDialog(Window parent) {
            JScrollPane scrollPane = new JScrollPane(_snapshotList);
            if (_initialSelection != null) {
                // Selects and scrolls to the current snapshot; if it is not in the list, nothing
                // is selected.
                _snapshotList.setSelectedValue(_initialSelection, true);
            }

            JPanel panel = new JPanel(new MigLayout("wrap 1, fill"));
            panel.add(scrollPane, "push, grow");
            panel.add(new JButton(new OkAction(new MyOkCallback())), "split 2, center");
            panel.add(new JButton(new CancelAction()));

            JDialog dialog = new JDialog(parent, "Select snapshot", Dialog.ModalityType.APPLICATION_MODAL);
            dialog.getContentPane().add(panel);
            dialog.pack();
            dialog.setLocationRelativeTo(parent);

            _okClicked = false;
            dialog.setVisible(true);
            // Returns null when the dialog was cancelled or closed without OK.
            return _okClicked ? _snapshotList.getSelectedValue() : null;
        }

        private class MyOkCallback implements Provider<String> {
            @Override
            public String get() {
                // OK is refused without a selection: the returned text is shown as an error by
                // OkAction and the dialog stays open.
                if (_snapshotList.getSelectedIndex() >= 0) {
                    _okClicked = true;
                    return null;
                } else {
                    return "Please select a snapshot";
                }
            }
        }
    }

    /**
     * Button renderer and editor for the Data Source column, labelling each button from its row's
     * proxy.
     */
    private static class ButtonCellEditor extends ButtonColumn {
        private static final long serialVersionUID = 1L;

        public ButtonCellEditor(JTable table, Action action) {
            super(table, action);
        }

        @Override
        protected String getButtonText(Object comparisonSourceObj) {
            ComparisonSourceProxy comparisonSource = (ComparisonSourceProxy) comparisonSourceObj;
            if (comparisonSource._dataSource != null) {
                if (comparisonSource._sourceType == KeyStatisticsComparison.SourceType.FILE) {
                    String filePath = (String) comparisonSource._dataSource;
                    return new File(filePath).getName();
                } else {
                    return getDataSourceNameForDbOrSnapshot(comparisonSource);
                }
            } else {
                return "...";
            }
        }

        @Override
        protected String getToolTipText(Object comparisonSourceObj) {
            ComparisonSourceProxy comparisonSource = (ComparisonSourceProxy) comparisonSourceObj;
            if (comparisonSource._dataSource != null) {
                if (comparisonSource._sourceType == KeyStatisticsComparison.SourceType.FILE) {
                    String filePath = (String) comparisonSource._dataSource;
                    return filePath;
                } else {
                    return getDataSourceNameForDbOrSnapshot(comparisonSource);
                }
            } else {
                return "Click the button to select a data source";
            }
        }

        private String getDataSourceNameForDbOrSnapshot(ComparisonSourceProxy comparisonSource) {
            // The result depends on _sourceType: a SNAPSHOT holds a SnapshotName and a DB holds a
            // ModelInfo; any other type gives null.
            switch (comparisonSource._sourceType) {
                case SNAPSHOT: {
                    SnapshotName snapshotName = (SnapshotName) comparisonSource._dataSource;
                    return snapshotName.getName();
                }
                case DB: {
                    ModelInfo modelInfo = (ModelInfo) comparisonSource._dataSource;
                    return modelInfo.getName();
                }
                default:
                    return null;
            }
        }
    }

    /**
     * Editable state of one table row. _dataSource depends on _sourceType: a String path for FILE,
     * a ModelInfo for DB, a SnapshotName for SNAPSHOT, or null until something is picked.
     */
    private static class ComparisonSourceProxy implements Externalizable {

        private static final String TYPE_PROPERTY = "TYPE";
        private static final String DATA_SOURCE_PROPERTY = "DATA_SOURCE";
        private static final String NAME_PROPERTY = "NAME";
        private SourceType _sourceType;
        private Object _dataSource;
        private String _name;
        /**
         * Events carry this proxy as their source, which is how the view's propertyChange finds
         * the row to refresh.
         */
        private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);

        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            System.out.println("Whaaat?");
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        }

        void setSourceType(SourceType sourceType) {
            SourceType oldSourceType = _sourceType;
            _sourceType = sourceType;
            // PropertyChangeSupport does not fire when old and new values are equal and non-null,
            // so setting the same type is silent.
            _propertyChangeSupport.firePropertyChange(TYPE_PROPERTY, oldSourceType, _sourceType);
            // Only a real type change clears the source and name, because the old source no longer
            // fits the new type; e.g. FILE to DB drops the file path.
            if (!Objects.equals(oldSourceType, _sourceType)) {
                setDataSource(null);
                setName(null);
            }
        }

        void setDataSource(Object dataSource) {
            Object oldDataSource = _dataSource;
            _dataSource = dataSource;
            _propertyChangeSupport.firePropertyChange(DATA_SOURCE_PROPERTY, oldDataSource, _dataSource);
        }

        void setName(String name) {
            String oldName = _name;
            _name = name;
            _propertyChangeSupport.firePropertyChange(NAME_PROPERTY, oldName, _name);
        }

        void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
            _propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
        }

        /**
         * Builds the analysis-side source from the row. FILE and DB map to their own classes, and
         * every other type, including null, becomes a snapshot source; the data source is cast to
         * match and passed through even if it is null.
         */
        ComparisonSource convert() {
            ComparisonSource comparisonSource;
            if (_sourceType == SourceType.FILE) {
                comparisonSource = new FileComparisonSource();
                ((FileComparisonSource) comparisonSource).setFilePath((String) _dataSource);
            } else if (_sourceType == SourceType.DB) {
                comparisonSource = new DbComparisonSource();
                ((DbComparisonSource) comparisonSource).setModelInfo((ModelInfo) _dataSource);
            } else {
                comparisonSource = new SnapshotComparisonSource();
                ((SnapshotComparisonSource) comparisonSource).setSnapshotName((SnapshotName) _dataSource);
            }
            // A null name is not set, so the ComparisonSource keeps whatever name it starts with.
            if (_name != null) {
                comparisonSource.setName(_name);
            }
            return comparisonSource;
        }

    }

    /**
     * OK button that asks its callback for an error message first and closes the dialog only when
     * none is returned.
     */
    private static class OkAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        private Provider<String> _okCallback;

        private OkAction(Provider<String> okCallback) {
            super("OK");
            _okCallback = okCallback;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Window parent = SwingUtilities.getWindowAncestor((Component) e.getSource());
            // The callback runs before any closing; a null result means the input is accepted.
            String errorMessage = _okCallback.get();
            if (errorMessage != null) {
                JOptionPane.showMessageDialog(parent, errorMessage, null, JOptionPane.ERROR_MESSAGE);
            } else {
                // Disposing the window ends the modal setVisible call in showDialog.
                parent.dispose();
            }
        }
    }

    /**
     * Closes the dialog without running any OK callback, so the caller's OK flag stays false and
     * nothing is applied.
     */
    private static class CancelAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private CancelAction() {
            super("Cancel");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            SwingUtilities.getWindowAncestor((Component) e.getSource()).dispose();
        }
    }

}

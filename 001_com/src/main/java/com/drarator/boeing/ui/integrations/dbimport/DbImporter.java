/*
 * Shows a modal dialog for moving data between the application and a database, with subclasses
 * supplying the database type, the workflow manager, the connection view, the settings-file name
 * and, optionally, a table filter. actionPerformed builds the panel and opens the dialog: a
 * toolbar at the top, connection settings on the left and table mappings on the right. The
 * Connect, Load and Save actions move a GenDbImportState between the two input views, a serialized
 * settings file and the shared GenDbWorkflowManager. After a successful import or export, the
 * state is written to a last-used file in the application data directory, which is loaded
 * automatically the next time the dialog opens.
 */
package com.drarator.boeing.ui.integrations.dbimport;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/***
 * Handles importing from / exporting to a database (subclasses handle the differences between databases).
 * Entry point is actionPerformed, which causes a modal import/export dialog to appear.
 * The dialog contains a connection settings panel on the left and a table mappings panel on the right.
 * The user can save the entered settings to a file and load them again later.
 */
public abstract class DbImporter implements ActionListener
{
    /* classes that may appear in a settings file: the application's own types and standard value/collection types */
    private static final ObjectInputFilter SETTINGS_FILE_FILTER =
        ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;java.math.*;com.shai.**;!*");

    /**
     * Created once in the constructor and shared by every dialog opened from this instance; it
     * looks up table names, runs the import or export, and holds the valid-connection flag that
     * the Import/Export button checks.
     */
    private GenDbWorkflowManager _workflowManager;

    /**
     * Replaced by initGui each time a dialog opens, so the actions and loadFromFile always work on
     * the views of the current dialog.
     */
    private GenDbConnectionSettingsInputView _connectionSettingsInputView;

    private TableMappingsInputView _tableMappingsInputView;

    /**
     * Chooses the dialog title prefix, the main button label, and whether importData or exportData
     * is called.
     */
    private boolean _isImport;

    /* Settings saved after a successful import/export, loaded automatically when the dialog opens */
    private File _lastMsSqlSettingsFile;

    public DbImporter(boolean isImport)
    {
        _isImport = isImport;
        // Both abstract methods are called from this constructor, before any subclass fields are
        // initialized, so their implementations must not depend on subclass instance state.
        _lastMsSqlSettingsFile = new File(FileManager.getAuroraApplicationDataDirectory(), getLastUsedFileRecord());

        _workflowManager = createWorkflowManager();
    }

    protected abstract String getLastUsedFileRecord();

    protected abstract GenDbWorkflowManager createWorkflowManager();

    public void actionPerformed(ActionEvent e)
    {
        // The event source must be a Component, because it is cast here; the dialog is centred on,
        // and modal over, the window that contains it.
        Window parent = GuiUtil.getParentWindow((Component) e.getSource());
        JPanel contentPanel = initGui();
        showDialog(parent, contentPanel);
    }

    private JPanel initGui()
    {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(new LoadAction());
        toolBar.add(new SaveAction());
        // Adds a one-pixel light gray line under the toolbar, while keeping the toolbar's own
        // border inside it.
        toolBar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray), toolBar.getBorder()));

        JSplitPane subpanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        String format = "<html><b>%s</b></html>";
        JLabel step1Label = new JLabel(String.format(format, "Step 1: Enter database connection settings"));
        JPanel connectionPanel = new JPanel(new BorderLayout());
        connectionPanel.add(step1Label, BorderLayout.NORTH);
        _connectionSettingsInputView = createConnectionSettingsView();
        // Puts the focus on the host field once it is first displayed, so the user can start
        // typing at once.
        _connectionSettingsInputView.getHostField().addAncestorListener(new HostFieldFocuser());
        connectionPanel.add(new JScrollPane(_connectionSettingsInputView.getPanel()), BorderLayout.CENTER);

        JLabel step2Label = new JLabel(String.format(format, "Step 2: Map database tables and columns"));
        JPanel tableMappingPanel = new JPanel(new BorderLayout());
        _tableMappingsInputView = new TableMappingsInputView(_workflowManager);
        tableMappingPanel.add(step2Label, BorderLayout.NORTH);
        tableMappingPanel.add(new JScrollPane(_tableMappingsInputView.getPanel()), BorderLayout.CENTER);

        subpanel.setLeftComponent(connectionPanel);
        subpanel.setRightComponent(tableMappingPanel);

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(subpanel);
        return panel;
    }

    protected abstract GenDbConnectionSettingsInputView createConnectionSettingsView();

    private void showDialog(Window parent, JPanel contentPanel)
    {
        // The title is "Import from " or "Export to " followed by getDbType(). APPLICATION_MODAL
        // blocks input to the other application windows.
        JDialog dialog = new JDialog(parent, (_isImport ? "Import from" : "Export to") + " " + getDbType(), Dialog.ModalityType.APPLICATION_MODAL);
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonsPanel.add(new JButton(new ImportExportAction()));
        buttonsPanel.add(new JButton(new CancelAction()));

        dialog.getContentPane().add(contentPanel);
        dialog.getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        dialog.pack();
        dialog.setLocationRelativeTo(parent);

        // The load is queued with invokeLater, because setVisible below blocks on this modal
        // dialog; the queued task then runs on the event thread once the dialog is showing, and
        // error messages use the dialog as their parent.
        if (_lastMsSqlSettingsFile.exists()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    loadFromFile(_lastMsSqlSettingsFile, dialog, clearUsernamePassOnAutoLoad());
                }
            });
        }

        // Returns only after the dialog has been disposed by Import/Export success or Cancel.
        dialog.setVisible(true);
    }

    /** Whether username and password are cleared when the last used settings file is loaded automatically. */
    protected boolean clearUsernamePassOnAutoLoad() {
        return true;
    }

    /** Whether username and password are cleared when the user loads a settings file. */
    protected boolean clearUsernamePassOnManualLoad() {
        return true;
    }

    protected abstract String getDbType();

    private class HostFieldFocuser implements AncestorListener
    {

        public void ancestorAdded(AncestorEvent e)
        {
            // The listener runs once: it removes itself after focusing and selecting the host
            // text, so later re-parenting leaves the focus alone.
            JTextField hostField = (JTextField) e.getComponent();
            hostField.requestFocusInWindow();
            hostField.selectAll();
            hostField.removeAncestorListener(this);
        }

        public void ancestorMoved(AncestorEvent e) { }

        public void ancestorRemoved(AncestorEvent e) { }
    }

    /* ------------------------ action handlers ---------------------*/

    public class LoadDbTablesAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public LoadDbTablesAction()
        {
            super("Connect");
        }

        public void actionPerformed(ActionEvent e)
        {
            Window parent = SwingUtilities.getWindowAncestor((Component) e.getSource());

            // A null input means the connection view judged its settings incomplete; no connection
            // is tried in that case.
            GenDbConnectionSettingsInput input = _connectionSettingsInputView.getInput();
            if (input == null) {
                JOptionPane.showMessageDialog(parent, "Connection settings are incomplete", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // A null list means the lookup failed, and then the table-mapping view keeps its
            // current table names.
            List<String> dbTableNames = getDbTableNames(input, parent);
            if (dbTableNames != null) {
                _tableMappingsInputView.setDbTableNames(dbTableNames);
            }

        }
    }

    List<String> getDbTableNames(GenDbConnectionSettingsInput input, Window window) {
        // Delegates to the workflow manager, passing the filter that createTableFilter builds for
        // this input, so subclasses can limit which tables are offered.
        return _workflowManager.getDbTableNames(input, window, createTableFilter(input));
    }

    protected GenDbWorkflowManager.TableVisibilityFilter createTableFilter(GenDbConnectionSettingsInput input) {
        // By default returns a plain TableVisibilityFilter, whatever the input.
        return new GenDbWorkflowManager.TableVisibilityFilter();
    }

    private class LoadAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private LoadAction()
        {
            super("", GuiUtil.OPEN_ICON);
        }

        public void actionPerformed(ActionEvent e)
        {
            JFileChooser fileChooser = new JFileChooser();
            Window parent = SwingUtilities.getWindowAncestor((Component) e.getSource());
            int result = fileChooser.showOpenDialog(parent);
            // Cancelling or closing the chooser leaves the current input unchanged.
            if (result == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();
                loadFromFile(file, parent, clearUsernamePassOnManualLoad());
            }
        }
    }

    private void loadFromFile(File file, Window parent, boolean clearUsernamePassword)
    {
        /* read the import state first; if reading fails the current input is left untouched */
        GenDbImportState msSqlImportState = null;
        try {
            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file))) {
                // The filter must be set before the first readObject call; classes it rejects make
                // the read throw, which the catch below reports as a failed load.
                ois.setObjectInputFilter(SETTINGS_FILE_FILTER);
                msSqlImportState = readImportState(ois);
                // The clearing happens while still inside the try, so a failure here also counts
                // as a failed load, and the workflow manager is marked as not connected.
                if (clearUsernamePassword)
                {
                    msSqlImportState.getConnectionSettingsInput().setUsername(null);
                    msSqlImportState.getConnectionSettingsInput().setPassword(null);

                    /* without username/password the connection is no longer treated as valid */
                    _workflowManager.setHasValidConnection(false);
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a missing file, a rejected class or a wrong object type, is
            // printed and reported; msSqlImportState can still be null, and then nothing is
            // applied.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(parent, "File load failed", "Error", JOptionPane.ERROR_MESSAGE);
        }

        // use the loaded settings, if any
        if (msSqlImportState != null ) {
            GenDbConnectionSettingsInput csInput = msSqlImportState._connectionSettingsInput;
            // Replaces the connection fields in the view with the loaded ones, including the
            // blanked username and password when they were cleared.
            _connectionSettingsInputView.setInput(csInput);

            /* and then we have to try to load up db structure that we're about to map */
            if (! clearUsernamePassword) {
                // With credentials kept, the dialog connects right away to refresh the table list;
                // as in Connect, a null result leaves the list as it was.
                List<String> dbTableNames = getDbTableNames(csInput, parent);
                if (dbTableNames != null) {
                    _tableMappingsInputView.setDbTableNames(dbTableNames);
                }
            }
            else {
                // without credentials the table names can't be loaded yet, so start with an empty list
                _tableMappingsInputView.setDbTableNames(new ArrayList<>());
            }

            // In both branches the saved mappings are applied last, after the table-name list has
            // been set.
            _tableMappingsInputView.setInput(msSqlImportState._tableMappingsInput);
        }

    }

    protected GenDbImportState readImportState(ObjectInputStream ois) throws Exception {
        // A protected hook so subclasses can read a different stream layout; if the file holds
        // another type, the cast throws ClassCastException, which loadFromFile handles like any
        // other load failure.
        GenDbImportState msSqlImportState = (GenDbImportState) ois.readObject();
        return msSqlImportState;
    }

    private class SaveAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private SaveAction()
        {
            super("", GuiUtil.SAVE_ICON);
        }

        public void actionPerformed(ActionEvent e)
        {
            Window parent = SwingUtilities.getWindowAncestor((Component) e.getSource());
            // Saving goes in three steps: check both inputs, choose a file, write. A null at any
            // step stops it without writing.
            GenDbImportState msSqlImportState = verifyInputIsComplete(parent);
            if (msSqlImportState != null) {

                File outputFile = getOutputFile(parent);
                if (outputFile != null) {
                    saveToFile(msSqlImportState, outputFile, parent);
                }
            }
        }

        private GenDbImportState verifyInputIsComplete(Window parent)
        {
            // Both inputs must be non-null; if either view reports incomplete input, the user sees
            // one error message and null is returned.
            GenDbConnectionSettingsInput csInput = _connectionSettingsInputView.getInput();
            if (csInput != null) {
                TableMappingsInput tmInput = _tableMappingsInputView.getInput();
                if (tmInput != null) {
                    GenDbImportState msSqlImportState = new GenDbImportState();
                    msSqlImportState._connectionSettingsInput = csInput;
                    msSqlImportState._tableMappingsInput = tmInput;
                    return msSqlImportState;
                }
            }

            JOptionPane.showMessageDialog(parent, "Cannot save until input is complete", "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        private File getOutputFile(Window parent)
        {
            JFileChooser fileChooser = new JFileChooser();
            int result = fileChooser.showSaveDialog(parent);
            if (result != JFileChooser.APPROVE_OPTION) {
                return null;
            }

            File file = fileChooser.getSelectedFile();
            // Any answer other than Yes, including closing the confirm dialog, cancels the save.
            if (file.exists()) {
                int confirm = JOptionPane.showConfirmDialog(parent, "File already exists. OK to overwrite?", "File Exists", JOptionPane.YES_NO_OPTION);
                if (confirm != JOptionPane.YES_OPTION) {
                    return null;
                }
            }

            return file;
        }
    }

    private void saveToFile(GenDbImportState msSqlImportState, File file, Window parent)
    {
        // FileOutputStream truncates an existing file; try-with-resources closes the stream even
        // when writeObject fails.
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
            oos.writeObject(msSqlImportState);
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(parent, "File save failed", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private class ImportExportAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private ImportExportAction()
        {
            super(_isImport ? "Import" : "Export");
        }

        public void actionPerformed(ActionEvent e)
        {
            Window parent = SwingUtilities.getWindowAncestor((Component) e.getSource());

            // This flag is cleared by loadFromFile whenever credentials are blanked, so after such
            // a load Import/Export is refused until the flag is set valid again.
            if (! _workflowManager.hasValidConnection()) {
                JOptionPane.showMessageDialog(parent, "Your connection information is incomplete or invalid.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            TableMappingsInput input = _tableMappingsInputView.getInput();
            if (input == null) {
                JOptionPane.showMessageDialog(parent, "Table mappings are incomplete", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The connection input is read again from the view at this point, so the current field
            // values are what gets imported or exported and saved.
            GenDbImportState msSqlImportState = new GenDbImportState(_connectionSettingsInputView.getInput(), input);

            boolean success;
            if (_isImport) {
                success = _workflowManager.importData(msSqlImportState);
            }
            else {
                success = _workflowManager.exportData(msSqlImportState);
            }
            // Only on success are the settings written to the last-used file and the dialog
            // closed; on failure the dialog stays open with its input intact.
            if (success) {
                saveToFile(msSqlImportState, _lastMsSqlSettingsFile, parent);
                // parent is the window that holds the button, which is this dialog, so dispose
                // ends the modal setVisible call in showDialog.
                parent.dispose();
            }
        }
    }

    private class CancelAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        private CancelAction()
        {
            super("Cancel");
        }

        public void actionPerformed(ActionEvent e)
        {
            SwingUtilities.getWindowAncestor((Component) e.getSource()).dispose();
        }
    }

    /***
     * The import state is a serialized state of the import dialog, so it can be saved/loaded.
     *
     */
    public static class GenDbImportState implements Serializable
    {
        /**
         * The fixed serialVersionUID keeps settings files written earlier readable, as long as the
         * field layout stays compatible.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Package-private, so DbImporter reads and writes this field directly as well as through
         * the accessors.
         */
        GenDbConnectionSettingsInput _connectionSettingsInput;

        TableMappingsInput _tableMappingsInput;

        public GenDbImportState()
        {
            // for serialization
        }

        public GenDbImportState(GenDbConnectionSettingsInput connectionSettingsInput, TableMappingsInput tableMappingsInput)
        {
            _connectionSettingsInput = connectionSettingsInput;
            _tableMappingsInput = tableMappingsInput;
        }

        public GenDbConnectionSettingsInput getConnectionSettingsInput()
        {
            return _connectionSettingsInput;
        }

        public void setConnectionSettingsInput(GenDbConnectionSettingsInput connectionSettingsInput)
        {
            _connectionSettingsInput = connectionSettingsInput;
        }

        public TableMappingsInput getTableMappingsInput()
        {
            return _tableMappingsInput;
        }

        public void setTableMappingsInput(TableMappingsInput tableMappingsInput)
        {
            _tableMappingsInput = tableMappingsInput;
        }
    }

}

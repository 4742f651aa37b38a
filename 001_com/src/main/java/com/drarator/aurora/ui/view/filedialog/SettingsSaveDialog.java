/*
 * Lets the user name a settings object and store it as a file in the local directory, as a file
 * anywhere through a chooser, or in the database. Database saves send a request message that is
 * answered by Accept or Refuse. The default Save action reads the name from the text field, writes
 * it into the object, and picks file or database by which tree branch is selected. Each path first
 * confirms overwriting an existing entry, then calls prepareSave and, for ModelAgnosticSettings,
 * saves an abstracted copy instead of the object itself. The _saveStarted flag tells the actions
 * whether to disable Save and Cancel, since an invalid name or declined overwrite returns early
 * and leaves the dialog usable.
 */
package com.drarator.aurora.ui.view.filedialog;

import com.drarator.aurora.filing.filters.ExtFileFilter;
import com.drarator.aurora.filing.settingsexport.SettingsExportFileHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.FileUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsSaveDialog<TargetT, ContextT> extends SettingsSaveLoadDialog<TargetT, ContextT> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SettingsSaveDialog.class);

    protected Subscriber _saveSubscriber;
    /**
     * The object being saved; the Save action renames it from the text field before each attempt.
     */
    protected TargetT _objToSave;
    protected JTextField _inputField;
    /**
     * Cleared by each action before calling a save method and set once that method passes its
     * checks; read right after to decide whether to disable the buttons.
     */
    private boolean _saveStarted;

    public SettingsSaveDialog(
            Window owner,
            String title,
            TargetT objToSave,
            SettingsSaveLoadMessageDefinitions<TargetT, ContextT> messageDefs) {
        super(owner, title, messageDefs);
        _objToSave = objToSave;
        // Requires _inputField to exist already, as created in getTreePane, and fills it with the
        // object's current name.
        _inputField.setText(messageDefs.getObjectName(objToSave));
    }

    @Override
    protected Component getTreePane() {
        // Wraps the inherited tree pane so the name field sits below it with a 5 pixel gap.
        JPanel outer = new JPanel(new BorderLayout(5, 5));
        Component c = super.getTreePane();
        _inputField = new JTextField();
        outer.add(c, BorderLayout.CENTER);
        outer.add(_inputField, BorderLayout.SOUTH);
        return outer;
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        _tree.addTreeSelectionListener(new SaveSelectionListener());
        _inputField.addKeyListener(
                new KeyAdapter() {
                    @Override
                    public void keyTyped(KeyEvent e) {
                        // Pressing Enter in the name field runs the same Save action as the
                        // button.
                        if (e.getKeyChar() == '\n') {
                            getDefaultAction().actionPerformed(null);
                        }
                    }
                });
    }

    @Override
    protected void initTreeData() {
        super.initTreeData();
        // Selects the first row once the tree is filled, so a location is preselected.
        _tree.setSelectionRow(0);
    }

    /* abstract method implementations */

    @Override
    protected boolean showThisUserOnly() {
        // Saving lists only the current user's entries.
        return true;
    }

    @Override
    protected void subscribe() {
        super.subscribe();
        if (_messenger != null) {
            _saveSubscriber = new SaveSubscriber();
            // Both reply names, e.g. AcceptY and RefuseY for save message Y, go to the one
            // subscriber.
            _messenger.subscribe("Accept" + _messageDefs.getSaveMessage(), _saveSubscriber);
            _messenger.subscribe("Refuse" + _messageDefs.getSaveMessage(), _saveSubscriber);
        }
    }

    @Override
    protected void unsubscribe() {
        super.unsubscribe();
        if (_messenger != null) {
            _messenger.unsubscribe("Accept" + _messageDefs.getSaveMessage(), _saveSubscriber);
            _messenger.unsubscribe("Refuse" + _messageDefs.getSaveMessage(), _saveSubscriber);
        }
    }

    protected void saveToFile(String name) {
        // A non-null result is an error text; it is shown and the save is abandoned before
        // _saveStarted is set.
        String result = FileUtil.checkSaveFilename(name);
        if (result != null) {
            JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), result);
            return;
        }

        // Appends the extension, e.g. name a with extension xyz gives a.xyz, and creates the
        // target directory if missing.
        name = name + "." + _messageDefs.getExtension();
        File path = getDirectory();
        path.mkdirs();
        File file = new File(path, name);
        saveToFile(file);
    }

    private void saveToFile(File file) {
        // Any answer but Yes, including No, Cancel or closing the prompt, returns without saving
        // and leaves the dialog open.
        if (file.exists()) {
            int overwrite = JOptionPane.showConfirmDialog(
                    this,
                    "<html>File named "
                            + file.getName()
                            + " already exists"
                            + "<br>Do you want to overwrite?</html>",
                    "Overwrite",
                    JOptionPane.YES_NO_CANCEL_OPTION);
            if (overwrite != JOptionPane.YES_OPTION) {
                return;
            }
        }

        // Set only after the overwrite check, so the caller disables the buttons only for a save
        // that actually ran.
        _saveStarted = true;
        setWaitCursor();
        try {
            _messageDefs.prepareSave(_objToSave);
            // Writes the copy returned for ModelAgnosticSettings rather than _objToSave itself.
            TargetT safeObjToSave = tryMakeReferencesAbstract(_objToSave);
            SettingsExportFileHandler.getInstance().writeSettingsObject(safeObjToSave, file);
            setSuccessful(true);
        } catch (Exception e1) {
            JOptionPane.showMessageDialog(
                    this,
                    createErrorMessage("Saving to file failed", e1),
                    "File error",
                    JOptionPane.ERROR_MESSAGE);
            LOGGER.error("Unexpected exception", e1);
        }

        // File saves finish in this call, so the dialog closes here instead of waiting for a
        // reply.
        setDefaultCursor();
        closing();
        dispose();
    }

    /**
     * Linear search of direct children by toString; returns the first match or null, so duplicate
     * names resolve to the earliest child.
     */
    protected DefaultMutableTreeNode getChildNamed(String name, DefaultMutableTreeNode parent) {
        for (int i = 0; i < parent.getChildCount(); ++i) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(i);
            if (name.equals(child.toString())) {
                return child;
            }
        }
        return null;
    }

    protected void saveToDatabase(String name, DefaultMutableTreeNode userNode) {
        DefaultMutableTreeNode node = getChildNamed(name, userNode);
        // Stays null for a new entry; otherwise holds the existing entry's id, sent in the
        // overwrite field.
        Long overwrite = null;
        if (node != null) {
            int option = JOptionPane.showConfirmDialog(
                    this,
                    "<html>Entry named " + name + " already exists." + "<br>Do you want to overwrite?</html>",
                    "Overwrite",
                    JOptionPane.YES_NO_CANCEL_OPTION);
            if (option != JOptionPane.YES_OPTION) {
                return;
            }
            // Assumes every child of the user node carries SettingsTreeNodeData.
            SettingsTreeNodeData nodeData = (SettingsTreeNodeData) node.getUserObject();
            overwrite = nodeData.getModelId();
        }

        // Unlike the file path, the dialog is not closed here; SaveSubscriber closes it on Accept
        // or shows an error on Refuse.
        _saveStarted = true;
        setWaitCursor();
        _messageDefs.prepareSave(_objToSave);
        TargetT safeObjToSave = tryMakeReferencesAbstract(_objToSave);
        AuroraMessage msg = new AuroraMessage("Request" + _messageDefs.getSaveMessage());
        // The request carries the abstracted object under the definitions' field name, plus the
        // overwrite id, current user name and entry name.
        msg.setField(_messageDefs.getFieldForMessage(), safeObjToSave);
        msg.setField("overwrite", overwrite);
        msg.setField("username", GuiFacade.getUsername());
        msg.setField("name", name);
        _messenger.send(msg);
    }

    @Override
    protected Action getDefaultAction() {
        return new AbstractAction("Save") {
            @Override
            public void actionPerformed(ActionEvent e) {
                String name = _inputField.getText();
                // The name is written into the object before the location check, so it changes
                // even when no valid location is selected.
                _messageDefs.setObjectName(name, _objToSave);
                DefaultMutableTreeNode node = getSelectedParent();
                _saveStarted = false;
                // Compares node identity with the two known branches; the selected parent decides
                // the destination.
                if (node == _localFilesNode) {
                    saveToFile(name);
                    if (_saveStarted) {
                        setEnabled(false);
                        getCancelAction().setEnabled(false);
                    }
                } else if (node == _currentUserNode) {
                    saveToDatabase(name, node);
                    if (_saveStarted) {
                        setEnabled(false);
                        getCancelAction().setEnabled(false);
                    }
                } else {
                    // Any other selection saves nothing and leaves the buttons enabled.
                    JOptionPane.showMessageDialog(SettingsSaveDialog.this, "Please select a save location");
                }
            }
        };
    }

    @Override
    protected Action getAuxiliaryAction() {
        return new AbstractAction("Export to File") {
            @Override
            public void actionPerformed(ActionEvent e) {
                String extension = "." + _messageDefs.getExtension();
                JFileChooser chooser = new JFileChooser();
                chooser.setFileFilter(new ExtFileFilter(extension));
                int result = chooser.showDialog(SettingsSaveDialog.this, "Save");
                if (result == JFileChooser.APPROVE_OPTION) {
                    File file = chooser.getSelectedFile();
                    if (file != null) {
                        // Case-insensitive check: with extension .xyz, a.XYZ is kept as is and a
                        // becomes a.xyz.
                        if (!file.getName().toLowerCase().endsWith(extension)) {
                            file = new File(file.getPath() + extension);
                        }
                        _saveStarted = false;
                        saveToFile(file);
                        if (_saveStarted) {
                            setEnabled(false);
                            getCancelAction().setEnabled(false);
                        }
                    }
                }
            }
        };
    }

    protected class SaveSelectionListener implements TreeSelectionListener {
        @Override
        public void valueChanged(TreeSelectionEvent e) {
            TreePath path = _tree.getSelectionPath();
            if (path != null) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                // Only entries with SettingsTreeNodeData copy their label into the name field, so
                // selecting a branch node keeps the typed name.
                if (node.getUserObject() instanceof SettingsTreeNodeData) {
                    _inputField.setText(node.toString());
                }
            }
        }
    }

    protected class SaveSubscriber implements Subscriber {
        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            setDefaultCursor();
            String name = msg.getMsgName();
            // Accept logs the id from the reply and closes the dialog as successful; Refuse keeps
            // it open with an error from the message's exception.
            if (name.startsWith("Accept")) {
                LOGGER.info("Successfully saved with id " + msg.getField("id"));
                setSuccessful(true);
                closing();
                dispose();
            } else {
                Exception e = (Exception) msg.getField("exception");
                JOptionPane.showMessageDialog(
                        SettingsSaveDialog.this,
                        createErrorMessage("Saving to database failed", e),
                        "Database error",
                        JOptionPane.ERROR_MESSAGE);
            }
            return true;
        }
    }

    /**
     * If the object to save is model agnostic, we give back a copy with abstracted references (references not tied to a specific model)
     */
    private TargetT tryMakeReferencesAbstract(TargetT object) {
        // Objects that are not ModelAgnosticSettings, null included, are returned as they are;
        // agnostic ones are copied through the definitions before abstracting.
        if (object instanceof ModelAgnosticSettings) {
            TargetT copy = _messageDefs.copy(object);
            ((ModelAgnosticSettings) copy).makeReferencesAbstract();
            return copy;
        }
        return object;
    }
}

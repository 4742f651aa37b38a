/*
 * Offers the UI's file and database actions: listing the known models, choosing a model from a
 * dialog, taking a model lock, choosing files with Swing file choosers, and sending the save-start
 * message. getDBModelInfo pulls the model list through getKnownModels, narrows it by program and
 * category, and passes both lists to a dialog built by the injected factory. The file-name methods
 * all funnel into one getFileNames method, which builds the chooser, shows it and checks each
 * chosen file. The _isDbAvailable flag is reset on every model query and cleared when that query
 * throws.
 */
package com.drarator.aurora.ui.logic;

import com.google.common.base.Objects;
import com.drarator.aurora.AuroraLoaderCore;
import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.filing.filters.AuroraFileFilter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CondMessage;
import com.drarator.aurora.ui.view.FileUtil;
import com.drarator.aurora.ui.view.database.DatabaseDialog;
import com.drarator.aurora.ui.view.database.IDialogFactory;
import com.drarator.aurora.ui.view.filedialog.ChoosableFileFilterFixer;

import java.awt.Cursor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileActionHelper {
    /**
     * The two boolean flags and the test-file name below are read by the known-models fallback and
     * the access check; TRY_LOCK_WITHOUT_ASKING sets how many silent retries come before the user
     * is asked.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(FileActionHelper.class);

    public static final boolean DEBUG_FILE_CHOOSER_HANG = false;
    public static final boolean WRITE_TEST_DATA = false;
    public static final String KNOWN_MODEL_TEST_FILE = "known_models.tst";
    public static final int TRY_LOCK_WITHOUT_ASKING = 2;

    /**
     * Mutable and static, so changing it affects every instance; when false, canAccessProgram lets
     * every program through.
     */
    public static boolean RESTRICT_ACCESS_BY_PROGRAM = false;

    private final DatabaseInterfaceDelegator _dbInterface;
    private final FilePermissionValidator _permissionValidator;
    private final String _supDBSavePath;

    private IDialogFactory _dialogFactory;
    private boolean _isDbAvailable = true;

    public FileActionHelper(DatabaseInterfaceDelegator dbInterface, FilePermissionValidator permissionValidator, IDialogFactory dialogFactory) {
        _dbInterface = dbInterface;
        _permissionValidator = permissionValidator;
        _dialogFactory = dialogFactory;
        // Folder for supplementary database saves under the application data directory; the
        // constructor creates it and any missing parents up front.
        _supDBSavePath = FileManager.getAuroraApplicationDataDirectory() + File.separator + "Supplementary Database Saves";
        File f = new File(_supDBSavePath);
        f.mkdirs();
    }

    public boolean isDbAvailable() {
        return _isDbAvailable;
    }

    public FilePermissionValidator getPermissionValidator() {
        return _permissionValidator;
    }

    public String getSupplementaryDBSavePath() {
        return _supDBSavePath;
    }

    /**
     * Returns the database's model list, or null when it cannot be read; outside release mode a
     * local serialized file is tried instead.
     */
    public List<ModelInfo> getKnownModels() {
        try {
            // Set to true before each query so that a later success clears an earlier failure.
            _isDbAvailable = true;
            List<ModelInfo> knownModels = _dbInterface.getKnownModels();
            return knownModels;
        } catch (Exception e) {
            GuiFacade.setDatabaseAvailability(false);
            _isDbAvailable = false;
            // Outside release mode a failed query falls back to the test file and skips the error
            // report.
            if (!AuroraLoaderCore.isReleaseMode()) {
                return readKnownModels();
            }
            if (_dbInterface != null) {
                _dbInterface.recordAndDisplayDatabaseError(e);
            } else {
                LOGGER.error("Unexpected exception", e);
            }

            return null;
        }
    }

    /**
     * Serializes the whole list with Java serialization into the test file, relative to the
     * working directory; any failure is only printed.
     */
    private void writeKnownModels(List<ModelInfo> knownModels) {
        try {
            FileOutputStream outfile = new FileOutputStream(KNOWN_MODEL_TEST_FILE);
            ObjectOutputStream outputStream = new ObjectOutputStream(outfile);
            outputStream.writeObject(knownModels);
            outfile.close();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back what writeKnownModels stored; returns null when the file is absent, cannot be
     * read or does not deserialize.
     */
    private List<ModelInfo> readKnownModels() {
        if (!(new File(KNOWN_MODEL_TEST_FILE).exists())) {
            return null;
        }
        try {
            FileInputStream infile = new FileInputStream(KNOWN_MODEL_TEST_FILE);
            ObjectInputStream inputStream = new ObjectInputStream(infile);
            // The cast is unchecked, so wrong element types only fail later, when the elements are
            // used.
            List<ModelInfo> knownModels = (List<ModelInfo>) inputStream.readObject();
            infile.close();
            inputStream.close();
            return knownModels;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when no model list is available; otherwise returns whatever the dialog reports
     * after it closes, which may also be null.
     */
    public ModelInfo getDBModelInfo(String title, boolean saving) {
        List<ModelInfo> knownModels = getKnownModels();
        if (knownModels == null) {
            return null;
        }

        List<ModelInfo> visibleModels = filterModelsByAccessiblePrograms(knownModels);

        // The dialog gets the filtered list for display and the full list alongside it, plus the
        // permission validator.
        DatabaseDialog dbDialog = _dialogFactory.BuildDatabaseDialog(saving, title, visibleModels, knownModels, _permissionValidator);
        dbDialog.setFileActionHelper(this);
        dbDialog.showDialog();
        ModelInfo newModelInfo = dbDialog.getModelInfo();
        if (newModelInfo != null) {
            System.out.println("using info type = " + newModelInfo.getFileType() + ", status = " + newModelInfo.getFileStatus());
        }

        System.out.println("checking permissions");
        return newModelInfo;
    }

    /**
     * Keeps a model only if its program passes canAccessProgram and its category equals the role
     * manager's category. Objects.equal treats two nulls as equal, so with no current category
     * only models without a category remain. For example, with category "A" a model in "B" is
     * skipped and logged.
     */
    public List<ModelInfo> filterModelsByAccessiblePrograms(List<ModelInfo> allKnownModels) {
        Set<String> programOptions = new HashSet<String>(RoleManager.getInstance().getAccessiblePrograms());

        String programCategory = RoleManager.getInstance().getProgramCategory();

        List<ModelInfo> filteredModels = new LinkedList<ModelInfo>();

        for (ModelInfo model : allKnownModels) {

            String program = model.getProgram();
            if (!canAccessProgram(programOptions, program)) {
                continue;
            }

            String currCategory = model.getProgramCategory();
            if (!Objects.equal(programCategory, currCategory)) {
                System.out.println("Skipping " + model.getName() + " (category=" + currCategory + ")");
                continue;
            }
            filteredModels.add(model);
        }

        return filteredModels;
    }

    /**
     * With restriction on, a null or blank program is always allowed, and any other program must
     * be in the set: with options {"P1"}, "P1" and "  " pass and "P2" fails.
     */
    public static boolean canAccessProgram(Set<String> programOptions, String program) {
        if (!RESTRICT_ACCESS_BY_PROGRAM) {
            return true;
        }

        if (program != null && !"".equals(program.trim()) && !programOptions.contains(program)) {
            return false;
        }
        return true;
    }

    public boolean tryAcquireLock(long modelId) {
        return tryAcquireLock(modelId, false);
    }

    /**
     * The lock key is "ID-" plus the model id. Traced with TRY_LOCK_WITHOUT_ASKING = 2: failures
     * one and two each wait a second, and failure three asks the user. After that, each "yes"
     * makes one more attempt, and if it fails the user is asked again at once with no wait.
     */
    public boolean tryAcquireLock(long modelId, boolean save) {
        int count = 0;
        while (!_dbInterface.acquireLock(GuiFacade.getUsername(), "ID-" + modelId, save)) {
            if (count++ < TRY_LOCK_WITHOUT_ASKING) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only printed, and the loop goes on retrying.
                    e.printStackTrace();
                }
                continue;
            }

            // If we're at this point, we couldn't acquire the lock after multiple tries
            // so ask the user what to do
            int result = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(),
                    "The schedule you are attempting to " + (save ? "save" : "load") + " is locked by another user.\n" +
                            (save ? "Saving" : "Loading") + " cannot continue until the lock is released.\n" +
                            "Would you like the system to try again?",
                    "Failed to Acquire Lock", JOptionPane.YES_NO_OPTION);
            // Only an explicit No stops; closing the dialog returns CLOSED_OPTION, which starts
            // another attempt.
            if (result == JOptionPane.NO_OPTION) {
                return false;
            }
        }

        return true;
    }

    /**
     * Prompts for a save name until the validator accepts it or the user cancels, which returns
     * null. Each new prompt opens in the rejected file's folder with its name filled in.
     */
    protected String getVerifiedFilename(AuroraFileFilter filter, String dir, String file) {
        String saveFile = null;
        do {
            if (saveFile != null) {
                File prevFile = new File(saveFile);
                dir = prevFile.getParent();
                file = prevFile.getName();
            }
            saveFile = getFileName("Save File As", filter, true, dir, file, true);
        } while (saveFile != null && !_permissionValidator.checkFileAcceptability(saveFile));
        return saveFile;
    }

    public String[] getFileNames(String title, FileFilter filter, boolean isSaving, String dir, String file, boolean auroraFileCase) {
        return getFileNames(title, filter, true, isSaving, dir, file, auroraFileCase);
    }

    /**
     * Returns absolute paths of the chosen files, or null on cancel or a declined overwrite. The
     * overwrite question is asked only in single-selection save mode.
     */
    public String[] getFileNames(String title, FileFilter filter, boolean allowMultiple, boolean isSaving, String dir, String file, boolean auroraFileCase) {
        String[] files = null;
        JFileChooser chooser = createFileChooser(title, filter, allowMultiple, isSaving, dir, file, auroraFileCase);
        chooser.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        int returnVal = isSaving ? chooser.showSaveDialog(GuiFacade.getMainWindow()) : chooser.showOpenDialog(GuiFacade.getMainWindow());

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] selFiles;

            if (allowMultiple) {
                selFiles = chooser.getSelectedFiles();
            } else {
                selFiles = new File[1];
                selFiles[0] = chooser.getSelectedFile();

                if (isSaving && selFiles[0].exists()) {
                    if (JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(),
                            selFiles[0].getName() + " already exists. Do you want to replace this file?",
                            "Confirm",
                            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                        return null;
                    }
                }
            }

            files = new String[selFiles.length];
            // Each file is checked against the folder the chooser was showing when the dialog
            // closed.
            File expectedParentFolder = chooser.getCurrentDirectory();
            for (int i = 0; i < selFiles.length; i++) {
                String result = FileUtil.checkSaveFile(selFiles[i], expectedParentFolder);
                if (result != null) {
                    JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), result);
                    // On a rejected file the message is shown and a fresh chooser opens with that
                    // file's name; the result of that recursive call is returned as is.
                    return getFileNames(title, filter, allowMultiple, isSaving, dir, selFiles[i].getName(), auroraFileCase);
                }
                files[i] = selFiles[i].getAbsolutePath();
            }
        }

        // Runs on the cancel path too, since only approval enters the branch above.
        closeFileChooser(chooser, isSaving);

        return files;
    }

    public String getFileName(String title, FileFilter filter, boolean isSaving, String dir, String file) {
        return getFileName(title, filter, isSaving, dir, file, false);
    }

    /**
     * Single-selection form; returns the one chosen path or null.
     */
    public String getFileName(String title, FileFilter filter, boolean isSaving, String dir, String file, boolean auroraFileCase) {
        String[] files = getFileNames(title, filter, false, isSaving, dir, file, auroraFileCase);
        if (files == null) {
            return null;
        }
        return files[0];
    }

    public JFileChooser createFileChooser(String title, FileFilter filter, boolean allowMultiple, boolean isSaving, String dir, String file, boolean auroraFileCase) {
        File directory = (dir == null ? null : new File(dir));
        // A null, missing or unreadable folder is replaced by a fixed default path string.
        if (directory == null || !directory.exists() || !directory.canRead()) {
            dir = "\\C:";
        }

        JFileChooser chooser = null;
        chooser = new JFileChooser(dir);

        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        if (file != null && !"".equals(file)) {
            // The preselected file is resolved against the folder chosen above, including the
            // fallback folder.
            File f = new File(dir, file);
            chooser.setSelectedFile(f);
        }
        chooser.setMultiSelectionEnabled(allowMultiple);

        if (filter != null) {
            chooser.setFileFilter(filter);
        }

        chooser.setDialogTitle(title);

        // A new listener instance is attached to each chooser.
        chooser.addPropertyChangeListener(new ChoosableFileFilterFixer());

        return chooser;
    }

    /**
     * Hook for subclasses, called once a chooser's dialog has finished; does nothing here.
     */
    protected void closeFileChooser(JFileChooser chooser, boolean isSaving) {}

    /**
     * Hook for subclasses; here every save or load passes.
     */
    protected boolean passesApprovedExecutionStatusCheck(boolean save) {
        return true;
    }

    protected void sendSaveInitMessage(String waitFile, String waitMessage) {
        // Wraps the wait file and wait message in a condition bound to the GUI dispatcher's
        // underlying dispatcher.
        CondMessage condMessage = new FileManager.DelayForFileHandling(GuiFacade.getDispatcher().getDispatcher(), waitFile, waitMessage);
        sendSaveInitMessage(condMessage);
    }

    /**
     * With a condition, the "ClientSaveInitFile" message is attached to it and sent delayed. With
     * null, the message is sent at once.
     */
    protected void sendSaveInitMessage(CondMessage condMessage) {
        AuroraMessage saveMessage = new AuroraMessage("ClientSaveInitFile");
        if (condMessage != null) {
            condMessage.setMessage(saveMessage);
            GuiFacade.getDispatcher().sendDelayedMessage(condMessage);
        } else {
            GuiFacade.getDispatcher().sendMessage(saveMessage);
        }
    }
}

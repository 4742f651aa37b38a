package com.drarator.aurora.filing.filer;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.io.File;

/**
 * Base file manager for the scheduling module. Keeps track of the current
 * file, its source and the projects, import and export directories.
 */
public abstract class SchedulingFileManager extends FileManager {
// ------------------------------ FIELDS ------------------------------

    protected static String _projectsDir;
    /**
     * The import and export directories are set only through their setters and stay null until
     * then.
     */
    protected static String _importDir;
    protected static String _exportDir;

    protected static final String DEFAULT_FILENAME = "default.cmp";
    /**
     * These fields are static, so every file manager instance and subclass shares one current
     * file. It starts as DEFAULT_FILENAME.
     */
    protected static String _curFile = DEFAULT_FILENAME;
    /**
     * The source starts as FILE. restoreToDefault does not reset it.
     */
    private static SelectedPreferences.IoStrategy _curSource = SelectedPreferences.IoStrategy.FILE;

// --------------------------- CONSTRUCTORS ---------------------------

    public SchedulingFileManager(Dispatcher dispatcher, ConfigObject config, MessageConverter messageConverter, String managerId) {
        super(dispatcher, config, messageConverter, managerId);
    }


    /**
     * Also reads the projects directory from the configuration.
     *
     * @param dispatcher
     * @param config
     * @param managerId
     */
    public SchedulingFileManager(Dispatcher dispatcher, ConfigObject config, String managerId) {
        super(dispatcher, config, managerId);

        // Only this constructor sets the projects directory. Because the field is static, this
        // overwrites it for all managers, and the other constructor leaves whatever was set
        // before.
        _projectsDir = config.getFullPath("ProjectFilesDir");


    }

// -------------------------- STATIC METHODS --------------------------

    /**
     * @return The current filename, without the path.
     */
    public static String getCurrentFilename() {
        return _curFile;
    }

    public static SelectedPreferences.IoStrategy getCurrentFileSource() {
        return _curSource;
    }


    /**
     * Only returns path if the projects path is set in settings.
     */
    public static String getCurrentFileFullPath() {
        // With projects dir "proj" and file "a.cmp" this gives "proj" + separator + "a.cmp". A
        // null or empty projects dir gives just "a.cmp".
        String dir = "";
        if ((_projectsDir != null) &&
                (_projectsDir.length() > 0)) {
            dir = _projectsDir + File.separator;
        }
        return dir + _curFile;
    }


    /**
     * Same value as getCurrentFilename.
     */
    public static String getCurrentFile() {
        return _curFile;
    }

    public static void setCurrentFilename(String currFile, SelectedPreferences.IoStrategy source) {
        _curFile = currFile;
        _curSource = source;
    }


    /**
     * used when restoring a file
     */
    public static void restoreToDefault() {
        // Resets the filename only; the current source is kept.
        _curFile = DEFAULT_FILENAME;
    }

    public static boolean isDefaultFileOpen() {
        // A null filename also counts as the default file being open.
        if (_curFile == null || _curFile.equals(DEFAULT_FILENAME))
            return true;

        return false;
    }

    public static String getProjectsDirectory() {
        return _projectsDir;
    }

    public static void setProjectsDirectory(String projDir) {
        _projectsDir = projDir;
    }


    public static String getExportDirectory() {
        return _exportDir;
    }

    public static void setExportDirectory(String dir) {
        _exportDir = dir;
    }


    public static String getImportDirectory() {
        return _importDir;
    }

    public static void setImportDir(String dir) {
        _importDir = dir;
    }
}

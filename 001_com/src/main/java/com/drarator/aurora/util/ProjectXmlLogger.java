package com.drarator.aurora.util;

/**
 * The log of an MS Project / Primavera file import or export: a timestamped log file under
 * logs/ named after the project file, with the errors, warnings and summary lines collected for
 * display at the end (see ImportLogger).
 */
public class ProjectXmlLogger extends ImportLogger {

    /**
     * Opens the log for a conversion of the given project file.
     */
    public ProjectXmlLogger(String projectFilename, ConversionType type) {
        // This adds nothing to ImportLogger. The file name and type are passed on unchanged.
        super(projectFilename, type);
    }
}

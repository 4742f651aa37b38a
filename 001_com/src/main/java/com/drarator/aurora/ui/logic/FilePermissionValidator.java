package com.drarator.aurora.ui.logic;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.util.List;

/**
 * Implementations may show UI messages, so callers should treat a false result as already reported
 * to the user.
 */
public interface FilePermissionValidator {
    /**
     * Used to check that the user has permission to perform the requested operation on the file.
     * May involve both a lock-on-file check, or a permissions check, or something else.
     * @param filename Full filename+path, i.e. "C:\path\file.ext".  May be different than the current name.
     * @param operation The IO strategy of the requested operation.
     * @return Assuming success, true or false for the user's approval.  Displays a relevant message in the UI.
     */
    public boolean checkSaveConditions(String filename, SelectedPreferences.IoStrategy operation);

    /**
     * Checks if the current user can write to the given filename.
     * @param filename Fullname+path, i.e. "C:\path\file.ext"
     * @return says whether you can use this filename for a new file.
     */
    public boolean checkFileAcceptability(String filename);

    /**
     * Makes a couple of quick user checks to ensure that we're allowed to attempt a save.
     * @return Whether to proceed with saving.
     */
    public boolean checkDbSaveAcceptability(ModelInfo filename);

    /**
     * Checks over a few conditions for whether it's OK to delete this file.
     * @return Whether the deletion may proceed.
     */
    public boolean checkDbDeleteAcceptability(ModelInfo filename, List<String> parentModelNames);

    /**
     * Check whether this is a file that the current user can edit metadata for.
     * May give popups with rejection.
     * @return True if the current user may edit the metadata.
     */
    public boolean checkMetaInfoEditAcceptability(ModelInfo modelInfo);

    /**
     * Check whether this file can have its meta-info saved.
     */
    public boolean checkMetaInfoSaveAcceptability(ModelInfo modelInfo);
}

/*
 * Binds a file message manipulator to the message names "RemoveSaveFile" and
 * FileManager.COMPLETE_SAVE; callers choose only the two flags.
 */
package com.drarator.aurora.filing.filer.networked;

import com.drarator.aurora.filing.filer.FileManager;

public class SaveFileMessageManipulator extends FileMessageManipulator{

    public SaveFileMessageManipulator(boolean incoming, boolean toDatabase) {
        super("RemoveSaveFile", FileManager.COMPLETE_SAVE, incoming, toDatabase);
    }

}

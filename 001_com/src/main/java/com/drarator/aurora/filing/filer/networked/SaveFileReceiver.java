/*
 * Receives transferred save files only while the static INITIATED_SAVE flag is true. Otherwise
 * both the receive check and the move to the final location log a skip and return false. Each move
 * attempt clears the flag.
 */
package com.drarator.aurora.filing.filer.networked;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;

/**
 * receives saved files only when this client initiated the save. Ignores
 * instances of save initiated by other clients.
 *
 * @see FileReceiver
 */
public class SaveFileReceiver extends FileReceiver {

    /**
     * Static, so it is shared by every instance. Nothing here sets it to true; it is cleared after
     * one transfer attempt.
     */
    public static boolean INITIATED_SAVE = false;

    public SaveFileReceiver(Dispatcher dispatcher, FileMessageManipulator messageManipulator, boolean temporary, boolean deleteOnTransfer) {
        super(dispatcher, messageManipulator, temporary, deleteOnTransfer);
    }

    @Override
    protected boolean shouldReceiveFile(AuroraMessage inMessage, String filename) {
        if (INITIATED_SAVE) {
            return true;
        } else {
            System.out.println("Skipping file save to " + filename + "; we didn't initiate the save");
            return false;
        }
    }

    @Override
    protected boolean transferFileToRealLocation(String tempLocation, String filename) {
        if (INITIATED_SAVE) {
            boolean parentSuccess = super.transferFileToRealLocation(tempLocation, filename);
            // Cleared whether the parent move succeeded or failed, so each later save needs the
            // flag set again.
            INITIATED_SAVE = false;
            return parentSuccess;
        } else {
            System.out.println("Skipping file transfer to " + filename + "; we didn't initiate the save");
            return false;
        }
    }
}

package com.drarator.aurora.filing.filer.networked;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.Dispatcher;

/**
 * Converts a GUI save file message into a file transfer message.
 *
 * @see FileManager
 * @see SaveFileReceiver
 */
public class StartSaveConverter extends SimpleFileMessageConverter {

    public StartSaveConverter(Dispatcher dispatcher) {
        // The same name serves as both the transfer and the client message, so the converted flag
        // is what keeps the replacement from being converted in a loop.
        super(dispatcher, new FileMessageManipulator(FileManager.GUI_SAVE_FILE, FileManager.GUI_SAVE_FILE, true, true));
    }

}

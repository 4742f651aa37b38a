/*
 * Builds the replacement message by copying every field of the incoming client message, then
 * overwriting the filename and reference name with paths from the manipulator. The copy is marked
 * converted so the listener skips it if it comes back, and it is named after the transfer message.
 */
package com.drarator.aurora.filing.filer.networked;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;

import java.util.HashMap;
import java.util.Iterator;

/**
 * replacement message named after the transfer message that carries all
 * fields of the original message, with the file paths replaced.
 */
public class SimpleFileMessageConverter extends NetworkingFileMessageConverter {

    public SimpleFileMessageConverter(Dispatcher dispatcher, FileMessageManipulator fmh) {
        super(dispatcher, fmh);
    }

    @Override
    protected AuroraMessage convertFileMessage(AuroraMessage inMessage) {
        String filename = (String) inMessage.getField(FILENAME_PARAM);
        // Called before the paths are read below, on the one manipulator that this converter
        // reuses for every conversion.
        _messageManipulator.setFilename(filename, (String) inMessage.getField(FileManager.REFERENCE_NAME));
        HashMap<String, Object> params = new HashMap();
        Iterator<String> keys = inMessage.getKeys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, inMessage.getField(key));
        }
        // These puts come after the copy loop, so they replace the copied original values.
        params.put(FILENAME_PARAM, _messageManipulator.getFilePath());
        params.put(IS_CONVERTED, true);
        params.put(FileManager.REFERENCE_NAME, _messageManipulator.getRefPath());
        AuroraMessage newMsg = new AuroraMessage(_outMsg, params);
        return newMsg;
    }
}

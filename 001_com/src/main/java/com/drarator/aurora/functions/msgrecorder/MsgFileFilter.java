package com.drarator.aurora.functions.msgrecorder;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows the recorded GUI message files (".guimsgs", as the MessageRecorder writes them) and
 * directories in a file chooser.
 */
public class MsgFileFilter extends FileFilter
{
    public static final String EXTENSION = ".guimsgs";

    @Override
    public boolean accept(File f)
    {
        // Only the file name is lowercased, so EXTENSION must stay lowercase: "a.GUIMSGS" matches,
        // but a mixed-case constant would match nothing.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(EXTENSION);
    }

    @Override
    public String getDescription()
    {
        return "Recorded GUI messages (*" + EXTENSION + ")";
    }
}

package com.drarator.aurora.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts the files with one extension, given without its dot ("txt"), in any letter case.
 * Directories are accepted as well, so that a file chooser can still navigate through them.
 * Serves both file choosers and File.listFiles.
 */
public class ExtensionFileFilter extends FileFilter implements java.io.FileFilter
{
    private final String _extension;
    private final String _description;

    public ExtensionFileFilter(String extension, String description)
    {
        _extension = extension;
        _description = description;
    }

    /**
     * @return the extension, without its dot
     */
    public String getExtension()
    {
        return _extension;
    }

    @Override
    public boolean accept(File f)
    {
        // File.listFiles therefore returns subdirectories as well, and its callers must skip them.
        if (f.isDirectory())
            return true;
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts: "a.tar.gz" matches "gz" but not "tar.gz", and
        // ".txt" matches "txt".
        return dot != -1 && name.substring(dot + 1).equalsIgnoreCase(_extension);
    }

    @Override
    public String getDescription()
    {
        return _description;
    }
}

/*
 * Connects an action event to the shared filter dialog and installs the filter it produces on a
 * file chooser.
 */
package com.drarator.aurora.ui.view.filedialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileFilterAction implements ActionListener
{
    private final JFileChooser _fileChooser;
    private final FileFilter _baseFilter;

    public FileFilterAction(JFileChooser fileChooser, FileFilter baseFilter)
    {
        _fileChooser = fileChooser;
        _baseFilter = baseFilter;
    }

    /**
     * Applies the dialog's current settings without showing it, which gives the base filter while
     * filtering is unchecked. Returns this for chaining.
     */
    public FileFilterAction init()
    {
        FileFilter filter = createFilterDialog().getFilter();
        applyNewFilter(filter);
        return this;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        FileInfoFilterDialog dlg = createFilterDialog();
        dlg.showDialog();
        // Cancel, or closing the window, leaves the chooser's filter unchanged.
        if (!dlg.getCancelled())
        {
            applyNewFilter(dlg.getFilter());
        }
    }

    protected FileInfoFilterDialog createFilterDialog()
    {
        return FileInfoFilterDialog.getInstance(_baseFilter);
    }

    protected void applyNewFilter(FileFilter filter)
    {
        _fileChooser.setFileFilter(filter);
    }

}

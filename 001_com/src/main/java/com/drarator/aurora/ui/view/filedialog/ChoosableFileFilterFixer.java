/*
 * Remembers the old filter from each fileFilterChanged event and uses it to roll back when the
 * wildcard filter appears. A flag suppresses the events that its own rollback fires.
 */
package com.drarator.aurora.ui.view.filedialog;

import com.drarator.aurora.ui.view.FileUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Watches file filter changes on a {@link JFileChooser}. When the chooser switches to its internal glob filter, that filter is
 * removed again, the previously selected filter is restored and an illegal file name message is shown.
 */
public class ChoosableFileFilterFixer implements PropertyChangeListener
{
    /**
     * The glob filter class is not public, so it is recognized by its fully qualified class name.
     */
    private static final String GLOB_FILTER_CLASS_NAME = "javax.swing.plaf.basic.BasicFileChooserUI$GlobFilter";
    private FileFilter _previousFileFilterSelection;
    /**
     * True while an event is being handled. Removing and setting filters fires nested
     * fileFilterChanged events, and those must not overwrite the remembered filter.
     */
    private boolean _ignoreFileFilterSelections = false;

    public ChoosableFileFilterFixer()
    {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        String propertyName = evt.getPropertyName();
        if ("fileFilterChanged".equals(propertyName) && !_ignoreFileFilterSelections)
        {
            _ignoreFileFilterSelections = true;
            // The old value is saved before the new one is checked, so after a rollback the
            // remembered filter is the one that was active before the glob filter.
            if (evt.getOldValue() != null)
            {
                _previousFileFilterSelection = (FileFilter) evt.getOldValue();
            }

            Object newFileFilter = evt.getNewValue();
            if (newFileFilter != null && GLOB_FILTER_CLASS_NAME.equals(newFileFilter.getClass().getName()))
            {
                JFileChooser fileChooser = (JFileChooser) evt.getSource();
                fileChooser.removeChoosableFileFilter((FileFilter) newFileFilter);
                // With no earlier filter recorded, the glob filter is only removed and no filter
                // is restored.
                if (_previousFileFilterSelection != null)
                {
                    fileChooser.setFileFilter(_previousFileFilterSelection);
                }
                JOptionPane.showMessageDialog(fileChooser, FileUtil.ILLEGAL_FILENAME_ERROR_MESSAGE);
            }
            _ignoreFileFilterSelections = false;
            return;
        }
    }
}

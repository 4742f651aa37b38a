/*
 * Lets the user pick a file and writes the held rate definition state into it with Java object
 * serialization. The file chooser opens in the remembered export directory, and the chosen file's
 * parent becomes the new export directory. An existing file is overwritten only after the user
 * confirms, and any failure while writing is printed and shown in an error dialog.
 */
package com.drarator.boeing.ui.view.multirun;

import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Action to export a rate definition to a file.
 */
class ExportRateDefinitionAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private RateDefinitionState _rateDefinitionState;

    ExportRateDefinitionAction(RateDefinitionState rateDefinitionState) {
        // Empty text with an icon, so buttons built from this action show only the icon; the short
        // description becomes the tooltip.
        super("", GuiUtil.DOCUMENT_OUT_ICON);
        _rateDefinitionState = rateDefinitionState;
        putValue(Action.SHORT_DESCRIPTION, "Export rate definition to file");
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        String exportDirectory = SchedulingFileManager.getExportDirectory();
        // Falls back to the projects directory when no export directory has been remembered yet.
        if (exportDirectory == null) {
            exportDirectory = SchedulingFileManager.getProjectsDirectory();
        }
        JFileChooser fileChooser = new JFileChooser(exportDirectory);
        // The event source is cast to Component, so this action must be fired from a Swing
        // component; its window parents every dialog below.
        Component source = (Component) e.getSource();
        Window window = SwingUtilities.windowForComponent(source);
        if (fileChooser.showDialog(window, "Export") != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fileChooser.getSelectedFile();
        if (file == null) {
            return;
        }

        // Stored before the overwrite question, so the directory is remembered even if the user
        // then declines to overwrite.
        SchedulingFileManager.setExportDirectory(file.getParent());

        if (file.exists()) {
            int result = JOptionPane.showConfirmDialog(window, "File already exists. OK to overwrite?", "File Exists",
                JOptionPane.YES_NO_OPTION);
            if (result != JOptionPane.OK_OPTION) {
                return;
            }
        }

        try {
            // try-with-resources closes the stream, and the file with it, whether or not
            // writeObject succeeds; every object reachable from the state must be serializable, or
            // writeObject throws into the catch below.
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(_rateDefinitionState);
            }
        } catch (Exception ex) {
            // Failures are printed and reported to the user.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(window, "Could not export rate definition to " + file.getPath()
                + ":\n" + ex, "Export Failed", JOptionPane.ERROR_MESSAGE);
        }
    }
}

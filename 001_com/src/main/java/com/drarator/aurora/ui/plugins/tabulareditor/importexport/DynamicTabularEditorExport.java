/*
 * Exports the tabular editor's table model through an ExportAction set up with the template file,
 * the target sheet index and the target sheet name. After the action writes a file, the editor is
 * closed unless debugging, and notifyExportComplete is called.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.importexport;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.view.reports.actions.ExportAction;

import java.awt.Window;
import java.io.File;

import javax.swing.filechooser.FileFilter;

public class DynamicTabularEditorExport extends DynamicTabularEditorImportExport {

  protected String _templateFile;
  protected Integer _targetSheet;
  protected String _targetSheetName;

  public DynamicTabularEditorExport(String title,
                                    String elementType,
                                    String templateFile,
                                    Integer targetSheet,
                                    String targetSheetName,
                                    String defsName,
                                    TabularEditorSupplier teSupplier) {
    super(title, elementType, defsName, teSupplier);
    _templateFile = templateFile;
    _targetSheet = targetSheet;
    _targetSheetName = targetSheetName;
  }

  @Override
  protected void doAction(final boolean debugging, final TabularEditor tabEditor) {
    System.out.println("Dump to file");
    ExportAction exportAction =
      new ExportAction(tabEditor.getTable().getModel()) {
          @Override
          protected void exportToFile(File file, FileFilter filter, Window w) {
            super.exportToFile(file, filter, w);
            if (!debugging) {
              tabEditor.closing();
            }
            DynamicTabularEditorExport.this.notifyExportComplete();
          }

          @Override
          protected Boolean isAppending(Window w, File f) {
            return false;
          }
        };

    exportAction.setTemplateFile(_templateFile);
    exportAction.setTargetSheet(_targetSheet);
    exportAction.setTargetSheetName(_targetSheetName);
    // With no preset file, the action runs as if the user had triggered it; otherwise it writes
    // straight to the preset file with the main window as parent.
    if (_presetFile == null) {
      exportAction.actionPerformed(null);
    } else {
      exportAction.exportToFile(_presetFile, GuiFacade.getMainWindow());
    }
  }

  /**
   * Called after each export to a file; it does nothing here, and subclasses may override it.
   */
  protected void notifyExportComplete() {

  }

}

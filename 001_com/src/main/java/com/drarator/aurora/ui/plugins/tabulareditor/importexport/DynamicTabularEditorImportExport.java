/*
 * Base for actions that open a transient tabular editor for a named definition set and run an
 * import or export on it. actionPerformed leads to doAction, which builds the editor through the
 * TabularEditorSupplier and runs the subclass doAction with debugging false. It then adds the
 * editor as a tab when showTabularEditor(false) is true and a GUI exists, and clears the preset
 * file. createProvider gives the editor preferences whose file names are built from the
 * definitions name.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.importexport;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.defaults.DefaultTabularEditorPreferencesProvider;
import com.drarator.aurora.util.ConfigObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

public abstract class DynamicTabularEditorImportExport
  implements ActionListener
{

  protected String _title;
  protected String _definitionsName;
  protected String _elementType;
  protected TabularEditorSupplier _teSupplier;
  protected transient File _presetFile;

  public DynamicTabularEditorImportExport(String title,
                                          String elementType,
                                          String defsName,
                                          TabularEditorSupplier teSupplier)
  {
    _title = title;
    _definitionsName = defsName;
    _elementType = elementType;
    _teSupplier = teSupplier;
  }

  public String getTitle() {
    return _title;
  }

  public void actionPerformed(ActionEvent e) {
    doAction();
  }

  /**
   * Set to non-null in order to avoid showing a file chooser dialog and instead execute
   * the import / export against a given file.
   * @param file the file to import from or export to
   */
  public void setPresetFile(File file) {
    _presetFile = file;
  }

  public void doAction() {
    boolean debugging = false;
    TabularEditor tabEditor = createAndConfigureTabularEditor();
    doAction(false, tabEditor);
    if(showTabularEditor(false) && GuiFacade.hasGui()) {
      addTabEditorTabToUi(tabEditor);
    }
    // Clearing the preset file here limits it to a single run; the next action falls back to the
    // file chooser unless setPresetFile is called again.
    _presetFile = null;
  }

  protected void addTabEditorTabToUi(TabularEditor tabEditor) {
    GuiFacade.getGui().addAuroraTab(tabEditor, true);
  }

  /**
   * Shows the editor only when debugging. doAction always asks with false, so no tab is added
   * unless a subclass overrides this.
   */
  protected boolean showTabularEditor(boolean debugging) {
    return debugging;
  }

  /**
   * The tab title includes the definitions name, and the editor is switched to the element type
   * before the subclass doAction uses it.
   */
  protected TabularEditor createAndConfigureTabularEditor() {
    TabularEditor tabEditor = _teSupplier.createAndConfigureTabularEditor(this);
    tabEditor.setTabTitle("Transient Tabular Editor ("+_definitionsName+")");
    tabEditor.setSelectedType(_elementType);
    return tabEditor;
  }

  abstract protected void doAction(boolean debugging, TabularEditor tabEditor);

  public DefaultTabularEditorPreferencesProvider createProvider(final TabularEditor tabEditor,
                                                                final ConfigObject config)
  {
    return new DefaultTabularEditorPreferencesProvider(tabEditor, config, tabEditor) {

      @Override
      public String getRelativeFileName() {
        return "table/configuration_"+_definitionsName;
      }

      @Override
      public String getFallbackFileName() {
        String runtimeDir = config.getFullPath("RuntimeConfigDir");
        if(runtimeDir == null)
          runtimeDir = "config";

        String defName = _definitionsName;
        if(defName == null)
          return null;
        if(!defName.endsWith(".table"))
          defName = defName + ".table";

        return runtimeDir+"/table/"+defName;
      }
    };
  }
}

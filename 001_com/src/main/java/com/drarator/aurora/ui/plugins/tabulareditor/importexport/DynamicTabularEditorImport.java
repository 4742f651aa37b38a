/*
 * Imports a file into a transient tabular editor and signals completion through a dispatcher
 * message. doAction subscribes an ImportCompletionSubscriber, sets _isImporting and starts the
 * helper, either from the preset file or through actionPerformed. The helper's importFromFile
 * changes two static settings and the clipboard adapter's empty-column handling for the run. Its
 * notifyImportComplete restores them, copies cached errors and warnings, and calls the outer
 * notifyImportComplete, which sends IMPORT_COMPLETE_MSG inside a forwarding message. When that
 * arrives, the subscriber clears _isImporting, completes the compound edit and unsubscribes, which
 * lets waitForProcessCompletion return.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.importexport;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.tabulareditor.ListAugmentOrOverwriteManipulator;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularClipboardAdapter;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.copypaste.ReferencedClipboardAdapter;
import com.drarator.aurora.ui.view.reports.actions.ImportAction;
import com.drarator.aurora.util.datachange.CompoundEditMessagingHub;

import java.io.File;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class DynamicTabularEditorImport extends DynamicTabularEditorImportExport {

  /**
   * Sheet index passed to the import helper.
   */
  int _targetSheet;

  public DynamicTabularEditorImport(String title,
                             String elementType,
                             String defsName,
                                    TabularEditorSupplier teSupplier,
                             int targetSheet) {
    super(title, elementType, defsName, teSupplier);
    _targetSheet = targetSheet;
  }

  /**
   * Null until the helper sets them after an import whose error handler is a CachingErrorHandler.
   */
  List<Throwable> _errors;
  List<Throwable> _warnings;

  public List<Throwable> getErrors() {
    return _errors;
  }

  public List<Throwable> getWarnings() {
    return _warnings;
  }

  @Override
  protected boolean showTabularEditor(boolean debugging) {
    return true;
  }

  /**
   * True from the start of doAction until the completion subscriber runs; waitForProcessCompletion
   * polls it.
   */
  boolean _isImporting = false;
  @Override
  protected void doAction(final boolean debugging, final TabularEditor tabEditor) {
    // The subscriber is registered before the import starts, so it is in place for any completion
    // message the import sends.
    GuiFacade.getDispatcher().subscribeToMessage(IMPORT_COMPLETE_MSG, new ImportCompletionSubscriber());
    System.out.println("Import from file");
    _isImporting = true;
    DynamicTabularEditorImportHelper importAction =
            new DynamicTabularEditorImportHelper(this, tabEditor, debugging, _targetSheet);
    importAction._leaveTabularEditor = showTabularEditor(debugging);
    if (_presetFile == null) {
      importAction.actionPerformed(null);
    } else {
      importAction.importFromFile(_presetFile);
    }
  }

  /**
   * Value written into ReferencedClipboardAdapter.SILENT for each import.
   */
  protected boolean _silentImport = true;
  protected class ImportCompletionSubscriber implements Subscriber {

    @Override
    public boolean receiveMsg(AuroraMessage msg) {
      System.out.println("Import complete");
    // Clears the wait flag, sends the compound edit completion, and removes itself so the next
    // doAction registers a fresh subscriber.
    _isImporting = false;
    CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
    compoundEditHub.sendCompleteCompoundEditMessage();
    GuiFacade.getDispatcher().unsubscribeToMessage(this, IMPORT_COMPLETE_MSG);
    return true;
   }
  }

  /**
   * Polls _isImporting every 200 ms and prints how many waits it took; an interrupt is printed and
   * the wait goes on.
   */
  public void waitForProcessCompletion() {
    int numCycles = 0;
    while(true) {
      if(!_isImporting) break;
      try {
        Thread.sleep(200);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      numCycles++;
    }
    System.out.println("Finished editing processing after "+numCycles+" wait cycles");
  }

  public static final String IMPORT_COMPLETE_MSG = "TabEditorImportComplete";

  protected void notifyImportComplete(boolean canceled) {
    AuroraMessage completionMessage = new AuroraMessage(IMPORT_COMPLETE_MSG);
    // the completion message is sent wrapped in a forwarding message
    AuroraMessage backEndEchoMessage = new AuroraMessage("ForwardMessageHelper_NotBundled");
    backEndEchoMessage.setField("to forward", completionMessage);
    GuiFacade.getDispatcher().sendMessage(backEndEchoMessage);
  }

  /**
   * ImportAction bound to the model from getTableModel(false) and to the editor's referenced
   * clipboard adapter.
   */
  protected class DynamicTabularEditorImportHelper extends ImportAction {

    DynamicTabularEditorImport _client;
    boolean _debugging;
    boolean _leaveTabularEditor = false;

    public DynamicTabularEditorImportHelper(DynamicTabularEditorImport client,
                                       TabularEditor tabEditor,
                                       boolean debugging,
                                       int targetSheet) {
      super(tabEditor,
            (TabularEditorModel)tabEditor.getTableModel(false),
            tabEditor.getReferencedClipboardAdapter(),
            targetSheet);
      _client = client;
      _debugging = debugging;
    }

    public void importFromFile(File file) {
      importFromFile(file, null, false);
    }

    /**
     * Settings in force before the import, saved by importFromFile and written back by
     * notifyImportComplete.
     */
    transient boolean _standardSilence;
    transient String _defaultAugmentation;
    transient boolean _standardBlankSkip;

    /**
     * Before delegating, the method allows unknown elements to be created, replaces the static
     * SILENT and DEFAULT settings (DEFAULT becomes OVERWRITE) and makes the adapter ignore empty
     * columns. The statics are process-wide, so notifyImportComplete must follow to put them back.
     */
    @Override
    protected void importFromFile(File file, FileFilter filter, boolean updateCursor) {
      setCreateUnknownEls(true);
      _standardSilence = ReferencedClipboardAdapter.SILENT;
      ReferencedClipboardAdapter.SILENT = _silentImport;
      _defaultAugmentation = ListAugmentOrOverwriteManipulator.DEFAULT;
      ListAugmentOrOverwriteManipulator.DEFAULT = "OVERWRITE";
      _standardBlankSkip = _tabEditor.getReferencedClipboardAdapter().isIgnoreEmptyColumns();
      _tabEditor.getReferencedClipboardAdapter().setIgnoreEmptyColumns(true);
      super.importFromFile(file, filter, updateCursor);
    }

    /**
     * Restores the saved settings first. Then it closes the editor unless debugging or leaving it
     * open, unsubscribes from ReferencedClipboardAdapterImportAction, and lets ImportAction finish
     * before gathering errors and notifying the outer object.
     */
    @Override
    protected void notifyImportComplete(boolean canceled) {
      ReferencedClipboardAdapter.SILENT = _standardSilence;
      ListAugmentOrOverwriteManipulator.DEFAULT = _defaultAugmentation;
      _tabEditor.getReferencedClipboardAdapter().setIgnoreEmptyColumns(_standardBlankSkip);

      if (! _debugging && ! _leaveTabularEditor) {
        _tabEditor.closing();
      }
      GuiFacade.getDispatcher().unsubscribeToMessage(this, "ReferencedClipboardAdapterImportAction");
      super.notifyImportComplete(canceled);
      TabularClipboardAdapter.PasteErrorHandler errorHandler =
                        _tabEditor.getReferencedClipboardAdapter().getErrorHandler();
      if(errorHandler instanceof TabularClipboardAdapter.CachingErrorHandler) {
        TabularClipboardAdapter.CachingErrorHandler cachedErrors =
                (TabularClipboardAdapter.CachingErrorHandler) errorHandler;
        // The raw List casts store the handler's exception and warning lists as List<Throwable>;
        // the handler is then cleared.
        _errors = (List<Throwable>) (List) cachedErrors.getExceptions();
        _warnings = (List<Throwable>) (List) cachedErrors.getWarnings();
        cachedErrors.clear();
      }
      _client.notifyImportComplete(canceled);
    }
  }
}

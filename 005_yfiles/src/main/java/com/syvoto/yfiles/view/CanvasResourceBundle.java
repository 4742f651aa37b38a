/*
 * Holds the localizable text and keystroke strings for canvas actions, undo/redo names, file
 * dialogs and error messages, as one shared instance. A caller may install a ResourceBundle
 * directly or resolve one by name, locale and class loader. addDefaults then copies either that
 * bundle's entries or the built-in table into a caller's map, but only on its first call. Because
 * of that one-shot flag, a bundle set after addDefaults has run no longer reaches the map, which
 * is why both setters report whether defaults are still pending. getDefaults wraps the built-in
 * table in a ListResourceBundle for direct lookup.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Obfuscation;

import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class CanvasResourceBundle {
  /**
   * The shared instance; because the constructor is private, code outside this class cannot create
   * another.
   */
  public static CanvasResourceBundle INSTANCE = new CanvasResourceBundle();
  /**
   * The installed bundle, or null; when null, addDefaults falls back to the built-in table from
   * getDefaultEntries.
   */
  private ResourceBundle bundle;
  /**
   * Set by the first addDefaults call and never reset, so the copy into a target map happens at
   * most once per instance.
   */
  private boolean defaultsLoaded;

  /**
   * Private so that callers go through INSTANCE.
   */
  private CanvasResourceBundle() {
  }

  @Obfuscation(exclude=true, stripAfterObfuscation = false)
  public ResourceBundle getResources() {
    // Returns the bundle last stored by setResources or resolveResources, or null if none was set
    // or it was cleared.
    return this.bundle;
  }

  @Obfuscation(exclude=true, stripAfterObfuscation = false)
  public boolean setResources(final ResourceBundle value) {
    // Replaces any earlier bundle, including one resolved by name; null clears it so that the
    // built-in table is used instead.
    this.bundle = value;
    // True while addDefaults has not run yet, meaning this bundle will be the one copied; false
    // means the copy already happened and this value arrives too late to affect it.
    return this.defaultsLoaded == false;
  }

  /**
   * Sets the resource bundle associated with this instance.
   *
   * @param bundleName The name of the bundle, or <code>null</code> to clear the bundle.
   * @param loc The locale.
   * @param loader The loader.
   */
  @Obfuscation(exclude=true, stripAfterObfuscation = false)
  public boolean resolveResources(final String bundleName , final Locale loc , final ClassLoader loader) {
    if (bundleName == null) {
      // Clearing here makes a later addDefaults use the built-in table.
      this.bundle = null;
    }
    else {
      // A null locale falls back to the JVM default locale and a null loader to the loader of this
      // class. ResourceBundle.getBundle throws MissingResourceException when no bundle of that
      // name is found, and in that case the field keeps its earlier value.
      this.bundle = ResourceBundle.getBundle(bundleName, loc != null ? loc : Locale.getDefault(), loader != null ? loader : this.getClass().getClassLoader());
    }

    // Same meaning as in setResources: true only if the bundle can still affect addDefaults.
    return this.defaultsLoaded == false;
  }
  
  /**
   * Gets a resource bundle that contains the built-in default entries.
   */
  @Obfuscation(exclude=true, stripAfterObfuscation = false)
  public final ResourceBundle getDefaults() {
    // A fresh table and a new wrapper are built on every call, so changes one caller makes to the
    // returned bundle's data cannot reach other callers or addDefaults.
    return new DefaultsBundle(getDefaultEntries());
  }

  /**
   * Fills target with the strings for the current configuration, once only: every later call
   * returns at once without touching target.
   */
  void addDefaults(final Map<String, String> target) {
    if (!this.defaultsLoaded) {
      // Set before any copying, so an exception thrown by getString below still leaves the
      // instance marked as loaded, and the copy is not retried.
      this.defaultsLoaded = true;

      @SuppressWarnings("ForLoopReplaceableByForEach") final ResourceBundle bundle = getResources();
      // With no bundle installed the built-in pairs are copied. With one installed, only its keys
      // are copied and the built-in table is skipped, so a key the bundle lacks stays absent from
      // target.
      if (bundle == null) {
        final String[][] entries = getDefaultEntries();
        for (int i = 0, c = entries.length; i < c; i++) {
          // Each row is a key and value pair. put overwrites, so a key listed twice, as
          // Unavailable is, ends with the later value, and keys already present in target are
          // replaced.
          target.put(entries[i][0], entries[i][1]);
        }
      } else {
        // getKeys also yields the keys of the bundle's parent chain, so a locale-specific bundle
        // passes on its fallback entries too.
        Enumeration<String> keys = bundle.getKeys();
        while (keys.hasMoreElements()) {
          final String key = keys.nextElement();
          // getString throws ClassCastException if the bundle stores a value that is not a String
          // under this key.
          target.put(key, bundle.getString(key));
        }
      }
    }
  }

  /**
   * Returns a newly allocated table on each call. Rows named like Copy hold display text, rows
   * named like CopyKey hold keystroke text for the same action, and rows ending in RedoName or
   * UndoName hold the names of undoable edits.
   */
  String[][] getDefaultEntries() {
    return new String[][] {
      // Actions
      {"CopyKey", "Shortcut+C;Ctrl+Insert"},
      {"Copy", "Copy"},
      {"Cut", "Cut"},
      {"CutKey", "Shortcut+X;Shift+Delete"},
      {"DecreaseZoom", "Zoom Out"},
      {"Delete", "Delete"},
      {"DeleteKey", "Delete"},
      {"ExtendSelectionDown", "Extend Selection Down"},
      {"ExtendSelectionDownKey", "Shift+Down"},
      {"ExtendSelectionLeft", "Extend Selection Left"},
      {"ExtendSelectionLeftKey", "Shift+Left"},
      {"ExtendSelectionRight", "Extend Selection Right"},
      {"ExtendSelectionRightKey", "Shift+Right"},
      {"ExtendSelectionUp", "Extend Selection Up"},
      {"ExtendSelectionUpKey", "Shift+Up"},
      {"SelectToPageUp", "Extend Selection To Parent"},
      {"SelectToPageUpKey", "Shift+page_up"},
      {"SelectToPageDown", "Extend Selection To Child"},
      {"SelectToPageDownKey", "Shift+page_down"},
      {"FitContent", "Fit Content"},
      {"IncreaseZoom", "Zoom In"},
      {"MoveDown", "Move Down"},
      {"MoveDownKey", "Down"},
      {"MoveFocusBackward", "Move Focus Backward"},
      {"MoveFocusBackwardKey", "Shortcut+Left"},
      {"MoveFocusDown", "Move Focus Down"},
      {"MoveFocusDownKey", "Shortcut+Down"},
      {"MoveFocusForward", "Move Focus Forward"},
      {"MoveFocusForwardKey", "Shortcut+Right"},
      {"MoveFocusUp", "Move Focus Up"},
      {"MoveFocusUpKey", "Shortcut+Up"},
      {"MoveFocusPageUp", "Move Focus To Parent"},
      {"MoveFocusPageUpKey", "Shortcut+page_up"},
      {"MoveFocusPageDown", "Move Focus To Child"},
      {"MoveFocusPageDownKey", "Shortcut+page_down"},
      {"MoveLeft", "Move Left"},
      {"MoveLeftKey", "Left"},
      {"MoveRight", "Move Right"},
      {"MoveRightKey", "Right"},
      {"MoveToPageDown", "Move Page Down"},
      {"MoveToPageDownKey", "page_down"},
      {"MoveToPageUp", "Move Page Up"},
      {"MoveToPageUpKey", "page_up"},
      {"MoveUp", "Move Up"},
      {"MoveUpKey", "Up"},
      {"New", "New"},
      {"NewKey", "Shortcut+N"},
      {"Open", "Open"},
      {"OpenKey", "Shortcut+O"},
      {"Paste", "Paste"},
      {"PasteKey", "Shortcut+V;Shift+Insert"},
      {"PixelImageExporter.OutOfMemory", "Not enough memory for temporary image."},
      {"Print", "Print"},
      {"PrintJob.Description", "Canvas Contents"},
      {"PrintKey", "Shortcut+P"},
      {"PrintPreview", "PrintPreview"},
      {"PrintPreview.DocumentViewer.Window.Title", "Print Preview"},
      {"PrintPreviewKey", "Shortcut+F2"},
      {"Redo", "Redo"},
      {"RedoKey", "Shortcut+Y;Shortcut+Shift+Z"},
      {"Save", "Save"},
      {"SaveKey", "Shortcut+S"},
      {"SaveAs", "Save As..."},
      {"ScrollPageDown", "Scroll Page Down"},
      {"ScrollPageDownKey", "page_down"},
      {"ScrollPageLeft", "Scroll Page Left"},
      {"ScrollPageRight", "Scroll Page Right"},
      {"ScrollPageUp", "Scroll Page Up"},
      {"ScrollPageUpKey", "page_up"},
      {"SelectAll", "Select All"},
      {"SelectAllKey", "Shortcut+A"},
      {"Unavailable", "Unavailable"},
      {"Undo", "Undo"},
      {"UndoKey", "Shortcut+Z"},
      {"UpdateContentRect", "Update Content Rectangle"},
      {"Zoom", "Zoom"},
      
      // Graph actions and undo/redo names
      {"AddBend.RedoName", "Add Bend"},
      {"AddBend.UndoName", "Remove Bend"},
      {"AddLabel.RedoName", "Add Label"},
      {"AddLabel.UndoName", "Remove Label"},
      {"AddPort.RedoName", "Add Port"},
      {"AddPort.UndoName", "Remove Port"},
      {"AdjustGroupNodeSize", "Adjust Group Node Size"},
      {"AdjustGroupNodeSize.RedoName", "Adjust Group Node Size"},
      {"AdjustGroupNodeSize.UndoName", "Adjust Group Node Size"},
      {"AdjustGroupNodeSizeKey", "Shortcut+Shift+G"},
      {"BeginEdgeCreation", "Create Edge"},
      {"CollapseGroup", "Collapse Group"},
      {"CollapseGroupKey", "Shortcut+Subtract;Shortcut+Minus"},      
      {"CollapseNode.RedoName", "Collapse Node"},
      {"CollapseNode.UndoName", "Expand Node"},
      {"CreateEdge.RedoName", "Add Edge"},
      {"CreateEdge.UndoName", "Remove Edge"},
      {"CreateNode.RedoName", "Add Node"},
      {"CreateNode.UndoName", "Remove Node"},
      {"DeselectAll", "Deselect All"},
      {"DeselectAllKey", "Shortcut+Shift+A"},
      {"DeselectItem", "Deselect Item"},
      {"EditLabel", "Edit Label"},
      {"EditLabelKey", "F2"},
      {"EnterGroup", "Enter Group"},
      {"EnterGroupKey", "Shortcut+Enter"},
      {"ExitGroup", "Exit Group"},
      {"ExitGroupKey", "Shortcut+Back_Space"},
      {"ExpandGroup", "Expand Group"},
      {"ExpandGroupKey", "Shortcut+Add;Shortcut+Plus"},
      {"ExpandNode.RedoName", "Expand Node"},
      {"ExpandNode.UndoName", "Collapse Node"},
      {"FitGraphBounds", "Fit Graph Bounds"},
      {"GroupSelection", "Group Selection"},
      {"GroupSelectionKey", "Shortcut+G"},
      {"Move.RedoName", "Move Items"},
      {"Move.UndoName", "Move Items"},
      {"MoveHandle.RedoName", "Move Handle"},
      {"MoveHandle.UndoName", "Move Handle"},
      {"RemoveBend.RedoName", "Remove Bend"},
      {"RemoveBend.UndoName", "Add Bend"},
      {"RemoveEdge.RedoName", "Remove Edge"},
      {"RemoveEdge.UndoName", "Add Edge"},
      {"RemoveLabel.RedoName", "Remove Label"},
      {"RemoveLabel.UndoName", "Add Label"},
      {"RemoveNode.RedoName", "Remove Node"},
      {"RemoveNode.UndoName", "Add Node"},
      {"RemovePort.RedoName", "Remove Port"},
      {"RemovePort.UndoName", "Add Port"},
      {"SelectItem", "Select Item"},
      {"SetEdgeStyle.RedoName", "Change Edge Style"},
      {"SetEdgeStyle.UndoName", "Change Edge Style"},
      {"SetLabelModelParameter.RedoName", "Change Label Position"},
      {"SetLabelModelParameter.UndoName", "Change Label Position"},
      {"SetLabelStyle.RedoName", "Change Label Style"},
      {"SetLabelStyle.UndoName", "Change Label Style"},
      {"SetLabelText.RedoName", "Change Label Text"},
      {"SetLabelText.UndoName", "Change Label Text"},
      {"SetLocationModelParameter.RedoName", "Change Port Location"},
      {"SetLocationModelParameter.UndoName", "Change Port Location"},
      {"SetNodeStyle.RedoName", "Change Node Style"},
      {"SetNodeStyle.UndoName", "Change Node Style"},
      {"SetParent.RedoName", "Change Parent"},
      {"SetParent.UndoName", "Change Parent"},
      {"SetPorts.RedoName", "Reconnect Edge"},
      {"SetPorts.UndoName", "Reconnect Edge"},
      {"SetPortStyle.RedoName", "Change Port Style"},
      {"SetPortStyle.UndoName", "Change Port Style"},
      {"SetPreferredLabelSize.RedoName", "Change Preferred Label Size"},
      {"SetPreferredLabelSize.UndoName", "Change Preferred Label Size"},
      {"ToggleExpansionState", "Toggle Group State"},
      {"ToggleExpansionStateKey", "Shortcut+Multiply"},
      {"ToggleItemSelection", "Toggle Selection"},
      {"Unavailable", "Unavailable"},
      {"UngroupSelection", "Ungroup Selection"},
      {"UngroupSelectionKey", "Shortcut+U"},

      // Further actions
      {"AddLabel", "Add Label"},
      {"AddLabelKey", "Shift+F2"},
      {"SetCurrentItem", "Set Current Item"},
      {"ToggleItemSelectionKey", "Ctrl+Space"},
      {"ZoomToCurrentItem", "Zoom To Current Item"},
      
      // File dialogs and error messages
      {"OpenFileFailed.Caption", "Error Loading File"},
      {"OpenFileFailed.Message", "There was a problem during the loading of the file."},
      {"SaveFileFailed.Caption", "Error Saving File"},
      {"SaveFileFailed.Message", "There was a problem during the saving of the file."},
      {"GraphControl.OpenFileDialog.Filter", "GraphML Files|*.graphml|XML Files|*.xml|All files|*.*"},
      {"GraphControl.OpenFileDialog.Title", "Open Diagram..."},
      {"GraphControl.SaveFileDialog.DefaultExt", "graphml"},
      {"GraphControl.SaveFileDialog.Filter", "GraphML Files|*.graphml|XML Files|*.xml|All files|*.*"},
      {"GraphControl.SaveFileDialog.Title", "Save Diagram..."},
      
      // Further undo/redo names
      {"Cut.RedoName", "Redo Cut"},
      {"Cut.UndoName", "Undo Cut"},
      {"DeleteSelection.RedoName", "Redo Delete"},
      {"DeleteSelection.UndoName", "Undo Delete"},
      {"Paste.RedoName", "Redo Paste"},
      {"Paste.UndoName", "Undo Paste"},
      {"AdjustToSizeConstraints.RedoName", "Adjust Node Size"},
      {"AdjustToSizeConstraints.UndoName", "Adjust Node Size"},
      {"NodeDropInputMode.NodeDropped.RedoName", "Add Node"},
      {"NodeDropInputMode.NodeDropped.UndoName", "Remove Node"},
      {"ResizeNode.RedoName", "Resize Node"},
      {"ResizeNode.UndoName", "Resize Node"},
      {"SetLeaf.RedoName", "Convert Back to Group Node"},
      {"SetLeaf.UndoName", "Convert to Normal Node"},
      {"SetNonLeaf.RedoName", "Convert Back to Normal Node"},
      {"SetNonLeaf.UndoName", "Convert to Group Node"},
      {"CreateStripe.RedoName", "CreateStripe"},
      {"CreateStripe.UndoName", "Add Stripe"},
      {"RemoveStripe.RedoName", "Add Stripe"},
      {"RemoveStripe.UndoName", "Remove Stripe"},
      {"ReparentStripe.RedoName", "Reparent Stripe"},
      {"ReparentStripe.UndoName", "Reparent Stripe"},
      {"SetStripeInsets.RedoName", "Change Stripe Insets"},
      {"SetStripeInsets.UndoName", "Change Stripe Insets"},
      {"SetStripeMinimumSize.RedoName", "Change Minimum Stripe Size"},
      {"SetStripeMinimumSize.UndoName", "Change Minimum Stripe Size"},
      {"SetStripeSize.RedoName", "Change Stripe Size"},
      {"SetStripeSize.UndoName", "Change Stripe Size"},
      {"SetStripeStyle.RedoName", "Change Stripe Style"},
      {"SetStripeStyle.UndoName", "Change Stripe Style"},
      
      // Editing and z-order entries
      {"Duplicate", "Duplicate"},
      {"DuplicateKey", "Shortcut+D"},
      {"ReverseEdge", "Reverse Edge"},
      {"ReverseEdgeKey", "Shortcut+R"},
      {"Raise","Bring forward"},
      {"Lower","Send backward"},
      {"ToFront","Bring to front"},
      {"ToBack","Send to back"}      
    };
  }


  /**
   * A Bundle that provides the default resources.
   */
  @SuppressWarnings("ALL")
  private static final class DefaultsBundle extends ListResourceBundle {
    /**
     * The table served as the bundle contents; ListResourceBundle reads it on the first lookup and
     * builds its key map from it.
     */
    final String[][] entries;

    DefaultsBundle(final String[][] entries) {
      // Keeps the given array as is, without copying it.
      this.entries = entries;
    }

    @Override
    protected Object[][] getContents() {
      // Returns the stored array itself; a String[][] is accepted as Object[][] because Java
      // arrays are covariant.
      return entries;
    }
  }
  
  
}

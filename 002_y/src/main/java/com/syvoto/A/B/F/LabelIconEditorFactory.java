/*
 * Builds the editor that a property sheet uses for a label's icon, and keeps the chosen icons in a
 * named repository entry. ā reads flags from the context's G descriptor and returns one of three
 * editors: a dialog editor that edits the icon settings of the labels selected in the active graph
 * view, an icon item backed by SvgIconHandler, or an icon item backed by LabelIconHandler. Both
 * handlers build their icon list from the children of the entry named by the repository path, and
 * they store new icons there too. In the dialog editor, listeners on the width, height and
 * keep-aspect-ratio properties keep the icon size in proportion, and a shared updating flag stops
 * those listeners from firing each other.
 */
package com.syvoto.A.B.F;

import com.syvoto.A.I_2;
import com.syvoto.A.T_2;
import com.syvoto.A.U_2;
import com.syvoto.A.B.J.Q;
import com.syvoto.A.J.E;
import com.syvoto.A.J.G;
import com.syvoto.A.J.H;
import com.syvoto.A.J.I;
import com.syvoto.A.J.M;
import com.syvoto.A.J.U;
import com.syvoto.A.K.T;
import com.syvoto.A.X.X;
import com.syvoto.A.X.s;
import com.syvoto.A.a.C_2;
import com.syvoto.A.a.O;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import uo.ScaledIcon;

import B.A.B.F;

import y.A.V;
import y.D.$A;
import y.D.$B;
import y.D.AA;
import y.D.K;
import y.D.eA;
import y.D.p;
import y.D.sA;
import y.D.w;
import y.D.yA;
import y.J.LA;
import y.J.Y;
import y.J.gA;

public class LabelIconEditorFactory implements com.syvoto.A.J.K {
  /**
   * These three keys are looked up in the G descriptor: the first two are read as flags, and the
   * path key names the repository entry that holds the icons.
   */
  static final String OPEN_EXTERNAL_EDITOR_KEY = "openExternalLabelIconEditor";
  static final String REPOSITORY_PATH_KEY = "repositoryPathForIcons";
  static final String HANDLE_ONLY_SVG_KEY = "handleOnlySVGIcons";
  /**
   * One filter each for the bitmap and SVG branches; their descriptions are set again on every
   * call to ā, so each call relabels them from its own bundle.
   */
  private final com.syvoto.A.K.B_2 labelFilter = U.ā();
  private final com.syvoto.A.K.B_2 svgFilter = U.ā();

  /**
   * The external-editor flag is tested first, so when it is set the SVG flag and the repository
   * path are ignored. Only the bitmap branch sets an empty-icon value (y_2.Ć), which is the same
   * value the dialog editor later binds its dependent properties to.
   */
  @NotNull
  public AA ā(@NotNull E<?> property, @NotNull X context) {
    final I_2 bundle = com.syvoto.A.M.D_2.ā().ā(context);
    final String name = localizedName(property, bundle);

    // The editor cannot be built without the descriptor's flags, so a missing descriptor fails at
    // once and does not fall back to a default.
    G props = context.ā(G.class);
    if ( props == null ) {
      throw new IllegalStateException("no property item descriptor found");
    }
    if ( props.Ą(OPEN_EXTERNAL_EDITOR_KEY) ) {
      return new LabelIconCustomEditor(name, bundle);
    } else {
      if ( props.Ą(HANDLE_ONLY_SVG_KEY) ) {
        U.ā(svgFilter, T.Ă(bundle, "svg.file.filter.description"));
        // A null path is passed through; the handlers then list no icons and store nothing.
        String path = props.ā(REPOSITORY_PATH_KEY);
        $A item = new $A(name, new SvgIconHandler(path), null);
        item.ć(name);
        item.ā("IconOptionItem.AUTOUPDATE_ICONLIST", Boolean.TRUE);
        U.ā(item, svgFilter);
        item.ā("IconOptionItem.ATTRIBUTE_SHOW_URL", Boolean.FALSE);
        return item;
      } else {
        U.ā(labelFilter, T.ā(bundle, "label.icon.filter.description"));
        String path = props.ā(REPOSITORY_PATH_KEY);
        $A item = new $A(name, new LabelIconHandler(path), null);
        item.ā("IconOptionItem.ALLOW_EMPTY_ICON", Boolean.TRUE);
        item.ā("IconOptionItem.EMPTY_ICON_VALUE", y_2.Ć);
        item.ā("IconOptionItem.AUTOUPDATE_ICONLIST", Boolean.TRUE);
        U.ā(item, labelFilter);
        item.ā("IconOptionItem.ATTRIBUTE_SHOW_URL", Boolean.FALSE);
        return item;
      }
    }
  }

  /**
   * Treats the property's Ą() value as a bundle key and returns the translated text; when the
   * bundle has no such key, the key itself becomes the display name.
   */
  @NotNull
  protected String localizedName(@NotNull E<?> property, @NotNull I_2 bundle) {
    String name = property.Ą();
    try {
      name = bundle.ā(name);
    } catch (MissingResourceException e1) {
      // intentional
    }
    return name;
  }

  /**
   * Does nothing when there is no active view or the view has no M component; otherwise it calls
   * Ć() on that component.
   */
  private static void notifyViewChanged() {
    com.syvoto.A.T.B.B_2 view = com.syvoto.A.T.J.Ą().getActive();
    if ( view != null ) {
      M m = view.ā(M.class);
      if ( m != null ) {
        m.Ć();
      }
    }
  }

  static void refreshEditors() {
    notifyViewChanged();
  }

  /**
   * The repository path given here is stored as the name and is used both to list icons and to
   * store them. ā(Icon) ignores its argument.
   */
  public static abstract class BaseIconHandler implements $A.A_2 {
    private final String name;

    protected BaseIconHandler(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }

    public void ā(Icon icon) {
    }

    protected X findEntry() {
      return s.Ă().ą(getName());
    }

    /**
     * An item whose Ă() is null counts as already present, so store never writes it. Any other
     * item counts as present when it equals one of the icons that ā() currently lists, which
     * rebuilds that list from the repository on every call.
     */
    protected boolean containsItem($B item) {
      if ( item.Ă() == null ) {
        return true;
      } else {
        for ( Object icon : ā() ) {
          if ( item.equals(icon) ) {
            return true;
          }
        }
        return false;
      }
    }

    /**
     * With a null name the result is an empty list and the repository is never read; entries for
     * which createItem returns null are skipped.
     */
    public Collection ā() {
      List items = new ArrayList();
      if ( getName() != null ) {
        X root = findEntry();
        for ( Object entry : root.Ē() ) {
          $B item = createItem((X) entry);
          if ( item != null ) {
            items.add(item);
          }
        }
      }
      return items;
    }

    protected abstract $B createItem(X entry);
  }

  public static class LabelIconHandler extends BaseIconHandler {

    public LabelIconHandler(String name) {
      super(name);
    }

    /**
     * Entries without an Icon are left out of the list; the entry's URL is passed along and may be
     * null.
     */
    protected $B createItem(X entry) {
      Icon icon = entry.ā(Icon.class);
      if ( icon != null ) {
        return new y_2(icon, entry.ā(URL.class));
      } else {
        return null;
      }
    }

    /**
     * A URL that d.ă cannot turn into an icon is ignored without any signal to the caller.
     */
    public void Ă(URL url) {
      y_2 item = toItem(url);
      if ( item != null ) {
        store(item);
      }
    }

    public void ā($B item) {
      if ( item instanceof y_2 ) {
        store((y_2) item);
      }
    }

    public y_2 ā(URL url) {
      return toItem(url);
    }

    /**
     * When root.ă reports the item's key, root.Ă(key) is called before the new entry is added
     * under that key. The new entry's value is built from the item's icon and its Ă().
     */
    private void store(y_2 item) {
      String name = getName();
      if ( name != null ) {
        if ( !containsItem(item) ) {
          X root = s.Ă().ą(name);
          String key = item.Ċ();
          if ( root.ă(key) ) {
            root.Ă(key);
          }
          root.Ă(new com.syvoto.A.X.U(key, C_2.ā(item.Ć(), item.Ă())));
        }
      }
    }

    private static y_2 toItem(URL url) {
      Icon icon = d.ă(url);
      return icon == null ? null : new y_2(icon, url);
    }
  }

  public static class SvgIconHandler extends BaseIconHandler {
    public SvgIconHandler(String name) {
      super(name);
    }

    /**
     * The model is loaded before the item is built, so an IOException leaves the repository
     * unchanged.
     */
    public void Ă(URL url) {
      F model = new F();
      try {
        d.ā(model, url);
        store(new GA(model, url), model);
      } catch ( IOException e ) {
        // an unreadable resource is not stored
      }
    }

    protected $B createItem(X entry) {
      final GA item;
      F model = modelOf(entry);
      if ( model != null ) {
        item = new GA(model);
      } else {
        item = null;
      }
      return item;
    }

    /**
     * This is a reference comparison, not equals: the item is stored only when its model's URL is
     * the same object as the item's Ă().
     */
    public void ā($B item) {
      if ( item instanceof GA ) {
        GA layoutItem = (GA) item;
        F model = layoutItem.getModel();
        if ( model.getUrl() == layoutItem.Ă() ) {
          store(layoutItem, model);
        }
      }
    }

    /**
     * Unlike Ă(URL), this still returns an item when loading fails, and that item holds a freshly
     * created model that was never filled.
     */
    public $B ā(URL url) {
      F model = new F();
      try {
        d.ā(model, url);
      } catch ( IOException e ) {
        // an unreadable resource yields an item with an empty model
      }
      return new GA(model, url);
    }

    /**
     * A stored F model is preferred; otherwise the model is taken from an SvgNode layout. Any
     * other entry gives null and is dropped from the list.
     */
    private F modelOf(X entry) {
      F model = entry.ā(F.class);
      if ( model == null ) {
        LA layout = entry.ā(LA.class);
        if ( layout != null && layout instanceof B.A.B.SvgNode ) {
          model = ((B.A.B.SvgNode) layout).getModel();
        }
      }
      return model;
    }

    /**
     * Unlike the bitmap handler, this adds the entry without first checking for an existing key.
     */
    private void store(GA item, F model) {
      String name = getName();
      if ( name != null ) {
        if ( !containsItem(item) ) {
          X root = s.Ă().ą(name);
          root.Ă(new com.syvoto.A.X.U(item.Ĉ(), C_2.ā(model)));
        }
      }
    }
  }

  /**
   * Declares an Object-typed custom editor with a 24 by 24 e value under w.ĝ. It registers one
   * LabelIconDialogEditor both under w.č and under the "CustomEditorFactory.dialogEditor" key.
   */
  private static class LabelIconCustomEditor extends yA {
    private LabelIconCustomEditor(String name, I_2 bundle) {
      super(name, null);

      Ă(Object.class);
      ć(name);

      e size = new e(24, 24);
      ā(w.ĝ, size);

      final LabelIconDialogEditor editor = new LabelIconDialogEditor(this, bundle);
      ā(w.č, editor);

      ā("CustomEditorFactory.dialogEditor", editor);
    }
  }

  /**
   * Serves both as a table cell editor and as a K editor component. Changes made in the dialog
   * reach the graph only through applyValue.
   */
  private static class LabelIconDialogEditor extends AbstractCellEditor implements TableCellEditor, K {
    final static int DEFAULT_SIZE = 1;
    private static final String DIALOG_ID = "Label Icon Properties Dialog";

    private sA properties;
    private Object value;
    private final LabelIconCustomEditor editor;
    private JButton button;
    /**
     * Stays true until a dialog action runs; Ă() applies changes only when it is false and then
     * sets it back to true, so each dialog confirmation is applied at most once.
     */
    private boolean cancelled = true;
    private com.syvoto.A.J.M transaction;
    /**
     * Set while one listener writes to another editor, so that the width and height listeners do
     * not rescale again in response.
     */
    private boolean updating;
    private final I_2 bundle;

    private LabelIconDialogEditor(LabelIconCustomEditor editor, I_2 bundle) {
      this.editor = editor;
      this.bundle = bundle;
      value = editor.Ĥ();
    }

    public Object getCellEditorValue() {
      return value;
    }

    /**
     * Returns a renderer component, not an editing widget, and the real editing happens in the
     * dialog. Opening the dialog is deferred so that the table finishes installing the editor
     * first.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      Component result;
      TableCellRenderer renderer = (TableCellRenderer) editor.ā(w.ĝ);
      if ( renderer != null ) {
        result = renderer.getTableCellRendererComponent(table, value, isSelected, false, row, column);
      } else {
        result = new DefaultTableCellRenderer().getTableCellRendererComponent(table, value, isSelected, false, row, column);
      }
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          showDialog(true);
        }
      });
      return result;
    }

    /**
     * If populate fails (no suitable view, no M component or nothing selected), no dialog is
     * shown. When the table opened the dialog, the action applies the values at once; when the
     * button opened it, they are applied later by Ă().
     */
    private void showDialog(final boolean openedByTable) {
      T_2 factory = T_2.ā();
      JDialog dialog = factory.ā(bundle.ā("label.icon.popup.title"), true);
      JPanel panel = new JPanel(new BorderLayout());
      panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      dialog.setContentPane(panel);
      if ( populate(dialog.getContentPane()) ) {
        Runnable action = new Runnable() {
          public void run() {
            cancelled = false;
            if ( openedByTable ) {
              applyValue();
            }
            value = editor.Ĥ();
            refreshIcon();
          }
        };
        com.syvoto.A.A.A_2.ā(dialog, C_2.ā(action, dialog));
        factory.ā(DIALOG_ID, dialog);
        factory.ā(dialog);
      }
    }

    /**
     * Labels are taken from the first kind of selection found, in this order: selected node
     * labels, then edge labels, then the label of each selected node, then of each selected edge.
     * Other kinds are ignored even when they are also selected.
     */
    private boolean populate(Container container) {
      com.syvoto.A.T.B.B_2 view = com.syvoto.A.T.J.Ą().getActive();
      if ( view instanceof com.syvoto.A.B.J.GraphViewBase ) {
        com.syvoto.A.B.J.GraphViewBase<?> graphView = (com.syvoto.A.B.J.GraphViewBase<?>) view;
        transaction = graphView.ā(M.class);
        // The M component is kept in the transaction field for applyValue, so populate must run
        // before any value is applied.
        if ( transaction == null ) {
          return false;
        } else {
          gA model = graphView.ŭ();
          com.syvoto.A.B.I.GraphSelection selectionModel = graphView.getViewModeGroup();
          List<Y> labels = new LinkedList<Y>();
          if ( selectionModel.hasSelectedNodeLabels() ) {
            labels.addAll(selectionModel.getSelectedNodeLabels());
          } else if ( selectionModel.hasSelectedEdgeLabels() ) {
            labels.addAll(selectionModel.getSelectedEdgeLabels());
          } else if ( selectionModel.hasSelectedNodes() ) {
            for (V node : selectionModel.getSelectedNodes()) {
              Y label = model.Ģ(node).getLabel();
              labels.add(label);
            }
          } else if ( selectionModel.hasSelectedEdges() ) {
            for (y.A.J edge : selectionModel.getSelectedEdges()) {
              Y label = model.ę(edge).getLabel();
              labels.add(label);
            }
          } else {
            return false;
          }
          // The property sheet is built over all the collected labels at once, so each change
          // applies to every selected label.
          LabelEntries entries = new LabelEntries(transaction.Ą(), labels);
          properties = com.syvoto.A.J.A_2.ā().ā(entries);
          container.add(new U_2().ā(properties).ă(), BorderLayout.CENTER);
          setupBindings();
          return true;
        }
      } else {
        return false;
      }
    }

    /**
     * Looks up properties by their localized names, so the bundle must provide every key used
     * here. Each of the six dependent properties is tied to the icon property and to the value
     * y_2.Ć.
     */
    private void setupBindings() {
      final AA iconProp = property("label.icon");
      final AA widthProp = property("label.icon.width");
      final AA heightProp = property("label.icon.height");
      final AA ratioProp = property("label.icon.keepAspectRatio");
      y.D.LA bwd = new y.D.LA(properties);
      bwd.ā(iconProp, y_2.Ć, widthProp, true);
      bwd.ā(iconProp, y_2.Ć, heightProp, true);
      bwd.ā(iconProp, y_2.Ć, ratioProp, true);
      bwd.ā(iconProp, y_2.Ć, property("label.icon.text.horizontal"), true);
      bwd.ā(iconProp, y_2.Ć, property("label.icon.text.vertical"), true);
      bwd.ā(iconProp, y_2.Ć, property("label.icon.text.gap"), true);
      // When the icon changes, width and height are reset to the icon's own pixel size, or cleared
      // when there is no icon. The updating flag stops the width and height listeners from
      // rescaling during this reset.
      bwd.ā(new y.D.LA.L() {
        public void ā(sA source, p property, Map editors) {
          K iconEditor = (K) editors.get(iconProp);
          K widthEditor = (K) editors.get(widthProp);
          K heightEditor = (K) editors.get(heightProp);
          updating = true;
          try {
            Icon icon = iconOf(iconEditor);
            if ( icon == null ) {
              widthEditor.ā(null);
              heightEditor.ā(null);
            } else {
              widthEditor.ā(Integer.valueOf(icon.getIconWidth()));
              heightEditor.ā(Integer.valueOf(icon.getIconHeight()));
            }
          } finally {
            updating = false;
          }
        }
      }, iconProp);
      // Runs only when the width holds an Integer, keep-aspect-ratio is true and no other update
      // is in progress. It then sets the height from the icon's proportions.
      bwd.ā(new y.D.LA.L() {
        public void ā(sA source, p property, Map editors) {
          K widthEditor = (K) editors.get(widthProp);
          Object value = widthEditor.Ď();
          if ( value instanceof Integer ) {
            double newWidth = ((Integer) value).doubleValue();
            K ratioEditor = (K) editors.get(ratioProp);
            if ( ((Boolean) ratioEditor.Ď()) ) {
              if ( !updating ) {
                K iconEditor = (K) editors.get(iconProp);
                K heightEditor = (K) editors.get(heightProp);
                updating = true;
                int neww = 1;
                boolean changed = false;
                try {
                  Icon icon = iconOf(iconEditor);
                  if ( icon != null ) {
                    // For example, a 100 by 50 icon set to width 10 gives a scale of 0.1 and a
                    // height of about 5. If the height editor's limit is 8, the icon is rescaled
                    // by 8/50 = 0.16, so the height becomes about 8 and the width is pushed back
                    // to about 16.
                    double scale = newWidth / icon.getIconWidth();
                    ScaledIcon si = new ScaledIcon(icon, scale, scale);
                    int h = si.getIconHeight();
                    int limit = limitOf(heightEditor.Č());

                    // the height would fall below its minimum, so scale from that minimum instead
                    if ( h< limit ) {
                      changed = true;
                      double scaleh = (double) limit / (double) icon.getIconHeight();
                      si = new ScaledIcon(icon, scaleh, scaleh);
                      heightEditor.ā(Integer.valueOf(si.getIconHeight()));
                      neww = si.getIconWidth();
                    } else {
                      heightEditor.ā(Integer.valueOf(h));
                    }
                  }
                } finally {
                  updating = false;
                }
                if ( changed ) {
                  // The corrected width is written after the current event finishes, not from
                  // inside the width editor's own change notification.
                  EventQueue.invokeLater(new IconSetter(widthEditor, neww));
                }
              }
            }
          }
        }
      }, widthProp);
      // Mirrors the width listener with the axes swapped: the new height sets the width, and a
      // width below its limit forces a rescale from that limit, with the corrected height written
      // later.
      bwd.ā(new y.D.LA.L() {
        public void ā(sA source, p property, Map editors) {
          K heightEditor = (K) editors.get(heightProp);
          Object value = heightEditor.Ď();
          if ( value instanceof Integer ) {
            double newHeight = ((Integer) value).doubleValue();
            K ratioEditor = (K) editors.get(ratioProp);
            if (  ((Boolean) ratioEditor.Ď()) ) {
              if ( !updating ) {
                K iconEditor = (K) editors.get(iconProp);
                K widthEditor = (K) editors.get(widthProp);
                updating = true;
                int newh = 1;
                boolean changed = false;
                try {
                  Icon icon = iconOf(iconEditor);
                  if ( icon != null ) {
                    double scale = newHeight / icon.getIconHeight();
                    ScaledIcon si = new ScaledIcon(icon, scale, scale);
                    int w = si.getIconWidth();
                    int limit = limitOf(widthEditor.Č());
                    // the width would fall below its minimum, so scale from that minimum instead
                    if ( w < limit) {
                      changed = true;
                      double scalew = (double) limit / (double) icon.getIconWidth();
                      si = new ScaledIcon(icon, scalew, scalew);
                      widthEditor.ā(Integer.valueOf(si.getIconWidth()));
                      newh = si.getIconHeight();
                    } else {
                      widthEditor.ā(Integer.valueOf(w));
                    }
                  }
                } finally {
                  updating = false;
                }
                if ( changed ) {
                  EventQueue.invokeLater(new IconSetter(heightEditor, newh));
                }
              }
            }
          }
        }
      }, heightProp);

    }

    /**
     * Any value that is not a y_2, including null, means that there is no icon.
     */
    static Icon iconOf(K iconEditor) {
      Object value = iconEditor.Ď();
      if ( value instanceof y_2) {
        return ((y_2) value).Ć();
      } else {
        return null;
      }
    }

    /**
     * Reads the eA.ơ attribute of the editor; when it is missing or not an Integer the minimum is
     * DEFAULT_SIZE, 1 pixel.
     */
    static int limitOf(AA editor) {
      Object numberLimit = editor.ā(eA.ơ);
      return numberLimit instanceof Integer ? ((Integer) numberLimit).intValue() : DEFAULT_SIZE;
    }

    private AA property(String key) {
      return properties.ĝ(bundle.ā(key));
    }

    /**
     * Does nothing before a dialog has been populated. transaction.ă() sits in finally, so it runs
     * after ą() even if Ɣ() or the view refresh throws.
     */
    private void applyValue() {
      if ( properties != null ) {
        transaction.ą();
        try {
          properties.Ɣ();
          LabelIconEditorFactory.refreshEditors();
        } finally {
          transaction.ă();
        }
      }
    }

    public AA Č() {
      return editor;
    }

    public boolean č() {
      return false;
    }

    public void Ą(boolean desired) {  }

    public boolean ċ() {
      return false;
    }

    public void ā(boolean desired) {  }

    public Object Ď() {
      return value;
    }

    public void ā(Object value) {
      this.value = value;
    }

    public boolean Ċ() {
      return true;
    }

    public void ă(boolean b) {
    }

    /**
     * All the K flag setters here are no-ops; only this query reads the custom editor's own state.
     */
    public boolean ĉ() {
      return editor.isValueUndefined();
    }

    public void Ă(boolean value) {
    }

    /**
     * The table sets cancelled to false on confirm; the button path relies on this call to apply
     * its changes.
     */
    public void Ă() {
      if ( !cancelled ) {
        applyValue();
        refreshIcon();
      }
      cancelled = true;
    }

    public void Ą() {
    }

    public void ā() {
    }

    /**
     * Creates a new button on every call and keeps only the latest one for refreshIcon. A click
     * opens the dialog in button mode, which defers applying the values.
     */
    public JComponent ă() {
      button = new JButton(" ");
      updateIcon(editor.Ĥ());
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          showDialog(false);
        }
      });
      return button;
    }

    /**
     * Uses only the first editor of the icon property, and does nothing until both a button and a
     * populated dialog exist.
     */
    private void refreshIcon() {
      if ( button != null && properties != null ) {
        AA iconProp = property("label.icon");
        List editors = iconProp.ĩ();
        if ( !editors.isEmpty() ) {
          updateIcon(((K) editors.get(0)).Ď());
        }
      }
    }

    private void updateIcon(Object value) {
      if ( value instanceof y_2 ) {
        y_2 li = (y_2) value;
        Icon icon = li.Ć();
        if ( icon != null ) {
          // Scales to 16 pixels tall while keeping proportions; for example, a 32 by 64 icon gets
          // scale 0.5 and shows as 16 by 32. Values without an icon leave the button's current
          // icon in place.
          double scale = 16.0 / (double) icon.getIconHeight();
          ScaledIcon si = new ScaledIcon(icon, scale);
          button.setIcon(si);
        }
      }
    }

    /**
     * Presents the collected labels as the entries that the property sheet edits, each wrapped
     * through C_2.ā. ă and ą are no-ops.
     */
    private static class LabelEntries extends I {
      private final List<Y> labels;

      private LabelEntries(O context, @NotNull List<Y> labels) {
        super(context);
        this.labels = labels;
      }

      @NotNull
      public List<O> ā() {
        List entries = new ArrayList();
        for (Y label : labels) {
          entries.add(C_2.ā(label));
        }
        return entries;
      }

      @Nullable
      public H Ă() {
        return new H(Q.ş, "LabelIcon");
      }

      public void ă() {
      }

      public void ą() {
      }
    }

    private class IconSetter implements Runnable {
      private final K editor;
      private final int value;

      IconSetter(K editor, int value) {
        this.editor = editor;
        this.value = value;
      }

      /**
       * Raises the updating flag so that this write does not start another round of rescaling in
       * the width or height listener.
       */
      public void run() {
        updating = true;
        try {
          editor.ā(Integer.valueOf(value));
        } finally {
          updating = false;
        }
      }
    }
  }
}

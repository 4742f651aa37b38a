/*
 * Builds an editable graph view around a graph `T` by wiring a view `U`, its key actions, a
 * `GraphSelection` and a set of registered handlers. The constructor first creates the view and
 * its action and input maps. It then creates the helper, listeners, graph listeners and event
 * dispatcher, each step relying on objects made by the one before. Selection property changes are
 * batched onto the AWT event queue and end in `updateEnabledActions`, which switches each `Ũ`
 * entry between `ā` and `Ă` according to what is selected. Graph events are counted by
 * `UndoEventCounter` so adapters refresh only once compound events close. `İ` undoes the wiring
 * through `disposeListeners`.
 */
package com.syvoto.A.B.J;

import com.syvoto.A.B.N_2;
import com.syvoto.A.B.P.R;
import com.syvoto.A.B.P.X;
import com.syvoto.A.B.P.Y;
import com.syvoto.A.B.P.a;
import com.syvoto.A.B.P.c;
import com.syvoto.A.b.S;
import com.syvoto.A.b.W;
import com.syvoto.A.i;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.A.Z;
import y.J.EC;
import y.J.KC;
import y.J.U;
import y.J.ItemPainter;
import y.J.f;
import y.J.gA;
import y.J.hB;
import y.J.u;
import y.J.wB;

public abstract class GraphViewBase<T extends G> extends com.syvoto.A.T.B.D_2<T> implements B_2<T> {

  /**
   * Property name fired on `Ť` by `setViewModeGroup` with the old and new group.
   */
  @NonNls
  public static final String VIEW_MODE_GROUP = "viewModeGroup";

  /**
   * Selects the alternative flow of the update methods of subclasses while it is not 0.
   */
  public static int Ņ;

  /**
   * Stays null until `setViewModeGroup` is called; `Ů` throws while it is null.
   */
  protected com.syvoto.A.B.L.L viewModeGroup;

  protected U view;
  /**
   * The selection model, created in `ă(T)` after the action map. The field `ŭ` is this selection,
   * while the method `ŭ()` returns the view's graph.
   */
  protected com.syvoto.A.B.I.GraphSelection ŭ;
  /**
   * Obtained from `helper.ą()` in `initHelper`, so it is set only after the helper exists.
   */
  protected y.C.K kernel;
  protected u helper;
  /**
   * Handlers registered by class; `updateEnabledActions` and `updateAdapters` toggle them with `ā`
   * and `Ă`.
   */
  protected com.syvoto.A.b.A_2 Ũ = new com.syvoto.A.b.A_2(this);
  /**
   * Shared with the edit action, the selection handler and the editing listeners, all of which
   * call into it.
   */
  protected final L<T> ű = new L<T>(this);

  protected C_2 eventDispatcher;
  private SelectionChangeHandler selectionListener;
  private Z undoListener;
  private EC.C_2 editAction;

  protected GraphViewBase(int type, @NotNull T g) {
    super(type, g);

    // The order matters. The view must exist before the helper and listeners, ŭ before
    // ů registers it, and initGraphListeners depends on both.
    ă(com.syvoto.A.T.F.class, g);
    ă(gA.class, g.Ő());
    ă(y.A.E.class, g.Ő());

    ă(g);
    registerView();

    initHelper();
    initListeners();
    initGraphListeners();
    initEventDispatcher();
  }

  @Override
  public void ĳ() {
    // Each apply method reads `i.Ą()` when called, so calling `ĳ` again picks up settings changed
    // since the last call.
    applyUndoDepth();
    applyTooltipSettings();
    applyDrawSelectionOnTop();
  }

  protected void registerView() {
    com.syvoto.A.B.L.ViewModeManager.getInstance().Ă(this);
  }

  protected void ă(@NotNull T g) {
    // The view is created from the graph's `Ő()`, and every later step in this method uses it.
    view = N_2.ā(g.Ő());

    // Installed as the view's mode; `applyDrawSelectionOnTop` and the static `ā(U)` later cast the
    // renderer to `ItemPainter`.
    ItemPainter mode = new ItemPainter();
    mode.ą(true);
    mode.ā(true);
    view.Ă(mode);

    applyDrawSelectionOnTop();

    view.getHints().put(wB.č, wB.ĉ);
    view.getHints().put(f.Ű, f.ř);

    view.ā(21, 31);

    setFractionalMetrics();

        final JComponent component = view.ņ();
        com.syvoto.A.B.I.C_2.ā(view);
        // `EC` supplies the default action map; the entry under `EC.Ĉ` is removed from it.
        final EC ec = new EC(view);
        final ActionMap map = ec.ĩ();
        map.remove(EC.Ĉ);


        // wrap the edit action in order to not fire any undoable events
        // while editing
        editAction = new com.syvoto.A.B.b.B_2(view) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // `ű.ą()` runs before anything else and `ű.ă()` runs in the finally block, so they
                // stay paired even if the edit throws. `p.Ă()` and `g.č()` are skipped on an
                // exception, but the selection is still updated.
                gA g = ŭ();
                ű.ą();
                try {
                    g.Ğ();
                    com.syvoto.A.B.L.P p = new com.syvoto.A.B.L.P(g);
                    p.ā();
                    super.actionPerformed(e);
                    p.Ă();
                    g.č();
                } finally {
                    ŭ.updateSelection(true);
                    ű.ă();
                }
            }
        };
        // editAction must exist before ů calls createR(), which captures it.
        editAction.setMask(1023);
        // With this set, deleting also removes descendants of the deleted items.
        editAction.setDeleteDescendants(true);
        map.put(EC.Ć, editAction);
        // route the select all action through the registered selection handler
        map.put(EC.Ċ, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                final com.syvoto.A.b.D_2 sh = ā(com.syvoto.A.b.D_2.class);
                if (sh != null) {
                    sh.ď();
                }
            }
        });

        // remove some actions that aren't to be used
        map.put(EC.Ĕ, null);
        map.put(EC.ġ, null);
        map.put(EC.Ě, null);
        map.put(EC.ę, null);
        map.put(EC.đ, null);
        map.put(EC.ĝ, null);

        // The input map is built from the finished action map, so the removals above are already
        // applied.
        final InputMap im = ec.ā(map);

        component.setActionMap(map);
        component.setInputMap(JComponent.WHEN_FOCUSED, im);

        // Created after the action map; `initListeners` and `initGraphListeners` both dereference
        // `ŭ`, so it must exist before the constructor reaches them.
        ŭ = new com.syvoto.A.B.I.GraphSelection(view);

        // One-shot listener: the first "Bounds" change calls `view.Ř()`, then the listener removes
        // itself so later changes do not repeat it.
        component.addPropertyChangeListener("Bounds", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                view.Ř();
                component.removePropertyChangeListener("Bounds", this);
            }
        });

        // Watches children added to the view component so label text areas get the key filter.
        component.addContainerListener(new TextAreaKeyFilter());
    }

    private void setFractionalMetrics() {
        // enable fractional metrics for text rendering
        view.getHints().add(new RenderingHints(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON));
    }

    protected void applyUndoDepth() {
        // limit the undo depth
        Integer undoDepth = 40;

        // The setting overrides the default, so with no "maxUndoDepth" stored the graph gets a
        // depth of 40.
        undoDepth = i.Ą().ă("maxUndoDepth", undoDepth);

        ((G)Ĵ()).ā(undoDepth);
    }

    protected void applyTooltipSettings() {
        final i settings = i.Ą();
        // Moves the older boolean "displayTooltips" into "TooltipsDisplayType" and then deletes
        // it, so this migration runs at most once.
        Object o = settings.ā("displayTooltips");
        if (o != null) {
            if ((Boolean)o) {
                settings.ā("TooltipsDisplayType", "TooltipsOnAdjustable");
            } else {
                settings.ā("TooltipsDisplayType", "TooltipsOff");
            }
            settings.ă("displayTooltips");
        }
        // The display settings take effect only when an `N` view mode is found for this view.
        com.syvoto.A.B.L.N n = com.syvoto.A.B.L.ViewModeManager.getInstance().findViewMode(com.syvoto.A.B.L.N.class, view);
        if (n != null) {
            final Object displayType = settings.ā("TooltipsDisplayType");
            // A missing setting becomes the string "null", matches neither branch, and turns
            // tooltips off.
            final String tooltipsDisplayType = String.valueOf(displayType);
            // The delay is in seconds. With the default of 4 and "TooltipsOnAdjustable", the
            // dismiss delay becomes 4000 ms; a delay of 0 or less falls through to turning
            // tooltips off.
            final int delay = settings.ă("TooltipsDelay", 4);
            final ToolTipManager ttm = ToolTipManager.sharedInstance();
            if ("TooltipsOnAdjustable".equals(tooltipsDisplayType) && delay > 0) {
                n.Ĉ(true);
                ttm.setDismissDelay(delay * 1000);
            }
            else if ("TooltipsOnInfinite".equals(tooltipsDisplayType)) {
                n.Ĉ(true);
                ttm.setDismissDelay(Integer.MAX_VALUE);
            } else {
                n.Ĉ(false);
            }
        }
    }

    private void applyDrawSelectionOnTop() {
        // draw the selection on top if configured
        final Object o = view.getRenderer();
        // Does nothing until view.Ă(mode) has installed a mode, so the call in ă must
        // come after it.
        if (o != null) {
            ItemPainter um = (ItemPainter)o;
            um.Ć(i.Ą().ă("DrawSelectionOnTop", Boolean.TRUE));
        }
    }

    protected void initHelper() {
        // `kernel` is derived from the helper, so the helper has to be created first.
        helper = new u(view);
        kernel = helper.ą();
    }

    protected void initEventDispatcher() {
        eventDispatcher = new C_2(view, ŭ);
        // Every event from the dispatcher is forwarded as its type and value to this view's
        // `ă(type, value)`.
        eventDispatcher.ā(new com.syvoto.A.a.L<Object>() {
            @Override
            public void ā(@NotNull com.syvoto.A.a.N<? extends Object> e) {
                GraphViewBase.this.ă(e.getType(), e.getValue());
            }
        });
    }

  protected void initListeners() {
    ă(com.syvoto.A.b.M.class, new X(this));
    ă(com.syvoto.A.B.I.GraphSelection.class, ŭ);
    ă(com.syvoto.A.b.D_2.class, new com.syvoto.A.B.P.Q(this));
    ă(W.class, new c(this));
    ă(com.syvoto.A.b.V.class, new com.syvoto.A.b.V() {
      @Override
      public void ā() {
        ŭ().Ř();
      }
    });
    ă(com.syvoto.A.J.M.class, ű);
    ă(com.syvoto.A.b.L.class, new Y(this));
    ă(com.syvoto.A.f.A_2.class, new com.syvoto.A.B.P.H(this));
    ă(com.syvoto.A.b.N.class, new com.syvoto.A.B.P.I(this));
    ă(com.syvoto.A.B.P.G.class, new com.syvoto.A.B.P.G(this));

    // `createR` passes `editAction` into `R`, so `ă(T)` must already have run. The three factory
    // methods here can be overridden by subclasses.
    Ũ.ā(com.syvoto.A.b.H.class, createR());
    Ũ.ā(com.syvoto.A.b.X.class, createX());
    Ũ.ā(com.syvoto.A.b.S.class, createSelectionHandler());
    Ũ.ā(com.syvoto.A.b.B_2.class, new a(this));
    Ũ.ā(com.syvoto.A.B.P.O.class, new com.syvoto.A.B.P.O(this));
    Ũ.ā(com.syvoto.A.b.F.class, new com.syvoto.A.B.P.P(this));
    Ũ.ā(com.syvoto.A.b.P.class, new com.syvoto.A.B.P.B_2(getView()));

    selectionListener = new SelectionChangeHandler();
    ŭ.addPropertyChangeListener(selectionListener);

    // One weak listener is shared by all `hB` items. The "child" watcher keeps it attached as
    // children are added or removed.
    EditingWeakListener listener = new EditingWeakListener(ű);
    PropertyChangeListener editingWatcher = new EditingListener(listener);
    for (Iterator it = view.š(); it.hasNext();) {
      final hB ce = (hB)it.next();
      ce.Ă("editing", listener);
      ce.Ă("child", editingWatcher);
    }

  }

  protected void initGraphListeners() {
    // Runs before the undo listener exists so adapters reflect the initial selection.
    updateAdapters();
    undoListener = new UndoEventCounter(this);
    view.getGraph().ā(undoListener);
    // When the view's graph is replaced, `GraphChangeListener` moves the same counter from the old
    // graph to the new one.
    view.addPropertyChangeListener("Graph2D", new GraphChangeListener(undoListener));

    // The initial action update runs only when no bends are selected.
    if (!ŭ.hasSelectedBends()) {
      updateEnabledActions();
    }
  }

  public void updateState() {
    // Subclasses hook in through `onUpdate`, which runs after the actions are updated.
    updateEnabledActions();
    onUpdate();
  }

  public void updateEnabledActions() {
    final com.syvoto.A.B.I.GraphSelection mh = ŭ;

    final boolean edit = mh.hasSelectedBends();
    // With an `ItemPainter` renderer whose `Č()` is true, node or label selection decides `X` and
    // `S`. Otherwise bend selection decides them, calling `ā` when bends are selected and `Ă` when
    // they are not.
    if (ā(getView())) {
      if (mh.hasSelectedNodes() || mh.hasSelectedLabels()) {
        Ũ.Ă(com.syvoto.A.b.X.class);
        Ũ.Ă(S.class);
      } else {
        Ũ.ā(com.syvoto.A.b.X.class);
        Ũ.ā(S.class);
      }
    } else if (edit) {
      Ũ.ā(com.syvoto.A.b.X.class);
      Ũ.ā(S.class);
    } else {
      Ũ.Ă(com.syvoto.A.b.X.class);
      Ũ.Ă(S.class);
    }

    if (edit) {
      Ũ.ā(com.syvoto.A.b.H.class);
      Ũ.ā(com.syvoto.A.b.F.class);
    } else {
      Ũ.Ă(com.syvoto.A.b.H.class);
      Ũ.Ă(com.syvoto.A.b.F.class);
    }

    updateAdapters();
    // A selection for which `ă()` is true, or a mixed one, switches both `B_2` and `O` to `Ă` and
    // stops. Otherwise `O` gets `ā` and `B_2` depends on the checks below.
    if(mh.ă() || mh.hasMixedSelection()) {
      Ũ.Ă(com.syvoto.A.b.B_2.class);
      Ũ.Ă(com.syvoto.A.B.P.O.class);
      return;
    }
    Ũ.ā(com.syvoto.A.B.P.O.class);
    // Example: with a single selected item for which none of these checks hold, the method reaches
    // the last line and `B_2` gets `ā`. Selecting several edges instead makes it `Ă`.
    if(mh.ĳ()||mh.isMultiEdgeSelection()||mh.isMultiBendSelection()||mh.anySelectedNode()) {
      Ũ.Ă(com.syvoto.A.b.B_2.class);
      return;
    }
    Ũ.ā(com.syvoto.A.b.B_2.class);
  }

  /**
   * Empty hook called by `updateState` after the actions are refreshed.
   */
  public void onUpdate() {

  }

  void updateAdapters() {
    // `getViewModeGroup` returns the selection `ŭ`; the `P` entry gets `Ă` when nodes are selected
    // or the graph's `Ę()` holds.
    com.syvoto.A.B.I.GraphSelection mh = getViewModeGroup();
    if (mh.hasSelectedNodes() || ŭ().Ę()) {
      Ũ.Ă(com.syvoto.A.b.P.class);
    } else {
      Ũ.ā(com.syvoto.A.b.P.class);
    }
  }

  @NotNull
  protected S createSelectionHandler() {
    return new com.syvoto.A.B.P.D_2<>(this);
  }

  @NotNull
  protected com.syvoto.A.b.X createX() {
    return new com.syvoto.A.B.P.U<>(this);
  }

  @NotNull
  protected R<?> createR() {
    return new R<>(this, editAction);
  }

  @NotNull
  public gA ŭ() {
    // Returns the graph of the view, not the selection held in the field of the same name.
    return view.getGraph();
  }

  @Override
  @NotNull
  public U ĸ() {
    return view;
  }

  @Override
  public void į() {
    super.į();
    // The view's `Ř()` runs after the superclass step.
    view.Ř();
  }

  @Override
  public void ı() {
    super.ı();
    eventDispatcher.ƃ();
  }

  @NotNull
  public y.C.K getKernel() {
    return kernel;
  }

  @NotNull
  public u getHelper() {
    return helper;
  }

  @NotNull
  public U getView() {
    return view;
  }

  @Override
  @Nullable
  public y.J.A.A_2 getEditMode() {
    // Derived from the current graph on every call, and may return null.
    return y.J.A.A_2.Ą(ŭ());
  }

  @NotNull
  public com.syvoto.A.B.I.GraphSelection getViewModeGroup() {
    return ŭ;
  }

  @NotNull
  public com.syvoto.A.B.L.L Ů() {
    // The view mode group is only present after ā(L) has been called.
    if (viewModeGroup == null) {
      throw new IllegalStateException("No view mode group found");
    }
    return viewModeGroup;
  }

  public void setViewModeGroup(@NotNull com.syvoto.A.B.L.L viewModeGroup) {
    Object old = this.viewModeGroup;
    this.viewModeGroup = viewModeGroup;
    // Listeners on `Ť` see the old and new group before the settings are applied again by `ĳ`.
    Ť.firePropertyChange(VIEW_MODE_GROUP, old, viewModeGroup);
    ĳ();
  }

  public void centerOn(@NotNull y.A.V node) {
    gA g = ŭ();
    // The view is moved to the node's coordinates taken from the graph, then `Ċ()` is called on
    // it.
    getView().Ą(g.Ĕ(node), g.Đ(node));
    getView().Ċ();
  }

  public void refresh() {
    ŭ().Ř();
    ű.ć();
  }

  @Override
  public void İ() {
    super.İ();
    // The superclass step runs before the listeners are torn down.
    disposeListeners();
  }

  protected void disposeListeners() {
    // Marks the handler disposed first, so a `run` already queued on the event queue does nothing.
    selectionListener.ā();
    ŭ.removePropertyChangeListener(selectionListener);
    ŭ.dispose();
    view.getGraph().Ă(undoListener);
    // Replacing the action map drops the references to the actions installed in ă.
    view.ņ().setActionMap(new ActionMap());
    // The items are copied before removal so that `view.š()` is not iterated while `view.ă`
    // changes it. They are then removed last to first.
    ArrayList list = new ArrayList();
    for (Iterator it = view.š(); it.hasNext();) {
      hB ce = (hB)it.next();
      list.add(ce);
    }

    for (ListIterator it = list.listIterator(list.size()); it.hasPrevious();) {
      hB ce = (hB)it.previous();
      view.ă(ce);
    }

  }

  private static boolean ā(@NotNull U view) {
    final KC um = view.getRenderer();
    // Returns false when the renderer is null or of another type.
    return um instanceof ItemPainter && ((ItemPainter)um).Č();
  }

    /**
     * Ensures that key presses inside a label field (which is a JTextArea)
     * don't propagate: every keypress is consumed if no valid action was
     * found for the pressed key.
     *
     * @see #findAction(javax.swing.JComponent, java.awt.event.KeyEvent)
     */
    private static final class TextAreaKeyFilter extends KeyAdapter implements ContainerListener {

        @Override
        public void componentAdded(ContainerEvent e) {
            final Component component = e.getChild();
            // Removing before adding keeps the filter from being registered twice on the same text
            // area.
            if (isLabelArea(component)) {
                // remove first so the listener is never registered twice
                component.removeKeyListener(this);
                component.addKeyListener(this);
            }
        }

        @Override
        public void componentRemoved(ContainerEvent e) {
            final Component component = e.getChild();
            if (isLabelArea(component)) {
                component.removeKeyListener(this);
            }
        }

        private static boolean isLabelArea(Component component) {
            // Only text areas carrying the "oldLabelText" client property count as label editors.
            return component instanceof JTextArea &&
                    ((JTextArea) component).getClientProperty("oldLabelText") != null;
        }

        @Override
        public void keyPressed(KeyEvent e) {
            final JComponent component = (JComponent) e.getSource();
            // A key with a binding in the area's focused input map passes through; any other key
            // press is consumed.
            if (findAction(component, e) == null) {
                e.consume();
            }
        }

        private static Object findAction(JComponent component, KeyEvent e) {
            final InputMap im = component.getInputMap(JComponent.WHEN_FOCUSED);
            if (im != null) {
                return im.get(toKeyStroke(e));
            }
            return null;
        }

        private static KeyStroke toKeyStroke(KeyEvent e) {
            // Builds a key-press stroke from the event's key code and modifiers, matching how
            // press bindings are stored.
            return KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiers(), false);
        }
    }

    private static final class EditingListener implements PropertyChangeListener {
        private final EditingWeakListener listener;

        EditingListener(EditingWeakListener listener) {
            this.listener = listener;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A null new value means a child was removed, so the listener is detached from the old
            // child. For an added child it is removed and then added, so it is attached exactly
            // once.
            if (evt.getNewValue() == null) {
                ((hB)evt.getOldValue()).ā("editing", listener);
            } else {
                final hB ce = (hB)evt.getNewValue();
                ce.ā("editing", listener);
                ce.Ă("editing", listener);
            }
        }
    }

    private static final class EditingWeakListener implements PropertyChangeListener {
        /**
         * The weak reference keeps the listeners on `hB` items from holding `ű` alive.
         */
        private final WeakReference<L<?>> helper;

        EditingWeakListener(L<?> helper) {
            this.helper = new WeakReference<L<?>>(helper);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only a change of "editing" to FALSE matters. If `ű` has been collected, the listener
            // removes itself from the source instead.
            if (Boolean.FALSE.equals(evt.getNewValue())) {
                L<?> h = helper.get();
                if (h == null) {
                    ((hB)evt.getSource()).ā("editing", this);
                } else {
                    h.Ć();
                }
            }
        }
    }

    private final class SelectionChangeHandler implements PropertyChangeListener, Runnable {
        private boolean selectionChanged;
        private boolean scheduled;
        private boolean disposed;

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (disposed) return;
            String pname = evt.getPropertyName();
            // The flag is OR-ed across events, so any selection property seen before the queued
            // run makes `ű.Ć()` fire once.
            selectionChanged |= "selectedNodes".equals(pname)
                || "selectedEdges".equals(pname)
                || "selectedNodeLabels".equals(pname)
                || "selectedEdgeLabels".equals(pname)
                || "selectedBends".equals(pname)
                || "selectedRows".equals(pname)
                || "selectedColumns".equals(pname);

            // At most one run is queued at a time. For example, three selection events before the
            // queue runs lead to a single `updateState`.
            if (!scheduled) {
                EventQueue.invokeLater(this);
                scheduled = true;
            }
        }

        @Override
        public void run() {
            if (disposed) return;
            // Reads and clears the flags before ų(), so changes fired during the update
            // schedule a fresh run instead of being swallowed.
            boolean change = selectionChanged;
            selectionChanged = false;
            scheduled = false;
            updateState();
            if (change) {
                ű.Ć();
            }
        }

        void ā() {
            // Checked in both `propertyChange` and `run`, so nothing runs after disposal.
            disposed = true;
        }
    }

    private static final class GraphChangeListener implements PropertyChangeListener {
        private final Z listener;

        GraphChangeListener(Z listener) {
            this.listener = listener;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Detaches the counter from the old graph and attaches it to the new one; either side
            // may be null.
            gA g = (gA)evt.getOldValue();
            if (g != null) {
                g.Ă(listener);
            }
            g = (gA)evt.getNewValue();
            if (g != null) {
                g.ā(listener);
            }
        }
    }

  // tracks the nesting depth of compound events and updates the adapters once all are closed
  private static final class UndoEventCounter implements Z {
    private final GraphViewBase<?> owner;
    private int depth;
    private boolean pending;

    UndoEventCounter(GraphViewBase<?> owner) {
      this.owner = owner;
    }

    @Override
    public void ā(y.A.C_2 e) {
      // Type 12 raises the depth, 13 lowers it and 0 marks a pending update. For example, the
      // sequence 12, 0, 13 defers the update until the 13 brings the depth back to 0. A 0 outside
      // any bracket updates at once.
      switch (e.getType()) {
        case 12:
          ++depth;
          break;
        case 13:
          --depth;
          break;
        case 0:
          pending = true;
          break;
      }
      if (pending && depth < 1) {
        pending = false;
        // Resets the depth to 0 in case more 13s than 12s pushed it below zero.
        depth = 0;
        final GraphViewBase<?> self = this.owner;
        self.updateAdapters();
      }
    }
  }
}

/*
 * Reads boolean and string options by key and pushes them into the editing objects of a graph's
 * view, then keeps them effective through listeners. install applies the settings on every call,
 * but attaches the creation and text listeners only the first time a graph is seen; a weak map
 * records which graphs have them, so it doesn't keep those graphs from being collected.
 * Property-change listeners on the view's "Graph2D" property move those listeners from an old
 * graph to a new one. Label text, font size, family or rotation changes can resize the owning
 * node, and creation events of types 0 and 1 can open a label editor once the current event
 * finishes.
 */
package com.syvoto.A.B;

import com.syvoto.A.B.L.E;
import com.syvoto.A.X.s;
import com.syvoto.A.a.M;
import com.syvoto.A.a.O;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.A.F;
import y.A.J;
import y.B.j;
import y.J.A.K;
import y.J.JB;
import y.J.LA;
import y.J.R;
import y.J.SA;
import y.J.UA;
import y.J.WA;
import y.J.aB;
import y.J.gA;
import y.J.hB;
import y.J.oB;
import y.J.r;
import y.J.uA;
import y.J.vB;
import y.J.y_2;
import y.J.zB;

/**
 * Controls yFiles specific behaviors of the diagram editor.
 */
public class V {
  /**
   * Setting key for creating a new node by a single mouse click.
   */
  public static final @NonNls String CREATE_NODE_ON_CLICK = "createNodeOnClick";
  public static final @NonNls String SYNCHRONIZE_GROUP_LABELS = "synchronizeGroupLabels";
  public static final @NonNls String SELECT_ELEMENT_ON_DROP = "selectElementOnDrop";
  public static final @NonNls String CREATE_DEFAULT_NODE_LABEL = "createDefaultNodeLabel";
  public static final @NonNls String EDIT_LABEL_ON_CREATE_NODE = "editLabelOnCreateNode";
  public static final @NonNls String EDIT_LABEL_ON_CREATE_EDGE = "editLabelOnCreateEdge";
  public static final @NonNls String ADJUST_NODE_SIZE_TO_LABEL = "adjustNodeSizeToLabel";
  public static final @NonNls String SHOW_SCROLLBARS_IN_EDIT_MODE = "showScrollbarsInEditMode";
  public static final @NonNls String LABEL_EDITOR_NEW_LINE_MODE = "labelEditorNewLineMode";
  public static final @NonNls String USE_ORTHOGONAL_EDGE_MODE = "useOrthogonalEdgeMode";
  public static final @NonNls String REMOVE_INNER_BENDS = "removeInnerBends";
  public static final @NonNls String USE_CENTERED_PORTS = "useCenteredPorts";
  public static final @NonNls String SPLIT_EDGE_ON_DROP = "splitEdgeOnDrop";
  public static final @NonNls String ADJUST_PORTS_ON_RESIZE = "adjustPortsOnResize";
  /**
   * Property name under which both view listeners register, so they see the view's graph being
   * replaced.
   */
  private static final String GRAPH2D_PROPERTY = "Graph2D";

  /**
   * Keys are held weakly; the Boolean value is only a marker and is never read beyond a null
   * check.
   */
  private final Map<com.syvoto.A.B.J.B_2<?>, Boolean> installedGraphs = new WeakHashMap<>();
  /**
   * Half-width of the open interval used by nearlyEquals, and also the bound for side offsets in
   * isDefaultPlacement.
   */
  private static final double tolerance = 0.05d;

  @NotNull
  public static V getInstance() {
    return M.ĩ().ā(V.class);
  }

  public V() {
    // registerLabelSizeListener keeps no guard, so each V constructed registers one more
    // label-size listener.
    registerLabelSizeListener();
  }

  /**
   * Installs the given graph on this graph wrapper.
   */
  public void install(@NotNull final com.syvoto.A.B.J.B_2<?> graph) {
    // ensure that the graph view has the right settings
    applyGraphSettings(graph);
    // Settings are applied on every call, so installing a graph again picks up options changed
    // since the last install.
    applyScrollbarSettings(graph.getView());

    // skip if we already installed on this graph
    Boolean notSeen = installedGraphs.get(graph);
    // A null lookup means the graph has not been installed yet; later installs skip this block and
    // so never attach the listeners a second time.
    if (notSeen == null) {
      installedGraphs.put(graph, Boolean.TRUE);
      attachCreationListeners(graph);
      attachTextListener(graph);
    }
  }

  private void applyGraphSettings(@NotNull final com.syvoto.A.B.J.B_2<?> graph) {
    // When the view holds no JB, only the orthogonal edge mode is applied.
    final JB geb = findEditor(graph);
    if (geb != null) {
      applyNodeCreationSettings(geb);
      applyInnerBendSettings(geb);
      applyCenteredPorts(geb);
      applyPortResizeSettings(geb);
    }
    applyOrthogonalEdgeMode(graph);
  }

  private static void applyCenteredPorts(@NotNull final JB geb) {
    final hB portHandler = geb.ĭ();
    // Other handler types are left unchanged; with centered ports enabled, individual ports are
    // switched off, and the reverse.
    if (portHandler instanceof zB) {
      ((zB) portHandler).setIndividualPorts(!isEnabled(USE_CENTERED_PORTS));
    }
  }

  public void applyScrollbarSettings(@NotNull final y.J.U view) {
    // Defaults to true when unset; each branch passes a different pair of integers to the view.
    if (getBoolean(SHOW_SCROLLBARS_IN_EDIT_MODE, true)) {
      view.ā(20, 30);
    } else {
      view.ā(21, 31);
    }
  }

  public void applyOrthogonalEdgeMode(@NotNull final com.syvoto.A.B.J.B_2<?> graph) {
    final JB geb = findEditor(graph);
    // The cast assumes the edit mode's root is a gA; any other type throws ClassCastException.
    final gA graphView = (gA) graph.getEditMode().getRoot();
    final boolean orthogonal = isEnabled(USE_ORTHOGONAL_EDGE_MODE);
    // The predicate captures the flag at this moment, so a later change of the setting only takes
    // effect when this method runs again. Items are cast to J, so any other item type throws.
    final y.E.D_2 selectionPredicate = new y.E.D_2() {
      public boolean Ă(final Object item) {
        return orthogonal && E.Ć(((J) item));
      }
    };
    graphView.ā(JB.Ŷ, selectionPredicate);
    if (geb != null) {
      final hB portHandler = geb.ĭ();
      if (portHandler instanceof zB) {
        ((zB) portHandler).setOrthogonal(orthogonal);
      }
    }
  }

  private static void applyInnerBendSettings(@NotNull final JB geb) {
    // Defaults to true; the same flag goes to up to four handlers, each only when its runtime type
    // matches.
    final boolean removeBends = getBoolean(REMOVE_INNER_BENDS, true);
    if (geb.Ķ() instanceof WA) {
      ((WA) geb.Ķ()).setRemoveInnerBends(removeBends);
    }
    if (geb.Ŀ() instanceof uA) {
      ((uA) geb.Ŀ()).setRemoveInnerBends(removeBends);
    }
    if (geb.ģ() instanceof vB) {
      ((vB) geb.ģ()).setRemoveInnerBends(removeBends);
    }
    if (geb.ĭ() instanceof zB) {
      ((zB) geb.ĭ()).setRemoveInnerBends(removeBends);
    }
  }

  public boolean isOrthogonalEdgeMode() {
    return isEnabled(USE_ORTHOGONAL_EDGE_MODE);
  }

  public void setOrthogonalEdgeMode(final boolean newValue) {
    // Stored as a Boolean, which isOrthogonalEdgeMode reads back with false as its default.
    T.getSettings().ā(USE_ORTHOGONAL_EDGE_MODE, Boolean.valueOf(newValue));
    com.syvoto.A.Y.A.D_2.ā().ă();
  }

  public boolean isSynchronizeGroupLabels() {
    return isEnabled(SYNCHRONIZE_GROUP_LABELS);
  }

  public void toggleOrthogonalEdgeMode() {
    // Because an unset key reads as false, the first toggle stores true.
    setOrthogonalEdgeMode(!isOrthogonalEdgeMode());
  }

  private static void applyNodeCreationSettings(@NotNull final JB geb) {
    // Node creation on click defaults to off, default label creation to on.
    geb.setCreateNodeOnClick(isEnabled(CREATE_NODE_ON_CLICK));
    geb.setCreateDefaultLabel(getBoolean(CREATE_DEFAULT_NODE_LABEL, true));
  }

  private static void applyPortResizeSettings(@NotNull final JB geb) {
    final hB nodeHandler = geb.Ķ();
    if (nodeHandler instanceof com.syvoto.A.B.L.D_2) {
      ((com.syvoto.A.B.L.D_2) nodeHandler).setAdjustPorts(getBoolean(ADJUST_PORTS_ON_RESIZE, true));
    }
  }

  @Nullable
  private static JB findEditor(final com.syvoto.A.B.J.B_2<?> graph) {
    // Returns the first JB in the view's iteration order, or null once the iterator is exhausted
    // without one.
    for (final Iterator it = graph.getView().š(); it.hasNext(); ) {
      Object item = it.next();
      if (item instanceof JB) {
        return ((JB) item);
      }
    }
    return null;
  }

  private static void attachCreationListeners(final com.syvoto.A.B.J.B_2<?> graph) {
    final y.J.U view = graph.getView();

    // update settings for created nodes and edges
    final CreationEventHandler creationEventHandler = new CreationEventHandler(view);
    // One handler per install; the same instance goes to the property listener so it can be moved
    // when the view's graph changes.
    graph.ŭ().ā(creationEventHandler);

    // detach from old, and attach to new graph view
    view.addPropertyChangeListener(GRAPH2D_PROPERTY, new EdgeGraphChangeListener(creationEventHandler));
  }

  private static void attachTextListener(final com.syvoto.A.B.J.B_2<?> graph) {
    // adjust node sizes and synchronize group labels on text changes
    final TextChangeHandler repairHandler = new TextChangeHandler();
    // Registered through Ă, the call GraphChangeListener also uses to attach it to a new graph.
    graph.ŭ().Ă(repairHandler);

    // listen on all graphs
    graph.getView().addPropertyChangeListener(GRAPH2D_PROPERTY, new GraphChangeListener(repairHandler));
  }

  private static void registerLabelSizeListener() {
    com.syvoto.A.J.A_2.ā().ā(new com.syvoto.A.J.A_2.A_3() {
      public void ā(final String ownerKey, final O yObject, final Object target) {
        // Acts only when node resizing is enabled and the owner key is one of the three listed
        // names; all other keys are ignored.
        if (isEnabled(ADJUST_NODE_SIZE_TO_LABEL) && ("fontSize".equals(ownerKey) || "family".equals(ownerKey) || "rotationAngle".equals(ownerKey))) {
          final aB label = yObject.ā(aB.class);
          if (label != null) {
            updateLabelSize(label);
          }
        }
      }
    });
  }

  /**
   * Looks the module up by a fixed path; any result that is not an A_2, null included, yields
   * null.
   */
  private static A.A.A.A.A_2 loadLabelPlacer() {
    final j module =
        s.Ă().ą("/yFiles/modules/graph/" + "com.syvoto.A.B.N.A").ā(j.class);
    return module instanceof A.A.A.A.A_2 ? ((A.A.A.A.A_2) module) : null;
  }

  private static void updateLabelSize(final aB label) {
    // Labels off their default placement are never resized.
    if (isDefaultPlacement(label)) {
      // A K realizer only gets its flag set; any other realizer goes through the loaded placer,
      // and nothing happens if none loads.
      if ((label.getRealizer()) instanceof K) {
        ((K) label.getRealizer()).setConsiderNodeLabelSize(true);
      } else {
        final A.A.A.A.A_2 labelDecorator = loadLabelPlacer();
        if (labelDecorator != null) {
          final gA graph = label.getGraph2D();
          // Ğ is called before the try and č in finally, so the two stay paired even if the placer
          // throws.
          graph.Ğ();
          try {
            graph.ŀ();
            labelDecorator.ā(graph, label.getNode());
          } finally {
            graph.č();
          }
        }
      }
    }
  }

  /**
   * Returns <code>true</code>, if the given label uses a default model and is placed in one of
   * its default locations.
   * Placements within a small tolerance of a default location are accepted, since label
   * placement is slightly inaccurate.
   *
   * @param label the label to test
   */
  private static boolean isDefaultPlacement(final aB label) {
    // Both axes must match one of three patterns. Example: X ratios -0.5 and -0.5 with offsetX
    // 0.02 pass (0.02 < 0.05), and Y ratios 0, 0 with offsetY 0 pass, so the result is true;
    // offsetX 1.0 with the same ratios fails the X test and gives false.
    if (label.getLabelModel() instanceof UA) {
      // The cast assumes any UA model carries a UA.A_2 parameter; another parameter type throws
      // ClassCastException.
      final UA.A_2 parameter = (UA.A_2) label.getModelParameter();
      // check for central placements
      return ((nearlyEquals(parameter.getLabelRatioX(), 0) && nearlyEquals(parameter.getNodeRatioX(), 0) && nearlyEquals(parameter.getOffsetX(), 0))
          || (nearlyEquals(parameter.getLabelRatioX(), -0.5) && nearlyEquals(parameter.getNodeRatioX(), -0.5d) && parameter.getOffsetX() < tolerance)
          || (nearlyEquals(parameter.getLabelRatioX(), 0.5) && nearlyEquals(parameter.getNodeRatioX(), 0.5) && parameter.getOffsetX() > -tolerance))
          && ((nearlyEquals(parameter.getLabelRatioY(), 0) && nearlyEquals(parameter.getNodeRatioY(), 0) && nearlyEquals(parameter.getOffsetY(), 0))
          || (nearlyEquals(parameter.getLabelRatioY(), -0.5d) && nearlyEquals(parameter.getNodeRatioY(), -0.5d) && parameter.getOffsetY() > -tolerance)
          || (nearlyEquals(parameter.getLabelRatioY(), 0.5d) && nearlyEquals(parameter.getNodeRatioY(), 0.5d) && parameter.getOffsetY() < tolerance));
    }
    // Without a UA model, the label counts as default only when getModel() returns 1.
    return label.getModel() == 1;
  }

  private static boolean nearlyEquals(final double value, final double reference) {
    // True only when the two values differ by strictly less than 0.05: 0.04 against 0 is true,
    // 0.05 against 0 is false because 0 < 0 fails.
    return value - tolerance < reference && value + tolerance > reference;
  }

  public static boolean isLabelEditorNewLineMode() {
    // The default equals the compared value, so an unset key yields true.
    return T.getSettings().ă(LABEL_EDITOR_NEW_LINE_MODE, com.syvoto.A.B.I.A_2.ą).equals(com.syvoto.A.B.I.A_2.ą);
  }

  /**
   * Whether the given key has a value of {@link Boolean#TRUE}, default is <code>false</code>.
   */
  static boolean isEnabled(final String key) {
    return getBoolean(key, false);
  }

  private static boolean getBoolean(final String key, final boolean defaultValue) {
    // The stored value must unbox as a Boolean; the default is boxed with Boolean.valueOf.
    return T.getSettings().ă(key, Boolean.valueOf(defaultValue)).booleanValue();
  }

  /**
   * Removes the listener from the old graph with Ă; on the new graph it first calls Ă, then ā, the
   * call attachCreationListeners registers with, so a graph that already holds the listener ends
   * up with one registration.
   */
  private static final class EdgeGraphChangeListener implements PropertyChangeListener {
    private final y.A.Z listener;

    EdgeGraphChangeListener(final y.A.Z listener) {
      this.listener = listener;
    }

    public void propertyChange(final PropertyChangeEvent event) {
      Object oldValue = event.getOldValue();
      if (oldValue instanceof y.A.E) {
        ((y.A.E) oldValue).Ă(listener);
      }
      Object newValue = event.getNewValue();
      if (newValue instanceof y.A.E) {
        final y.A.E graph = (y.A.E) newValue;
        graph.Ă(listener);
        graph.ā(listener);
      }
    }
  }

  /**
   * Mirrors EdgeGraphChangeListener with the calls swapped: ā detaches and Ă attaches, matching
   * attachTextListener.
   */
  private static final class GraphChangeListener implements PropertyChangeListener {
    private final oB listener;

    GraphChangeListener(final oB listener) {
      this.listener = listener;
    }

    public void propertyChange(final PropertyChangeEvent event) {
      Object oldValue = event.getOldValue();
      if (oldValue instanceof gA) {
        ((gA) oldValue).ā(listener);
      }
      Object newValue = event.getNewValue();
      if (newValue instanceof gA) {
        final gA graph = ((gA) newValue);
        graph.ā(listener);
        graph.Ă(listener);
      }
    }
  }

  private static final class TextChangeHandler implements oB {
    /**
     * True only while updateGroupLabels runs, so text events arriving during that run skip
     * group-label synchronization instead of recursing.
     */
    private boolean updatingGroupLabels;

    TextChangeHandler() {
      this.updatingGroupLabels = false;
    }

    public void ā(final r event) {
      // reduce property change events to actual text changes
      if ("text".equals(event.getPropertyName())) {
        final Object o = event.getOwner();
        if (o instanceof aB) {
          final aB label = ((aB) o);
          if (isEnabled(ADJUST_NODE_SIZE_TO_LABEL)) {
            updateLabelSize(label);
          }
          // Read with a false default, which matches isEnabled.
          if (!updatingGroupLabels && getBoolean(SYNCHRONIZE_GROUP_LABELS, false)) {
            this.updatingGroupLabels = true;
            // The finally block clears the guard even if synchronization throws, so later events
            // aren't blocked for good.
            try {
              updateGroupLabels(event.ā(), label);
            } finally {
              this.updatingGroupLabels = false;
            }
          }
        }
      }
    }

    private static void updateGroupLabels(final gA graph, final aB label) {
      final LA realizer = label.getRealizer();
      // Only proceeds for realizers accepted by H_2.ą, and only when the changed label is the
      // realizer's first label as returned by getLabel.
      if (H_2.ą(realizer) && realizer.getLabel() == label) {
        LA nodeRealizer = null;
        // Scans the nodes in order and stops at the first whose H_2.Ă result is this very
        // realizer; break skips the final advance.
        F nodes = graph.Ď();
        while (nodes.ă()) {
          final y.A.V v = nodes.ĉ();
          final LA temp = graph.Ģ(v);
          if (H_2.Ă(temp) == realizer) {
            nodeRealizer = temp;
            break;
          }
          nodes.Ă();
        }
        // When no node matched, nodeRealizer stays null and the instanceof test fails, so nothing
        // is copied. Otherwise the text is set on every realizer the R holds.
        if (nodeRealizer instanceof R) {
          final R multiRealizer = ((R) nodeRealizer);
          final String text = label.getText();
          for (int i = 0; i < multiRealizer.realizerCount(); i++) {
            multiRealizer.getRealizer(i).setLabelText(text);
          }
        }
      }
    }
  }

  private static final class CreationEventHandler implements y.A.Z {
    private final y.J.U view;

    CreationEventHandler(final y.J.U view) {
      this.view = view;
    }

    public void ā(final y.A.C_2 event) {
      // Event types other than 0 and 1 are ignored.
      switch (event.getType()) {
        case 0: {
          createNodeLabel((y.A.V) event.getData());
          break;
        }
        case 1: {
          createEdgeLabel((J) event.getData());
          break;
        }
      }
    }

    private void createEdgeLabel(final J edge) {
      if (isEnabled(EDIT_LABEL_ON_CREATE_EDGE)) {
        final y.J.U graphView = this.view;
        // The work runs later on the Swing event thread, so the edge's state has to be checked
        // again when it runs.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if (edge.getGraph() == null) {
              // edge was deleted again
              return;
            }
            // look up realizer
            final y_2 realizer = graphView.getGraph().ę(edge);
            // P_2.ā is called only when the realizer has no labels, before getLabel is used.
            if (realizer.labelCount() == 0) {
              P_2.ā(realizer);
            }
            // let the realizer compute its label bounds
            realizer.calcUnionRect(new Rectangle2D.Double(0, 0, -1, -1));

            final SA label = realizer.getLabel();

            // place editor to label position
            final y.I.O position = label.getLocation();

            // The new-line mode is read when the editor opens, not when the edge was created.
            graphView.Ă(
                label,
                position.ā,
                position.Ą,
                null,
                V.isLabelEditorNewLineMode());
          }
        });
      }
    }

    private void createNodeLabel(final y.A.V node) {
      if (isEnabled(EDIT_LABEL_ON_CREATE_NODE)) {
        // start editor in label
        final y.J.U graphView = this.view;
        // Deferred like the edge case, so a node removed in the meantime is skipped.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if (node.getGraph() == null) {
              // node was deleted again
              return;
            }
            // look up realizer
            final LA realizer = graphView.getGraph().Ģ(node);
            if (realizer.labelCount() == 0) {
              P_2.ā(realizer);
            }
            // let the realizer compute its label bounds
            realizer.calcUnionRect(new Rectangle2D.Double(0, 0, -1, -1));

            final aB label = realizer.getLabel();

            // place editor to label position
            final y.I.O position = label.getLocation();

            // Opens the editor at the label's location, with the same arguments as the edge case.
            graphView.Ă(
                label,
                position.ā,
                position.Ą,
                null,
                V.isLabelEditorNewLineMode());
          }
        });
      }
    }
  }
}

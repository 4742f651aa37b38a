/*
 * Provides keyboard actions for a graph view. ĩ() builds a fresh ActionMap of action objects, and
 * ā(ActionMap) builds key bindings only for keys that have an action in such a map. ā(U, int)
 * copies both into the canvas's maps, replacing entries under the same keys. Each action resolves
 * its view at run time through viewOf, preferring the view the event came from over the one given
 * at creation. The actions that change the graph bracket their work with Ğ() and č(), with č() in
 * a finally block, and then call Ř() on the graph.
 */
package y.J;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The standard actions of a {@link U view}: deleting the selection, editing a label, selecting all,
 * opening folder nodes and closing group nodes, zooming and fitting the view, and clearing the
 * selection. {@link #ĩ()} creates them under their keys, {@link #ā(ActionMap)} binds keys to the
 * actions of a map, and {@link #ā(U, int)} installs both on the canvas of a view.
 */
public class EC {
  /** Key of the action that deletes the selection ({@link C_2}). */
  public static final Object Ć = "DELETE_SELECTION";
  /** Key of the action that edits the selected label, or the label of the selected item. */
  public static final Object Ĉ = "EDIT_LABEL";
  /** Key of the action that selects all nodes, edges and bends. */
  public static final Object Ċ = "SELECT_ALL";
  /** Key of the action that opens the selected folder nodes ({@link D_2}). */
  public static final Object Ĕ = "OPEN_FOLDERS";
  /** Key of the action that closes the selected group nodes ({@link L}). */
  public static final Object ġ = "CLOSE_GROUPS";
  /** Key of the action that zooms in. */
  public static final Object Ě = "ZOOM_IN";
  /** Key of the action that zooms out. */
  public static final Object ę = "ZOOM_OUT";
  /** Key of the action that fits the view to the graph. */
  public static final Object đ = "FIT_CONTENT";
  /** Key of the action that clears the selection. */
  public static final Object ĝ = "DESELECT_ALL";

  /**
   * Value of the edit label action: the listener that is told of the new text of the label
   * (see {@link U#Ă(Y, double, double, PropertyChangeListener, boolean)}).
   */
  public static final String PROPERTY_CHANGE_LISTENER = "PROPERTY_CHANGE_LISTENER";
  /** Value of the edit label action: Boolean.TRUE lets Enter start a new line while editing. */
  public static final String NEW_LINE_MODE = "NEW_LINE_MODE";

  /** Factor by which the zoom actions change the zoom. */
  private static final double ZOOM_FACTOR = 1.25;

  /**
   * Passed to every action made by ĩ(), where it is used only when an event's source is not inside
   * a view.
   */
  private final U view;

  /** Creates the actions for the given view. */
  public EC(final U view) {
    this.view = view;
  }

  /** Installs the actions on the canvas of the view of these actions, active while it has the focus. */
  public void đ() {
    // WHEN_FOCUSED bindings fire only while the canvas itself has the keyboard focus.
    ā(view, JComponent.WHEN_FOCUSED);
  }

  /**
   * Installs the actions on the canvas of the given view: they are put into its action map, and
   * their keys into its input map of the given condition (one of the JComponent WHEN_ constants).
   */
  public void ā(final U view, final int mode) {
    final JComponent component = view.ņ();
    // A new map on each call, so each installation gets its own action instances.
    final ActionMap actions = ĩ();
    final ActionMap target = component.getActionMap();
    final Object[] keys = actions.keys();
    // ActionMap.keys() returns null for an empty map, hence the null check.
    for (int i = 0; keys != null && i < keys.length; i++) {
      target.put(keys[i], actions.get(keys[i]));
    }
    // Built from the map just created, so a key that a subclass's ĩ() leaves out gets no bindings
    // either.
    final InputMap bindings = ā(actions);
    final InputMap targetBindings = component.getInputMap(mode);
    final KeyStroke[] strokes = bindings.keys();
    for (int i = 0; strokes != null && i < strokes.length; i++) {
      targetBindings.put(strokes[i], bindings.get(strokes[i]));
    }
  }

  /** Creates a new map with all actions under their keys. */
  public ActionMap ĩ() {
    final ActionMap map = new ActionMap();
    // Taken from ĝ(), so a subclass that overrides ĝ() supplies the delete action here.
    map.put(Ć, ĝ());
    map.put(Ĉ, new EditLabelAction(view));
    map.put(Ċ, new SelectAllAction(view));
    map.put(Ĕ, new D_2(view));
    map.put(ġ, new L(view));
    map.put(Ě, new ZoomAction(view, "Zoom In", ZOOM_FACTOR));
    // 1 / 1.25 = 0.8, the exact inverse of zooming in.
    map.put(ę, new ZoomAction(view, "Zoom Out", 1 / ZOOM_FACTOR));
    map.put(đ, new FitContentAction(view));
    map.put(ĝ, new DeselectAllAction(view));
    return map;
  }

  /**
   * Returns an input map that binds the usual keys to those keys of the given map that have an
   * action in it.
   */
  public InputMap ā(final ActionMap map) {
    final InputMap bindings = new InputMap();
    // CTRL serves as the menu modifier on every platform.
    final int menu = InputEvent.CTRL_DOWN_MASK;
    bind(bindings, map, Ć, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
    // Two strokes may share one action key: Delete and Backspace both delete the selection.
    bind(bindings, map, Ć, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0));
    bind(bindings, map, Ĉ, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
    bind(bindings, map, Ċ, KeyStroke.getKeyStroke(KeyEvent.VK_A, menu));
    // ALT with the keypad + and - opens and closes groups, while CTRL with them zooms, so the two
    // pairs do not collide.
    bind(bindings, map, Ĕ, KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.ALT_DOWN_MASK));
    bind(bindings, map, ġ, KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.ALT_DOWN_MASK));
    bind(bindings, map, Ě, KeyStroke.getKeyStroke(KeyEvent.VK_ADD, menu));
    bind(bindings, map, Ě, KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, menu));
    bind(bindings, map, ę, KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, menu));
    bind(bindings, map, ę, KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, menu));
    bind(bindings, map, đ, KeyStroke.getKeyStroke(KeyEvent.VK_0, menu));
    bind(bindings, map, ĝ, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    return bindings;
  }

  private static void bind(final InputMap bindings, final ActionMap map, final Object key,
      final KeyStroke stroke) {
    // A key without an action in the map gets no binding, so a reduced action map yields a
    // matching input map.
    if (map.get(key) != null) {
      bindings.put(stroke, key);
    }
  }

  /** Creates an action that deletes all selected items of the view. */
  public Action ĝ() {
    return new C_2(view);
  }

  /** Returns the view the event comes from, or the view of these actions. */
  public U ā(final ActionEvent event) {
    return viewOf(event, view);
  }

  /**
   * Returns the view whose canvas (or the view itself) is the source of the event; without one,
   * the fallback.
   */
  static U viewOf(final ActionEvent event, final U fallback) {
    // A null event or a null source falls through to the fallback.
    final Object source = event == null ? null : event.getSource();
    if (source instanceof U) {
      return (U) source;
    }
    if (source instanceof Component) {
      // Covers the canvas and any component nested anywhere inside the view.
      final Component ancestor = SwingUtilities.getAncestorOfClass(U.class, (Component) source);
      if (ancestor != null) {
        return (U) ancestor;
      }
    }
    return fallback;
  }

  /**
   * Deletes the selected items of a view. The deletion mask says which kinds of selected items
   * are deleted; by default all kinds are. The items are deleted in one block of changes
   * ({@link gA#Ğ()}, {@link gA#č()}), and the graph's change listener is told of each node and
   * edge before it changes.
   */
  public static class C_2 extends AbstractAction {
    /** Deletion mask bit: selected nodes. */
    public static final int NODES = 1;
    /** Deletion mask bit: selected edges. */
    public static final int EDGES = 2;
    /** Deletion mask bit: selected bends. */
    public static final int BENDS = 4;
    /** Deletion mask bit: selected node labels. */
    public static final int NODE_LABELS = 8;
    /** Deletion mask bit: selected edge labels. */
    public static final int EDGE_LABELS = 16;
    /** Deletion mask bit: selected node ports. */
    public static final int PORTS = 32;

    private final U view;
    /**
     * 1023 sets the low ten bits, which include all six defined bits, so every kind is deleted by
     * default.
     */
    private int mask = 1023;
    /**
     * False by default, so only the selected nodes themselves are passed to ā(gA, y.A.V).
     */
    private boolean deleteDescendants;

    /** Creates an action that works on the view its events come from. */
    public C_2() {
      this(null);
    }

    /** Creates an action for the given view. */
    public C_2(final U view) {
      super("Delete Selection");
      this.view = view;
    }

    /** Returns the deletion mask. */
    public int getMask() {
      return mask;
    }

    /** Sets the deletion mask: a combination of the bits NODES ... PORTS. */
    public void setMask(final int mask) {
      this.mask = mask;
    }

    /** Returns whether the nodes inside a deleted group node are deleted with it. */
    public boolean isDeleteDescendants() {
      return deleteDescendants;
    }

    /** Sets whether the nodes inside a deleted group node are deleted with it. */
    public void setDeleteDescendants(final boolean deleteDescendants) {
      this.deleteDescendants = deleteDescendants;
    }

    public void actionPerformed(final ActionEvent event) {
      // An action created with a null view does nothing unless the event comes from a view.
      final U v = viewOf(event, view);
      if (v == null || v.getGraph() == null) {
        return;
      }
      final gA graph = v.getGraph();
      // č() runs in finally, so the block of changes is closed even if a deletion throws.
      graph.Ğ();
      try {
        ā(graph);
      } finally {
        graph.č();
      }
      // Reached only when the deletion returned normally.
      graph.Ř();
    }

    /** Deletes the selected items of the graph that the deletion mask names. */
    protected void ā(final gA graph) {
      // Parts go first: bends and edge labels are handled before whole edges are deleted, and node
      // labels and ports before nodes.
      if ((mask & (BENDS | EDGE_LABELS)) != 0) {
        // Every edge from ą() is passed on. deleteEdgeParts itself checks whether any of its bends
        // or labels is selected.
        for (y.A.X ec = graph.ą(); ec.ă(); ec.Ă()) {
          deleteEdgeParts(graph, ec.ċ());
        }
      }
      if ((mask & EDGES) != 0) {
        for (y.A.X ec = graph.Œ(); ec.ă(); ec.Ă()) {
          final y.A.J edge = ec.ċ();
          // Skipped when the edge no longer belongs to this graph.
          if (edge.getGraph() == graph) {
            // The change listener is told before the edge is removed, while it still exists.
            graph.ā(new y.A.A_2(edge).ƕ());
            graph.Ĉ(edge);
          }
        }
      }
      if ((mask & (NODE_LABELS | PORTS)) != 0) {
        for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă()) {
          final LA realizer = graph.Ģ(nc.ĉ());
          // from the highest index down, so a removal shifts no index still to be checked
          if ((mask & NODE_LABELS) != 0) {
            for (int i = realizer.labelCount(); i-- > 0;) {
              final aB label = realizer.getLabel(i);
              if (graph.ā((Y) label)) {
                ā(realizer, label, i);
              }
            }
          }
          if ((mask & PORTS) != 0) {
            for (int i = realizer.portCount(); i-- > 0;) {
              final fA port = realizer.getPort(i);
              if (graph.ā(port)) {
                ā(realizer, port, i);
              }
            }
          }
        }
      }
      if ((mask & NODES) != 0) {
        // The selected nodes are collected before any is deleted, so no deletion happens while the
        // cursor is still being walked.
        final List nodes = new ArrayList();
        for (y.A.F nc = graph.ř(); nc.ă(); nc.Ă()) {
          nodes.add(nc.ĉ());
        }
        for (Iterator it = nodes.iterator(); it.hasNext();) {
          final y.A.V node = (y.A.V) it.next();
          // a node may have gone with a group node deleted before it
          if (node.getGraph() == graph) {
            // Descendants go before the group itself, so by the time ā(graph, node) runs for the
            // group, they are already removed.
            if (deleteDescendants) {
              deleteDescendants(graph, node);
            }
            ā(graph, node);
          }
        }
      }
    }

    private void deleteEdgeParts(final gA graph, final y.A.J edge) {
      y_2 realizer = graph.ę(edge);
      // The first pass only decides whether the edge has any selected bend or label. Its loops
      // stop at the first one found.
      boolean selected = false;
      if ((mask & BENDS) != 0) {
        for (KA bends = realizer.bends(); bends.ă() && !selected; bends.Ă()) {
          selected = graph.ā(bends.Č());
        }
      }
      if ((mask & EDGE_LABELS) != 0) {
        for (int i = 0; i < realizer.labelCount() && !selected; i++) {
          selected = graph.ā((Y) realizer.getLabel(i));
        }
      }
      if (!selected) {
        return;
      }
      // The listener is told once per edge, before the first bend or label is removed.
      graph.ā(new y.A.A_2(edge).ƕ());
      // the listener may have given the edge a new realizer
      realizer = graph.ę(edge);
      if ((mask & BENDS) != 0) {
        // Selected bends are collected first and removed afterwards, so no bend is removed while
        // the bend cursor is walking the same edge.
        final List bends = new ArrayList();
        for (KA bc = realizer.bends(); bc.ă(); bc.Ă()) {
          if (graph.ā(bc.Č())) {
            bends.add(bc.Č());
          }
        }
        for (Iterator it = bends.iterator(); it.hasNext();) {
          realizer.removeBend((QB) it.next());
        }
      }
      if ((mask & EDGE_LABELS) != 0) {
        // Labels are removed from the highest index down, so the indexes not yet checked stay
        // valid.
        for (int i = realizer.labelCount(); i-- > 0;) {
          if (graph.ā((Y) realizer.getLabel(i))) {
            realizer.removeLabel(i);
          }
        }
      }
    }

    /** Deletes the nodes inside the group node (of the same graph), innermost first. */
    private void deleteDescendants(final gA graph, final y.A.V group) {
      final y.J.A.A_2 hierarchy = graph.getModelFactory();
      // With a null model factory, no descendants are deleted here.
      if (hierarchy == null) {
        return;
      }
      final List descendants = new ArrayList();
      for (Iterator it = hierarchy.Ĕ(group); it.hasNext();) {
        descendants.add(it.next());
      }
      // parents come before their children, so the reverse order deletes children first
      for (int i = descendants.size(); i-- > 0;) {
        final y.A.V node = (y.A.V) descendants.get(i);
        // A descendant may already be gone with an earlier deletion in this call. Such nodes are
        // skipped.
        if (node.getGraph() == graph) {
          ā(graph, node);
        }
      }
    }

    /** Deletes the node (and so its edges) from the graph. */
    protected void ā(final gA graph, final y.A.V node) {
      // The listener is told first, so it sees the node while it is still in the graph.
      graph.ā(new y.A.W(node).Ƙ());
      graph.ă(node);
    }

    /** Deletes the label with the given index from the node realizer. */
    protected void ā(final LA realizer, final aB label, final int index) {
      realizer.removeLabel(index);
    }

    /** Deletes the port with the given index from the node realizer. */
    protected void ā(final LA realizer, final fA port, final int index) {
      realizer.removePort(index);
    }
  }

  /**
   * Closes the selected group nodes of a view: their realizers ({@link y.J.A.H}) are shown closed.
   * A handler ({@link tB}), if set, is told of each group before it is closed.
   */
  public static class L extends AbstractAction {
    /** The view of this action, or null to use the view the events come from. */
    protected U Ă;
    /**
     * Null by default, so closing tells no handler.
     */
    private tB handler;

    /** Creates an action that works on the view its events come from. */
    public L() {
      this(null);
    }

    /** Creates an action for the given view. */
    public L(final U view) {
      super("Close Groups");
      this.Ă = view;
    }

    /** Returns the handler that is told of the groups being closed, or null. */
    public tB getHandler() {
      return handler;
    }

    /** Sets the handler that is told of the groups being closed. */
    public void setHandler(final tB handler) {
      this.handler = handler;
    }

    public void actionPerformed(final ActionEvent event) {
      final U view = viewOf(event, Ă);
      if (view != null && view.getGraph() != null) {
        ą(view);
      }
    }

    /** Closes the selected group nodes of the view that pass {@link #ą(gA, y.A.V)}. */
    public void ą(final U view) {
      final gA graph = view.getGraph();
      // The nodes to close are gathered before the block of changes starts, so the selection is
      // read once, before any group changes.
      final List nodes = new ArrayList();
      for (y.A.F nc = graph.ř(); nc.ă(); nc.Ă()) {
        if (ą(graph, nc.ĉ())) {
          nodes.add(nc.ĉ());
        }
      }
      // Every close runs inside one block, which is closed in finally even if a close throws.
      graph.Ğ();
      try {
        for (Iterator it = nodes.iterator(); it.hasNext();) {
          ă((y.A.V) it.next(), graph);
        }
      } finally {
        graph.č();
      }
      graph.Ř();
    }

    /** Returns whether the node is an open group node that this action closes. */
    protected boolean ą(final gA graph, final y.A.V node) {
      final LA realizer = graph.Ģ(node);
      // Closed groups and realizers of other types are skipped, so running the action again on the
      // same selection changes nothing.
      return realizer instanceof y.J.A.H && !((y.J.A.H) realizer).isGroupClosed();
    }

    /** Closes the group node. */
    public void ă(final y.A.V node, final gA graph) {
      final LA realizer = graph.Ģ(node);
      if (!(realizer instanceof y.J.A.H)) {
        return;
      }
      // The listener is told first, then the handler, and only then is the realizer marked closed.
      // Both are told while the group is still open.
      graph.ā(new y.A.W(node).Ƙ());
      if (handler != null) {
        handler.onNodeRemoved(node);
      }
      ((y.J.A.H) realizer).setGroupClosed(true);
    }
  }

  /**
   * Opens the selected folder (closed group) nodes of a view: their realizers ({@link y.J.A.H})
   * are shown open. A handler ({@link tB}), if set, is told of each group once it is open.
   */
  public static class D_2 extends AbstractAction {
    /** The view of this action, or null to use the view the events come from. */
    protected U Ă;
    /**
     * Null by default, so opening tells no handler.
     */
    private tB handler;

    /** Creates an action that works on the view its events come from. */
    public D_2() {
      this(null);
    }

    /** Creates an action for the given view. */
    public D_2(final U view) {
      super("Open Folders");
      this.Ă = view;
    }

    /** Returns the handler that is told of the opened groups, or null. */
    public tB getHandler() {
      return handler;
    }

    /** Sets the handler that is told of the opened groups. */
    public void setHandler(final tB handler) {
      this.handler = handler;
    }

    public void actionPerformed(final ActionEvent event) {
      final U view = viewOf(event, Ă);
      if (view != null && view.getGraph() != null) {
        ĉ(view);
      }
    }

    /** Opens the selected folder nodes of the view that pass {@link #ć(gA, y.A.V)}. */
    public void ĉ(final U view) {
      final gA graph = view.getGraph();
      final List nodes = new ArrayList();
      for (y.A.F nc = graph.ř(); nc.ă(); nc.Ă()) {
        if (ć(graph, nc.ĉ())) {
          nodes.add(nc.ĉ());
        }
      }
      // Same pattern as closing: candidates are gathered first, then all are opened inside one
      // block.
      graph.Ğ();
      try {
        for (Iterator it = nodes.iterator(); it.hasNext();) {
          Ą((y.A.V) it.next(), graph);
        }
      } finally {
        graph.č();
      }
      graph.Ř();
    }

    /** Returns whether the node is a closed group node that this action opens. */
    protected boolean ć(final gA graph, final y.A.V node) {
      final LA realizer = graph.Ģ(node);
      // The mirror of L's test: only closed y.J.A.H realizers pass.
      return realizer instanceof y.J.A.H && ((y.J.A.H) realizer).isGroupClosed();
    }

    /** Opens the folder node: {@link #ā(y.A.V, gA)} first, then the realizer is shown open. */
    public void Ą(final y.A.V node, final gA graph) {
      final LA realizer = graph.Ģ(node);
      if (!(realizer instanceof y.J.A.H)) {
        return;
      }
      ā(node, graph);
      ((y.J.A.H) graph.Ģ(node)).setGroupClosed(false);
      // The handler is told after opening, whereas L tells its handler before closing.
      if (handler != null) {
        handler.onNodeAdded(node);
      }
    }

    /**
     * Called while the node is still closed, before it opens: tells the graph's change listener
     * that the node is going to change.
     */
    protected void ā(final y.A.V node, final gA graph) {
      graph.ā(new y.A.W(node).Ƙ());
    }
  }

  /**
   * Edits the selected label of a view, or else the first label of the only selected node or
   * edge, in place.
   */
  static final class EditLabelAction extends AbstractAction {
    private final U view;

    EditLabelAction(final U view) {
      super("Edit Label");
      this.view = view;
    }

    public void actionPerformed(final ActionEvent event) {
      final U v = viewOf(event, view);
      if (v == null || v.getGraph() == null) {
        return;
      }
      final Y label = labelToEdit(v.getGraph());
      if (label == null) {
        return;
      }
      // Both values are read from the action's own properties, set with putValue. A listener value
      // of any other type is passed on as null.
      final Object listener = getValue(PROPERTY_CHANGE_LISTENER);
      final y.I.O location = label.getLocation();
      v.Ă(label, location.x, location.y,
          listener instanceof PropertyChangeListener ? (PropertyChangeListener) listener : null,
          Boolean.TRUE.equals(getValue(NEW_LINE_MODE)));
    }

    private static Y labelToEdit(final gA graph) {
      final y.A.I labels = graph.ŋ();
      // A selected label takes precedence over selected nodes and edges.
      if (labels.ă()) {
        return (Y) labels.Ą();
      }
      final y.A.F nodes = graph.ř();
      final y.A.X edges = graph.Œ();
      // Requires exactly one selected node and no selected edges. One node and one edge selected
      // together edit nothing.
      if (nodes.Ć() == 1 && edges.Ć() == 0) {
        final LA realizer = graph.Ģ(nodes.ĉ());
        return realizer.labelCount() > 0 ? realizer.getLabel(0) : null;
      }
      // The same rule for a single selected edge, which edits its first label.
      if (edges.Ć() == 1 && nodes.Ć() == 0) {
        final y_2 realizer = graph.ę(edges.ċ());
        return realizer.labelCount() > 0 ? realizer.getLabel(0) : null;
      }
      // Reached when nothing is selected or several items are.
      return null;
    }
  }

  /** Selects all nodes, edges and bends of a view. */
  static final class SelectAllAction extends AbstractAction {
    private final U view;

    SelectAllAction(final U view) {
      super("Select All");
      this.view = view;
    }

    public void actionPerformed(final ActionEvent event) {
      final U v = viewOf(event, view);
      if (v == null || v.getGraph() == null) {
        return;
      }
      final gA graph = v.getGraph();
      graph.Ğ();
      try {
        // Nodes, edges and bends are selected within one block of changes, which finally closes
        // even if a call throws.
        graph.ā(graph.Ď(), true);
        graph.ā(graph.ą(), true);
        graph.ā(graph.ł(), true);
      } finally {
        graph.č();
      }
      graph.Ř();
    }
  }

  /** Clears the selection of a view. */
  static final class DeselectAllAction extends AbstractAction {
    private final U view;

    DeselectAllAction(final U view) {
      super("Deselect All");
      this.view = view;
    }

    public void actionPerformed(final ActionEvent event) {
      final U v = viewOf(event, view);
      if (v != null && v.getGraph() != null) {
        // Unlike select all, no Ğ()/č() block surrounds this call.
        v.getGraph().Ň();
        v.getGraph().Ř();
      }
    }
  }

  /** Multiplies the zoom of a view by a factor. */
  static final class ZoomAction extends AbstractAction {
    private final U view;
    private final double factor;

    ZoomAction(final U view, final String name, final double factor) {
      super(name);
      this.view = view;
      this.factor = factor;
    }

    public void actionPerformed(final ActionEvent event) {
      final U v = viewOf(event, view);
      if (v != null) {
        // Multiplies rather than adds, so Zoom In then Zoom Out returns to the start: 1.0 × 1.25 ×
        // 0.8 = 1.0.
        v.ċ(v.getZoom() * factor);
        v.Ċ();
      }
    }
  }

  /** Fits a view to its graph. */
  static final class FitContentAction extends AbstractAction {
    private final U view;

    FitContentAction(final U view) {
      super("Fit Content");
      this.view = view;
    }

    public void actionPerformed(final ActionEvent event) {
      final U v = viewOf(event, view);
      if (v != null) {
        v.Ř();
      }
    }
  }
}

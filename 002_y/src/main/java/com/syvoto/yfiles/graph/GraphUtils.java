package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.H;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.geometry.V;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.labelmodels.FreeLabelModel;
import com.syvoto.yfiles.graph.portlocationmodels.D_2;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.GraphComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides helper methods for querying and modifying {@link nB}s.
 */
@Deprecated
@Internal
public final class GraphUtils {

  private GraphUtils() {
  }

  /**
   * Removes all items of the given {@link nB} instance.
   *
   * @param graph The graph to be cleared of all items
   */
  public static final void clear(@Nonnull final nB graph) {
    if (graph == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("graph");
    }

    // When the first branch's check holds, nodes come from that enumeration instead of the graph's
    // node list; both paths remove only items still contained in the graph.
    if (dA.ă(graph).Ă()) {
      for (final INode node : dA.ă(graph).Ă(null)) {
        // Removing a node may already have removed other items, so containment is checked again
        // before each removal.
        if (graph.ċ((PA) node)) {
          graph.Ċ((PA) node);
        }
      }
    } else {
      // The node collection is copied first so that removing nodes does not change the collection
      // being iterated.
      for (final Iterator<INode> it = com.syvoto.yfiles.utils.E.ā(graph.Ө()).iterator(); it.hasNext(); ) {
        final INode node = it.next();

        if (graph.ċ((PA) node)) {
          graph.Ċ((PA) node);
        }
      }
    }
    // Edges, ports and labels left over after node removal are then removed the same way; each
    // pass copies its collection and re-checks containment.
    for (final Iterator<IEdge> it = com.syvoto.yfiles.utils.E.ā(graph.ӣ()).iterator(); it.hasNext(); ) {
      final IEdge edge = it.next();

      if (graph.ċ((PA) edge)) {
        graph.Ċ((PA) edge);
      }
    }
    for (final Iterator<? extends jB> it = com.syvoto.yfiles.utils.E.ā(graph.ө()).iterator(); it.hasNext(); ) {
      final jB port = it.next();

      if (graph.ċ((PA) port)) {
        graph.Ċ((PA) port);
      }
    }
    for (final Iterator<ILabel> it = com.syvoto.yfiles.utils.E.ā(graph.ӯ()).iterator(); it.hasNext(); ) {
      final ILabel la = it.next();

      if (graph.ċ(la)) {
        graph.Ċ(la);
      }
    }
  }

  /**
   * Returns "tight" bounds for a node that take extra bounds and sizes specified via the node's
   * lookup into account.
   *
   * @param node The node to be inspected
   * @param baseBounds The node's layout if it can be queried from some other place than
   * {@link INode#getLayout()}
   * @param applyExactSize Whether a positive exact size as specified by the node's lookup replaces
   * the size of the bounds
   * @return The node's tight bounds
   * @see com.syvoto.yfiles.view.input.k#ā(INode)
   * @see com.syvoto.yfiles.view.input.k#ă(INode)
   */
  @Deprecated
  @Nonnull
  @Internal
  public static final RectD getNodeBounds(@Nonnull final INode node, @Nonnull final RectD baseBounds, final boolean applyExactSize) {
    RectD bounds = baseBounds;
    // When the passed bounds pass this check, the node's own layout is used instead.
    if (bounds.ڶ()) {
      bounds = com.syvoto.yfiles.geometry.b.Ć(node.getLayout());
    }
    final com.syvoto.yfiles.view.input.k nhc = node.lookup(com.syvoto.yfiles.view.input.k.class);
    if (nhc == null) {
      return bounds;
    }

    final SizeD size = nhc.Ă(node);
    if (!size.isEmpty()) {
      // A minimum-style size from the lookup shrinks the bounds only when either side exceeds it,
      // keeping the center; for bounds 100x40 and a size of 80x50 the result is centered at the
      // same point.
      if (bounds.width > size.width || bounds.height > size.height) {
        bounds = RectD.ā(bounds.getCenter(), SizeD.ă(bounds.getSize(), size));
      }
    }

    final RectD extra = nhc.ā(node);
    // Extra bounds are merged into the result unless they pass this check.
    if (!com.syvoto.yfiles.geometry.b.ă(extra)) {
      bounds = RectD.ą(bounds, extra);
    }

    final SizeD exact = nhc.ă(node);
    // With applyExactSize the exact size, when both sides are positive, replaces the size around
    // the same center; otherwise the bounds are returned as they are and the enlargement step
    // below is skipped.
    if (applyExactSize) {
      if (exact.width > 0d && exact.height > 0d) {
        bounds = RectD.ā(bounds.getCenter(),
            new SizeD(exact.width, exact.height)
        );
        return bounds;
      } else {
        return bounds;
      }
    }

    if (!exact.isEmpty()) {
      // Without applyExactSize the exact size only enlarges: bounds are grown around their center
      // when either side is smaller than it.
      if (bounds.width < exact.width || bounds.height < exact.height) {
        bounds = RectD.ā(bounds.getCenter(), SizeD.Ă(bounds.getSize(), exact));
      }
    }

    return bounds;
  }

  /**
   * Returns the {@link nB} instance associated with the given {@link com.syvoto.yfiles.view.input.IInputModeContext}
   * context. The graph is looked up in the context first, then in its canvas component, and finally
   * the graph of a {@link com.syvoto.yfiles.view.GraphComponent} is used.
   *
   * @param context The {@link com.syvoto.yfiles.view.input.IInputModeContext}
   * @return The {@link nB} instance associated with the given {@link
   * com.syvoto.yfiles.view.input.IInputModeContext} context or <code>null</code>
   */
  @Nullable
  public static final nB getGraph(@Nullable final com.syvoto.yfiles.view.input.IInputModeContext context) {
    if (context == null) {
      return null;
    }
    // Lookup order is the context itself, then its canvas component, then the graph of a
    // GraphComponent; the first non-null result wins.
    final nB graph = context.lookup(nB.class);
    if (graph != null) {
      return graph;
    }
    final CanvasComponent canvas = context.getCanvasComponent();
    if (canvas != null) {
      final nB graph1 = canvas.lookup(nB.class);
      if (graph1 != null) {
        return graph1;
      }
      if (canvas instanceof GraphComponent) {
        return ((GraphComponent) canvas).getGraph();
      }
    }

    return null;
  }

  /**
   * Requests a refresh for the given {@link com.syvoto.yfiles.view.input.IInputModeContext}
   *
   * @param context The {@link com.syvoto.yfiles.view.input.IInputModeContext}
   */
  public static final void refresh(@Nullable final com.syvoto.yfiles.view.input.IInputModeContext context) {
    if (context == null) {
      return;
    }
    final nB graph = getGraph(context);
    // Without a graph, the canvas is repainted directly; with neither graph nor canvas nothing
    // happens.
    if (graph != null) {
      graph.Ӹ();
    } else {
      final CanvasComponent canvas = context.getCanvasComponent();
      if (canvas != null) {
        canvas.repaint();
      }
    }
  }

  /**
   * Returns the selection associated with the given {@link com.syvoto.yfiles.view.input.IInputModeContext}
   * context. The selection is looked up in the context first, then in its canvas component, and
   * finally the selection of a {@link com.syvoto.yfiles.view.GraphComponent} is used.
   *
   * @param context The {@link com.syvoto.yfiles.view.input.IInputModeContext}
   * @return The selection model associated with the given {@link com.syvoto.yfiles.view.input.IInputModeContext} context
   */
  @Deprecated
  @Nullable
  @Internal
  public static final com.syvoto.yfiles.view.IGraphSelection getSelection(@Nullable final com.syvoto.yfiles.view.input.IInputModeContext context) {
    if (context == null) {
      return null;
    }
    // Same lookup order as getGraph: context, canvas component, then the GraphComponent's
    // selection.
    final com.syvoto.yfiles.view.IGraphSelection selection = context.lookup(com.syvoto.yfiles.view.IGraphSelection.class);
    if (selection != null) {
      return selection;
    }
    final CanvasComponent canvas = context.getCanvasComponent();
    if (canvas != null) {
      final com.syvoto.yfiles.view.IGraphSelection selection1 = canvas.lookup(com.syvoto.yfiles.view.IGraphSelection.class);
      if (selection1 != null) {
        return selection1;
      }
      if (canvas instanceof GraphComponent) {
        return ((GraphComponent) canvas).getSelection();
      }
    }
    return null;
  }

  /**
   * Returns the source node of the given edge or <code>null</code> if the source port doesn't belong
   * to a node.
   *
   * @param edge The edge to return the source node for
   * @return The source node of the given edge or <code>null</code>
   */
  @Nullable
  public static final INode getSourceNode(@Nonnull final IEdge edge) {
    final Q owner = edge.getSourcePort().getOwner();
    return owner instanceof INode ? (INode) owner : null;
  }

  /**
   * Returns the target node of the given edge or <code>null</code> if the target port doesn't belong
   * to a node.
   *
   * @param edge The edge to return the target node for
   * @return The target node of the given edge or <code>null</code>
   */
  @Nullable
  public static final INode getTargetNode(@Nonnull final IEdge edge) {
    final Q owner = edge.getTargetPort().getOwner();
    return owner instanceof INode ? (INode) owner : null;
  }

  /**
   * Returns whether the given edge is a self-loop, i.e. both its source port its target port belong
   * to the same {@link Q}.
   *
   * @param edge the edge to be checked for
   */
  public static final boolean isSelfLoop(@Nonnull final IEdge edge) {
    // Compares owners by identity, so an edge between two different ports of the same node counts
    // as a self-loop.
    return edge.getSourcePort().getOwner() == edge.getTargetPort().getOwner();
  }

  /**
   * Reverses the given edge. <p> If the graph has an {@link com.syvoto.yfiles.graph.MA} registered
   * as lookup, it will be used internally to reverse the edge. Otherwise the bends of the edge will
   * be reversed and the source port and target port will be switched. </p>
   *
   * @param graph the graph that should contain the edge
   * @param edge the edge that should be reversed
   */
  public static final void reverseEdge(
      @Nonnull final nB graph,
      @Nonnull final IEdge edge) {
    if (edge == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("edge");
    }
    // The edge must belong to this graph; the graph itself is not null-checked here.
    if (!graph.ċ((PA) edge)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("Edge is not in the graph.", "edge");
    }

    final MA routing = findEdgeRouting(graph);
    // A registered edge-routing helper takes precedence over the built-in port swap and bend
    // reversal.
    if (routing != null) {
      com.syvoto.yfiles.graph.T.ā(routing, edge);
    } else {
      reverseEdgeCore(graph, edge);
    }
  }

  /**
   * Reverses an edge without an edge-routing helper: swaps the ports and reverses the bend order
   * while keeping bend locations and tags.
   */
  static void reverseEdgeCore(final nB graph, final IEdge edge) {
    // The bends are snapshotted before any change, because changing the ports and clearing the
    // bends below alters the edge's live bend list.
    final Y[] bends = new Y[edge.getBends().size()];
    int i = 0;
    for (final Y bend : edge.getBends()) {
      // Each snapshot bend stores a copy of the location and keeps the tag, so both survive the
      // removal of the real bends.
      bends[i] = new qB(edge, com.syvoto.yfiles.geometry.L.ā(bend.Ҭ()));
      bends[i].setTag(bend.getTag());
      i++;
    }

    // When source and target are the same port, swapping them would change nothing, so the port
    // change is skipped.
    if (edge.getSourcePort() != edge.getTargetPort()) {
      graph.ā(edge, edge.getTargetPort(), edge.getSourcePort());
    }

    // With zero or one bend the reversed order equals the current order, so the bends are left
    // untouched and no removal or re-adding happens.
    if (bends.length > 1) {
      clearBends(graph, edge);

      // Bends are re-added from last to first, each appended at the current end, so the list ends
      // up reversed; for bends A, B, C the new order is C, B, A.
      for (int ii = bends.length - 1; ii >= 0; ii--) {
        final Y b = bends[ii];
        graph.ā(edge, com.syvoto.yfiles.geometry.L.ā(b.Ҭ()), edge.getBends().size())
            .setTag(b.getTag());
      }
    }
  }

  /**
   * Returns the index of the bend in {@link IEdge#getBends() Edge.Bends} list or -1 if the given bend
   * doesn't belong to an edge. <p> Note that this lookup takes linear time. </p>
   *
   * @param bend the bend to find the index of
   * @return the index of the bend or -1
   */
  public static final int getBendIndex(@Nonnull final Y bend) {
    final IEdge edge = bend.getOwner();
    if (edge != null && edge.getBends().size() > 0) {
      // The last bend is checked first so that the common case of a bend just appended is found in
      // constant time; otherwise the list is scanned linearly.
      if (edge.getBends().getItem(edge.getBends().size() - 1) == bend) {
        return edge.getBends().size() - 1;
      }
      int i = 0;
      for (final Iterator<? extends Y> it = edge.getBends().iterator(); it.hasNext(); i++) {
        if (it.next() == bend) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Returns the index of the label in the {@link AC#getLabels() labels} list of its owner or -1 if
   * the given label doesn't belong to an owner. <p> Note that this lookup takes linear time. </p>
   *
   * @param label the label to find the index of
   * @return the index of the label or -1
   */
  public static final int getLabelIndex(
      @Nonnull final ILabel label) {
    final AC owner = label.getOwner();
    if (owner != null && owner.getLabels().size() > 0) {
      // The last label is tested first for the same reason as in getBendIndex before falling back
      // to a linear scan.
      if (owner.getLabels().getItem(owner.getLabels().size() - 1) == label) {
        return owner.getLabels().size() - 1;
      }
      int i = 0;
      for (final Iterator<ILabel> it = owner.getLabels().iterator(); it.hasNext(); i++) {
        if (it.next() == label) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Adds new bends at the specified locations to the given edge. The new bends are always added
   * after the last bend of the edge.
   *
   * @param graph the graph that contains the edge
   * @param edge the edge to add the bends for
   * @param locations the locations of the new bends in absolute coordinates
   */
  public static final void addBends(@Nonnull final nB graph,
      @Nonnull final IEdge edge,
      @Nonnull final Iterable<PointD> locations) {
    if (!graph.ċ((PA) edge)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("Edge is not in this graph.", "edge");
    }
    if (locations == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("locations");
    }
    for (final PointD location : locations) {
      // A NaN location throws before that bend is added, but bends added for earlier locations
      // stay on the edge.
      if (com.syvoto.yfiles.geometry.L.ā(location)) {
        throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("The locations must not contain a NaN value.", "locations");
      }
      // Each bend is appended at the current end, so the locations keep their iteration order.
      graph.ā(edge, location, edge.getBends().size());
    }
  }

  /**
   * Returns all path points for the given edge, i.e. all bend locations, the source port location
   * and the target port location.
   *
   * @param edge the edge to return the path points for
   * @return the path points for the given edge
   */
  @Nonnull
  public static final IListEnumerable<V> getPathPoints(@Nonnull final IEdge edge) {
    if (edge == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("edge");
    }
    // Capacity is bends plus two, for the source and target port locations at both ends.
    final List<V> pts = new ArrayList<>(edge.getBends().size() + 2);
    pts.add(getPortLocation(edge.getSourcePort()));
    for (final Y b : edge.getBends()) {
      pts.add(
          com.syvoto.yfiles.geometry.L.ā(b.Ҭ())
      );
    }
    pts.add(getPortLocation(edge.getTargetPort()));
    return new com.syvoto.yfiles.utils.J<>(pts);
  }

  /**
   * Creates a compound undo unit for the given items using the graph's undo engine. If the graph
   * provides no undo engine, a unit that does nothing is returned.
   *
   * @param graph the graph that needs an undo support
   * @param undoName the name that should be returned in the undo names collection
   * @param redoName the name that should be returned in the redo names collection
   * @param items the items to create a compound undo unit for
   */
  @Nonnull
  public static final <T> GC createCompoundEdit(
      @Nonnull final nB graph,
      @Nonnull final String undoName,
      @Nonnull final String redoName,
      @Nonnull final Iterable<T> items) {
    return createCompoundEdit(graph, undoName, redoName, items, null);
  }

  /**
   * Creates a compound undo unit for the given items using the graph's undo engine. If the graph
   * provides no undo engine, a unit that does nothing is returned.
   *
   * @param graph the graph that needs an undo support
   * @param undoName the name that should be returned in the undo names collection
   * @param redoName the name that should be returned in the redo names collection
   * @param items the items to create a compound undo unit for
   * @param undo the delegate creating the concrete undo units for <code>items</code>, may be
   * <code>null</code>
   */
  @Nonnull
  public static final <T> GC createCompoundEdit(
      @Nonnull final nB graph,
      @Nonnull final String undoName,
      @Nonnull final String redoName,
      @Nonnull final Iterable<T> items,
      @Nullable final n<T> undo) {
    if (undoName == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("undoName");
    }
    if (redoName == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("redoName");
    }
    if (items == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("items");
    }
    // Without an undo engine a unit that does nothing is returned, so callers can use the result
    // without checking for null.
    final DA undoEngine = graph.lookup(DA.class);
    if (undoEngine != null) {
      return undoEngine.ā(undoName, redoName, items, undo);
    } else {
      return new E();
    }
  }

  /**
   * Creates a compound undo unit using the graph's undo engine. If the graph provides no undo
   * engine, a unit that does nothing is returned.
   *
   * @param graph the graph that needs an undo support
   * @param undoName the name that should be returned in the undo names collection
   * @param redoName the name that should be returned in the redo names collection
   */
  @Nonnull
  public static final GC createCompoundEdit(
      @Nonnull final nB graph,
      @Nonnull final String undoName,
      @Nonnull final String redoName) {
    if (undoName == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("undoName");
    }
    if (redoName == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("redoName");
    }

    final DA undoEngine = graph.lookup(DA.class);
    if (undoEngine != null) {
      return undoEngine.ā(undoName, redoName);
    }
    return new E();
  }

  /**
   * A {@link J} that allows specifying the actions that should be executed on undo/redo via
   * {@link Runnable}.
   */
  private static final class RunnableUndoUnit extends J {
    private final Runnable undoAction;
    private final Runnable redoAction;

    public RunnableUndoUnit(
        final String undoName,
        final String redoName,
        final Runnable undoAction,
        final Runnable redoAction) {
      super(undoName, redoName);
      this.undoAction = undoAction;
      this.redoAction = redoAction;
    }

    /**
     * Overrides {@link J#Ո()} and executes the given {@link Runnable}.
     */
    public void Ո() {
      undoAction.run();
    }

    /**
     * Overrides {@link J#Պ()} and executes the given {@link Runnable}.
     */
    public void Պ() {
      redoAction.run();
    }
  }

  /**
   * Adds an undoable action based on an undo {@link Runnable} and a redo {@link Runnable}.
   *
   * @param graph The graph to invoke this action on
   * @param undoName The undo name of the undo unit
   * @param redoName The redo name of the undo unit
   * @param undoAction The method to perform when this undo unit is activated
   * @param redoAction The method to perform when this undo unit is reactivated
   */
  public static final void addUndoableAction(
      @Nonnull final nB graph,
      @Nonnull final String undoName,
      @Nonnull final String redoName,
      @Nonnull final Runnable undoAction,
      @Nonnull final Runnable redoAction) {
    if (undoName == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("undoName");
    }
    if (redoName == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("redoName");
    }
    if (undoAction == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("undo");
    }
    if (redoAction == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("redo");
    }
    final DA undoEngine = graph.lookup(DA.class);
    // Without an undo engine the action is silently dropped; the null checks above still throw.
    if (undoEngine != null) {
      undoEngine.ā(new RunnableUndoUnit(undoName, redoName, undoAction, redoAction));
    }
  }

  /**
   * Sets the center of the given node to the given location.
   *
   * @param graph The graph to change the node in
   * @param node the node to set the location for
   * @param location the new location, expressed in world coordinates
   */
  public static final void setNodeCenter(
      @Nonnull final nB graph,
      @Nonnull final INode node,
      @Nonnull final PointD location) {
    if (!graph.ċ((PA) node)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("Node is not in graph.", "node");
    }
    if (com.syvoto.yfiles.geometry.L.ā(location)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("The location must not contain a NaN value.", "center");
    }
    final com.syvoto.yfiles.geometry.N layout = node.getLayout();
    // The node keeps its size and is placed so its center lands on the location; for a 30x20 node
    // centered at (100, 50) the new box starts at (85, 40).
    graph.ā(node, new RectD(
        location.x - 0.5d * layout.ڛ(),
        location.y - 0.5d * layout.ڜ(),
        layout.ڛ(),
        layout.ڜ()));
  }

  /**
   * Updates the size of the given label such that it matches the preferred size of the label. <p>
   * This method is useful if you modified the text of the label and want to update the size of the
   * label to display the complete new label text. </p>
   *
   * @param graph the graph that contains the label
   * @param label the label to update the size for
   * @see ILabel#getPreferredSize()
   */
  public static final void updateLabelSize(
      @Nonnull final nB graph,
      @Nonnull final ILabel label) {
    if (!graph.ċ(label)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("Label is not in this graph.", "label");
    }
    final com.syvoto.yfiles.graph.styles.ILabelStyle style = label.getStyle();
    final SizeD prefSize =
        style.getRenderer().getPreferredSize(label, style);
    final SizeD size = label.getPreferredSize();
    // The graph is only changed when the computed preferred size differs, which avoids a needless
    // change.
    if (prefSize.width != size.width || prefSize.height != size.height) {
      graph.ā(label, prefSize);
    }
  }

  /**
   * Returns the preferred size the label that will be created for the specified owner, the given
   * text and layout parameter using the specified style.
   *
   * @param graph the graph that will contain the label
   * @param owner the owner of the label
   * @param text the text on the label
   * @param layoutParameter the layout parameter for the label
   * @param style the style of the label
   */
  @Nonnull
  public static final SizeD getLabelSize(
      @Nonnull final nB graph,
      @Nonnull final AC owner,
      @Nonnull final String text,
      @Nullable final ILabelModelParameter layoutParameter,
      @Nullable final com.syvoto.yfiles.graph.styles.ILabelStyle style) {
    return getLabelSize(graph, owner, text, layoutParameter, style, null);
  }

  /**
   * Returns the preferred size for the label that will be created for the specified owner and
   * the given text and layout parameter using the defaults given by the graph.
   *
   * @param graph the graph that will contain the label
   * @param owner the owner of the label
   * @param text the text on the label
   * @param layoutParameter the layout parameter for the label
   */
  @Nonnull
  public static final SizeD getLabelSize(
      @Nonnull final nB graph,
      @Nonnull final AC owner,
      @Nonnull final String text,
      @Nullable final ILabelModelParameter layoutParameter) {
    return getLabelSize(graph, owner, text, layoutParameter, null, null);
  }

  /**
   * Returns the preferred size for the label that will be created for the specified owner and
   * the given text using the defaults given by the graph.
   *
   * @param graph the graph that will contain the label
   * @param owner the owner of the label
   * @param text the text on the label
   */
  @Nonnull
  public static final SizeD getLabelSize(
      @Nonnull final nB graph,
      @Nonnull final AC owner,
      @Nonnull final String text) {
    return getLabelSize(graph, owner, text, null, null, null);
  }

  /**
   * Returns the preferred size for a label with the specified owner, text, layout parameter, style
   * and user tag.
   *
   * @param graph the graph that will contain the label
   * @param owner the owner of the label
   * @param text the text on the label
   * @param layoutParameter the layout parameter for the label
   * @param style the style of the label
   * @param tag the user tag to set to the label
   */
  @Nonnull
  public static final SizeD getLabelSize(
      @Nonnull final nB graph,
      @Nonnull final AC owner,
      @Nonnull final String text,
      @Nullable ILabelModelParameter layoutParameter,
      @Nullable com.syvoto.yfiles.graph.styles.ILabelStyle style,
      @Nullable final Object tag) {
    // Only the parameters left null are filled from the owner's label defaults; style and layout
    // parameter given by the caller are kept.
    boolean addLayout = layoutParameter == null;
    boolean addStyle = style == null;

    if (addLayout || addStyle) {
      final XB labelDefaults = getLabelDefaults(graph, owner);
      if (addLayout) {
        layoutParameter = labelDefaults.getLayoutParameter();
      }
      if (addStyle) {
        style = labelDefaults.getStyle();
      }
    }
    // A temporary label is built only for measuring and is never added to the graph.
    final DC label = new DC(owner, text, layoutParameter);

    label.setTag(tag);
    label.ă(style);
    // The 10x10 preferred size is set only so the temporary label has a size while the renderer
    // measures it; the renderer's result is what is returned.
    label.Ċ(new SizeD(10, 10));
    return style.getRenderer().getPreferredSize(label, style);
  }

  /**
   * Enumerates all adjacent owners to the given owner.
   *
   * @param type Type of owners to enumerate
   * @param graph the graph that contains the owner
   * @param owner the owner to retrieve the adjacent instances of type T for
   * @return a collections of owners adjacent to the given owner
   */
  @Nonnull
  public static final <T extends Q> com.syvoto.yfiles.utils.GA<T> getAdjacentOwners(
      final Class<T> type,
      @Nonnull final nB graph,
      @Nonnull final T owner) {
    return new AdjacentOwnerCollection<>(type, owner,
        graph.ā(owner, kB.ſ));
  }

  /**
   * Enumerates all adjacent target owners to the given owner.
   *
   * @param type Type of owners to enumerate
   * @param graph the graph that contains the owner
   * @param owner the owner to retrieve the adjacent target instances of type T for
   * @return a collections of owners adjacent to the given owner
   */
  @Nonnull
  public static final <T extends Q> com.syvoto.yfiles.utils.GA<T> getTargetOwners(
      final Class<T> type,
      @Nonnull final nB graph,
      @Nonnull final T owner) {
    return new TargetOwnerCollection<>(type, owner,
        getOutEdges(graph, owner));
  }

  /**
   * Enumerates all adjacent source owners to the given owner.
   *
   * @param type Type of owners to enumerate
   * @param graph the graph that contains the owner
   * @param owner the owner to retrieve the adjacent source instances of type T for
   * @return a collections of owners adjacent to the given owner
   */
  @Nonnull
  public static final <T extends Q> com.syvoto.yfiles.utils.GA<T> getSourceOwners(
      final Class<T> type,
      @Nonnull final nB graph,
      @Nonnull final T owner) {
    return new SourceOwnerCollection<>(type, owner,
        getInEdges(graph, owner));
  }

  /**
   * Returns the opposite owner of the given edge.
   *
   * @param edge the edge to return the opposite node for
   * @param owner the node to return the opposite owner for
   * @return the opposite owner of the given edge
   */
  @Nonnull
  public static final Q getOppositeOwner(@Nonnull final IEdge edge,
      @Nonnull final Q owner) {
    // The source side is checked first, so for a self-loop the target owner, which is the same
    // owner, is returned.
    if (edge.getSourcePort().getOwner() == owner) {
      return edge.getTargetPort().getOwner();
    } else if (edge.getTargetPort().getOwner() == owner) {
      return edge.getSourcePort().getOwner();
    } else {
      // Thrown when the owner is at neither end of the edge.
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("The edge is not connected to the port owner.", "owner");
    }
  }

  /**
   * Returns the opposite port of the given edge.
   *
   * @param edge the edge to return the opposite node for
   * @param port the port to return the opposite port for
   * @return the opposite port of the given edge
   */
  @Nonnull
  public static final jB getOppositePort(@Nonnull final IEdge edge,
      @Nonnull final jB port) {
    // Ports are compared by identity; a port at neither end throws.
    if (edge.getSourcePort() == port) {
      return edge.getTargetPort();
    } else if (edge.getTargetPort() == port) {
      return edge.getSourcePort();
    } else {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("The edge is not connected to the port.", "port");
    }
  }

  /**
   * Returns the location of the given port in world coordinates.
   *
   * @param port the port to return the location for
   * @return the absolute location of the given port
   */
  @Nonnull
  public static final PointD getPortLocation(@Nonnull final jB port) {
    final D_2 parameter = port.Ҳ();
    // The location is computed from the port's current parameter, so it follows later changes of
    // the owner's layout.
    return parameter.č().ć(port, parameter);
  }

  /**
   * Returns a dynamic port location provider for the given port.
   *
   * @param port the port to return a dynamic port location provider for
   * @return the dynamic port location provider
   */
  @Nonnull
  public static final V getPortLocationProvider(@Nonnull final jB port) {
    return new YC(port);
  }

  /**
   * Returns the label's geometry.
   *
   * @param label the label to return the layout for
   * @return the layout of the given label
   */
  @Nonnull
  public static final H getLabelGeometry(@Nonnull final ILabel label) {
    final ILabelModelParameter model = label.getLayoutParameter();
    return model.ā().getGeometry(label, model);
  }

  /**
   * Returns the total degree of the given owner.
   *
   * @param graph the graph that contains the owner
   * @param owner the owner to return the degree for
   * @return the total degree of the given owner
   */
  public static final int getDegree(@Nonnull final nB graph, @Nonnull final Q owner) {
    if (!graph.ċ((PA) owner)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("Port owner is not in this graph.", "owner");
    }
    // An owner without ports has degree 0 and the graph query is skipped.
    if (owner.ұ().size() == 0) {
      return 0;
    } else {
      return graph.ā(owner, kB.ſ).size();
    }
  }

  /**
   * Returns the in-degree of the given owner.
   *
   * @param graph the graph that contains the owner
   * @param owner the owner to return the degree for
   * @return the in-degree of the given owner
   */
  public static final int getInDegree(@Nonnull final nB graph, @Nonnull final Q owner) {
    if (!graph.ċ((PA) owner)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("Port owner is not in this graph.", "owner");
    }
    if (owner.ұ().size() == 0) {
      return 0;
    }
    return graph.ā(owner, kB.ƀ).size();
  }

  /**
   * Returns the out-degree of the given owner.
   *
   * @param graph the graph that contains the owner
   * @param owner the owner to return the degree for
   * @return the out-degree of the given owner
   */
  public static final int getOutDegree(@Nonnull final nB graph, @Nonnull final Q owner) {
    if (!graph.ċ((PA) owner)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("Port owner is not in this graph.", "owner");
    }
    if (owner.ұ().size() == 0) {
      return 0;
    }
    return graph.ā(owner, kB.Ƃ).size();
  }

  /**
   * Returns the total degree of the given port.
   *
   * @param graph the graph that contains the port
   * @param port the port to return the degree for
   * @return the total degree of the given port
   */
  public static final int getDegree(@Nonnull final nB graph, @Nonnull final jB port) {
    return graph.ā(port, kB.ſ).size();
  }

  /**
   * Returns the in-degree of the given port.
   *
   * @param graph the graph that contains the port
   * @param port the port to return the degree for
   * @return the in-degree of the given port
   */
  public static final int getInDegree(@Nonnull final nB graph, @Nonnull final jB port) {
    return graph.ā(port, kB.ƀ).size();
  }

  /**
   * Returns the out-degree of the given port.
   *
   * @param graph the graph that contains the port
   * @param port the port to return the degree for
   * @return the out-degree of the given port
   */
  public static final int getOutDegree(@Nonnull final nB graph, @Nonnull final jB port) {
    return graph.ā(port, kB.Ƃ).size();
  }

  /**
   * Clear the bend list of the given edge.
   *
   * @param graph The graph to change the edge in
   * @param edge the edge to clear the bends for
   */
  public static final void clearBends(@Nonnull final nB graph, @Nonnull final IEdge edge) {
    if (edge == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("edge");
    }
    if (!graph.ċ((PA) edge)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("Edge is not in this graph.", "edge");
    }
    if (edge.getBends().size() > 0) {
      final List<Y> bends = com.syvoto.yfiles.utils.E.ā(edge.getBends());
      // A copy of the bends is removed from last to first, so removals never disturb the positions
      // still to be visited.
      for (int i = bends.size() - 1; i >= 0; i--) {
        graph.Ċ((PA) bends.get(i));
      }
    }
  }

  /**
   * Sets the location of a port to the given absolute location.
   *
   * @param graph The graph to change the port in
   * @param port the port to set the location for
   * @param location the new location, expressed in world coordinates
   */
  public static final void setPortLocation(@Nonnull final nB graph,
      @Nonnull final jB port,
      @Nonnull final PointD location) {
    if (com.syvoto.yfiles.geometry.L.ā(location)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("The location must not contain a NaN value.", "location");
    }
    // The port's current location model computes a parameter for the new location; when it returns
    // the same instance the graph is left unchanged.
    final D_2 p = port.Ҳ().č()
        .ă(port.getOwner(), location);
    if (p != port.Ҳ()) {
      graph.ā(port, p);
    }
  }

  /**
   * Adds and returns a new port at the given location with the specified style.
   *
   * @param graph The graph to create the port in
   * @param owner The owner of the new port
   * @param location The requested location for the new port
   * @param style The style for the new port
   */
  @Nonnull
  public static final jB addPort(@Nonnull final nB graph,
      @Nonnull final Q owner,
      @Nonnull final PointD location,
      @Nullable final com.syvoto.yfiles.graph.styles.IPortStyle style) {
    return addPort(graph, owner, location, style, null);
  }

  /**
   * Adds and returns a new port at the given location.
   *
   * @param graph The graph to create the port in
   * @param owner The owner of the new port
   * @param location The requested location for the new port
   */
  @Nonnull
  public static final jB addPort(@Nonnull final nB graph,
      @Nonnull final Q owner,
      @Nonnull final PointD location) {
    return addPort(graph, owner, location, null, null);
  }

  /**
   * Adds and returns a new port at the given location with the specified style and user tag.
   *
   * @param graph The graph to create the port in
   * @param owner The owner of the new port
   * @param location The requested location for the new port
   * @param style The style for the new port
   * @param tag The user tag for the new port
   */
  @Nonnull
  public static final jB addPort(@Nonnull final nB graph,
      @Nonnull final Q owner,
      @Nonnull final PointD location,
      @Nullable final com.syvoto.yfiles.graph.styles.IPortStyle style,
      @Nullable final Object tag) {
    if (com.syvoto.yfiles.geometry.L.ā(location)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("The location must not contain a NaN value.", "location");
    }
    return graph.ā(
        owner,
        createPortLocationParameter(graph, owner, location),
        style,
        tag);
  }

  /**
   * Returns the edge that connects the given owners or <code>null</code> if no such edge exists.
   *
   * @param graph The graph to search the edge in
   * @param from the source owner of the searched edge
   * @param to the target owner of the searched edge
   */
  @Nullable
  public static final IEdge getEdge(@Nonnull final nB graph,
      @Nonnull final Q from,
      @Nonnull final Q to) {
    if (from == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("from");
    }
    if (to == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("to");
    }
    if (!graph.ċ((PA) from)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("Source is not in this graph.", "from");
    }
    if (!graph.ċ((PA) to)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("Target is not in this graph.", "to");
    }

    final IListEnumerable<IEdge> edges = getOutEdges(graph, from);
    if (edges.size() == 0) {
      return null;
    }

    Iterator<IEdge> eit;
    // with many out-edges, first try the in-edges of the target if there are fewer
    if (edges.size() > 3) {
      final IListEnumerable<IEdge> inEdges = getInEdges(graph, to);
      if (inEdges.size() < edges.size()) {
        // An empty in-edge list proves no edge from any owner reaches the target, so the out-edges
        // need not be scanned at all.
        if (inEdges.size() == 0) {
          return null;
        }
        for (final Iterator<IEdge> it = inEdges.iterator(); it.hasNext(); ) {
          final IEdge edge = it.next();
          if (edge.getSourcePort().getOwner() == from) {
            return edge;
          }
        }
      }
    }
    // Reached when the target has at least as many in-edges as the source has out-edges, when
    // there are at most three out-edges, or when the in-edge scan found nothing; the out-edge scan
    // is then the full check.
    eit = edges.iterator();

    while (eit.hasNext()) {
      final IEdge edge = eit.next();
      if (edge.getTargetPort().getOwner() == to) {
        return edge;
      }
    }
    return null;
  }

  /**
   * Returns the edge that connects the given ports or <code>null</code> if no such edge exists.
   *
   * @param graph The graph to search the edge in
   * @param sourcePort the source port of the searched edge
   * @param targetPort the target port of the searched edge
   */
  @Nullable
  public static final IEdge getEdge(@Nonnull final nB graph,
      @Nonnull final jB sourcePort,
      @Nonnull final jB targetPort) {
    if (sourcePort == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("sourcePort");
    }
    if (targetPort == null) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createArgumentNullException("targetPort");
    }
    if (!graph.ċ((PA) sourcePort)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("Source port is not in this graph.", "sourcePort");
    }
    if (!graph.ċ((PA) targetPort)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("Target port is not in this graph.", "targetPort");
    }

    final IListEnumerable<IEdge> edges = getOutEdges(graph, sourcePort);
    if (edges.size() == 0) {
      return null;
    }

    Iterator<IEdge> eit;
    // with many out-edges, first try the in-edges of the target if there are fewer
    if (edges.size() > 3) {
      final IListEnumerable<IEdge> inEdges = getInEdges(graph, targetPort);
      if (inEdges.size() < edges.size()) {
        // No in-edges at the target port means no connecting edge can exist.
        if (inEdges.size() == 0) {
          return null;
        }
        for (final Iterator<IEdge> it = inEdges.iterator(); it.hasNext(); ) {
          final IEdge edge = it.next();
          if (edge.getSourcePort() == sourcePort) {
            return edge;
          }
        }
      }
    }
    // The out-edge scan is the authoritative search whenever the shortcut was skipped or found
    // nothing.
    eit = edges.iterator();

    while (eit.hasNext()) {
      final IEdge edge = eit.next();
      if (edge.getTargetPort() == targetPort) {
        return edge;
      }
    }
    return null;
  }

  /**
   * Sets the location of a port relative to the layout of its owner node. <p> Works only for ports
   * owned by an {@link INode}. </p>
   *
   * @param graph The graph to change the port in
   * @param port the port to set the location for
   * @param relativeLocation the new relative location, expressed in world coordinates
   */
  public static final void setPortRelativeLocation(@Nonnull final nB graph,
      @Nonnull final jB port,
      @Nonnull final PointD relativeLocation) {
    if (!graph.ċ((PA) port)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("Port is not in this graph.", "port");
    }
    if (com.syvoto.yfiles.geometry.L.ā(relativeLocation)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("The location must not contain a NaN value.", "relativeLocation");
    }
    // Relative locations refer to a node's layout, so ports on other owners are rejected.
    final INode node = port.getOwner() instanceof INode ? (INode) port.getOwner() : null;
    if (node != null) {
      // The relative location is offset by the point of the node layout given by this helper to
      // get the absolute location.
      setPortLocation(graph, port, PointD.đ(
          com.syvoto.yfiles.geometry.b.ć(node.getLayout()),
          relativeLocation));
    } else {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("Port is not owned by a node.", "port");
    }
  }

  /**
   * Returns the incoming edges at all ports of the given owner.
   *
   * @param graph The graph to query
   * @param owner the owner to search the edge connected to
   */
  @Nonnull
  public static final IListEnumerable<IEdge> getInEdges(@Nonnull final nB graph, @Nonnull final Q owner) {
    return graph.ā(owner, kB.ƀ);
  }

  /**
   * Returns the outgoing edges at all ports of the given owner.
   *
   * @param graph The graph to query
   * @param owner the owner to search the edge connected to
   */
  @Nonnull
  public static final IListEnumerable<IEdge> getOutEdges(@Nonnull final nB graph, @Nonnull final Q owner) {
    return graph.ā(owner, kB.Ƃ);
  }

  /**
   * Returns the in-edges of the given port.
   *
   * @param graph The graph to query
   * @param port the port to query edges for
   */
  @Nonnull
  public static final IListEnumerable<IEdge> getInEdges(@Nonnull final nB graph, @Nonnull final jB port) {
    return graph.ā(port, kB.ƀ);
  }

  /**
   * Returns the out-edges of the given port.
   *
   * @param graph The graph to query
   * @param port the port to query edges for
   */
  @Nonnull
  public static final IListEnumerable<IEdge> getOutEdges(@Nonnull final nB graph, @Nonnull final jB port) {
    return graph.ā(port, kB.Ƃ);
  }

  /**
   * Returns the default style for new edges.
   *
   * @see nB#ӵ()
   */
  @Deprecated
  @Nonnull
  @Internal
  public static final com.syvoto.yfiles.graph.styles.IEdgeStyle getDefaultEdgeStyle(@Nonnull final nB graph) {
    return graph.ӵ().ā();
  }

  /**
   * Adds a new port at the given location relative to the layout of the node, using the port
   * style for the node. The location is internally converted to a
   * {@link com.syvoto.yfiles.graph.portlocationmodels.D_2}.
   *
   * @param graph The graph to add the port to
   * @param node The owner of the new port
   * @param relativeLocation The relative location inside {@link INode#getLayout()
   * INode.Layout}
   */
  @Nonnull
  public static final jB addPort(
      @Nonnull final nB graph,
      @Nonnull final INode node,
      @Nonnull final PointD relativeLocation) {
    if (com.syvoto.yfiles.geometry.L.ā(relativeLocation)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("The location must not contain a NaN value.", "relativeLocation");
    }
    return addPort(graph, node, PointD.đ(
            com.syvoto.yfiles.geometry.b.ć(node.getLayout()),
            relativeLocation),
        getPortStyle(graph, node),
        null);
  }

  /**
   * Creates a new node at the specified location with the given style.
   *
   * @param graph the graph to insert the node into
   * @param location The location of the node to create
   * @param style The style for the newly created node.
   */
  @Nonnull
  public static final INode createNode(
      @Nonnull final nB graph,
      @Nonnull final PointD location,
      @Nullable final com.syvoto.yfiles.graph.styles.INodeStyle style) {
    return createNode(graph, location, style, null);
  }

  /**
   * Creates a new node at the specified location.
   *
   * @param graph the graph to insert the node into
   * @param location The location of the node to create
   */
  @Nonnull
  public static final INode createNode(
      @Nonnull final nB graph,
      @Nonnull final PointD location) {
    return createNode(graph, location, null, null);
  }

  /**
   * Creates a new node at the specified location with the given node style and user tag. The node
   * gets the default node size of the graph.
   *
   * @param graph the graph to insert the node into
   * @param location The location of the node to create
   * @param style The style for the newly created node.
   * @param tag The user tag to use for the new node or <code>null</code>
   */
  @Nonnull
  public static final INode createNode(
      @Nonnull final nB graph,
      @Nonnull final PointD location,
      @Nullable final com.syvoto.yfiles.graph.styles.INodeStyle style,
      @Nullable final Object tag) {
    if (com.syvoto.yfiles.geometry.L.ā(location)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("The location must not contain a NaN value.", "location");
    }
    // New nodes get the graph's default node size, centered on the location; a default of 30x30 at
    // (0, 0) gives the box (-15, -15, 30, 30).
    final SizeD size = graph.ӹ().getSize();
    return graph.ā(new RectD(
        location.x - 0.5d * size.width,
        location.y - 0.5d * size.height,
        size.width,
        size.height), style, tag);
  }

  /**
   * Returns the default style for new nodes.
   *
   * @see nB#ӹ()
   */
  @Deprecated
  @Nonnull
  @Internal
  public static final com.syvoto.yfiles.graph.styles.INodeStyle getDefaultNodeStyle(@Nonnull final nB graph) {
    return graph.ӹ().ā();
  }

  /**
   * Returns the default port location parameter for a new port at the given owner.
   *
   * @param graph The graph
   * @param owner The owner of the (future) port
   */
  @Nonnull
  public static final D_2 getPortLocationParameter(
      @Nonnull final nB graph,
      @Nonnull final Q owner) {
    return createPortLocationParameter(graph, owner, null);
  }

  /**
   * Returns a port location parameter for a new port at the given owner and the given location,
   * using the location model of the port defaults.
   *
   * @param graph The graph
   * @param owner The owner of the (future) port
   * @param location location to compute the port location parameter for in absolute coordinates,
   * or <code>null</code> for the default parameter
   */
  @Nonnull
  public static final D_2 createPortLocationParameter(
      @Nonnull final nB graph,
      @Nonnull final Q owner,
      @Nullable final PointD location) {
    // A null location selects the default parameter of the owner's port defaults; only a given
    // location is checked for NaN.
    if (location == null) {
      return getPortDefaults(graph, owner).ā(owner);
    }
    if (com.syvoto.yfiles.geometry.L.ā(location)) {
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("The location must not contain a NaN value.", "location");
    }

    // A given location is turned into a parameter by the location model of the owner's port
    // defaults.
    return getPortDefaults(graph, owner).getLocationParameter().č().ă(owner, location);
  }

  /**
   * Returns the default label layout parameter for a new label at the given owner.
   *
   * @param graph The graph
   * @param owner The owner of the (future) label
   */
  @Nonnull
  public static final ILabelModelParameter getLabelLayoutParameter(
      @Nonnull final nB graph,
      @Nonnull final AC owner) {
    return getLabelDefaults(graph, owner).Ă(owner);
  }

  /**
   * Returns the label defaults instance for labels at owners with the same type as the given owner.
   *
   * @param graph The graph
   * @param owner The owner of the (future) label
   */
  @Nonnull
  public static final XB getLabelDefaults(
      @Nonnull final nB graph,
      @Nonnull final AC owner) {
    if (owner instanceof INode) {
      // Nodes that pass this graph check use the other set of node defaults for labels; other
      // nodes use the regular node defaults.
      if (graph.Ę((INode) owner)) {
        return graph.Ӫ().getLabelDefaults();
      }
      return graph.ӹ().getLabelDefaults();
    } else if (owner instanceof IEdge) {
      return graph.ӵ().getLabelDefaults();
    } else if (owner instanceof jB) {
      // Port labels take the port defaults of the node or edge defaults, depending on the kind of
      // owner of the port.
      if (((jB) owner).getOwner() instanceof INode) {
        return graph.ӹ().getPortDefaults().getLabelDefaults();
      } else {
        return graph.ӵ().getPortDefaults().getLabelDefaults();
      }
    }
    // Unknown owner types get fresh label defaults with a free label parameter instead of
    // throwing.
    LabelDefaults defaults = new LabelDefaults();
    defaults.setLayoutParameter(FreeLabelModel.INSTANCE.createDefaultParameter());
    return defaults;
  }

  /**
   * Returns the port defaults for the given port owner.
   *
   * @param graph The graph to query
   * @param owner The owner of the port to return the defaults for
   */
  @Nonnull
  public static final oA getPortDefaults(
      @Nonnull final nB graph,
      @Nonnull final Q owner) {
    if (owner instanceof INode) {
      // Port defaults follow the same node split as label defaults; owners that are neither node
      // nor edge get fresh defaults.
      if (graph.Ę((INode) owner)) {
        return graph.Ӫ().getPortDefaults();
      }
      return graph.ӹ().getPortDefaults();
    } else if (owner instanceof IEdge) {
      return graph.ӵ().getPortDefaults();
    }
    return new PortDefaults();
  }

  /**
   * Returns the port style for ports at the given owner.
   *
   * @param graph The graph to query
   * @param owner The port owner to return the port style for
   */
  @Nonnull
  @Internal
  @Deprecated
  public static final com.syvoto.yfiles.graph.styles.IPortStyle getPortStyle(
      @Nonnull final nB graph,
      @Nonnull final Q owner) {
    return getPortDefaults(graph, owner).Ă(owner);
  }

  /**
   * Returns the label style for labels at the given owner.
   *
   * @param graph The graph to query
   * @param owner The label owner to return the style for
   * @see nB#ӵ()
   * @see nB#ӹ()
   */
  @Nonnull
  @Deprecated
  @Internal
  public static final com.syvoto.yfiles.graph.styles.ILabelStyle getLabelStyle(
      @Nonnull final nB graph,
      @Nonnull final AC owner) {
    return getLabelDefaults(graph, owner).ā(owner);
  }

  /**
   * Returns the {@link com.syvoto.yfiles.graph.MA} that should be used to reverse edges. This
   * is defined via lookup of an {@link MA} instance in the graph's lookup.
   *
   * @param graph the graph to query
   * @return the {@link com.syvoto.yfiles.graph.MA} for the graph or <code>null</code>
   */
  @Nullable
  public static final MA findEdgeRouting(@Nonnull final nB graph) {
    return graph.lookup(MA.class);
  }

  /**
   * Returns the {@link TA} from the given graph or <code>null</code>.
   *
   * @param graph the graph to query
   * @return the {@link TA} for the graph or <code>null</code>
   */
  @Nullable
  public static final TA findLayoutData(@Nonnull final nB graph) {
    return graph.lookup(TA.class);
  }

  /**
   * Returns whether the given graph contains a layout data instance that has been registered via
   * lookup.
   *
   * @param graph the graph to query
   * @return <code>true</code> if the graph has layout data
   */
  public static final boolean hasLayoutData(@Nonnull final nB graph) {
    return findLayoutData(graph) != null;
  }

  /**
   * Specifies whether this graph should have undo/redo support.
   *
   * @param graph the graph to change the undo support for
   * @param enable <code>true</code> to enable undo support
   * @see f#ė(boolean)
   */
  public static final void setUndoEnabled(@Nonnull final nB graph, final boolean enable) {
    final f undoList = graph.lookup(f.class);
    if (undoList != null) {
      undoList.ė(enable);
    } else {
      // Throws instead of doing nothing when the graph has no undo list, unlike addUndoableAction.
      throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("Provided graph can't provide undo support", "graph");
    }
  }

  /**
   * Returns a collection containing all bends in the graph.
   *
   * @param graph the graph to query
   */
  @Nonnull
  public static final com.syvoto.yfiles.utils.GA<Y> getAllBends(@Nonnull final nB graph) {
    return com.syvoto.yfiles.utils.x.Ă(graph.ӣ(), new Function<IEdge, Iterable<Y>>() {
      public Iterable<Y> apply(final IEdge item) {
        return com.syvoto.yfiles.utils.GA.ā(item.getBends());
      }
    });
  }

  /**
   * Returns a collection containing all edge labels in the graph.
   *
   * @param graph the graph to query
   */
  @Nonnull
  public static final com.syvoto.yfiles.utils.GA<ILabel> getAllEdgeLabels(@Nonnull final nB graph) {
    return com.syvoto.yfiles.utils.x.Ă(graph.ӣ(), new Function<IEdge, Iterable<ILabel>>() {
      public Iterable<ILabel> apply(final IEdge item) {
        return item.getLabels();
      }
    });
  }

  /**
   * Returns a collection containing all labels belonging to nodes in the graph.
   *
   * @param graph the graph to query
   */
  @Nonnull
  public static final com.syvoto.yfiles.utils.GA<ILabel> getAllNodeLabels(@Nonnull final nB graph) {
    return com.syvoto.yfiles.utils.x.Ă(graph.Ө(), new Function<INode, Iterable<ILabel>>() {
      public Iterable<ILabel> apply(final INode item) {
        return item.getLabels();
      }
    });
  }

  /**
   * Returns a collection containing all labels belonging to ports in the graph.
   *
   * @param graph the graph to query
   */
  @Nonnull
  public static final com.syvoto.yfiles.utils.GA<ILabel> getAllPortLabels(@Nonnull final nB graph) {
    return com.syvoto.yfiles.utils.x.Ă(graph.ө(), new Function<jB, Iterable<ILabel>>() {
      public Iterable<ILabel> apply(final jB item) {
        return item.getLabels();
      }
    });
  }

  /**
   * Returns a collection containing all items of a {@link nB} which match the given simple
   * {@link GraphItemTypes}.
   *
   * @param graph The graph to query.
   * @param types The graph item types filter.
   */
  @Deprecated
  @Internal
  public static final Iterable<? extends PA> getItems(
      @Nonnull final nB graph,
      @Nonnull final GraphItemTypes types) {
    // Only single flag values are accepted; combined flags reach the default branch and throw.
    switch (types.ĩ()) {
      case 0x1:
        return graph.Ө();
      case 0x2:
        return graph.ӣ();
      case 0x4:
        return getAllNodeLabels(graph);
      case 0x8:
        return getAllEdgeLabels(graph);
      case 16:
        return graph.ө();
      case 32:
        return getAllPortLabels(graph);
      case 64:
        return getAllBends(graph);
      default:
        throw com.syvoto.yfiles.utils.ExceptionHelper.createIllegalArgumentException("The method supports only simple item types", "types");

    }
  }

  /**
   * Returns a collection containing all items of a {@link nB}.
   *
   * @param graph The graph.
   */
  @Deprecated
  @Internal
  public static final com.syvoto.yfiles.utils.GA<PA> getAllItems(@Nonnull final nB graph) {
    // The result chains nodes, edges, ports, labels and then bends, in that order.
    return com.syvoto.yfiles.utils.GA.ā(
        com.syvoto.yfiles.utils.GA.ā(
            com.syvoto.yfiles.utils.GA.ā(graph.Ө(), graph.ӣ()),
            com.syvoto.yfiles.utils.GA.ā(
                graph.ө(),
                graph.ӯ())),
        getAllBends(graph));
  }

  /**
   * A view over the in-edges of an owner yielding their source owners of the requested type; it
   * reads the edge list when iterated, so later graph changes show up.
   */
  private static final class SourceOwnerCollection<T extends Q> implements
      com.syvoto.yfiles.utils.GA<T> {
    private final Class<T> type;
    private final T owner;
    private final IListEnumerable<IEdge> edges;

    public SourceOwnerCollection(final Class<T> type, final T owner, final IListEnumerable<IEdge> edges) {
      this.type = type;
      this.owner = owner;
      this.edges = edges;
    }

    public com.syvoto.yfiles.utils.r<T> enumerator() {
      return new SourceOwnerEnumerator<>(type, owner,
          com.syvoto.yfiles.utils.B_2.ā(edges));
    }

    private static final class SourceOwnerEnumerator<T extends Q> implements
        com.syvoto.yfiles.utils.r<T>, Iterator<T> {
      private final Class<T> type;
      private final Q owner;
      private final com.syvoto.yfiles.utils.r<IEdge> edges;

      private T current;
      private boolean hasNext;
      private boolean hasPeeked;

      public SourceOwnerEnumerator(final Class<T> type, final Q owner,
          final com.syvoto.yfiles.utils.r<IEdge> edges) {
        this.type = type;
        this.owner = owner;
        this.edges = edges;
      }

      public void Р() {
        // Resetting sets the current item to the type's default value, which marks that there is
        // no current item.
        current = com.syvoto.yfiles.utils.f.ā(type);
        edges.Р();
      }

      public boolean У() {
        while (edges.У()) {
          final IEdge edge = edges.Т();
          // Self-loop ends at the owner itself are skipped, and owners of other types are filtered
          // out; an owner reached by several edges is yielded once per edge.
          if (edge.getSourcePort().getOwner() != owner) {
            if (type.isInstance(edge.getSourcePort().getOwner())) {
              current = (T) edge.getSourcePort().getOwner();
              return true;
            }
          }
        }
        return false;
      }

      public void С() {
        edges.С();
      }

      public T Т() {
        // Reading the current item before a successful advance, or while it equals the type's
        // default value, throws.
        if (!Objects.equals(current, com.syvoto.yfiles.utils.f.ā(type))) {
          return current;
        } else {
          throw new IllegalStateException();
        }
      }

      public final Object currentObject() {
        return Т();
      }

      /**
       * @see Iterator#next()
       */
      public T next() {
        // hasNext and next share one look-ahead: the first call advances and caches the result,
        // and next clears the cache so the following call advances again.
        if (!hasPeeked) {
          hasPeeked = true;
          hasNext = У();
        }
        if (hasNext) {
          hasPeeked = false;
          return Т();
        } else {
          throw new NoSuchElementException();
        }
      }

      /**
       * @see Iterator#hasNext()
       */
      public boolean hasNext() {
        if (!hasPeeked) {
          hasPeeked = true;
          hasNext = У();
        }
        return hasNext;
      }

      /**
       * @see Iterator#remove()
       */
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Like the source-owner view, but over the out-edges of an owner, yielding target owners.
   */
  private static final class TargetOwnerCollection<T extends Q> implements
      com.syvoto.yfiles.utils.GA<T> {
    private final Class<T> type;
    private final T owner;
    private final IListEnumerable<IEdge> edges;

    public TargetOwnerCollection(final Class<T> type, final T owner, final IListEnumerable<IEdge> edges) {
      this.type = type;
      this.owner = owner;
      this.edges = edges;
    }

    public com.syvoto.yfiles.utils.r<T> enumerator() {
      return new TargetOwnerEnumerator<>(type, owner,
          com.syvoto.yfiles.utils.B_2.ā(edges));
    }

    private static final class TargetOwnerEnumerator<T extends Q> implements
        com.syvoto.yfiles.utils.r<T>, Iterator<T> {
      private final Class<T> type;
      private final Q owner;
      private final com.syvoto.yfiles.utils.r<IEdge> edges;

      private T current;
      private boolean hasNext;
      private boolean hasPeeked;

      public TargetOwnerEnumerator(final Class<T> type, final Q owner,
          final com.syvoto.yfiles.utils.r<IEdge> edges) {
        this.type = type;
        this.owner = owner;
        this.edges = edges;
      }

      public void Р() {
        current = com.syvoto.yfiles.utils.f.ā(type);
        edges.Р();
      }

      public boolean У() {
        while (edges.У()) {
          final IEdge edge = edges.Т();
          if (edge.getTargetPort().getOwner() != owner) {
            if (type.isInstance(edge.getTargetPort().getOwner())) {
              current = (T) edge.getTargetPort().getOwner();
              return true;
            }
          }
        }
        return false;
      }

      public void С() {
        edges.С();
      }

      public T Т() {
        if (!Objects.equals(current, com.syvoto.yfiles.utils.f.ā(type))) {
          return current;
        } else {
          throw new IllegalStateException();
        }
      }

      public final Object currentObject() {
        return Т();
      }

      /**
       * @see Iterator#next()
       */
      public T next() {
        if (!hasPeeked) {
          hasPeeked = true;
          hasNext = У();
        }
        if (hasNext) {
          hasPeeked = false;
          return Т();
        } else {
          throw new NoSuchElementException();
        }
      }

      /**
       * @see Iterator#hasNext()
       */
      public boolean hasNext() {
        if (!hasPeeked) {
          hasPeeked = true;
          hasNext = У();
        }
        return hasNext;
      }

      /**
       * @see Iterator#remove()
       */
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Yields the opposite owner of every adjacent edge; a self-loop at the owner yields nothing, an
   * edge with both ends elsewhere yields only its source owner.
   */
  private static final class AdjacentOwnerCollection<T extends Q> implements
      com.syvoto.yfiles.utils.GA<T> {
    private final Class<T> type;
    private final T owner;
    private final IListEnumerable<IEdge> edges;

    public AdjacentOwnerCollection(final Class<T> type, final T owner, final IListEnumerable<IEdge> edges) {
      this.type = type;
      this.owner = owner;
      this.edges = edges;
    }

    public com.syvoto.yfiles.utils.r<T> enumerator() {
      return new AdjacentOwnerEnumerator<>(type, owner,
          com.syvoto.yfiles.utils.B_2.ā(edges));
    }

    private static final class AdjacentOwnerEnumerator<T extends Q> implements
        com.syvoto.yfiles.utils.r<T>, Iterator<T> {
      private final Class<T> type;
      private final Q owner;
      private final com.syvoto.yfiles.utils.r<IEdge> edges;

      private T current;
      private boolean hasNext;
      private boolean hasPeeked;

      public AdjacentOwnerEnumerator(final Class<T> type, final Q owner,
          final com.syvoto.yfiles.utils.r<IEdge> edges) {
        this.type = type;
        this.owner = owner;
        this.edges = edges;
      }

      public void Р() {
        current = com.syvoto.yfiles.utils.f.ā(type);
        edges.Р();
      }

      public boolean У() {
        while (edges.У()) {
          final IEdge edge = edges.Т();
          // The source end is tried first; if it is the owner itself, the target end of the same
          // edge is tried before moving on.
          if (edge.getSourcePort().getOwner() != owner) {
            if (type.isInstance(edge.getSourcePort().getOwner())) {
              current = (T) edge.getSourcePort().getOwner();
              return true;
            }
          }
          if (edge.getTargetPort().getOwner() != owner) {
            if (type.isInstance(edge.getTargetPort().getOwner())) {
              current = (T) edge.getTargetPort().getOwner();
              return true;
            }
          }
        }
        return false;
      }

      public void С() {
        edges.С();
      }

      public T Т() {
        if (!Objects.equals(current, com.syvoto.yfiles.utils.f.ā(type))) {
          return current;
        } else {
          throw new IllegalStateException();
        }
      }

      public final Object currentObject() {
        return Т();
      }

      /**
       * @see Iterator#next()
       */
      public T next() {
        if (!hasPeeked) {
          hasPeeked = true;
          hasNext = У();
        }
        if (hasNext) {
          hasPeeked = false;
          return Т();
        } else {
          throw new NoSuchElementException();
        }
      }

      /**
       * @see Iterator#hasNext()
       */
      public boolean hasNext() {
        if (!hasPeeked) {
          hasPeeked = true;
          hasNext = У();
        }
        return hasNext;
      }

      /**
       * @see Iterator#remove()
       */
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * The unit returned when no undo engine exists; all its operations do nothing.
   */
  static final class E implements GC {

    public static final E INSTANCE = new E();

    public final void Р() {
    }

    public final void Յ() {
    }

    public final void Մ() {
    }
  }
}

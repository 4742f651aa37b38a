/*
 * Static helpers built on IGraph for querying adjacency, degrees, edges between two items, edge
 * path points and item collections, and for editing the graph: clearing it, reversing edges,
 * managing bends, ports, nodes and labels, and grouping edits for undo. Most edit helpers first
 * check that the item is in the graph and that points have no NaN coordinate, then pass the work
 * to the matching IGraph method. Defaults for new ports and labels are chosen by owner kind
 * through getLabelDefaults and getPortDefaults. Three nested enumerable types walk an owner's
 * adjacent edges and yield the owners at the far end. A shared static int array, set through
 * setState and read through getState, is read at the start of many methods and changes how their
 * loops and early returns run.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.FreeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.utils.ArrayListHelper;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.DefaultValue;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.ListEnumerable;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.GraphComponent;
import com.syvoto.yfiles.view.IGraphSelection;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.INodeSizeConstraintProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holder of static helpers; the private constructor prevents instances, so every member is reached
 * through the class.
 */
@Deprecated
@Internal
public final class GraphExtensions {
  /**
   * Yields, for each incoming edge of the owner, the owner of the edge's source port, but only
   * when it is not the owner itself and is an instance of targetType. A node with two edges from
   * the same predecessor yields that predecessor twice.
   */
  private final static class PredecessorEnumerable<T extends IPortOwner> implements IEnumerable<T> {
    public PredecessorEnumerable(Class<T> targetType, T owner, IListEnumerable<IEdge> edges) {
      this.targetType = targetType;
      this.owner = owner;
      this.edges = edges;
    }

    private final Class<T> targetType;
    private final T owner;
    private final IListEnumerable<IEdge> edges;

    @Override
    public final IEnumerator<T> enumerator() {
      // Each call builds a new enumerator over a new cursor on the edge list, so separate passes
      // do not share position.
      return new PredecessorEnumerator<T>(this.targetType, this.owner, CollectionExtensions.getEnumerator(edges));
    }

    /**
     * Serves both the IEnumerator protocol (moveNext and current) and the Iterator protocol
     * (hasNext and next) over one edge cursor, so mixing both styles on one instance advances the
     * same position.
     */
    private final static class PredecessorEnumerator<T extends IPortOwner> implements IEnumerator<T>, Iterator<T> {
      public PredecessorEnumerator(Class<T> targetType, IPortOwner owner, IEnumerator<IEdge> edges) {
        this.targetType = targetType;
        this.owner = owner;
        this.edges = edges;
        this.started = false;
      }

      private final Class<T> targetType;
      private final IPortOwner owner;
      private final IEnumerator<IEdge> edges;

      /**
       * Last matching owner; set by moveNext and reset to the type's default by dispose.
       */
      private T current;
      /**
       * True when moveNext has already run for the element that the next call to next() will hand
       * out.
       */
      private boolean started;
      /**
       * Result of that moveNext run, cached so repeated hasNext calls do not advance the cursor.
       */
      private boolean hasCurrent;

      @Override
      public final void dispose() {
        // After dispose, current() throws, because the stored value then equals the type's
        // default.
        this.current = DefaultValue.of(targetType);
        this.edges.dispose();
      }

      @Override
      public final boolean moveNext() {
        int[] state = GraphExtensions.getState();
        // Scans forward to the next edge whose source end qualifies; for edges A→n, n→n and B→n
        // with type INode, the enumerator for n yields A and then B, skipping the self-loop.
        while (this.edges.moveNext()) {
          IEdge edge = this.edges.current();
          if (edge.getSourcePort().getOwner() != this.owner && targetType.isInstance(edge.getSourcePort().getOwner())) {
            this.current = targetType.cast(edge.getSourcePort().getOwner());
            return true;
          }
          if (state != null) break;
        }
        return false;
      }

      @Override
      public final void reset() {
        this.edges.reset();
      }

      @Override
      public final T current() {
        // current() is valid only while a match is stored, that is after a successful moveNext and
        // before dispose; otherwise it throws IllegalStateException.
        if (!Objects.equals(this.current, DefaultValue.of(targetType))) {
          return this.current;
        }
        throw new IllegalStateException();
      }

      public final Object currentObject() {
        return this.current();
      }

      @Override
      public boolean hasNext() {
        if (!this.started) {
          this.started = true;
          this.hasCurrent = this.moveNext();
        }
        return this.hasCurrent;
      }

      @Override
      public T next() {
        if (!this.started) {
          this.started = true;
          this.hasCurrent = this.moveNext();
        }
        if (this.hasCurrent) {
          this.started = false;
          return this.current();
        }
        throw new NoSuchElementException();
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Shared array returned by getState and replaced by setState; many methods here read it once at
   * entry and branch on whether it is null, which changes how their loops and early returns run.
   */
  private static int[] state;
  static {
    if (GraphExtensions.getState() != null) {
      GraphExtensions.setState(new int[5]);
    }
  }

  /**
   * Mirror of the predecessor enumeration over outgoing edges: yields the owner of each edge's
   * target port when it differs from the owner and matches targetType. Parallel edges yield the
   * same successor once per edge.
   */
  private final static class SuccessorEnumerable<T extends IPortOwner> implements IEnumerable<T> {
    public SuccessorEnumerable(Class<T> targetType, T owner, IListEnumerable<IEdge> edges) {
      this.targetType = targetType;
      this.owner = owner;
      this.edges = edges;
    }

    private final Class<T> targetType;
    private final T owner;
    private final IListEnumerable<IEdge> edges;

    @Override
    public final IEnumerator<T> enumerator() {
      return new SuccessorEnumerator<T>(this.targetType, this.owner, CollectionExtensions.getEnumerator(edges));
    }

    private final static class SuccessorEnumerator<T extends IPortOwner> implements IEnumerator<T>, Iterator<T> {
      public SuccessorEnumerator(Class<T> targetType, IPortOwner owner, IEnumerator<IEdge> edges) {
        this.targetType = targetType;
        this.owner = owner;
        this.edges = edges;
        this.started = false;
      }

      private final Class<T> targetType;
      private final IPortOwner owner;
      private final IEnumerator<IEdge> edges;

      private T current;
      private boolean started;
      private boolean hasCurrent;

      @Override
      public final void dispose() {
        this.current = DefaultValue.of(targetType);
        this.edges.dispose();
      }

      @Override
      public final boolean moveNext() {
        int[] state = GraphExtensions.getState();
        while (this.edges.moveNext()) {
          IEdge edge = this.edges.current();
          // Self-loops are skipped because their target owner is the owner itself.
          if (edge.getTargetPort().getOwner() != this.owner && targetType.isInstance(edge.getTargetPort().getOwner())) {
            // The cast cannot fail here, because isInstance has just checked the target owner.
            this.current = (T)edge.getTargetPort().getOwner();
            return true;
          }
          if (state != null) break;
        }
        return false;
      }

      @Override
      public final void reset() {
        this.edges.reset();
      }

      @Override
      public final T current() {
        if (!Objects.equals(this.current, DefaultValue.of(targetType))) {
          return this.current;
        }
        throw new IllegalStateException();
      }

      public final Object currentObject() {
        return this.current();
      }

      @Override
      public boolean hasNext() {
        if (!this.started) {
          this.started = true;
          this.hasCurrent = this.moveNext();
        }
        return this.hasCurrent;
      }

      @Override
      public T next() {
        if (!this.started) {
          this.started = true;
          this.hasCurrent = this.moveNext();
        }
        if (this.hasCurrent) {
          this.started = false;
          return this.current();
        }
        throw new NoSuchElementException();
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Yields one owner per adjacent edge: the source end if it qualifies, otherwise the target end.
   * For owner n, the edge n→A yields A through the target test, A→n yields A through the source
   * test, and n→n yields nothing. A neighbor joined by several edges appears once per edge.
   */
  private final static class NeighborEnumerable<T extends IPortOwner> implements IEnumerable<T> {
    public NeighborEnumerable(Class<T> targetType, T owner, IListEnumerable<IEdge> edges) {
      this.targetType = targetType;
      this.owner = owner;
      this.edges = edges;
    }

    private final Class<T> targetType;
    private final T owner;
    private final IListEnumerable<IEdge> edges;

    @Override
    public final IEnumerator<T> enumerator() {
      return new NeighborEnumerator<T>(this.targetType, this.owner, CollectionExtensions.getEnumerator(edges));
    }

    private final static class NeighborEnumerator<T extends IPortOwner> implements IEnumerator<T>, Iterator<T> {
      public NeighborEnumerator(Class<T> targetType, IPortOwner owner, IEnumerator<IEdge> edges) {
        this.targetType = targetType;
        this.owner = owner;
        this.edges = edges;
        this.started = false;
      }

      private final Class<T> targetType;
      private final IPortOwner owner;
      private final IEnumerator<IEdge> edges;

      private T current;
      private boolean started;
      private boolean hasCurrent;

      @Override
      public final void dispose() {
        this.current = DefaultValue.of(targetType);
        this.edges.dispose();
      }

      @Override
      public final boolean moveNext() {
        int[] state = GraphExtensions.getState();
        while (this.edges.moveNext()) {
          IEdge edge = this.edges.current();
          // The source end is tested first; when it is the owner, the target end below is tried
          // instead.
          if (edge.getSourcePort().getOwner() != this.owner && targetType.isInstance(edge.getSourcePort().getOwner())) {
            this.current = targetType.cast(edge.getSourcePort().getOwner());
            return true;
          }
          if (edge.getTargetPort().getOwner() != this.owner && targetType.isInstance(edge.getTargetPort().getOwner())) {
            this.current = (T)edge.getTargetPort().getOwner();
            return true;
          }
          if (state != null) break;
        }
        return false;
      }

      @Override
      public final void reset() {
        this.edges.reset();
      }

      @Override
      public final T current() {
        if (!Objects.equals(this.current, DefaultValue.of(targetType))) {
          return this.current;
        }
        throw new IllegalStateException();
      }

      public final Object currentObject() {
        return this.current();
      }

      @Override
      public boolean hasNext() {
        if (!this.started) {
          this.started = true;
          this.hasCurrent = this.moveNext();
        }
        return this.hasCurrent;
      }

      @Override
      public T next() {
        if (!this.started) {
          this.started = true;
          this.hasCurrent = this.moveNext();
        }
        if (this.hasCurrent) {
          this.started = false;
          return this.current();
        }
        throw new NoSuchElementException();
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  private GraphExtensions() {
  }

  /**
   * Removes all items in the order nodes, edges, ports, labels. Each pass iterates over a separate
   * list built from the graph's collection, so removing items does not change the collection being
   * iterated. The contains test skips items that have already left the graph by the time their
   * turn comes.
   */
  public static void clear(@Nonnull IGraph graph) {
    int[] state = GraphExtensions.getState();
    if (graph == null) {
      throw ExceptionHelper.createArgumentNullException("graph");
    }
    // With grouping enabled, nodes are taken bottom-up from the root (passed as null), so children
    // are visited before their group nodes.
    if (GroupedGraphExtensions.getGroupingSupport(graph).isGroupingEnabled()) {
      for (INode node : GroupedGraphExtensions.getGroupingSupport(graph).getDescendantsBottomUp(null)) {
        if (state != null) break;
        if (graph.contains(node)) {
          graph.remove(node);
        }
        if (state != null) break;
      }
    }
    else {
      // Without grouping, the node list is first copied into a new ArrayList so removals do not
      // disturb the loop.
      for (INode node : ArrayListHelper.createArrayList(graph.getNodes())) {
        if (graph.contains(node)) {
          graph.remove(node);
        }
        if (state != null) break;
      }
    }
    // The remaining edges, ports and labels are then handled the same way, each from its own
    // copied list.
    for (IEdge edge : ArrayListHelper.createArrayList(graph.getEdges())) {
      if (graph.contains(edge)) {
        graph.remove(edge);
      }
      if (state != null) break;
    }
    for (IPort port : ArrayListHelper.createArrayList(graph.getPorts())) {
      if (graph.contains(port)) {
        graph.remove(port);
      }
      if (state != null) break;
    }
    for (ILabel label : ArrayListHelper.createArrayList(graph.getLabels())) {
      if (graph.contains(label)) {
        graph.remove(label);
      }
      if (state != null) break;
    }
  }

  /**
   * Fits bounds to the node's INodeSizeConstraintProvider in three steps: shrink to the maximum,
   * take the union with the minimum enclosed area, then grow to the minimum, each time keeping the
   * center fixed. Example: bounds 10x50 centered at (5,25) with maximum 40x40 become 10x40 around
   * the same center (y from 5 to 45); with minimum 20x20 they then become 20x40. Because the union
   * comes after the maximum step, the enclosed area can make the result larger than the maximum.
   */
  @Deprecated
  @Nonnull
  @Internal
  public static RectD calculateConstrainedBounds(@Nonnull INode node, @Nonnull RectD bounds, boolean enforceMinimum) {
    int[] state = GraphExtensions.getState();
    // Empty bounds stand for the node's current layout.
    if (bounds.isEmpty()) {
      bounds = RectangleExtensions.toRectD(node.getLayout());
    }
    INodeSizeConstraintProvider provider = node.lookup(INodeSizeConstraintProvider.class);
    // A node without a size constraint provider keeps the bounds as given.
    if (provider == null) {
      return bounds;
    }
    SizeD maximum = provider.getMaximumSize(node);
    // An empty maximum means no upper limit; otherwise each dimension is clamped separately, so
    // 60x30 against 40x40 gives 40x30.
    if (!maximum.isEmpty() && (bounds.width > maximum.width || bounds.height > maximum.height)) {
      bounds = RectD.fromCenter(bounds.getCenter(), SizeD.min(bounds.getSize(), maximum));
    }
    // The union grows the bounds just enough to contain the enclosed area; an empty area leaves
    // them unchanged.
    RectD minAreaRect = provider.getMinimumEnclosedArea(node);
    if (!RectangleExtensions.isEmpty(minAreaRect)) {
      bounds = RectD.add(bounds, minAreaRect);
    }
    SizeD minimum = provider.getMinimumSize(node);
    if (enforceMinimum)
    {
      // When enforceMinimum is set, each dimension is grown to at least the minimum size around the
      // current center; a minimum with a non-positive dimension returns the bounds unchanged.
      if (minimum.width > 0.0 && minimum.height > 0.0) {
        bounds = RectD.fromCenter(bounds.getCenter(), SizeD.max(bounds.getSize(), minimum));
      } else
      {
        return bounds;
      }
      if (state == null) {
        return bounds;
      }
    }
    // Grows only the dimensions that are below a non-empty minimum; 30x10 against 20x20 gives
    // 30x20 around the same center.
    if (!minimum.isEmpty() && (bounds.width < minimum.width || bounds.height < minimum.height)) {
      bounds = RectD.fromCenter(bounds.getCenter(), SizeD.max(bounds.getSize(), minimum));
    }
    return bounds;
  }

  @Nullable
  public static IGraph getGraph(@Nullable IInputModeContext context) {
    if (context == null) {
      return null;
    }
    IGraph graph = context.lookup(IGraph.class);
    if (graph != null) {
      return graph;
    }
    CanvasComponent view = context.getCanvasComponent();
    if (view != null) {
      graph = view.lookup(IGraph.class);
      if (graph != null) {
        return graph;
      }
      if (view instanceof GraphComponent) {
        return ((GraphComponent)view).getGraph();
      }
    }
    return null;
  }

  /**
   * Invalidates the resolved graph's displays when getGraph finds one; otherwise repaints the
   * context's canvas directly. A null context does nothing.
   */
  public static void invalidateDisplays(@Nullable IInputModeContext context) {
    int[] state = GraphExtensions.getState();
    if (context == null) {
      return;
    }
    IGraph graph = GraphExtensions.getGraph(context);
    if (graph != null) {
      graph.invalidateDisplays();
      if (state == null) return;
    }
    CanvasComponent view = context.getCanvasComponent();
    if (view != null) {
      view.repaint();
    }
  }

  @Deprecated
  @Nullable
  @Internal
  public static IGraphSelection getGraphSelection(@Nullable IInputModeContext context) {
    if (context == null) {
      return null;
    }
    IGraphSelection selection = context.lookup(IGraphSelection.class);
    if (selection != null) {
      return selection;
    }
    CanvasComponent view = context.getCanvasComponent();
    if (view != null) {
      selection = view.lookup(IGraphSelection.class);
      if (selection != null) {
        return selection;
      }
      if (view instanceof GraphComponent) {
        return ((GraphComponent)view).getSelection();
      }
    }
    return null;
  }

  /**
   * Null when the source port belongs to something other than a node, for example a port on an
   * edge.
   */
  @Nullable
  public static INode getSourceNode(@Nonnull IEdge edge) {
    IPortOwner owner;
    return ((owner = edge.getSourcePort().getOwner()) instanceof INode)?(INode)owner:null;
  }

  /**
   * Null when the target port's owner is not a node.
   */
  @Nullable
  public static INode getTargetNode(@Nonnull IEdge edge) {
    IPortOwner owner;
    return ((owner = edge.getTargetPort().getOwner()) instanceof INode)?(INode)owner:null;
  }

  /**
   * Compares port owners by identity, so an edge between two different ports of the same node
   * counts as a self-loop.
   */
  public static boolean isSelfloop(@Nonnull IEdge edge) {
    return edge.getSourcePort().getOwner() == edge.getTargetPort().getOwner();
  }

  /**
   * Requires a non-null edge that is in the graph. In a folding view the work goes to
   * FoldingManager.updateViewEdgeBends; otherwise reverseBends swaps the ports and reverses the
   * bend order.
   */
  public static void reverse(@Nonnull IGraph graph, @Nonnull IEdge edge) {
    int[] state = GraphExtensions.getState();
    if (edge == null) {
      throw ExceptionHelper.createArgumentNullException("edge");
    }
    if (!graph.contains(edge)) {
      throw ExceptionHelper.createIllegalArgumentException("Edge is not in the graph.", "edge");
    }
    IFoldingView foldingView = GraphExtensions.getFoldingView(graph);
    if (foldingView != null) {
      FoldingManager.updateViewEdgeBends(foldingView, edge);
      if (state == null) return;
    }
    GraphExtensions.reverseBends(graph, edge);
  }

  /**
   * Takes a snapshot of every bend's location and tag before anything changes, because clearBends
   * later removes the original bends from the edge.
   */
  static void reverseBends(IGraph graph, IEdge edge) {
    IBend[] oldBendPositions = new IBend[edge.getBends().size()];
    int[] state = GraphExtensions.getState();
    int i = 0;
    for (IBend bend : edge.getBends()) {
      oldBendPositions[i] = new SimpleBend(edge, PointExtensions.toPointD(bend.getLocation()));
      oldBendPositions[i++].setTag(bend.getTag());
      if (state != null) break;
    }
    // When source and target are the same port, swapping would change nothing, so setEdgePorts is
    // not called.
    if (edge.getSourcePort() != edge.getTargetPort()) {
      graph.setEdgePorts(edge, edge.getTargetPort(), edge.getSourcePort());
    }
    // With zero or one bend the reversed order equals the current order, so the bends are left
    // alone. Bends A, B, C are cleared and then appended as C, B, A, each at the current end of
    // the list.
    if (oldBendPositions.length > 1) {
      GraphExtensions.clearBends(graph, edge);
      // re-add the saved bends in reverse order
      for (int i1 = oldBendPositions.length - 1; i1 >= 0; i1--) {
        IBend b = oldBendPositions[i1];
        graph.addBend(edge, PointExtensions.toPointD(b.getLocation()), edge.getBends().size()).setTag(b.getTag());
        if (state != null) break;
      }
    }
  }

  /**
   * Returns the bend's position in its edge's bend list, or -1 when the bend has no owner, the
   * list is empty or the bend is not in it. The last position is tested first and answers in one
   * lookup: with three bends, the last one gives 2 without a scan. Other bends are found by
   * scanning from the front, comparing by identity.
   */
  public static int getIndex(@Nonnull IBend bend) {
    int[] state = GraphExtensions.getState();
    IEdge owner = bend.getOwner();
    if (owner != null && owner.getBends().size() > 0) {
      if (owner.getBends().getItem(owner.getBends().size() - 1) == bend) {
        return owner.getBends().size() - 1;
      }
      int index = 0;
      for (IBend candidateBend : owner.getBends()) {
        if (candidateBend == bend) {
          return index;
        }
        index++;
        if (state != null) break;
      }
    }
    return -1;
  }

  /**
   * Same lookup as for bends, over the owner's label list: the last position is tested first, then
   * a front-to-back identity scan, and -1 when the label is not found.
   */
  public static int getIndex(@Nonnull ILabel label) {
    int[] state = GraphExtensions.getState();
    ILabelOwner owner = label.getOwner();
    if (owner != null && owner.getLabels().size() > 0) {
      if (owner.getLabels().getItem(owner.getLabels().size() - 1) == label) {
        return owner.getLabels().size() - 1;
      }
      int index = 0;
      for (ILabel candidateLabel : owner.getLabels()) {
        if (candidateLabel == label) {
          return index;
        }
        index++;
        if (state != null) break;
      }
    }
    return -1;
  }

  /**
   * Appends the locations as bends at the end of the edge in iteration order. A null locations
   * argument is rejected only after the edge has been checked.
   */
  public static void addBends(@Nonnull IGraph graph, @Nonnull IEdge edge, @Nonnull Iterable<PointD> locations) {
    int[] state = GraphExtensions.getState();
    if (!graph.contains(edge)) {
      throw ExceptionHelper.createIllegalArgumentException("Edge is not in this graph.", "edge");
    }
    if (locations == null) {
      throw ExceptionHelper.createArgumentNullException("locations");
    }
    for (PointD location : locations) {
      // The NaN check runs per element, so bends added before a failing location stay on the edge
      // when the exception is thrown.
      if (PointExtensions.isAnyNaN(location)) {
        throw ExceptionHelper.createIllegalArgumentException("The locations must not contain a NaN value.",
            "locations");
      }
      graph.addBend(edge, location, edge.getBends().size());
      if (state != null) break;
    }
  }

  @Nonnull
  public static IListEnumerable<IPoint> getPathPoints(@Nonnull final IEdge edge) {
    int[] state = GraphExtensions.getState();
    if (edge == null) {
      throw ExceptionHelper.createArgumentNullException("edge");
    }
    // Capacity is sized for all bends plus the two port locations.
    ArrayList<IPoint> points = new ArrayList<>(edge.getBends().size() + 2);
    points.add(GraphExtensions.getLocation(edge.getSourcePort()));
    for (IBend bend : edge.getBends()) {
      points.add(PointExtensions.toPointD(bend.getLocation()));
      if (state != null) break;
    }
    points.add(GraphExtensions.getLocation(edge.getTargetPort()));
    return new ListEnumerable<>(points);
  }

  @Nonnull
  public static <T> ICompoundEdit beginEdit(@Nonnull IGraph graph, @Nonnull String undoName, @Nonnull String redoName, @Nonnull Iterable<T> items) {
    // Passes a null memento provider on to the overload that takes one.
    return GraphExtensions.beginEdit(graph, undoName, redoName, items, (IMementoSupportProvider)null);
  }

  @Nonnull
  public static <T> ICompoundEdit beginEdit(@Nonnull IGraph graph, @Nonnull String undoName, @Nonnull String redoName, @Nonnull Iterable<T> items, @Nullable IMementoSupportProvider<T> memento) {
    if (undoName == null) {
      throw ExceptionHelper.createArgumentNullException("undoName");
    }
    if (redoName == null) {
      throw ExceptionHelper.createArgumentNullException("redoName");
    }
    if (items == null) {
      throw ExceptionHelper.createArgumentNullException("items");
    }
    IUndoSupport undoEngine = graph.lookup(IUndoSupport.class);
    if (undoEngine != null) {
      return undoEngine.beginEdit(undoName, redoName, items, memento);
    }
    return new EmptyCompoundEdit();
  }

  @Nonnull
  public static ICompoundEdit beginEdit(@Nonnull IGraph graph, @Nonnull String undoName, @Nonnull String redoName) {
    if (undoName == null) {
      throw ExceptionHelper.createArgumentNullException("undoName");
    }
    if (redoName == null) {
      throw ExceptionHelper.createArgumentNullException("redoName");
    }
    IUndoSupport undoEngine = graph.lookup(IUndoSupport.class);
    if (undoEngine != null) {
      return undoEngine.beginEdit(undoName, redoName);
    }
    return new EmptyCompoundEdit();
  }

  /**
   * Wraps the two Runnables in an undo unit and adds it to the graph's IUndoSupport; neither
   * Runnable is run here. Without undo support the call does nothing once the arguments have
   * passed their null checks.
   */
  public static void addUndoUnit(@Nonnull IGraph graph, @Nonnull String undoName, @Nonnull String redoName, @Nonnull Runnable undo, @Nonnull Runnable redo) {
    if (undoName == null) {
      throw ExceptionHelper.createArgumentNullException("undoName");
    }
    if (redoName == null) {
      throw ExceptionHelper.createArgumentNullException("redoName");
    }
    if (undo == null) {
      throw ExceptionHelper.createArgumentNullException("undo");
    }
    if (redo == null) {
      throw ExceptionHelper.createArgumentNullException("redo");
    }
    IUndoSupport undoEngine = graph.lookup(IUndoSupport.class);
    if (undoEngine != null) {
      undoEngine.addUnit(new GraphExtensions.RunnableUndoUnit(undoName, redoName, undo, redo));
    }
  }

  /**
   * Keeps the size and moves the layout so its center is the new value: a 40x20 node centered at
   * (100,50) gets the layout (80,40,40,20).
   */
  public static void setNodeCenter(@Nonnull IGraph graph, @Nonnull INode node, @Nonnull final PointD newValue) {
    if (!graph.contains(node)) {
      throw ExceptionHelper.createIllegalArgumentException("Node is not in graph.", "node");
    }
    if (PointExtensions.isAnyNaN(newValue)) {
      throw ExceptionHelper.createIllegalArgumentException("The location must not contain a NaN value.", "center");
    }
    IRectangle layout = node.getLayout();
    graph.setNodeLayout(node, new RectD(newValue.x - (layout.getWidth() * 0.5), newValue.y - (layout.getHeight() * 0.5), layout.getWidth(), layout.getHeight()));
  }

  /**
   * Moves the node so that its layout is centered at the given location, keeping its size; the same
   * as {@link #setNodeCenter(IGraph, INode, PointD)}.
   */
  public static void setNodeLayout(@Nonnull IGraph graph, @Nonnull INode node, @Nonnull PointD center) {
    setNodeCenter(graph, node, center);
  }

  /**
   * Asks the renderer of the label's own style for the preferred size and writes it only when the
   * width or height differs from the stored one.
   */
  public static void adjustLabelPreferredSize(@Nonnull IGraph graph, @Nonnull ILabel label) {
    if (!graph.contains(label)) {
      throw ExceptionHelper.createIllegalArgumentException("Label is not in this graph.", "label");
    }
    ILabelStyle labelDisplayStyle = label.getStyle();
    SizeD modelSize = labelDisplayStyle.getRenderer().getPreferredSize(label, labelDisplayStyle);
    SizeD prefSize = label.getPreferredSize();
    if (modelSize.width != prefSize.width || modelSize.height != prefSize.height) {
      graph.setLabelPreferredSize(label, modelSize);
    }
  }
  @Nonnull
  public static SizeD calculateLabelPreferredSize(@Nonnull IGraph graph, @Nonnull ILabelOwner owner, @Nonnull String text) {
    return GraphExtensions.calculateLabelPreferredSize(graph, owner, text, (ILabelModelParameter)null, (ILabelStyle)null, null);
  }

  @Nonnull
  public static SizeD calculateLabelPreferredSize(@Nonnull IGraph graph, @Nonnull ILabelOwner owner, @Nonnull String text, @Nullable ILabelModelParameter parameter) {
    return GraphExtensions.calculateLabelPreferredSize(graph, owner, text, parameter, (ILabelStyle)null, null);
  }

  @Nonnull
  public static SizeD calculateLabelPreferredSize(@Nonnull IGraph graph, @Nonnull ILabelOwner owner, @Nonnull String text, @Nullable ILabelModelParameter parameter, @Nullable ILabelStyle style) {
    return GraphExtensions.calculateLabelPreferredSize(graph, owner, text, parameter, style, null);
  }

  @Nonnull
  public static SizeD calculateLabelPreferredSize(@Nonnull IGraph graph, @Nonnull ILabelOwner owner, @Nonnull String text, @Nullable ILabelModelParameter parameter, @Nullable ILabelStyle style, @Nullable Object tag) {
    boolean defaultParameter = parameter == null;
    boolean defaultStyle = style == null;
    if (defaultParameter || defaultStyle) {
      ILabelDefaults labelDefaults = GraphExtensions.getLabelDefaults(graph, owner);
      if (defaultParameter) {
        parameter = labelDefaults.getLayoutParameter();
      }
      if (defaultStyle) {
        style = labelDefaults.getStyle();
      }
    }
    SimpleLabel label = new SimpleLabel(owner, text, parameter);
    label.setTag(tag);
    label.setStyle(style);
    // The temporary label starts with a preferred size of 10x10 before the renderer is asked.
    label.setPreferredSize(new SizeD(10, 10));
    return style.getRenderer().getPreferredSize(label, style);
  }

  @Nonnull
  public static <T extends IPortOwner> IEnumerable<T> neighbors(final Class<T> type, @Nonnull IGraph graph, @Nonnull T owner) {
    return new NeighborEnumerable<T>(type, owner, graph.edgesAt(owner, AdjacencyTypes.ALL));
  }

  @Nonnull
  public static <T extends IPortOwner> IEnumerable<T> successors(final Class<T> type, @Nonnull IGraph graph, @Nonnull T owner) {
    // Built on outEdgesAt, so only edges leaving the owner contribute.
    return new SuccessorEnumerable<T>(type, owner, GraphExtensions.outEdgesAt(graph, owner));
  }

  @Nonnull
  public static <T extends IPortOwner> IEnumerable<T> predecessors(final Class<T> type, @Nonnull IGraph graph, @Nonnull T owner) {
    // Built on inEdgesAt, so only edges entering the owner contribute.
    return new PredecessorEnumerable<T>(type, owner, GraphExtensions.inEdgesAt(graph, owner));
  }

  @Nonnull
  public static IPortOwner opposite(@Nonnull IEdge edge, @Nonnull IPortOwner owner) {
    if (edge.getSourcePort().getOwner() == owner) {
      return edge.getTargetPort().getOwner();
    }

    if (edge.getTargetPort().getOwner() == owner) {
      return edge.getSourcePort().getOwner();
    }

    throw ExceptionHelper.createIllegalArgumentException("The edge is not connected to the port owner.", "owner");
  }

  @Nonnull
  public static IPort opposite(@Nonnull IEdge edge, @Nonnull IPort port) {
    if (edge.getSourcePort() == port) {
      return edge.getTargetPort();
    }
    if (edge.getTargetPort() == port) {
      return edge.getSourcePort();
    }
    throw ExceptionHelper.createIllegalArgumentException("The edge is not connected to the port.", "port");
  }

  @Nonnull
  public static PointD getLocation(@Nonnull IPort port) {
    IPortLocationModelParameter parameter = port.getLocationParameter();
    return parameter.getModel().getLocation(port, parameter);
  }

  @Nonnull
  public static IPoint getDynamicLocation(@Nonnull IPort port) {
    return new DynamicPortLocation(port);
  }

  @Nonnull
  public static IOrientedRectangle getLayout(@Nonnull ILabel label) {
    ILabelModelParameter parameter = label.getLayoutParameter();
    return parameter.getModel().getGeometry(label, parameter);
  }

  /**
   * Throws when the owner is not in the graph; an owner with no ports gives 0 without asking the
   * graph for adjacent edges.
   */
  public static int degree(@Nonnull IGraph graph, @Nonnull IPortOwner owner) {
    if (!graph.contains(owner)) {
      throw ExceptionHelper.createIllegalArgumentException("Port owner is not in this graph.", "owner");
    }
    if (owner.getPorts().size() == 0) {
      return 0;
    }
    return graph.edgesAt(owner, AdjacencyTypes.ALL).size();
  }

  public static int inDegree(@Nonnull IGraph graph, @Nonnull IPortOwner owner) {
    if (!graph.contains(owner)) {
      throw ExceptionHelper.createIllegalArgumentException("Port owner is not in this graph.", "owner");
    }
    if (owner.getPorts().size() == 0) {
      return 0;
    }
    return graph.edgesAt(owner, AdjacencyTypes.INCOMING).size();
  }

  public static int outDegree(@Nonnull IGraph graph, @Nonnull IPortOwner owner) {
    if (!graph.contains(owner)) {
      throw ExceptionHelper.createIllegalArgumentException("Port owner is not in this graph.", "owner");
    }
    if (owner.getPorts().size() == 0) {
      return 0;
    }
    return graph.edgesAt(owner, AdjacencyTypes.OUTGOING).size();
  }

  /**
   * The port overloads do not check membership and count the edges the graph reports at the port.
   */
  public static int degree(@Nonnull IGraph graph, @Nonnull IPort port) {
    return graph.edgesAt(port, AdjacencyTypes.ALL).size();
  }

  public static int inDegree(@Nonnull IGraph graph, @Nonnull IPort port) {
    return graph.edgesAt(port, AdjacencyTypes.INCOMING).size();
  }

  public static int outDegree(@Nonnull IGraph graph, @Nonnull IPort port) {
    return graph.edgesAt(port, AdjacencyTypes.OUTGOING).size();
  }

  /**
   * Removes the bends from last to first, working on a copy of the bend list so removal does not
   * affect the loop.
   */
  public static void clearBends(@Nonnull IGraph graph, @Nonnull IEdge edge) {
    int[] state = GraphExtensions.getState();
    if (edge == null) {
      throw ExceptionHelper.createArgumentNullException("edge");
    }
    if (!graph.contains(edge)) {
      throw ExceptionHelper.createIllegalArgumentException("Edge is not in this graph.", "edge");
    }
    if (edge.getBends().size() > 0) {
      ArrayList<IBend> bends = ArrayListHelper.createArrayList(edge.getBends());
      for (int i = bends.size() - 1; i >= 0; i--) {
        graph.remove(bends.get(i));
        if (state != null) break;
      }
    }
  }

  /**
   * Builds a new parameter for the point with the model of the port's current parameter and sets
   * it only when a different instance comes back. The port's graph membership is not checked here.
   */
  public static void setPortLocation(@Nonnull IGraph graph, @Nonnull IPort port, @Nonnull PointD newValue) {
    if (PointExtensions.isAnyNaN(newValue)) {
      throw ExceptionHelper.createIllegalArgumentException("The location must not contain a NaN value.",
          "location");
    }
    IPortLocationModelParameter model = port.getLocationParameter().getModel().createParameter(port.getOwner(), newValue);
    if (model != port.getLocationParameter()) {
      graph.setPortLocationParameter(port, model);
    }
  }

  @Nonnull
  public static IPort addPort(@Nonnull IGraph graph, @Nonnull IPortOwner owner, @Nonnull PointD location, @Nullable IPortStyle style) {
    // Delegates with no tag.
    return GraphExtensions.addPort(graph, owner, location, style, null);
  }

  @Nonnull
  public static IPort addPort(@Nonnull IGraph graph, @Nonnull IPortOwner owner, @Nonnull PointD location) {
    // Delegates with no style and no tag; null style is passed to IGraph.addPort unchanged.
    return GraphExtensions.addPort(graph, owner, location, (IPortStyle)null, null);
  }

  @Nonnull
  public static IPort addPort(@Nonnull IGraph graph, @Nonnull IPortOwner owner, @Nonnull PointD location, @Nullable IPortStyle style, @Nullable Object tag) {
    if (PointExtensions.isAnyNaN(location)) {
      throw ExceptionHelper.createIllegalArgumentException("The location must not contain a NaN value.",
          "location");
    }
    return graph.addPort(owner, GraphExtensions.createDefaultPortLocationParameter(graph, owner, location), style, tag);
  }

  @Nullable
  public static IEdge getEdge(@Nonnull IGraph graph, @Nonnull IPort sourcePort, @Nonnull IPort targetPort) {
    int[] state = GraphExtensions.getState();
    if (sourcePort == null) {
      throw ExceptionHelper.createArgumentNullException("sourcePort");
    }
    if (targetPort == null) {
      throw ExceptionHelper.createArgumentNullException("targetPort");
    }
    if (!graph.contains(sourcePort)) {
      throw ExceptionHelper.createIllegalArgumentException("Source port is not in this graph.", "sourcePort");
    }
    if (!graph.contains(targetPort)) {
      throw ExceptionHelper.createIllegalArgumentException("Target port is not in this graph.", "targetPort");
    }
    IListEnumerable<IEdge> outEdges = GraphExtensions.outEdgesAt(graph, sourcePort);
    // No outgoing edges means no edge can connect the ports.
    if (outEdges.size() == 0) {
      return null;
    }
    Iterator<IEdge> enumerator;
    if (outEdges.size() > 3) {
      // search the shorter edge list
      IListEnumerable<IEdge> inEdges = GraphExtensions.inEdgesAt(graph, targetPort);
      if (inEdges.size() < outEdges.size()) {
        if (inEdges.size() == 0) {
          return null;
        }
        for (enumerator = inEdges.iterator(); enumerator.hasNext(); ) {
          if (state != null) break;
          IEdge edge = enumerator.next();
          if (edge.getSourcePort() == sourcePort) {
            return edge;
          }
        }
        if (state == null) {
          enumerator = outEdges.iterator();
        }
      }else {
        enumerator = outEdges.iterator();
      }
    } else {
      enumerator = outEdges.iterator();
    }
    while (enumerator.hasNext()) {
      IEdge edge = enumerator.next();
      if (edge.getTargetPort() == targetPort) {
        return edge;
      }
      if (state != null) break;
    }
    return null;
  }

  @Nullable
  public static IEdge getEdge(@Nonnull IGraph graph, @Nonnull IPortOwner source, @Nonnull IPortOwner target) {
    int[] state = GraphExtensions.getState();
    if (source == null) {
      throw ExceptionHelper.createArgumentNullException("from");
    }
    if (target == null) {
      throw ExceptionHelper.createArgumentNullException("to");
    }
    if (!graph.contains(source)) {
      throw ExceptionHelper.createIllegalArgumentException("Source is not in this graph.", "from");
    }
    if (!graph.contains(target)) {
      throw ExceptionHelper.createIllegalArgumentException("Target is not in this graph.", "to");
    }
    IListEnumerable<IEdge> outEdges = GraphExtensions.outEdgesAt(graph, source);
    if (outEdges.size() == 0) {
      return null;
    }
    Iterator<IEdge> enumerator;
    if (outEdges.size() > 3) {
      // search the shorter edge list
      IListEnumerable<IEdge> inEdges = GraphExtensions.inEdgesAt(graph, target);
      if (inEdges.size() < outEdges.size()) {
        if (inEdges.size() == 0) {
          return null;
        }
        for (enumerator = inEdges.iterator(); enumerator.hasNext(); ) {
          if (state != null) break;
          IEdge edge = enumerator.next();
          if (edge.getSourcePort().getOwner() == source) {
            return edge;
          }
        }
        if (state == null) {
          enumerator = outEdges.iterator();
        }
      } else {
        enumerator = outEdges.iterator();
      }
    } else {
      enumerator = outEdges.iterator();
    }
    while (enumerator.hasNext()) {
      IEdge edge = enumerator.next();
      if (edge.getTargetPort().getOwner() == target) {
        return edge;
      }
      if (state != null) break;
    }
    return null;
  }

  /**
   * Places the port at the owning node's layout center plus the offset; with the center (50,50)
   * and the offset (10,-5) the port goes to (60,45). Ports owned by something other than a node
   * are rejected.
   */
  public static void setRelativePortLocation(@Nonnull IGraph graph, @Nonnull IPort port, @Nonnull PointD relativeLocation) {
    int[] state = GraphExtensions.getState();
    if (!graph.contains(port)) {
      throw ExceptionHelper.createIllegalArgumentException("Port is not in this graph.", "port");
    }
    if (PointExtensions.isAnyNaN(relativeLocation)) {
      throw ExceptionHelper.createIllegalArgumentException("The location must not contain a NaN value.",
          "relativeLocation");
    }
    IPortOwner owner = port.getOwner();
    INode node = (owner instanceof INode)?(INode)owner:null;
    if (node != null) {
      GraphExtensions.setPortLocation(graph, port, PointD.add(RectangleExtensions.getCenter(node.getLayout()), relativeLocation));
      if (state == null) return;
    }
    throw ExceptionHelper.createIllegalArgumentException("Port is not owned by a node.", "port");
  }

  @Nonnull
  public static IListEnumerable<IEdge> inEdgesAt(@Nonnull IGraph graph, @Nonnull IPortOwner owner) {
    return graph.edgesAt(owner, AdjacencyTypes.INCOMING);
  }

  @Nonnull
  public static IListEnumerable<IEdge> outEdgesAt(@Nonnull IGraph graph, @Nonnull IPortOwner owner) {
    return graph.edgesAt(owner, AdjacencyTypes.OUTGOING);
  }

  @Nonnull
  public static IListEnumerable<IEdge> inEdgesAt(@Nonnull IGraph graph, @Nonnull IPort port) {
    return graph.edgesAt(port, AdjacencyTypes.INCOMING);
  }

  @Nonnull
  public static IListEnumerable<IEdge> outEdgesAt(@Nonnull IGraph graph, @Nonnull IPort port) {
    return graph.edgesAt(port, AdjacencyTypes.OUTGOING);
  }

  @Deprecated
  @Internal
  @Nonnull
  public static IEdgeStyle createDefaultEdgeStyle(@Nonnull IGraph graph) {
    return graph.getEdgeDefaults().getStyleInstance();
  }

  @Nonnull
  public static IPort addRelativePort(@Nonnull IGraph graph, @Nonnull INode node, @Nonnull PointD position) {
    if (PointExtensions.isAnyNaN(position)) {
      throw ExceptionHelper.createIllegalArgumentException("The location must not contain a NaN value.",
          "relativeLocation");
    }
    return GraphExtensions.addPort(graph, node, PointD.add(RectangleExtensions.getCenter(node.getLayout()), position), GraphExtensions.createDefaultPortStyle(graph, node), null);
  }

  @Nonnull
  public static INode createNode(@Nonnull IGraph graph, @Nonnull PointD centerLocation, @Nullable INodeStyle style) {
    return createNode(graph, centerLocation, style, null);
  }

  @Nonnull
  public static INode createNode(@Nonnull IGraph graph, @Nonnull PointD centerLocation) {
    return createNode(graph, centerLocation, (INodeStyle)null, null);
  }

  @Nonnull
  public static INode createNode(@Nonnull IGraph graph, @Nonnull PointD centerLocation, @Nullable INodeStyle style, @Nullable Object tag) {
    if (PointExtensions.isAnyNaN(centerLocation)) {
      throw ExceptionHelper.createIllegalArgumentException("The location must not contain a NaN value.",
          "location");
    }
    SizeD size = graph.getNodeDefaults().getSize();
    return graph.createNode(new RectD(centerLocation.x - (size.width * 0.5), centerLocation.y - (size.height * 0.5), size.width, size.height), style, tag);
  }

  @Deprecated
  @Internal
  @Nonnull
  public static INodeStyle createDefaultNodeStyle(@Nonnull IGraph graph) {
    return graph.getNodeDefaults().getStyleInstance();
  }

  @Nonnull
  public static IPortLocationModelParameter createDefaultPortLocationParameter(@Nonnull IGraph graph, @Nonnull final IPortOwner owner) {
    return createDefaultPortLocationParameter(graph, owner, (PointD)null);
  }

  @Nonnull
  public static IPortLocationModelParameter createDefaultPortLocationParameter(@Nonnull IGraph graph, @Nonnull final IPortOwner owner, @Nullable final PointD position) {
    if (position == null) {
      return getPortDefaults(graph, owner).getLocationParameterInstance(owner);
    }
    else {
      if (PointExtensions.isAnyNaN(position)) {
        throw ExceptionHelper.createIllegalArgumentException("The location must not contain a NaN value.",
            "location");
      }
      return getPortDefaults(graph, owner).getLocationParameter().getModel().createParameter(owner, position);
    }
  }

  @Nonnull
  public static ILabelModelParameter createDefaultLabelLayoutParameter(@Nonnull final IGraph graph, @Nonnull final ILabelOwner owner) {
    return getLabelDefaults(graph, owner).getLayoutParameterInstance(owner);
  }

  @Nonnull
  public static ILabelDefaults getLabelDefaults(@Nonnull IGraph graph, @Nonnull final ILabelOwner owner) {
    if (owner instanceof INode) {
      if (graph.isGroupNode((INode)owner)) {
        return graph.getGroupNodeDefaults().getLabelDefaults();
      }
      return graph.getNodeDefaults().getLabelDefaults();
    } else if (owner instanceof IEdge) {
      return graph.getEdgeDefaults().getLabelDefaults();
    } else if (owner instanceof IPort) {
      return (((IPort)owner).getOwner() instanceof INode)
              ? graph.getNodeDefaults().getPortDefaults().getLabelDefaults() :
              graph.getEdgeDefaults().getPortDefaults().getLabelDefaults();
    }
    // Any other owner gets a new LabelDefaults object per call, with a FreeLabelModel default
    // parameter, so changes to it are not kept by the graph.
    LabelDefaults labelDefaults = new LabelDefaults();
    labelDefaults.setLayoutParameter(FreeLabelModel.INSTANCE.createDefaultParameter());
    return labelDefaults;
  }

  @Nonnull
  public static IPortDefaults getPortDefaults(@Nonnull IGraph graph, @Nonnull final IPortOwner owner) {
    if (owner instanceof INode) {
      if (graph.isGroupNode((INode) owner)) {
        return graph.getGroupNodeDefaults().getPortDefaults();
      }
      return graph.getNodeDefaults().getPortDefaults();
    } else if (owner instanceof IEdge) {
      return graph.getEdgeDefaults().getPortDefaults();
    } else {
      return new PortDefaults();
    }
  }

  @Deprecated
  @Internal
  @Nonnull
  public static IPortStyle createDefaultPortStyle(@Nonnull IGraph graph, @Nonnull final IPortOwner owner) {
    return getPortDefaults(graph, owner).getStyleInstance(owner);
  }

  @Deprecated
  @Internal
  @Nonnull
  public static ILabelStyle createDefaultLabelStyle(@Nonnull IGraph graph, @Nonnull ILabelOwner owner) {
    return getLabelDefaults(graph, owner).getStyleInstance(owner);
  }

  /**
   * Gets the folding view if any for this graph.
   * @return {@code null} if this graph offers no folding at all or a {@code non-null} folding view otherwise
   */
  @Nullable
  public static IFoldingView getFoldingView(@Nonnull IGraph graph) {
    return graph.lookup(IFoldingView.class);
  }

  /**
   * Returns the undo engine that can be retrieved from the graph via lookup, or {@code null}.
   */
  @Nullable
  public static UndoEngine getUndoEngine(@Nonnull IGraph graph) {
    return graph.lookup(UndoEngine.class);
  }

  /**
   * Indicates whether an <code>UndoEngine</code> can be retrieved from the graph via lookup.
   */
  public static boolean isUndoEngineEnabled(@Nonnull IGraph graph) {
    return GraphExtensions.getUndoEngine(graph) != null;
  }

  /**
   * Works only when the graph can be looked up as a DefaultGraph, otherwise it throws
   * IllegalArgumentException.
   */
  public static void setUndoEngineEnabled(@Nonnull IGraph graph, boolean enabled) {
    int[] state = GraphExtensions.getState();
    DefaultGraph defaultGraph = graph.lookup(DefaultGraph.class);
    if (defaultGraph != null) {
      defaultGraph.setUndoEngineEnabled(enabled);
      if (state == null) return;
    }
    throw ExceptionHelper.createIllegalArgumentException("Provided graph can't provide undo support", "graph");
  }

  @Nonnull
  public static IEnumerable<IBend> getBends(@Nonnull IGraph graph) {
    return IterableExtensions.selectMany(graph.getEdges(), new Function<IEdge, Iterable<IBend>>() {
      @Override
      public Iterable<IBend> apply(IEdge edge) {
        return edge.getBends();
      }
    });
  }

  @Nonnull
  public static IEnumerable<ILabel> getEdgeLabels(@Nonnull IGraph graph) {
    return IterableExtensions.selectMany(graph.getEdges(), new Function<IEdge, Iterable<ILabel>>() {
      @Override
      public Iterable<ILabel> apply(IEdge edge) {
        return edge.getLabels();
      }
    });
  }

  @Nonnull
  public static IEnumerable<ILabel> getNodeLabels(@Nonnull IGraph graph) {
    return IterableExtensions.selectMany(graph.getNodes(), new Function<INode, Iterable<ILabel>>() {
      @Override
      public Iterable<ILabel> apply(INode node) {
        return node.getLabels();
      }
    });
  }

  @Nonnull
  public static IEnumerable<ILabel> getPortLabels(@Nonnull IGraph graph) {
    return IterableExtensions.selectMany(graph.getPorts(), new Function<IPort, Iterable<ILabel>>() {
      @Override
      public Iterable<ILabel> apply(IPort port) {
        return port.getLabels();
      }
    });
  }

  @Deprecated
  @Internal
  public static Iterable<? extends IModelItem> getGraphItems(@Nonnull IGraph graph, @Nonnull GraphItemTypes type) {
    switch(type.value()) {
      case 1: {
        return graph.getNodes();
      }

      case 16: {
        return graph.getPorts();
      }

      case 2: {
        return graph.getEdges();
      }

      case 64: {
        return GraphExtensions.getBends(graph);
      }

      case 4: {
        return GraphExtensions.getNodeLabels(graph);
      }

      case 8: {
        return GraphExtensions.getEdgeLabels(graph);
      }

      case 32: {
        return GraphExtensions.getPortLabels(graph);
      }

      default: {
        throw ExceptionHelper.createIllegalArgumentException("The method supports only simple item types",
            "types");
      }
    }
  }

  @Deprecated
  @Internal
  public static IEnumerable<IModelItem> getItems(@Nonnull IGraph graph) {
    return IEnumerable.concat(IEnumerable.concat(IEnumerable.concat(graph.getNodes(), graph.getEdges()), IEnumerable.concat(graph.getPorts(), graph.getLabels())), GraphExtensions.getBends(graph));
  }

  public static void setState(int[] state) {
    GraphExtensions.state = state;
  }

  public static int[] getState() {
    return GraphExtensions.state;
  }

  /**
   * Returns the state marker of {@link #getState()} as a string; null while no marker is set.
   */
  public static String b() {
    return GraphExtensions.state != null ? Arrays.toString(GraphExtensions.state) : null;
  }

  /**
   * No-op compound edit returned by beginEdit when the graph has no IUndoSupport.
   */
  static final class EmptyCompoundEdit implements ICompoundEdit {
    public static final EmptyCompoundEdit INSTANCE = new EmptyCompoundEdit();

    @Override
    public final void dispose() {
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final void commit() {
    }
  }

  /**
   * Undo unit that runs the stored undo or redo Runnable when the undo engine calls undo or redo.
   */
  private final static class RunnableUndoUnit extends AbstractUndoUnit {
      public RunnableUndoUnit(String undoName, String redoName, Runnable undoAction, Runnable redoAction) {
        super(undoName, redoName);
        this.undoAction = undoAction;
        this.redoAction = redoAction;
      }

      private final Runnable undoAction;
      private final Runnable redoAction;

      @Override
      public void undo() {
        this.undoAction.run();
      }

      @Override
      public void redo() {
        this.redoAction.run();
      }
    }
}

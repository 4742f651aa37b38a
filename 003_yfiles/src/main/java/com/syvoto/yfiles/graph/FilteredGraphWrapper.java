package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.utils.ArrayListHelper;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.ObjectReference;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An {@link IGraph} implementation that wraps another {@link IGraph} implementation
 * and filters out nodes and edges that do not meet the predicates.
 */
public final class FilteredGraphWrapper extends AbstractGraphWrapper
{
  /**
   * Gets a value indicating whether grouping is enabled.
   */
  final boolean isGroupingEnabled() {return (groupingEnabled); }

  /**
   * The predicate used to filter nodes.
   */
  private final Predicate<INode> nodePredicate;
  /**
   * The predicate used to filter edges.
   */
  private final Predicate<IEdge> edgePredicate;
  private vb<INode> nodes;
  private vb<IEdge> edges;
  private vb<IPort> ports;
  private vb<ILabel> labels;

  /**
   * A value indicating whether grouping is in use for the wrapped graph.
   */
  private boolean groupingEnabled;

  /**
   * Counts modifications to detect concurrent modifications while enumerating child nodes.
   */
  private int modificationCount;

  public FilteredGraphWrapper(@Nonnull
  IGraph graph, @Nonnull
  Predicate<INode> nodePredicate) {
    this(graph, nodePredicate, (Predicate<IEdge>)null);
  }
  public FilteredGraphWrapper(@Nonnull
  IGraph graph, @Nonnull
  Predicate<INode> nodePredicate, @Nullable
  Predicate<IEdge> edgePredicate) {
    super(graph);
    if (graph == null) {
      throw ExceptionHelper.createArgumentNullException("graph");
    }
    if (nodePredicate == null) {
      throw ExceptionHelper.createArgumentNullException("nodePredicate");
    }
    this.nodePredicate = nodePredicate;
    // A missing edge predicate accepts every edge, so edges are then limited only by their
    // endpoints.
    this.edgePredicate = edgePredicate != null ? edgePredicate : (edge) -> true;
    // The filtered collections are built in the order nodes, ports, edges, labels, matching the
    // dependency order the port, edge and label predicates rely on.
    this.nodes = new vb<>(super.getNodes(), createNodePredicate(this, acceptNodeId));
    this.ports = new vb<>(super.getPorts(), createPortPredicate(this, acceptPortId));
    this.edges = new vb<>(super.getEdges(), createEdgePredicate(this, acceptEdgeId));
    this.labels = new vb<>(super.getLabels(), createLabelPredicate(this, acceptLabelId));
  }

  /**
   * Registers the event handlers of this instance on the given graph.
   *
   * @param graph The graph to add the handlers to.
   * @see AbstractGraphWrapper#addEventHandlers
   */
  @Override
  protected void addEventHandlers(IGraph graph) {

    // Every listener registered here must have a matching removal with the same factory and id in
    // removeEventHandlers, or the wrapped graph keeps calling this instance.
    graph.addNodeCreatedListener(nodeCreatedDelegate(this, nodeCreatedId));
    graph.addNodeRemovedListener(nodeEventDelegate(this, nodeRemovedId));
    graph.addNodeStyleChangedListener(nodeStyleDelegate(this, nodeStyleChangedId));
    graph.addNodeLayoutChangedListener(nodeLayoutDelegate(this, nodeLayoutChangedId));
    graph.addNodeTagChangedListener(nodeTagDelegate(this, nodeTagChangedId));
    graph.addPortAddedListener(portAddedDelegate(this, portAddedId));
    graph.addPortRemovedListener(portRemovedDelegate(this, portRemovedId));
    graph.addPortStyleChangedListener(portStyleDelegate(this, portStyleChangedId));
    graph.addPortLocationParameterChangedListener(portLocationDelegate(this, portLocationChangedId));
    graph.addPortTagChangedListener(portTagDelegate(this, portTagChangedId));
    graph.addEdgeCreatedListener(edgeCreatedDelegate(this, edgeCreatedId));
    graph.addEdgeRemovedListener(edgeEventDelegate(this, edgeRemovedId));
    graph.addEdgePortsChangedListener(edgeEventDelegate(this, edgePortsChangedId));
    graph.addEdgeStyleChangedListener(edgeStyleDelegate(this, edgeStyleChangedId));
    graph.addEdgeTagChangedListener(edgeTagDelegate(this, edgeTagChangedId));
    graph.addLabelAddedListener(labelAddedDelegate(this, labelAddedId));
    graph.addLabelRemovedListener(labelRemovedDelegate(this, labelRemovedId));
    graph.addLabelStyleChangedListener(labelStyleDelegate(this, labelStyleChangedId));
    graph.addLabelTextChangedListener(labelTextDelegate(this, labelTextChangedId));
    graph.addLabelLayoutParameterChangedListener(labelModelParameterDelegate(this, labelModelParameterChangedId));
    graph.addLabelPreferredSizeChangedListener(labelPreferredSizeDelegate(this, labelPreferredSizeChangedId));
    graph.addLabelTagChangedListener(labelTagDelegate(this, labelTagChangedId));
    graph.addBendAddedListener(bendAddedDelegate(this, bendAddedId));
    graph.addBendRemovedListener(bendRemovedDelegate(this, bendRemovedId));
    graph.addBendLocationChangedListener(bendLocationDelegate(this, bendLocationChangedId));
    graph.addBendTagChangedListener(bendTagDelegate(this, bendTagChangedId));
    graph.addDisplaysInvalidatedListener(displaysInvalidatedDelegate(this, displaysInvalidatedId));
    graph.addParentChangedListener(nodeEventDelegate(this, parentChangedId));
    graph.addIsGroupNodeChangedListener(nodeEventDelegate(this, isGroupNodeChangedId));
  }

  /**
   * Removes the event handlers attached by
   * {@link FilteredGraphWrapper#addEventHandlers(IGraph)}.
   *
   * @param graph The graph to remove the handlers from.
   * @see AbstractGraphWrapper#removeEventHandlers
   */
  @Override
  protected void removeEventHandlers(IGraph graph) {
    graph.removeNodeCreatedListener(nodeCreatedDelegate(this, nodeCreatedId));
    graph.removeNodeRemovedListener(nodeEventDelegate(this, nodeRemovedId));
    graph.removeNodeStyleChangedListener(nodeStyleDelegate(this, nodeStyleChangedId));
    graph.removeNodeLayoutChangedListener(nodeLayoutDelegate(this, nodeLayoutChangedId));
    graph.removeNodeTagChangedListener(nodeTagDelegate(this, nodeTagChangedId));
    graph.removePortAddedListener(portAddedDelegate(this, portAddedId));
    graph.removePortRemovedListener(portRemovedDelegate(this, portRemovedId));
    graph.removePortStyleChangedListener(portStyleDelegate(this, portStyleChangedId));
    graph.removePortLocationParameterChangedListener(
        portLocationDelegate(this, portLocationChangedId));
    graph.removePortTagChangedListener(portTagDelegate(this, portTagChangedId));
    graph.removeEdgeCreatedListener(edgeCreatedDelegate(this, edgeCreatedId));
    graph.removeEdgeRemovedListener(edgeEventDelegate(this, edgeRemovedId));
    graph.removeEdgePortsChangedListener(edgeEventDelegate(this, edgePortsChangedId));
    graph.removeEdgeStyleChangedListener(edgeStyleDelegate(this, edgeStyleChangedId));
    graph.removeEdgeTagChangedListener(edgeTagDelegate(this, edgeTagChangedId));
    graph.removeLabelAddedListener(labelAddedDelegate(this, labelAddedId));
    graph.removeLabelRemovedListener(labelRemovedDelegate(this, labelRemovedId));
    graph.removeLabelStyleChangedListener(labelStyleDelegate(this, labelStyleChangedId));
    graph.removeLabelTextChangedListener(labelTextDelegate(this, labelTextChangedId));
    graph.removeLabelLayoutParameterChangedListener(labelModelParameterDelegate(this,
        labelModelParameterChangedId));
    graph.removeLabelPreferredSizeChangedListener(labelPreferredSizeDelegate(this,
        labelPreferredSizeChangedId));
    graph.removeLabelTagChangedListener(labelTagDelegate(this, labelTagChangedId));
    graph.removeBendAddedListener(bendAddedDelegate(this, bendAddedId));
    graph.removeBendRemovedListener(bendRemovedDelegate(this, bendRemovedId));
    graph.removeBendLocationChangedListener(bendLocationDelegate(this, bendLocationChangedId));
    graph.removeBendTagChangedListener(bendTagDelegate(this, bendTagChangedId));
    graph.removeDisplaysInvalidatedListener(displaysInvalidatedDelegate(this,
        displaysInvalidatedId));
    graph.removeParentChangedListener(nodeEventDelegate(this, parentChangedId));
    graph.removeIsGroupNodeChangedListener(nodeEventDelegate(this, isGroupNodeChangedId));
  }

    /**
     * Gets the predicate used to filter nodes.
     * This instance will only return nodes that match the predicate.
     */
  @Nonnull
  public final Predicate<INode> getNodePredicate() {
    return nodePredicate;
  }

  /**
   * Gets the predicate used to filter edges.
   * This instance will only return edges that match the predicate.
   */
  @Nonnull
  public final Predicate<IEdge> getEdgePredicate() {
    return edgePredicate;
  }

  private void handleIsGroupNodeChanged(
      Object sender, NodeEventArgs evt) {
    // Any group-state event from the wrapped graph switches grouping on for good. No code path in
    // this class sets it back to false except onGraphChanged.
    groupingEnabled = true;

    if (this.contains(evt.getItem())) {
      onIsGroupNodeChanged(
        new NodeEventArgs(
          evt.getItem(),
          this.nearestIncludedAncestor(evt.getParent()),
          evt.isGroupNode()));
    }
  }

  private void handleParentChanged(
      Object sender, NodeEventArgs evt) {
    groupingEnabled = true;
    String marker = GraphExtensions.b();

    // The new parent may be filtered out, so it is mapped to its nearest included ancestor, or
    // null for the root.
    INode newParent = nearestIncludedAncestor(evt.getParent());
    INode node = evt.getItem();

    // Only report a change if the nearest included ancestor actually differs.
    if (newParent != nearestIncludedAncestor(getWrappedGraph().getParent(node))) {
      // If node is an included member of this graph view, we have to fire a parent change for it.
      if (contains(node)) {
        fireParentChanged(node, newParent);
      }
      // Otherwise the included descendants of node are affected by the change.
      else {
        for (INode descendant : collectIncludedDescendants(node)) {
          fireParentChanged(descendant, newParent);

          if (marker != null) {
            break;
          }
        }
      }
    }
  }

  private void handleDisplaysInvalidated(Object sender, IEventArgs args) {
    onInvalidateDisplays(args);
  }

  private void handleNodeRemoved(Object sender, NodeEventArgs evt) {
    // Only nodes that are part of this graph view are reported.
    if (nodes.l(evt.getItem())) {
      modificationCount++;
      nodes.k(evt.getItem());
      onNodeRemoved(evt);
    }
  }

  private void handleNodeCreated(
      Object sender, ItemEventArgs<INode> evt) {
    INode node = evt.getItem();

    // Enable grouping as soon as the wrapped graph shows a group node or a nested node.
    if (!groupingEnabled && (getWrappedGraph().isGroupNode(node) || (getWrappedGraph().getParent(node) != null))) {
      groupingEnabled = true;
    }

    if (isNodeIncluded(node)) {
      modificationCount++;
      nodes.m(node);
      super.onNodeCreated(evt);
    }
  }

  /**
   * Returns the edges at the given port that are members of this graph view.
   *
   * @param port      The port to query edges of.
   * @param adjacency Specifies which kind of edges to retrieve.
   * @return The edges at {@code port} that are contained in this graph view.
   */
  @Override
  public IListEnumerable<IEdge> edgesAt(IPort port, @Nonnull AdjacencyTypes adjacency) {
    return new FilteredEdgeList<>(
      getWrappedGraph().edgesAt(port, adjacency), createEdgePredicate(this, edgeIsAdjacentId));
  }

  /**
   * Checks whether an {@link IEdge edge} is a member of this graph view.
   *
   * @param edge The edge to query
   * @return <code>true</code> if the edge is a member of this graph
   */
  private boolean isEdgeContained(IEdge edge) {
    return edges.l(edge);
  }

  /**
   * Returns the edges at the given port owner that are members of this graph view.
   *
   * @param node      The port owner to query edges of.
   * @param adjacency Specifies which kind of edges to retrieve.
   * @return The edges at {@code node} that are contained in this graph view.
   */
  @Override
  public IListEnumerable<IEdge> edgesAt(IPortOwner node, @Nonnull AdjacencyTypes adjacency) {
    return new FilteredEdgeList<>(
      getWrappedGraph().edgesAt(node, adjacency), createEdgePredicate(this, edgeIsAdjacentId));
  }

  /**
   * This method is called when the wrapped graph changes.
   *
   * @param oldGraph The wrapped graph's previous value.
   * @param newGraph The wrapped graph's current value.
   */
  @Override
  protected void onGraphChanged(IGraph oldGraph, IGraph newGraph) {
    // The grouping flag is recomputed from the new graph, and a null graph turns it off. Bumping
    // modificationCount makes any open child-node enumerator fail rather than walk the old graph.
    groupingEnabled =
        newGraph != null && GroupedGraphExtensions.getGroupingSupport(newGraph).isGroupingEnabled();
    modificationCount++;

    super.onGraphChanged(oldGraph, newGraph);
  }

  private void fireParentChanged(INode item, INode parent) {
    modificationCount++;
    onParentChanged(new NodeEventArgs(
        item, parent, getWrappedGraph().isGroupNode(item)));
  }

  @Override
  protected void onNodeRemoved(NodeEventArgs evt) {
    NodeEventArgs args = evt;
    // Listeners must only ever see parents that belong to this view. A hidden parent is therefore
    // swapped for its nearest included ancestor, which may be null.
    if (args.getParent() != null && !nodes.l(args.getParent())) {
      // The parent is not part of this graph view, so report its nearest included ancestor instead.
      args = new NodeEventArgs(args.getItem(), nearestIncludedAncestor(args.getParent()), args.isGroupNode());
    }
    super.onNodeRemoved(args);
  }

  /**
   * Called when this object is to be disposed.
   * Releases the filtered collections if a wrapped graph is set.
   */
  @Override
  public void dispose() {
    // The collections are dropped only while a graph is wrapped. Any later access to the view then
    // fails.
    if (getWrappedGraph() != null) {
      nodes = null;
      edges = null;
      ports = null;
      labels = null;
    }
    super.dispose();
  }

  /**
   * Notifies the filtered graph that the predicate's result value has changed for a given
   * model item. The filtered graph will include the given node if it previously failed to
   * match the predicate but now matches the predicate, and vice versa.
   *
   * @param item the item that should be re-checked against the predicate
   */
  public final void nodePredicateChanged(
      @Nonnull INode item) {
    String marker = GraphExtensions.b();
    boolean changed = false;
    boolean predicateResult = isNodeIncluded(item);
    // Only act if the membership of the node changes.
    if (predicateResult != nodes.l(item)) {
      changed = true;

      // When a node is included, it comes first, then its ports, then the edges at those ports,
      // then port labels, then node labels. Each child event therefore follows the event of the
      // item it depends on.
      if (predicateResult) {
        // Node predicate changed from false to true.
        // The node must now be added to collection of nodes of this graph view.
        addNode(item);
        // Also add any included ports
        for (IPort port : item.getPorts()) {
          ports.m(port);
          super.onPortAdded(new ItemEventArgs<IPort>(port));
          // Add any included edges adjacent to them
          for (IEdge edge : getWrappedGraph().edgesAt(port, AdjacencyTypes.ALL)) {
            // Each adjacent edge is re-checked rather than added directly, because it is included
            // only if its other endpoint is included too.
            edgePredicateChanged(edge);

            if (marker != null) {
              break;
            }
          }
          // Add included labels as well
          for (ILabel label : port.getLabels()) {
            labels.m(label);
            super.onLabelAdded(new ItemEventArgs<ILabel>(label));

            if (marker != null) {
              break;
            }
          }

          if (marker != null) {
            break;
          }
        }

        for (ILabel label : item.getLabels()) {
          labels.m(label);
          super.onLabelAdded(new ItemEventArgs<ILabel>(label));

          if (marker != null) {
            break;
          }
        }
      } else {
        // Remove any adjacent edges

        for (IPort port : item.getPorts()) {
          for (IEdge edge : getWrappedGraph().edgesAt(port, AdjacencyTypes.ALL)) {
            // Edges are re-checked while the port is still present. isEdgeIncluded then fails only
            // because the node predicate now rejects the node, so each edge is removed with its
            // own events.
            edgePredicateChanged(edge);

            if (marker != null) {
              break;
            }
          }

          for (ILabel labelCopy : port.getLabels()) {
            labels.k(labelCopy);
            super.onLabelRemoved(new LabelEventArgs(labelCopy, port));

            if (marker != null) {
              break;
            }
          }

          // The port is removed after its labels.
          ports.k(port);
          super.onPortRemoved(new PortEventArgs(port, item));

          if (marker != null) {
            break;
          }
        }

        for (ILabel labelCopy : item.getLabels()) {
          labels.k(labelCopy);
          super.onLabelRemoved(new LabelEventArgs(labelCopy, item));

          if (marker != null) {
            return;
          }
        }

        // The node must now be removed from collection of nodes of this graph view.
        removeNode(item);
      }
    }


    // Displays are invalidated only when membership actually flipped.
    if (changed) {
      invalidateDisplays();
    }
  }

  /**
   * Notifies the filtered graph that the predicate's result value has changed and needs to be
   * re-evaluated for all nodes matching the predicate. The filtered graph will re-calculate the
   * set of nodes shown by this graph.
   */
  public final void nodePredicateChanged() {
    String marker = GraphExtensions.b();

    for (INode item : super.getNodes()) {
      nodePredicateChanged(item);

      if (marker != null) {
        break;
      }
    }
  }

  /**
   * Notifies the filtered graph that the predicate's result value has changed for a given
   * model item. The filtered graph will include the given edge if it previously failed to
   * match the predicate but now matches the predicate, and vice versa.
   *
   * @param item the item that should be re-checked against the predicate
   */
  public final void edgePredicateChanged(
      @Nonnull IEdge item) {
    String marker = GraphExtensions.b();

    // This method recurses through edge ports: adding an edge adds its ports, and that re-checks
    // the edges attached to them. The recursion stops once an edge's membership already matches
    // its predicate result.
    boolean predicateResult = isEdgeIncluded(item);
    // Only act if the membership of the edge changes.
    if (predicateResult != edges.l(item)) {
      if (predicateResult) {
        // Edge predicate changed from false to true.
        // The edge must now be added to collection of edges of this graph view.
        edges.m(item);
        // No port or owner information is passed for a predicate-driven creation, so listeners
        // must read the ports from the edge itself.
        super.onEdgeCreated(new EdgeEventArgs(item, (IPort) null, (IPort) null, (IPortOwner) null, (IPortOwner) null));
        // Add included ports and labels as well
        for (IPort port : item.getPorts()) {
          ports.m(port);
          super.onPortAdded(new ItemEventArgs<IPort>(port));
          // Add any included edges adjacent to them
          for (IEdge portEdge : getWrappedGraph().edgesAt(port, AdjacencyTypes.ALL)) {
            edgePredicateChanged(portEdge);

            if (marker != null) {
              break;
            }
          }
          // Add labels as well
          for (ILabel portLabel : port.getLabels()) {
            labels.m(portLabel);
            super.onLabelAdded(new ItemEventArgs<ILabel>(portLabel));

            if (marker != null) {
              break;
            }
          }

          if (marker != null) {
            break;
          }
        }

        // Bends are not tracked in a collection of their own; their membership follows the owning
        // edge. Only events are raised here.
        for (IBend bend : item.getBends()) {
          super.onBendAdded(new ItemEventArgs<IBend>(bend));

          if (marker != null) {
            break;
          }
        }

        for (ILabel label : item.getLabels()) {
          labels.m(label);
          super.onLabelAdded(new ItemEventArgs<ILabel>(label));

          if (marker != null) {
            return;
          }
        }
      } else {
        // Remove included ports and labels as well
        for (IPort port : item.getPorts()) {
          // Re-check the edges adjacent to the port
          for (IEdge portEdge : getWrappedGraph().edgesAt(port, AdjacencyTypes.ALL)) {
            edgePredicateChanged(portEdge);

            if (marker != null) {
              break;
            }
          }
          // Remove the port labels
          for (ILabel portLabel : port.getLabels()) {
            labels.k(portLabel);
            super.onLabelRemoved(new LabelEventArgs(portLabel, port));

            if (marker != null) {
              break;
            }
          }

          // The port is removed after its labels.
          ports.k(port);
          super.onPortRemoved(new PortEventArgs(port, item));

          if (marker != null) {
            break;
          }
        }

        for (ILabel label : item.getLabels()) {
          labels.k(label);
          super.onLabelRemoved(new LabelEventArgs(label, item));

          if (marker != null) {
            return;
          }
        }

        // Bend indices count up from 0 in the edge's bend order, matching the position each bend
        // has while it is still attached.
        int index = 0;

        for (IBend bend : item.getBends()) {
          super.onBendRemoved(new BendEventArgs(bend, item, index++));

          if (marker != null) {
            break;
          }
        }

        // The edge must now be removed from collection of edges of this graph view.
        edges.k(item);
        super.onEdgeRemoved(new EdgeEventArgs(item, (IPort) null, (IPort) null, (IPortOwner) null, (IPortOwner) null));
      }

      invalidateDisplays();
    }
  }

  /**
   * Notifies the filtered graph that the predicate's result value has changed and needs to be
   * re-evaluated for all edges matching the predicate. The filtered graph will re-calculate the
   * set of edges shown by this graph.
   */
  public final void edgePredicateChanged() {
    String marker = GraphExtensions.b();

    for (IEdge item : super.getEdges()) {
      edgePredicateChanged(item);

      if (marker != null) {
        break;
      }
    }
  }

  /**
   * Holds a temporary parent per child, used only while removeNode raises parent-changed events.
   * It is empty at all other times because removeNode clears it in a finally block.
   */
  private final HashMap<INode, INode> savedParents = new HashMap<>();

  private void removeNode(INode node) {
    String marker = GraphExtensions.b();

    INode actualParent;
    NodeEventArgs args;

    ArrayList<INode> children;

    // Without grouping there is no hierarchy to repair. The event carries a null parent and
    // isGroupNode false, and no child list is built.
    if (groupingEnabled) {
      actualParent = this.getParent(node);
      args = new NodeEventArgs(
          node, nearestIncludedAncestor(actualParent), getWrappedGraph().isGroupNode(node));
      // The children are copied into a list up front, because ChildNodeList is live and the
      // parent-changed events below can change what it enumerates.
      ChildNodeList childList = new ChildNodeList(this, node);
      children = new ArrayList<>(childList.size());
      CollectionExtensions.addAll(children, childList);
    } else {
      actualParent = null;
      args = new NodeEventArgs(node, null, false);
      children = null;
    }

    modificationCount++;

    if (groupingEnabled) {
      try {
        for (INode child : children) {

          // While the event is raised, the child reports the removed node's parent as its parent
          savedParents.put(child, actualParent);
          fireParentChanged(child, node);

          if (marker != null) {
            break;
          }
        }

      } finally {
        // Do cleanup of the saved parents
        savedParents.clear();
      }
    }

    // Collect the outgoing edges so they can be re-checked once the node is removed
    Iterable<IEdge> outgoingEdges;
    // The outgoing edges are copied into a list before the node leaves the view, because a live
    // edgesAt result is evaluated against the current view contents. A node with degree 0 skips
    // the copy and uses the shared empty enumerable.
    if (GraphExtensions.degree(this, node) > 0) {
      outgoingEdges = ArrayListHelper.createArrayList(edgesAt(node, AdjacencyTypes.OUTGOING));
    } else {
      outgoingEdges = IEnumerable.EMPTY;
    }
    // The node leaves the view before its edges are re-checked. Those edges then fail
    // isEdgeIncluded through their source port and get removed with full port, label and bend
    // events.
    nodes.k(node);

    for (IEdge edge : outgoingEdges) {
      edgePredicateChanged(edge);

      if (marker != null) {
        return;
      }
    }

    // The node-removed event is raised last, after children were reparented and adjacent edges
    // were removed, so listeners never see edges that point to a node that is already gone.
    onNodeRemoved(args);
  }

  private void addNode(INode argNode) {
    modificationCount++;
    String marker = GraphExtensions.b();

    nodes.m(argNode);
    // The node is added and announced before any child or edge events, so listeners always see the
    // parent or endpoint node first.
    super.onNodeCreated(new ItemEventArgs<INode>(argNode));

    if (groupingEnabled && getWrappedGraph().isGroupNode(argNode)) {
      // Report the included children of the new group node as moved into it
      INode actualParent = nearestIncludedAncestor(getWrappedGraph().getParent(argNode));

      // The children are snapshotted because firing parent changes bumps modificationCount, and a
      // live ChildNodeList enumerator throws ConcurrentModificationException when that count
      // moves.
      for (INode child : ArrayListHelper.createArrayList(childrenOf(argNode))) {
        fireParentChanged(child, actualParent);

        if (marker != null) {
          break;
        }
      }
    }

    for (IEdge edge : getWrappedGraph().edgesAt(argNode, AdjacencyTypes.ALL)) {

      // Do not announce edges which are removed by the predicate.
      if (edgePredicate.test(edge)) {
        edgePredicateChanged(edge);
      }

      if (marker != null) {
        break;
      }
    }
  }

  private void handleEdgePortsChanged(
      Object sender, EdgeEventArgs evt) {
    // An edge's source or target port has changed. Thus, its membership may have changed, too.
    boolean newContains = isEdgeIncluded(evt.getItem());
    boolean oldContains = edges.l(evt.getItem());

    // If the port change flips membership, the edge is added or removed with full events instead
    // of relaying the ports-changed event. The raw event is relayed only for an edge that stays in
    // the view.
    if (newContains != oldContains) {
      this.edgePredicateChanged(evt.getItem());
    } else if (oldContains) {
      // Edge remains in the filtered graph, so the ports changed event must be relayed.
      super.onEdgePortsChanged(evt);
    }
  }

  private void handleEdgeStyleChanged(
      Object sender, ItemChangedEventArgs<IEdge, IEdgeStyle> evt) {

    if (edges.l(evt.getItem())) {
      super.onEdgeStyleChanged(evt);
    }
  }

  private void handleEdgeTagChanged(
      Object sender, ItemChangedEventArgs<IEdge, Object> evt) {

    if (edges.l(evt.getItem())) {
      super.onEdgeTagChanged(evt);
    }
  }

  private void handleEdgeRemoved(
      Object sender, EdgeEventArgs evt) {

    // It is possible that the removed edge is not contained in this graph, in that case we don't
    // fire the event.
    if (edges.l(evt.getItem())) {
      edges.k(evt.getItem());
      super.onEdgeRemoved(evt);
    }
  }

  private void handleEdgeCreated(
      Object sender, ItemEventArgs<IEdge> evt) {

    if (isEdgeIncluded(evt.getItem())) {
      edges.m(evt.getItem());
      super.onEdgeCreated(evt);
    }
  }

  private void handleLabelRemoved(
      Object sender, LabelEventArgs evt) {

    // It is possible that the removed label is not contained in this graph, in that case we don't
    // fire the event.
    if (labels.l(evt.getItem())) {
      labels.k(evt.getItem());
      super.onLabelRemoved(evt);
    }
  }

  private void handleLabelAdded(
      Object sender, ItemEventArgs<ILabel> evt) {

    // A new label or port is accepted when its owner is in this view, not by a predicate of its
    // own.
    if (contains(evt.getItem().getOwner())) {
      labels.m(evt.getItem());
      super.onLabelAdded(evt);
    }
  }

  private void handleBendRemoved(
      Object sender, BendEventArgs evt) {

    if (edges.l(evt.getOwner())) {
      super.onBendRemoved(evt);
    }
  }

  private void handleBendAdded(
      Object sender, ItemEventArgs<IBend> evt) {

    if (edges.l(evt.getItem().getOwner())) {
      super.onBendAdded(evt);
    }
  }

  private void handlePortRemoved(
      Object sender, PortEventArgs evt) {

    // It is possible that the removed port is not contained in this graph, in that case we don't
    // fire the event.
    if (ports.l(evt.getItem())) {
      ports.k(evt.getItem());
      super.onPortRemoved(evt);
    }
  }

  private void handlePortAdded(
      Object sender, ItemEventArgs<IPort> evt) {

    if (contains(evt.getItem().getOwner())) {
      ports.m(evt.getItem());
      super.onPortAdded(evt);
    }
  }

  private void handleBendTagChanged(
      Object sender, ItemChangedEventArgs<IBend, Object> evt) {

    if (edges.l(evt.getItem().getOwner())) {
      onBendTagChanged(evt);
    }
  }

  private void handleBendLocationChanged(
      Object sender, IBend item, @Nonnull
  PointD oldLocation) {

    if (edges.l(item.getOwner())) {
      onBendLocationChanged(item, oldLocation);
    }
  }

  private void handleLabelTagChanged(
      Object sender, ItemChangedEventArgs<ILabel, Object> evt) {

    if (labels.l(evt.getItem())) {
      super.onLabelTagChanged(evt);
    }
  }

  private void handleLabelPreferredSizeChanged(
      Object sender, ItemChangedEventArgs<ILabel, SizeD> evt) {

    if (labels.l(evt.getItem())) {
      super.onLabelPreferredSizeChanged(evt);
    }
  }

  private void handleLabelModelParameterChanged(
      Object sender, ItemChangedEventArgs<ILabel, ILabelModelParameter> evt) {

    if (labels.l(evt.getItem())) {
      super.onLabelLayoutParameterChanged(evt);
    }
  }

  private void handleLabelTextChanged(
      Object sender, ItemChangedEventArgs<ILabel, String> evt) {

    if (labels.l(evt.getItem())) {
      super.onLabelTextChanged(evt);
    }
  }

  private void handleLabelStyleChanged(
      Object sender, ItemChangedEventArgs<ILabel, ILabelStyle> evt) {

    if (labels.l(evt.getItem())) {
      super.onLabelStyleChanged(evt);
    }
  }

  private void handlePortTagChanged(
      Object sender, ItemChangedEventArgs<IPort, Object> evt) {

    if (ports.l(evt.getItem())) {
      onPortTagChanged(evt);
    }
  }

  private void handlePortLocationChanged(
      Object sender, ItemChangedEventArgs<IPort, IPortLocationModelParameter> evt) {

    if (ports.l(evt.getItem())) {
      super.onPortLocationParameterChanged(evt);
    }
  }

  private void handlePortStyleChanged(
      Object sender, ItemChangedEventArgs<IPort, IPortStyle> evt) {

    if (ports.l(evt.getItem())) {
      super.onPortStyleChanged(evt);
    }
  }

  private void handleNodeTagChanged(
      Object sender, ItemChangedEventArgs<INode, Object> evt) {

    if (nodes.l(evt.getItem())) {
      super.onNodeTagChanged(evt);
    }
  }

  private void handleNodeLayoutChanged(
      Object sender, INode item, @Nonnull
  RectD oldLayout) {

    if (nodes.l(item)) {
      super.onNodeLayoutChanged(item, oldLayout);
    }
  }

  private void handleNodeStyleChanged(
      Object sender, ItemChangedEventArgs<INode, INodeStyle> evt) {

    if (nodes.l(evt.getItem())) {
      super.onNodeStyleChanged(evt);
    }
  }

  /**
   * Gets whether a {@link INode} matches the filter criteria.
   *
   * @param node The node to query
   */
  private boolean isNodeIncluded(INode node) {
    return nodePredicate.test(node);
  }

  /**
   * Gets whether a {@link ILabel} matches the filter criteria.
   *
   * @param label The label to query
   * @return <code>true</code> if the label matches the filter criteria and should be included in this filtered graph view.
   */
  private boolean isLabelIncluded(ILabel label) {
    // Node and edge labels follow their owner's membership and predicate. Any other owner is
    // treated as a port, and the cast fails for an owner of another type.
    if (label.getOwner() instanceof INode /* node label */) {
      // Both the stored membership and a fresh predicate test are required, so a label is rejected
      // while its owner is pending removal after a predicate change.
      return nodes.l((INode) label.getOwner()) && nodePredicate.test((INode) label.getOwner());
    }
    else if (label.getOwner() instanceof IEdge /* edge label */) {
      return edges.l((IEdge) label.getOwner()) && isEdgeIncluded((IEdge) label.getOwner());
    }
    /* port label */
    return isPortIncluded((IPort) label.getOwner());
  }

  /**
   * Gets whether an {@link IEdge} matches the filter criteria.
   *
   * @param edge The edge to query
   * @return <code>true</code> if the edge is matches the filter criteria
   */
  private boolean isEdgeIncluded(IEdge edge) {
    // An edge is included only if it passes the edge predicate and both endpoint ports are present
    // and included. This recursion lets an edge hang off an edge port; it ends when it reaches
    // node ports.
    return edgePredicate.test(edge)
           && ports.l(edge.getSourcePort()) && ports.l(edge.getTargetPort())
           && isPortIncluded(edge.getSourcePort()) && isPortIncluded(edge.getTargetPort());
  }

  /**
   * Gets whether an {@link IPort} matches the node and edge filter criteria
   * and its owner is a member of this graph view.
   *
   * @param port The port to query
   * @return <code>true</code> if the port matches the node and edge filter criteria
   */
  private boolean isPortIncluded(IPort port) {
    // For a node port, the owner must already be in this view and still pass the node predicate.
    // For an edge port, the owner edge is checked recursively through isEdgeIncluded.
    if (port.getOwner() instanceof INode /* node port */) {
      return
          nodes.l((INode) port.getOwner())
          && nodePredicate.test((INode) port.getOwner());
    } else /* edge port */ {
      return edges.l((IEdge) port.getOwner())
             && isEdgeIncluded((IEdge) port.getOwner());
    }
  }

  @Override
  public IListEnumerable<INode> getNodes() {
    return nodes;
  }

  @Override
  public IListEnumerable<IEdge> getEdges() {
    return edges;
  }

  @Override
  public IListEnumerable<ILabel> getLabels() {
    return labels;
  }

  @Override
  public IListEnumerable<IPort> getPorts() {
    return ports;
  }

  @Override
  public boolean contains(IModelItem item) {

    // An item must exist in the wrapped graph before the view's own collections are consulted. A
    // bend counts as contained exactly when its owning edge is.
    if (!super.contains(item)) {
      // An item can only be contained in this view if it is contained in the wrapped graph
      return false;
    }

    if (item instanceof INode) {
      return nodes.l((INode) item);
    } else if (item instanceof IEdge) {
      return edges.l((IEdge) item);
    } else if (item instanceof IBend) {
      IBend bend = (IBend) item;
      return edges.l(bend.getOwner());
    } else if (item instanceof IPort) {
      return ports.l((IPort) item);
    } else if (item instanceof ILabel) {
      return labels.l((ILabel) item);
    }
    // Any item of a type not listed above is never contained.
    return false;
  }

  /**
   * Creates a group node in the wrapped graph using the given {@link INode} as parent group node.
   * The {@code parentGroup} must be {@code null} or a member of this graph view.
   *
   * @param parentGroup The initial parent group of this node or {@code null}.
   * @param layout The bounds of the new node.
   * @param style Indicates the visual appearance of the node.
   * @param tag User data to be associated with the new node.
   * @return The node created.
   * @throws IllegalArgumentException Occurs if the given
   * {@code parentGroup} is not a member of this graph view.
   * @see IGraph#createGroupNode(INode,RectD,INodeStyle,Object)
   */
  @Override
  public INode createGroupNode(
      INode parentGroup, @Nullable
  RectD layout, INodeStyle style, Object tag) {

    if ((parentGroup == null) || nodes.l(parentGroup)) {
      return getWrappedGraph().createGroupNode(parentGroup, layout, style, tag);
    }

    throw ExceptionHelper.createIllegalArgumentException("parent node is not in the filtered graph", "parent");
  }

  /**
   * Changes the given node's parent in the wrapped graph.
   * The {@code newParent} must be {@code null} or a member of this graph view.
   *
   * @param node The node whose parent is to be set.
   * @param newParent The new parent group node or {@code null}.
   * @throws IllegalArgumentException Occurs if {@code node} is {@code null} or
   * if {@code node} or {@code newParent} is not a member of this graph view.
   * @see IGraph#setParent
   */
  @Override
  public void setParent(INode node, INode newParent) {
    if (node == null) {
      throw ExceptionHelper.createIllegalArgumentException("You cannot set the parent of the root.", "node");
    }
    if (!nodes.l(node)) {
      throw ExceptionHelper.createIllegalArgumentException("Node not in the filtered graph.", "node");
    }

    if ((newParent == null) || nodes.l(newParent)) {
      getWrappedGraph().setParent(node, newParent);
    } else {
      throw ExceptionHelper.createIllegalArgumentException("parent node is not in the filtered graph", "parent");
    }
  }

  /**
   * Creates a node using the given {@link INode} as parent group node.
   * The {@code parentGroup} must be {@code null} or a member of this graph view.
   * Without grouping and parent, the node is created through the overload without a parent.
   *
   * @param parentGroup The initial parent group of this node or {@code null}.
   * @param layout The bounds of the new node.
   * @param style Indicates the visual appearance of the node.
   * @param tag User data to be associated with the new node.
   * @return The node created.
   * @throws IllegalArgumentException Occurs if the given
   * {@code parentGroup} is not a member of this graph view.
   * @see IGraph#createNode(INode, RectD, INodeStyle, Object)
   */
  @Override
  public INode createNode(
      INode parentGroup, @Nullable
  RectD layout, INodeStyle style, Object tag) {
    // A null layout becomes a rectangle at the origin with the view's default node size.
    if (layout == null) {
      layout = new RectD(PointD.ORIGIN, getNodeDefaults().getSize());
    }

    if ((parentGroup == null) || nodes.l(parentGroup)) {
      // Without grouping and without a parent, the overload without a parent is used, so no
      // grouping state is touched in the wrapped graph.
      if (!groupingEnabled && (parentGroup == null)) {
        return createNode(layout, style, tag);
      } else {
        return getWrappedGraph().createNode(parentGroup, layout, style, tag);
      }
    } else {
      throw ExceptionHelper.createIllegalArgumentException("Parent not in this graph.", "parent");
    }
  }

  @Override
  public IListEnumerable<INode> getChildren(INode parent) {
    if ((parent == null) || nodes.l(parent)) {
      return childrenOf(parent);
    }
    throw ExceptionHelper.createIllegalArgumentException("Node not in this graph", "node");
  }

  /**
   * Constructs a list enumerable for a node that contains
   * {@code parent}'s children within the graph view.
   * If {@code parent} is {@code null}, this will return the children
   * of the graph's first level.
   *
   * @param parent The parent node
   * @return The {@link IListEnumerable list enumerable} containing the
   *      {@code parent}'s children within the graph view.
   */
  private IListEnumerable<INode> childrenOf(INode parent) {
    return new ChildNodeList(this, parent);
  }

  /**
   * Queries the parent of a given node.
   * The {@code node} parameter must be a member of this graph view.
   * Without grouping, the returned parent is always {@code null}; otherwise it is the
   * nearest ancestor in the wrapped graph that is a member of this graph view.
   *
   * @param node The node to query.
   * @return The parent group of {@code node} or {@code null} if
   * {@code node} has no parent.
   * @throws IllegalArgumentException Occurs if {@code node}
   * is {@code null} or is not a member of this graph view.
   * @see IGraph#getParent(INode)
   */
  @Override
  public INode getParent(INode node) {
    if (node == null) {
      throw ExceptionHelper.createIllegalArgumentException("The root node does not have a parent.", "node");
    }
    if (!nodes.l(node)) {
      throw ExceptionHelper.createIllegalArgumentException("Node not in this graph", "node");
    }

    // With grouping disabled, every node reports the root as its parent, whatever the wrapped
    // graph says.
    if (!groupingEnabled) {
      return null;
    }
    ObjectReference<INode> parent = new ObjectReference<>();
    // The saved parent takes priority over the wrapped graph's hierarchy. During removeNode, each
    // child must still report the removed node's former parent while the parent-changed event for
    // that child is raised. After the event, the map is cleared again.
    if (MapExtensions.tryGetValue(savedParents, node, parent)) {
      return parent.value;
    }

    // Hidden ancestors are skipped, so the parent is the closest ancestor that is in this view, or
    // null.
    return nearestIncludedAncestor(getWrappedGraph().getParent(node));
  }

  /**
   * Returns the node whose ancestor chain (within the wrapped
   * graph, not this graph view) contains a certain {@code node}
   * of the wrapped graph, and that is a member of this graph view.
   *
   * @param node The node to query
   * @return The nearest ancestor of {@code node} that is a member of this graph.
   */
  private INode nearestIncludedAncestor(INode node) {
    // This walks up the wrapped graph's hierarchy, starting with the node itself. It returns null
    // when no ancestor is included, meaning the root.
    String marker = GraphExtensions.b();
    while (node != null) {
      if (contains(node)) {
        return node;
      }
      node = getWrappedGraph().getParent(node);

      if (marker != null) {
        break;
      }
    }
    return null;
  }

  /**
   * Checks if {@code node} is a group node within this graph view.
   * The root ({@code null}) is always a group node. Without grouping,
   * {@code false} is returned; otherwise the wrapped graph is queried.
   *
   * @param node The node in question.
   * @return {@code true} if the node is a group node within this graph,
   * {@code false} otherwise.
   * @throws IllegalArgumentException Occurs if the node is not a member.
   * @see IGraph#isGroupNode(INode)
   */
  @Override
  public boolean isGroupNode(INode node) {
    if (node == null) //root is always group node
    {
      return true;
    }
    if (!nodes.l(node)) {
      throw ExceptionHelper.createIllegalArgumentException("Node is not in this graph.", "node");
    }

    // Without grouping, no node reports itself as a group node, even if the wrapped graph marks it
    // as one.
    if (!groupingEnabled) {
      return false;
    } else {
      return getWrappedGraph().isGroupNode(node);
    }
  }

  /**
   * Changes the {@code isGroup} state of the node.
   * The change is forwarded to the wrapped graph unless grouping is disabled
   * and {@code isGroup} is {@code false}.
   *
   * @param node The node to be set to {@code isGroup} status.
   * @param isGroup Whether or not {@code node} is to be a group node
   * within this graph.
   * @throws IllegalArgumentException Occurs if the node is not a member.
   * @throws IllegalStateException Occurs if {@code node} is {@code null} and
   * {@code isGroup} is {@code false}.
   * @see IGraph#setIsGroupNode(INode, boolean)
   */
  @Override
  public void setIsGroupNode(INode node, boolean isGroup) {
    // Asking for the root to be a group node is a no-op. Asking it to stop being one throws.
    if (node == null) {
      if (!isGroup) {
        throw new IllegalStateException("Cannot make the root a non-group node.");
      } else {
        return;
      }
    }

    if (!nodes.l(node)) {
      throw ExceptionHelper.createIllegalArgumentException("Node is not in this graph.", "node");
    }

    // With grouping disabled, clearing the group flag does nothing. Setting it is forwarded, and
    // the resulting event switches grouping on.
    if (groupingEnabled || isGroup) {
      getWrappedGraph().setIsGroupNode(node, isGroup);
    }
  }

  /**
   * Returns a list of the nearest descendants of a certain {@code node} of the wrapped graph
   * that are members of this graph view.
   *
   * @param node The node to query descendants of
   * @return A list of the nearest descendants of {@code node} that are members of this graph.
   */
  private List<INode> collectIncludedDescendants(INode node) {
    List<INode> result = new ArrayList<INode>();
    String marker = GraphExtensions.b();
    // A breadth-first search over the wrapped graph that stops descending at the first included
    // node of each branch. For example, with a hidden child H that holds included nodes X and Y,
    // and an included child Z, the result is Z, X, Y.
    ArrayList<INode> nodeCollection = ArrayListHelper.createArrayList(getWrappedGraph().getChildren(node));
    while (nodeCollection.size() > 0) {
      INode currentNode = nodeCollection.get(0);
      // This removes by value, which finds the first occurrence. That is the head element taken
      // just above.
      nodeCollection.remove(currentNode);

      if (contains(currentNode)) {
        // if currentNode is contained, that's what we seek
        result.add(currentNode);
      } else {
        // Otherwise, we seek for contained children of currentNode
        CollectionExtensions.addAll(nodeCollection,getWrappedGraph().getChildren(currentNode));
      }

      if (marker != null) {
        break;
      }
    }
    return result;
  }

  /**
   * Factory method creating a predicate for nodes.
   */
  static Predicate<INode> createNodePredicate(final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new Predicate<INode>() {
      @Override
      public boolean test(INode item) {
        if (methodId == acceptNodeId) return wrapper.isNodeIncluded(item);
        // Each factory accepts only the method ids it knows. Any other id throws, so a wrong id
        // fails at the first test call rather than filtering silently.
        throw new IllegalArgumentException();
      }
    };
  }

  static final MethodId acceptNodeId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#AcceptNode(com.syvoto.yfiles.graph.INode)yWorks.Graph.INode");

  /**
   * Factory method creating a predicate for ports.
   */
  static Predicate<IPort> createPortPredicate(final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new Predicate<IPort>() {
      @Override
      public boolean test(IPort item) {
        if (methodId == acceptPortId) return wrapper.isPortIncluded(item);
        throw new IllegalArgumentException();
      }
    };
  }

  static final MethodId acceptPortId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#AcceptPort(com.syvoto.yfiles.graph.IPort)yWorks.Graph.IPort");

  /**
   * Factory method creating a predicate for edges.
   */
  static Predicate<IEdge> createEdgePredicate(final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new Predicate<IEdge>() {
      @Override
      public boolean test(IEdge item) {
        // The edge-adjacency predicate checks stored membership, not the predicates, so edgesAt
        // lists exactly the edges this view currently holds.
        if (methodId == edgeIsAdjacentId) return wrapper.isEdgeContained(item);
        if (methodId == acceptEdgeId) return wrapper.isEdgeIncluded(item);
        throw new IllegalArgumentException();
      }
    };
  }

  static final MethodId edgeIsAdjacentId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#EdgeIsAdjacent(com.syvoto.yfiles.graph.IEdge)yWorks.Graph.IEdge");
  static final MethodId acceptEdgeId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#AcceptEdge(com.syvoto.yfiles.graph.IEdge)yWorks.Graph.IEdge");

  /**
   * Factory method creating a predicate for labels.
   */
  static Predicate<ILabel> createLabelPredicate(final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new Predicate<ILabel>() {
      @Override
      public boolean test(ILabel item) {
        if (methodId == acceptLabelId) return wrapper.isLabelIncluded(item);
        throw new IllegalArgumentException();
      }
    };
  }

  static final MethodId acceptLabelId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#AcceptLabel(com.syvoto.yfiles.graph.ILabel)yWorks.Graph.ILabel");

  /**
   * Factory method generating the nodeCreated delegate.
   */
  static IEventListener.Delegate<ItemEventArgs<INode>> nodeCreatedDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    // The delegate wraps the instance and method id, and the same id is rebuilt for add and
    // remove. This lets removeEventHandlers detach listeners built by separate factory calls,
    // provided the delegate compares by wrapper and id.
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemEventArgs<INode>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<INode> args) {
        if (methodId == nodeCreatedId) {
          wrapper.handleNodeCreated(sender, args);
        } else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId nodeCreatedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#NodeCreatedInGraph(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.INode>");

  /**
   * Factory method generating the delegate for node removal, parent and group state changes.
   */
  static IEventListener.Delegate<NodeEventArgs> nodeEventDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<NodeEventArgs>() {
      @Override
      public void onEvent(Object sender, NodeEventArgs args) {
        if (methodId == isGroupNodeChangedId) wrapper.handleIsGroupNodeChanged(sender, args);
        else if (methodId == parentChangedId) wrapper.handleParentChanged(sender, args);
        else if (methodId == nodeRemovedId) wrapper.handleNodeRemoved(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId isGroupNodeChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#IsGroupNodeChangedInGraph(java.lang.Object,com.syvoto.yfiles.graph.NodeEventArgs)yWorks.Graph.NodeEventArgs");
  static final MethodId parentChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#ParentChangedInGraph(java.lang.Object,com.syvoto.yfiles.graph.NodeEventArgs)yWorks.Graph.NodeEventArgs");
  static final MethodId nodeRemovedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#NodeRemovedInGraph(java.lang.Object,com.syvoto.yfiles.graph.NodeEventArgs)yWorks.Graph.NodeEventArgs");

  /**
   * Factory method generating the nodeStyleChanged delegate.
   */
  static IEventListener.Delegate<ItemChangedEventArgs<INode, INodeStyle>> nodeStyleDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<INode, INodeStyle>>() {
      @Override
      public void onEvent(Object sender, ItemChangedEventArgs<INode, INodeStyle> args) {
        if (methodId == nodeStyleChangedId) wrapper.handleNodeStyleChanged(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId nodeStyleChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#NodeStyleChangedInGraph(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.INode, yWorks.Graph.Styles.INodeStyle>");

  /**
   * Factory method generating the nodeLayoutChanged delegate.
   */
  static INodeLayoutChangedHandler.Delegate nodeLayoutDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new INodeLayoutChangedHandler.Delegate(wrapper, methodId, new INodeLayoutChangedHandler() {
      @Override
      public void onNodeLayoutChanged(
        Object sender, INode item,
          @Nonnull RectD oldLayout) {
        if (methodId == nodeLayoutChangedId) wrapper.handleNodeLayoutChanged(sender, item, oldLayout);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId nodeLayoutChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#NodeLayoutChangedInGraph(java.lang.Object,com.syvoto.yfiles.graph.INode,com.syvoto.yfiles.geometry.RectD)");

  /**
   * Factory method generating the nodeTagChanged delegate.
   */
  static IEventListener.Delegate<ItemChangedEventArgs<INode, Object>> nodeTagDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<INode, Object>>() {
      @Override
      public void onEvent(Object sender, ItemChangedEventArgs<INode, Object> args) {
        if (methodId == nodeTagChangedId) wrapper.handleNodeTagChanged(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId nodeTagChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#NodeTagChangedInGraph(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.INode, object>");

  /**
   * Factory method generating the portAdded delegate.
   */
  static IEventListener.Delegate<ItemEventArgs<IPort>> portAddedDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemEventArgs<IPort>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<IPort> args) {
        if (methodId == portAddedId) wrapper.handlePortAdded(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId portAddedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#PortAddedInGraph(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IPort>");

  /**
   * Factory method generating the portRemoved delegate.
   */
  static IEventListener.Delegate<PortEventArgs> portRemovedDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<PortEventArgs>() {
      @Override
      public void onEvent(Object sender, PortEventArgs args) {
        if (methodId == portRemovedId) wrapper.handlePortRemoved(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId portRemovedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#PortRemovedInGraph(java.lang.Object,com.syvoto.yfiles.graph.PortEventArgs)yWorks.Graph.PortEventArgs");

  /**
   * Factory method generating the portStyleChanged delegate.
   */
  static IEventListener.Delegate<ItemChangedEventArgs<IPort, IPortStyle>> portStyleDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<IPort, IPortStyle>>() {
      @Override
      public void onEvent(Object sender, ItemChangedEventArgs<IPort, IPortStyle> args) {
        if (methodId == portStyleChangedId) wrapper.handlePortStyleChanged(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId portStyleChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#PortStyleChangedInGraph(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IPort, yWorks.Graph.Styles.IPortStyle>");

  /**
   * Factory method generating the portLocationChanged delegate.
   */
  static IEventListener.Delegate<ItemChangedEventArgs<IPort, IPortLocationModelParameter>> portLocationDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<IPort, IPortLocationModelParameter>>() {
      @Override
      public void onEvent(Object sender, ItemChangedEventArgs<IPort, IPortLocationModelParameter> args) {
        if (methodId == portLocationChangedId) wrapper.handlePortLocationChanged(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId portLocationChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#LocationModelParameterChangedInGraph(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IPort, yWorks.Graph.PortLocationModels.IPortLocationModelParameter>");

  /**
   * Factory method generating the portTagChanged delegate.
   */
  static IEventListener.Delegate<ItemChangedEventArgs<IPort, Object>> portTagDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<IPort, Object>>() {
      @Override
      public void onEvent(Object sender, ItemChangedEventArgs<IPort, Object> args) {
        if (methodId == portTagChangedId) wrapper.handlePortTagChanged(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId portTagChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#PortTagChangedInGraph(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IPort, object>");

  /**
   * Factory method generating the edgeCreated delegate.
   */
  static IEventListener.Delegate<ItemEventArgs<IEdge>> edgeCreatedDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemEventArgs<IEdge>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<IEdge> args) {
        if (methodId == edgeCreatedId) wrapper.handleEdgeCreated(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId edgeCreatedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#EdgeCreatedInGraph(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IEdge>");

  /**
   * Factory method generating the delegate for edge removal and port changes.
   */
  static IEventListener.Delegate<EdgeEventArgs> edgeEventDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<EdgeEventArgs>() {
      @Override
      public void onEvent(Object sender, EdgeEventArgs args) {
        if (methodId == edgePortsChangedId) wrapper.handleEdgePortsChanged(sender, args);
        else if (methodId == edgeRemovedId) wrapper.handleEdgeRemoved(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId edgePortsChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#EdgePortsChangedInGraph(java.lang.Object,com.syvoto.yfiles.graph.EdgeEventArgs)yWorks.Graph.EdgeEventArgs");
  static final MethodId edgeRemovedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#EdgeRemovedInGraph(java.lang.Object,com.syvoto.yfiles.graph.EdgeEventArgs)yWorks.Graph.EdgeEventArgs");

  /**
   * Factory method generating the edgeStyleChanged delegate.
   */
  static IEventListener.Delegate<ItemChangedEventArgs<IEdge, IEdgeStyle>> edgeStyleDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<IEdge, IEdgeStyle>>() {
      @Override
      public void onEvent(Object sender, ItemChangedEventArgs<IEdge, IEdgeStyle> args) {
        if (methodId == edgeStyleChangedId) wrapper.handleEdgeStyleChanged(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId edgeStyleChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#EdgeStyleChangedInGraph(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IEdge, yWorks.Graph.Styles.IEdgeStyle>");

  /**
   * Factory method generating the edgeTagChanged delegate.
   */
  static IEventListener.Delegate<ItemChangedEventArgs<IEdge, Object>> edgeTagDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<IEdge, Object>>() {
      @Override
      public void onEvent(Object sender, ItemChangedEventArgs<IEdge, Object> args) {
        if (methodId == edgeTagChangedId) wrapper.handleEdgeTagChanged(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId edgeTagChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#EdgeTagChangedInGraph(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IEdge, object>");

  /**
   * Factory method generating the labelAdded delegate.
   */
  static IEventListener.Delegate<ItemEventArgs<ILabel>> labelAddedDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemEventArgs<ILabel>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<ILabel> args) {
        if (methodId == labelAddedId) wrapper.handleLabelAdded(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId labelAddedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#LabelAddedInGraph(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.ILabel>");

  /**
   * Factory method generating the labelRemoved delegate.
   */
  static IEventListener.Delegate<LabelEventArgs> labelRemovedDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<LabelEventArgs>() {
      @Override
      public void onEvent(Object sender, LabelEventArgs args) {
        if (methodId == labelRemovedId) wrapper.handleLabelRemoved(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId labelRemovedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#LabelRemovedInGraph(java.lang.Object,com.syvoto.yfiles.graph.LabelEventArgs)yWorks.Graph.LabelEventArgs");

  /**
   * Factory method generating the labelStyleChanged delegate.
   */
  static IEventListener.Delegate<ItemChangedEventArgs<ILabel, ILabelStyle>> labelStyleDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<ILabel, ILabelStyle>>() {
      @Override
      public void onEvent(Object sender, ItemChangedEventArgs<ILabel, ILabelStyle> args) {
        if (methodId == labelStyleChangedId) wrapper.handleLabelStyleChanged(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId labelStyleChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#LabelStyleChangedInGraph(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, yWorks.Graph.Styles.ILabelStyle>");

  /**
   * Factory method generating the labelTextChanged delegate.
   */
  static IEventListener.Delegate<ItemChangedEventArgs<ILabel, String>> labelTextDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<ILabel, String>>() {
      @Override
      public void onEvent(Object sender, ItemChangedEventArgs<ILabel, String> args) {
        if (methodId == labelTextChangedId) wrapper.handleLabelTextChanged(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId labelTextChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#LabelTextChangedInGraph(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, string>");

  /**
   * Factory method generating the labelModelParameterChanged delegate.
   */
  static IEventListener.Delegate<ItemChangedEventArgs<ILabel, ILabelModelParameter>> labelModelParameterDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<ILabel, ILabelModelParameter>>() {
      @Override
      public void onEvent(Object sender, ItemChangedEventArgs<ILabel, ILabelModelParameter> args) {
        if (methodId == labelModelParameterChangedId) wrapper.handleLabelModelParameterChanged(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId labelModelParameterChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#LabelModelParameterChangedIGraph(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, yWorks.Graph.LabelModels.ILabelModelParameter>");

  /**
   * Factory method generating the labelPreferredSizeChanged delegate.
   */
  static IEventListener.Delegate<ItemChangedEventArgs<ILabel, SizeD>> labelPreferredSizeDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<ILabel, SizeD>>() {
      @Override
      public void onEvent(Object sender, ItemChangedEventArgs<ILabel, SizeD> args) {
        if (methodId == labelPreferredSizeChangedId) wrapper.handleLabelPreferredSizeChanged(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId labelPreferredSizeChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#LabelPreferredSizeChangedIGraph(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, yWorks.Geometry.SizeD>");

  /**
   * Factory method generating the labelTagChanged delegate.
   */
  static IEventListener.Delegate<ItemChangedEventArgs<ILabel, Object>> labelTagDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<ILabel, Object>>() {
      @Override
      public void onEvent(Object sender, ItemChangedEventArgs<ILabel, Object> args) {
        if (methodId == labelTagChangedId) wrapper.handleLabelTagChanged(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId labelTagChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#LabelTagChangedInGraph(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.ILabel, object>");

  /**
   * Factory method generating the bendAdded delegate.
   */
  static IEventListener.Delegate<ItemEventArgs<IBend>> bendAddedDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemEventArgs<IBend>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<IBend> args) {
        if (methodId == bendAddedId) wrapper.handleBendAdded(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId bendAddedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#BendAddedInGraph(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IBend>");

  /**
   * Factory method generating the bendRemoved delegate.
   */
  static IEventListener.Delegate<BendEventArgs> bendRemovedDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<BendEventArgs>() {
      @Override
      public void onEvent(Object sender, BendEventArgs args) {
        if (methodId == bendRemovedId) wrapper.handleBendRemoved(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId bendRemovedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#BendRemovedInGraph(java.lang.Object,com.syvoto.yfiles.graph.BendEventArgs)yWorks.Graph.BendEventArgs");

  /**
   * Factory method generating the bendLocationChanged delegate.
   */
  static IBendLocationChangedHandler.Delegate bendLocationDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IBendLocationChangedHandler.Delegate(wrapper, methodId, new IBendLocationChangedHandler() {
      @Override
      public void onBendLocationChanged(
        Object sender, IBend item,
          @Nonnull PointD oldLocation) {
        if (methodId == bendLocationChangedId) wrapper.handleBendLocationChanged(sender, item, oldLocation);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId bendLocationChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#BendLocationChangedInGraph(java.lang.Object,com.syvoto.yfiles.graph.IBend,com.syvoto.yfiles.geometry.PointD)");

  /**
   * Factory method generating the bendTagChanged delegate.
   */
  static IEventListener.Delegate<ItemChangedEventArgs<IBend, Object>> bendTagDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<ItemChangedEventArgs<IBend, Object>>() {
      @Override
      public void onEvent(Object sender, ItemChangedEventArgs<IBend, Object> args) {
        if (methodId == bendTagChangedId) wrapper.handleBendTagChanged(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId bendTagChangedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#BendTagChangedInGraph(java.lang.Object,com.syvoto.yfiles.graph.ItemChangedEventArgs)yWorks.Graph.ItemChangedEventArgs<yWorks.Graph.IBend, object>");

  /**
   * Factory method generating the displaysInvalidated delegate.
   */
  static IEventListener.Delegate<IEventArgs> displaysInvalidatedDelegate(
      final FilteredGraphWrapper wrapper, final MethodId methodId) {
    return new IEventListener.Delegate<>(wrapper, methodId, new IEventListener<IEventArgs>() {
      @Override
      public void onEvent(Object sender, IEventArgs args) {
        if (methodId == displaysInvalidatedId) wrapper.handleDisplaysInvalidated(sender, args);
        else throw new IllegalArgumentException();
      }
    });
  }

  static final MethodId displaysInvalidatedId = MethodId.create("com.syvoto.yfiles.graph.FilteredGraphWrapper#DisplaysInvalidatedInGraph(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");

  /**
   * A filtered view of an edge list. Size and index access build a cache on first use, and from
   * then on enumeration reads the cache, so later changes to the source are not reflected.
   */
  private static final class FilteredEdgeList<T> implements IListEnumerable<T>, IEnumerable<T> {
    private final IListEnumerable<T> source;
    private final Predicate<T> filter;
    private ArrayList<T> cache;

    public FilteredEdgeList(IListEnumerable<T> source, Predicate<T> filter) {
      this.source = source;
      this.filter = filter;
    }

    @Override
    public final IEnumerator<T> enumerator() {
      if (cache != null) {
        return CollectionExtensions.getEnumerator(this.cache);
      }
      return new FilteringEnumerator<>(
          new Supplier<Integer>() {
            @Override
            public Integer get() {
              return 0;
            }
          },
          CollectionExtensions.getEnumerator(this.source),
          this.filter);
    }

    @Override
    public final int size() {
      if (cache == null) {
        // The cache is filled by enumerating this list itself, through the filtering enumerator,
        // because the cache is still null at that point.
        cache = ArrayListHelper.createArrayList(this);
      }
      return cache.size();
    }

    @Override
    public final T getItem(int index) {
      if (cache == null) {
        cache = ArrayListHelper.createArrayList(this);
      }
      return cache.get(index);
    }
  }

  private static final class FilteringEnumerator<T> implements IEnumerator<T>, Iterator<T> {
    private final Supplier<Integer> countSupplier;
    private final IEnumerator<T> enumerator;
    private final Predicate<T> predicate;

    public FilteringEnumerator(Supplier<Integer> countSupplier, IEnumerator<T> enumerator,
                               Predicate<T> predicate)
    {
      this.countSupplier = countSupplier;
      this.enumerator = enumerator;
      this.predicate = predicate;
      // The count is captured once when the enumerator is created. moveNext throws
      // ConcurrentModificationException as soon as the supplier reports a different value.
      this.expectedCount = countSupplier.get().intValue();
    }

    @Override
    public final void dispose() {
      enumerator.dispose();
    }

    @Override
    public final boolean moveNext() {
      String marker = GraphExtensions.b();
      if (expectedCount != countSupplier.get().intValue()) {
        throw new ConcurrentModificationException("The collection has been modified.");
      }
      while (enumerator.moveNext()) {

        boolean filterResult = predicate.test(enumerator.current());
        while (filterResult) {
          filterResult = true;

          if (marker == null) {
            return filterResult;
          }
        }
      }
      return false;
    }

    @Override
    public final void reset() {
      enumerator.reset();
    }

    /**
     * Returns the current element as an untyped object.
     */
    public final Object currentValue() {
      return this.current();
    }

    /**
     * Strongly typed alternative to {@link #currentValue()}.
     */
    @Override
    public final T current() {
      return enumerator.current();
    }

    private final int expectedCount;
    private boolean peeked;
    private boolean nextResult;

    /**
     * next and hasNext share one look-ahead result, so repeated hasNext calls advance the
     * underlying enumerator only once.
     */
    @Override
    public T next() {
      if (!peeked) {
        peeked = true;
        nextResult = moveNext();
      }
      if (nextResult) {
        peeked = false;
        return current();
      }
      throw new NoSuchElementException();
    }

    @Override
    public boolean hasNext() {
      if (!peeked) {
        peeked = true;
        nextResult = moveNext();
      }
      return nextResult;
    }

    @Override
    public void remove() {
      // Removal through the iterator is not supported because the view mirrors the wrapped graph.
      throw new UnsupportedOperationException();
    }
  }

  /**
   * A live child list that re-evaluates on every call. Its enumerator is tied to
   * modificationCount, so it throws if membership or parents change during enumeration.
   */
  private static class ChildNodeList implements IListEnumerable<INode>, IEnumerable<INode> {
    private FilteredGraphWrapper owner;
    private INode parentNode;

    public ChildNodeList(FilteredGraphWrapper owner, INode parentNode) {
      this.owner = owner;
      this.parentNode = parentNode;
    }

    @Override
    public final IEnumerator<INode> enumerator() {
      // If the parent node has left the view, enumeration, size and index access all throw
      // IllegalStateException instead of returning stale children.
      if ((parentNode == null) || owner.contains(parentNode)) {

        IEnumerator<INode> innerEnum;
        if (owner.isGroupNode(parentNode)) {
          // With grouping off, the root's children are simply every node in the view.
          innerEnum = (this.parentNode == null) && !owner.groupingEnabled
                      // Root node without grouping, all included nodes of the owning graph
                      ? CollectionExtensions.getEnumerator(owner.nodes)
                      : // Included descendants of the node
                      CollectionExtensions.getEnumerator(owner.collectIncludedDescendants(this.parentNode));
        } else {
          innerEnum = IEnumerator.EMPTY;
        }

        return new FilteringEnumerator<>(
            new Supplier<Integer>() {
              @Override
              public Integer get() {
                return owner.modificationCount;
              }
            },
            innerEnum, new Predicate<INode>() {

          @Override
          public boolean test(INode item) {
            return true;
          }
        });
      }
      throw new IllegalStateException("Parent node doesn't belong to the filtered graph anymore.");
    }

    @Override
    public final int size() {
      String marker = GraphExtensions.b();
      if ((parentNode == null) || owner.contains(parentNode)) {

        // Only group nodes can have children
        if (!owner.isGroupNode(parentNode)) {
          return 0;
        } else {
          if ((parentNode == null) && !owner.groupingEnabled) {
            return owner.nodes.size();
          } else {
            int cnt = 0;
            // This repeats the descendant search of collectIncludedDescendants but only counts,
            // without building a result list.
            ArrayList<INode> nodeCollection = ArrayListHelper.createArrayList(owner.getWrappedGraph().getChildren(parentNode));
            while (nodeCollection.size() > 0) {

              INode currentNode = nodeCollection.get(0);
              nodeCollection.remove(currentNode);
              if (owner.contains(currentNode)) {
                cnt++;
              } else {
                CollectionExtensions.addAll(nodeCollection,owner.getWrappedGraph().getChildren(currentNode));
              }

              if (marker != null) {
                break;
              }
            }
            return cnt;
          }
        }
      }
      throw new IllegalStateException("Parent node doesn't belong to the filtered graph anymore.");
    }

    @Override
    public final INode getItem(int index) {
      if ((parentNode == null) || owner.contains(parentNode)) {

        // Only group nodes can have children
        if (!owner.isGroupNode(parentNode)) {
          // A non-group node has no children, so any index is out of range.
          throw new IndexOutOfBoundsException();
        }

        if ((parentNode == null) && !owner.groupingEnabled) {
          return owner.nodes.getItem(index);
        }

        // Index access rebuilds the descendant list on every call, so looping over indices costs
        // one full search per element.
        List<INode> includedChildren = owner.collectIncludedDescendants(parentNode);

        if ((index < 0) || (index >= includedChildren.size())) {
          throw new IndexOutOfBoundsException();
        }
        return includedChildren.get(index);
      }
      throw new IllegalStateException("Parent node doesn't belong to the filtered graph anymore.");
    }
  }
}

/*
 * Prepares a grouped graph for series-parallel layout. It gives each non-root group a source dummy
 * and a target dummy node, and reroutes every edge that crosses a group border as a chain of new
 * edges through those dummies. insertDummies hides the crossing edges, records each chain in
 * edgeChains and edgeOrigins, and temporarily replaces the edge label and out-edge comparator
 * providers with wrappers that also answer for the new edges. restoreEdges unhides the original
 * edges, copies the chain geometry into them and reinstates the original providers;
 * removeAddedElements then deletes the registered dummies. mapChildren attaches each group to a
 * node of the decomposition tree so that buildComparatorChain can wrap comparators per group, and
 * applyGroupLayout sizes the groups around their content. The GroupingSupport is cached and
 * rebuilt lazily whenever node or parent IDs change and groupingValid is cleared.
 */
package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.Bfs;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.SimpleMap;
import com.syvoto.yfiles.algorithms.WrappedObjectDataProvider;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.InsetsGroupBoundsCalculator;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.layout.OrientationLayout;
import com.syvoto.yfiles.layout.RecursiveGroupLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A utility class to add, remove and handle dummy nodes during layout calculation.
 */
class SeriesParallelDummyInserter {

  /**
   * May be null; insertDummies skips comparator ordering, labels and descriptor propagation in
   * that case.
   */
  private final SeriesParallelContext context;
  /**
   * Cached hierarchy; getGrouping replaces it when groupingValid is false, and reset disposes it.
   */
  private GroupingSupport grouping;
  /**
   * Cleared by syncGroupIds and mapNewNodeEdge after they change node or parent IDs, so that the
   * next getGrouping rebuilds the hierarchy.
   */
  private boolean groupingValid;
  /**
   * Parent of each node as it was before dummies were inserted; mapNewNodeEdge adds entries for
   * later nodes.
   */
  private INodeMap originalParents;
  /**
   * Created lazily by getNodeIdProvider so that IDs can be written for new nodes; disposed in
   * reset.
   */
  private WrappedObjectDataProvider groupIdProvider;
  private WrappedObjectDataProvider parentIdProvider;

  private final LayoutGraphHider graphHider;
  /**
   * Group nodes in an order where each group comes before its ancestors (see collectGroupNodes).
   */
  private final NodeList groupNodes;

  /**
   * Decomposition-tree node to the list of groups that mapChildren attached to it.
   */
  private INodeMap nodeChildren;
  /**
   * Graph node to the decomposition-tree node that represents it, filled by
   * computeRepresentatives.
   */
  private INodeMap representatives;
  private NodeList addedNodes;
  private EdgeList addedEdges;
  /**
   * Hidden original edge to its replacement chain, ordered from the original source to the
   * original target.
   */
  private IEdgeMap edgeChains;
  /**
   * Chain edge to the first original edge that created it; later originals that reuse the same
   * chain edge do not overwrite it.
   */
  private IEdgeMap edgeOrigins;

  /**
   * Parent group to the source and target dummies of its child groups, so these dummies count as
   * leaf children of the parent.
   */
  private SimpleMap parentDummies;
  private SimpleMap sourceDummies;
  private SimpleMap targetDummies;

  /**
   * Dummy node to the group it was created for.
   */
  private INodeMap dummyOrigins;
  private Set<Object> sourceDummySet;
  private Set<Object> targetDummySet;
  private final static GraphDpKey<OrientationLayout> partitionOrientationKey = OrientationLayout.PARTITION_ORIENTATION_DPKEY;


  /**
   * Records the original parents before any dummy exists. Later code reads originalParents for
   * nodes that are no longer inside their groups in the hidden graph.
   */
  SeriesParallelDummyInserter(Graph graph, SeriesParallelContext context) {
    this.context = context;

    grouping = new GroupingSupport(graph);
    boolean b = EdgeLayoutDescriptor.b();
    graphHider = new LayoutGraphHider(graph);
    groupNodes = collectGroupNodes(grouping);
    originalParents = Maps.createHashedNodeMap();

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      originalParents.set(node, grouping.getParent(node));
      if (!b) {
        return;
      }
    }

    groupingValid = true;
    addedNodes = new NodeList();
    addedEdges = new EdgeList();
    edgeChains = Maps.createHashedEdgeMap();
    edgeOrigins = Maps.createHashedEdgeMap();
    parentDummies = new SimpleMap();
    sourceDummies = new SimpleMap();
    targetDummies = new SimpleMap();
    dummyOrigins = Maps.createHashedNodeMap();
    sourceDummySet = new HashSet<Object>();
    targetDummySet = new HashSet<Object>();
    hiddenEdges = new EdgeList();
    nodeChildren = Maps.createHashedNodeMap();
    representatives = Maps.createHashedNodeMap();
  }

  public void registerNode(Node node) {
    addedNodes.add(node);
  }

  public void registerEdge(Edge edge) {
    addedEdges.add(edge);
  }

  /**
   * Hidden nodes are not part of the graph, so they are unhidden first, the hierarchy is rebuilt
   * on the full graph, and the same nodes are hidden again. Without this, hidden group nodes would
   * drop out of the rebuilt hierarchy.
   */
  public GroupingSupport getGrouping() {
    if (!groupingValid) {
      NodeList hiddenNodes = new NodeList(this.graphHider.getHiddenNodeCursor());
      this.graphHider.unhideNodes(hiddenNodes, false);

      Graph graph = this.grouping.getGraph();
      this.grouping.dispose();
      this.grouping = new GroupingSupport(graph);

      this.graphHider.hide(hiddenNodes);
      this.groupingValid = true;
    }
    return this.grouping;
  }


  /**
   * Returns the source dummy first and the target dummy second. Returns null when neither was
   * created, for example for the root or a node that is not a group.
   */
  public NodeList getDummyNodes(Node group) {
    Node sourceDummy = (Node) sourceDummies.get(group);
    Node targetDummy = (Node) targetDummies.get(group);

    if (sourceDummy != null || targetDummy != null) {
      NodeList result = new NodeList();
      if (sourceDummy != null) {
        result.add(sourceDummy);
      }
      if (targetDummy != null) {
        result.add(targetDummy);
      }

      return result;
    } else {
      return null;
    }
  }

  /**
   * Collects the leaf children of the given group together with the dummy nodes registered as
   * its children.
   */
  NodeList getLeafChildren(Node group, GroupingSupport grouping) {
    // Child groups are left out because their dummies, which getDummyChildren returns, stand in
    // for them as leaves of this group.
    NodeList leafChildren = new NodeList();
    boolean b = EdgeLayoutDescriptor.b();
    NodeList children = grouping.getChildren(group);
    INodeCursor nc = children.nodes(); while (true) { if (!(nc.ok())) break;
      Node node = nc.node();
      if (grouping.hasChildren(node) == false) {
        leafChildren.add(node);
      }
      nc.next(); if (!b) break; }

    NodeList dummyChildren = getDummyChildren(group);
    if (dummyChildren != null) {
      leafChildren.addAll(dummyChildren);
    }
    return leafChildren;
  }


  public boolean isSourceDummy(Node node) {
    return sourceDummySet.contains(node);
  }

  public boolean isTargetDummy(Node node) {
    return targetDummySet.contains(node);
  }

  public NodeList getDummyChildren(Node group) {
    return (NodeList) parentDummies.get(group);
  }

  /**
   * restoreEdges must run first because it reads the chain edges' geometry, and chain edges are
   * removed before the dummy nodes they touch.
   */
  public void removeAddedElements(Graph graph) {
    restoreEdges(graph);
    removeAddedEdges(graph);
    removeAddedNodes(graph);
  }

  private void removeAddedNodes(Graph graph) {
    boolean b = EdgeLayoutDescriptor.b();
    INodeCursor nc = addedNodes.nodes(); while (true) { if (!(nc.ok())) break;
      graph.removeNode(nc.node());
      nc.next(); if (!b) break; }
  }

  private void removeAddedEdges(Graph graph) {
    boolean c = EdgeLayoutDescriptor.c();
    IEdgeCursor ec = addedEdges.edges(); while (true) { if (!(ec.ok())) break;
      graph.removeEdge(ec.edge());
      ec.next(); if (c) break; }
  }

  private EdgeList hiddenEdges;
  private IDataProvider edgeLabelProvider;
  private IDataProvider outEdgeComparatorProvider;

  /**
   * Inserts a source and a target dummy for each group and reroutes the edges crossing group
   * borders as chains through these dummies. The original crossing edges are hidden.
   */
  public void insertDummies(Graph graph, GroupingSupport grouping, NodeList groups) {

    // When integrated labeling is on, the label provider is wrapped: original edges keep their own
    // labels, and the new chain edges get labels from fallbackLabels, filled further below.
    boolean b = EdgeLayoutDescriptor.b();
    edgeLabelProvider = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    IEdgeMap fallbackLabels = null;
    if (this.context != null && this.context.isIntegratedEdgeLabeling() && this.edgeLabelProvider != null) {
      fallbackLabels = Maps.createHashedEdgeMap();
      graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY, new EdgeLabelProvider(this, fallbackLabels));
      fallbackLabels = b ? fallbackLabels : null;
    }

    // The comparator wrapper works the same way: original nodes keep their comparators, and source
    // dummies get an EdgeOrderComparator from fallbackComparators.
    outEdgeComparatorProvider = graph.getDataProvider(SeriesParallelLayout.OUT_EDGE_COMPARATOR_DPKEY);
    HashMap fallbackComparators = new HashMap();
    if (outEdgeComparatorProvider != null) {
      graph.addDataProvider(SeriesParallelLayout.OUT_EDGE_COMPARATOR_DPKEY, new OutEdgeComparatorProvider(this, fallbackComparators));
    }
    if (this.context != null) {
      INodeCursor nc = graph.getNodeCursor(); while (true) { if (!(nc.ok())) break;
        Node node = nc.node();
        if (!b) break;
        Comparator comparator = context.getOutEdgeComparator(node);
        if (comparator != null) {
          node.sortOutEdges(comparator);
        }
        nc.next(); }
    }

    // Dummies use themselves as node ID, so grouping lookups by ID can resolve them.
    INodeMap idMap = (INodeMap) getNodeIdProvider(graph).getWrappingProvider();
    boolean laidOut = graph instanceof LayoutGraph;
    // An edge can leave one group and enter another; the set makes sure each crossing edge is
    // hidden and chained only once.
    Set edges = new HashSet();
    for (INodeCursor nc = groups.nodes(); nc.ok(); nc.next()) {
      Node group = nc.node();
      // The root has no border to cross, so it gets no dummies.
      if (group == grouping.getRoot()) {
      } else {

        for (IEdgeCursor ec = grouping.getEdgesGoingIn(group).edges(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          if (edges.add(edge)) {
            hiddenEdges.add(edge);
          }
        }

        for (IEdgeCursor ec = grouping.getEdgesGoingOut(group).edges(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          if (edges.add(edge)) {
            hiddenEdges.add(edge);
          }
        }
        Node sourceDummy = graph.createNode();
        idMap.set(sourceDummy, sourceDummy);
        // Dummies get a minimal 1 by 1 size so they take almost no space in the layout.
        if (laidOut) {
          ((LayoutGraph) graph).setSize(sourceDummy, 1.0d, 1.0d);
        }
        sourceDummies.add(group, sourceDummy);
        dummyOrigins.set(sourceDummy, group);
        sourceDummySet.add(sourceDummy);
        registerNode(sourceDummy);

        // When no edge enters the group, the source dummy is linked to at most one leaf child
        // without incoming edges, which gives the group's content an entry point.
        if (grouping.getEdgesGoingIn(group).isEmpty()) {
          for (INodeCursor nc2 = getLeafChildren(group, grouping).nodes(); nc2.ok(); nc2.next()) {
            Node target = nc2.node();
            if (target.inDegree() == 0) {
              registerEdge(graph.createEdge(sourceDummy, target));
              if (b) {
                break;
              }
            }
            if (!b) {
              break;
            }
          }
        } else if (this.context != null) {

          Map edgeOrders = new HashMap();
          for (IEdgeCursor ec = grouping.getEdgesGoingIn(group).edges(); ec.ok(); ec.next()) {
            edgeOrders.put(ec.edge().source(), this.context.getOutEdgeComparator(ec.edge().source()));
            if (!b) {
              break;
            }
          }
          fallbackComparators.put(sourceDummy, new EdgeOrderComparator(this, edgeOrders));
        }
        Node targetDummy = graph.createNode();
        idMap.set(targetDummy, targetDummy);
        if (laidOut) {
          ((LayoutGraph) graph).setSize(targetDummy, 1.0d, 1.0d);
        }
        targetDummies.add(group, targetDummy);
        dummyOrigins.set(targetDummy, group);
        targetDummySet.add(targetDummy);
        registerNode(targetDummy);

        // Same as for the source dummy: with no outgoing crossing edge, at most one leaf child
        // without out-edges is linked to the target dummy.
        if (grouping.getEdgesGoingOut(group).isEmpty()) {
          for (INodeCursor nc2 = getLeafChildren(group, grouping).nodes(); nc2.ok(); nc2.next()) {
            Node source = nc2.node();
            if (source.outDegree() == 0) {
              registerEdge(graph.createEdge(source, targetDummy));
              if (b) {
                break;
              }
            }
            if (!b) {
              break;
            }
          }
        }
        // This direct edge keeps the two dummies connected even when the group has no leaf child
        // to route through.
        registerEdge(graph.createEdge(sourceDummy, targetDummy));

        // The parent's getLeafChildren returns these dummies. That only helps if inner groups are
        // processed before outer ones, as in the order that collectGroupNodes produces.
        Node parentGroup = grouping.getParent(group);
        NodeList dummyChildren = (NodeList) parentDummies.get(parentGroup);
        if (dummyChildren == null) {
          dummyChildren = new NodeList();
          parentDummies.add(parentGroup, dummyChildren);
        }
        dummyChildren.add(sourceDummy);
        dummyChildren.add(targetDummy);
      }
      if (!b) {
        break;
      }
    }
    // Several originals can share the same first or last chain edge, so the labels for each chain
    // edge are accumulated here and the whole array is rewritten every time.
    IEdgeMap labelsByEdge = Maps.createHashedEdgeMap();
    // Example chain: source s in group A, target t in group C, with A and C both directly inside
    // B, which is their nearest common ancestor. The source side yields s to targetDummy(A), the
    // target side yields sourceDummy(C) to t, and the connecting edge goes from targetDummy(A) to
    // sourceDummy(C). The chain is therefore [s to tA, tA to sC, sC to t].
    for (IEdgeCursor ec = hiddenEdges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      Node source = edge.source();
      Node target = edge.target();
      Node sourceGroup = grouping.getParent(source);
      Node targetGroup = grouping.getParent(target);
      Node nca = grouping.getNearestCommonAncestor(source, target);
      EdgeList thisEdgeChain = new EdgeList();
      Edge curEdge = null;
      Node curNode = source;
      if (!b) {
        continue;
      }
      Node curGroup = sourceGroup;
      // Climbs out of each enclosing group through its target dummy until the common ancestor is
      // reached. An existing edge to the dummy is reused, so parallel originals share chain edges.
      while (curGroup != nca) {
        Node targetDummy = (Node) targetDummies.get(curGroup);
        curEdge = curNode.getEdgeTo(targetDummy);
        if (!b) {
          break;
        }
        if (curEdge == null) {
          curEdge = graph.createEdge(curNode, targetDummy);
          registerEdge(curEdge);
        }
        thisEdgeChain.add(curEdge);
        if (edgeOrigins.get(curEdge) == null) {
          edgeOrigins.set(curEdge, edge);
        }
        curNode = curEdge.target();
        curGroup = grouping.getParent(curGroup);
        if (!b) {
          break;
        }
      }
      // Number of source-side edges; target-side edges and the connecting edge are inserted at
      // this index.
      int commonAncestorPos = thisEdgeChain.size();

      // the end of the source side of the chain, which gets connected to the target side
      Node sourceSideNode = curNode;
      curNode = target;
      // Walks from the target outward through the source dummies. Each edge found is closer to the
      // source than the previous one, so inserting it at commonAncestorPos keeps the chain in
      // source-to-target order.
      curGroup = targetGroup; do { if (!(curGroup != nca)) break;
        Node sourceDummy = (Node) sourceDummies.get(curGroup);
        curEdge = curNode.getEdgeFrom(sourceDummy);
        if (!b) {
          break;
        }
        if (curEdge == null) {
          curEdge = graph.createEdge(sourceDummy, curNode);
          registerEdge(curEdge);
        }
        thisEdgeChain.add(commonAncestorPos, curEdge);
        if (edgeOrigins.get(curEdge) == null) {
          edgeOrigins.set(curEdge, edge);
        }
        curNode = curEdge.source();
        curGroup = grouping.getParent(curGroup); if (b) continue; break; } while (true);
      // Joins the end of the source side to the start of the target side, reusing an edge that
      // already exists between them.
      curEdge = curNode.getEdgeFrom(sourceSideNode);
      if (curEdge == null) {
        curEdge = graph.createEdge(sourceSideNode, curNode);
        registerEdge(curEdge);
      }
      thisEdgeChain.add(commonAncestorPos, curEdge);
      if (edgeOrigins.get(curEdge) == null) {
        edgeOrigins.set(curEdge, edge);
      }
      // Labels preferred at the target go to the last chain edge and all other labels to the first
      // one. Each label is first preprocessed for the DOWN direction.
      if (context != null && context.isIntegratedEdgeLabeling() && fallbackLabels != null && edgeLabelProvider.get(edge) != null) {
        LabelLayoutData[] labelData = (LabelLayoutData[]) edgeLabelProvider.get(edge);
        List sourceLabels = new ArrayList();
        List targetLabels = new ArrayList();
        EdgeLabelOrientationSupport layoutSupport = context.getLabelOrientationSupport();
        for (int i = 0; i < labelData.length; i++) {
          LabelLayoutData label = labelData[i];
          layoutSupport.preProcessLabel(context.getGraph(), label, Direction.DOWN);
          if (!b) {
            break;
          }
          if (label.getPreferredPlacementDescriptor().isAtTarget()) {
            targetLabels.add(label);
            if (!b) {
              sourceLabels.add(label);
            }
          } else {
            sourceLabels.add(label);
          }
        }

        if (!sourceLabels.isEmpty()) {
          Edge firstEdge = thisEdgeChain.firstEdge();
          List existingLabels = (List) labelsByEdge.get(firstEdge);
          if (existingLabels == null) {
            existingLabels = new ArrayList();
            labelsByEdge.set(firstEdge, existingLabels);
          }
          existingLabels.addAll(sourceLabels);
          fallbackLabels.set(firstEdge, existingLabels.toArray(new LabelLayoutData[existingLabels.size()]));
        }
        if (!targetLabels.isEmpty()) {
          Edge lastEdge = thisEdgeChain.lastEdge();
          List existingLabels = (List) labelsByEdge.get(lastEdge);
          if (existingLabels == null) {
            existingLabels = new ArrayList();
            labelsByEdge.set(lastEdge, existingLabels);
          }
          existingLabels.addAll(targetLabels);
          fallbackLabels.set(lastEdge, existingLabels.toArray(new LabelLayoutData[existingLabels.size()]));
        }
      }
      edgeChains.set(edge, thisEdgeChain);
      if (!b) break; }
    // Descriptors are copied from each original edge to its whole chain.
    if (this.context != null) {
      for (IEdgeCursor ec = hiddenEdges.edges(); ec.ok(); ec.next()) {
        Edge origEdge = ec.edge();
        EdgeList thisEdgeChain = (EdgeList) edgeChains.get(origEdge);
        context.propagateDescriptor(origEdge, thisEdgeChain);
        if (!b) {
          return;
        }
      }
    }
    // Hiding happens last because the loops above still query the crossing edges through the
    // grouping.
    graphHider.hide(hiddenEdges);
  }

  /**
   * Gives each original edge the path of its chain. The ports come from the first and last chain
   * edges. The bends are, in order, the bends of each chain edge, preceded by its absolute source
   * point for every chain edge after the first. Example: three chain edges with one bend each give
   * b1, src2, b2, src3, b3, which is five points.
   */
  public void restoreEdges(Graph graph) {
    boolean c = EdgeLayoutDescriptor.c();
    if (hiddenEdges.isEmpty()) {
      return;
    }
    graphHider.unhideEdges(hiddenEdges);

    if (graph instanceof LayoutGraph) {
      LayoutGraph partition = (LayoutGraph) graph;
      for (IEdgeCursor ec = hiddenEdges.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();

        EdgeList thisEdgeChain = (EdgeList) edgeChains.get(edge);

        IEdgeLayout layout = partition.getLayout(edge);
        layout.setSourcePoint(partition.getSourcePointRel(thisEdgeChain.firstEdge()));
        layout.setTargetPoint(partition.getTargetPointRel(thisEdgeChain.lastEdge()));
        layout.clearPoints();

        for (IEdgeCursor cec = thisEdgeChain.edges(); cec.ok(); cec.next()) {
          Edge chainEdge = cec.edge();
          IEdgeLayout chainEdgeLayout = partition.getLayout(chainEdge);
          if (chainEdge != thisEdgeChain.firstEdge()) {

            YPoint sourcePointAbs = ((LayoutGraph) graph).getSourcePointAbs(chainEdge);
            layout.addPoint(sourcePointAbs.getX(), sourcePointAbs.getY());
          }
          for (int i = 0; i < chainEdgeLayout.pointCount(); i++) {
            YPoint bend = chainEdgeLayout.getPoint(i);
            layout.addPoint(bend.getX(), bend.getY());
            if (c) {
              break;
            }
          }
          if (c) {
            break;
          }
        }
        if (c) {
          break;
        }
      }
    }
    // Puts back the providers that insertDummies replaced with its wrappers.
    if (edgeLabelProvider != null) {
      graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY, edgeLabelProvider);
    }
    if (outEdgeComparatorProvider != null) {
      graph.addDataProvider(SeriesParallelLayout.OUT_EDGE_COMPARATOR_DPKEY, outEdgeComparatorProvider);
    }
  }

  /**
   * Chain edges map to their original edge; any other edge maps to itself.
   */
  public Edge getOriginalEdge(Edge dummyEdge) {
    if (edgeOrigins.get(dummyEdge) != null) {
      return (Edge) edgeOrigins.get(dummyEdge);
    } else {
      return dummyEdge;
    }
  }

  /**
   * Returns an empty list for a flat graph. The temporary GroupingSupport is disposed before
   * returning.
   */
  public static final NodeList getGroupNodes(LayoutGraph partition) {
    boolean c = EdgeLayoutDescriptor.c();
    NodeList groups = new NodeList();
    if (!GroupingSupport.isFlat(partition)) {
      GroupingSupport grouping = new GroupingSupport(partition);
      for (INodeCursor nc = partition.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        if (grouping.hasChildren(node)) {
          groups.add(node);
        }
        if (c) {
          break;
        }
      }
      grouping.dispose();
    }
    return groups;
  }

  /**
   * The root and the representatives refer to the decomposition tree passed as graph. Each group
   * is attached to the lowest tree node that covers the representatives of all its leaf
   * descendants. A group without leaf descendants is not attached.
   */
  public void mapChildren(LayoutGraph graph, Node root) {
    boolean c = EdgeLayoutDescriptor.c();
    if (!this.groupNodes.isEmpty()) {
      INodeMap layers = computeLayers(graph, root);
      computeRepresentatives(graph, root);


      for (INodeCursor nc = this.groupNodes.nodes(); nc.ok(); nc.next()) {
        Node group = nc.node();

        NodeList descendants = SeriesParallelDummyInserter.getLeafDescendants(group, getGrouping());
        if (!descendants.isEmpty()) {
          Node nca = findCommonAncestor(root, descendants, layers);
          if (nodeChildren.get(nca) == null) {
            NodeList groups = new NodeList(group);
            this.nodeChildren.set(nca, groups);
            if (c) {
              ((NodeList) nodeChildren.get(nca)).add(group);
            }
          } else {
            ((NodeList) nodeChildren.get(nca)).add(group);
          }
        }
        if (c) {
          break;
        }
      }
    }
  }

  /**
   * A group is only enqueued after its parent has been taken from the work list, so in discovery
   * order every group follows its ancestors. Reversing the list puts descendants first.
   */
  static final NodeList collectGroupNodes(GroupingSupport grouping) {
    NodeList groups = new NodeList();
    boolean b = EdgeLayoutDescriptor.b();
    NodeList work = new NodeList(grouping.getChildren(grouping.getRoot()));
    while (!work.isEmpty()) {

      Node node = work.popNode();
      if (!b) {
        return groups;
      }
      if (grouping.hasChildren(node)) {
        groups.add(node);
        work.addAll(grouping.getChildren(node));
      }
    }
    groups.reverse();
    return groups;
  }

  /**
   * BFS depth of each node from root. The index map needs the node indices to range over 0 to
   * nodeCount - 1.
   */
  private static INodeMap computeLayers(Graph graph, Node root) {
    INodeMap layer = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
    Bfs.getLayers(graph, new NodeList(root), layer);
    return layer;
  }

  /**
   * Collects the descendants that have no children of their own, at any depth below the group.
   */
  public static final NodeList getLeafDescendants(Node group, GroupingSupport grouping) {
    NodeList descendants = grouping.getDescendants(group);
    boolean c = EdgeLayoutDescriptor.c();
    NodeList leaves = new NodeList();
    for (INodeCursor nc = descendants.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if (grouping.hasChildren(node) == false) {
        leaves.add(node);
      }
      if (c) {
        break;
      }
    }
    return leaves;
  }

  /**
   * Pushing successors and prepending each popped node with addFirst gives an order where every
   * tree node comes before its ancestors. An ancestor therefore processes later, and its
   * assignment overwrites earlier ones for the same terminal.
   */
  private void computeRepresentatives(LayoutGraph graph, Node root) {
    YList stack = new YList();
    boolean b = EdgeLayoutDescriptor.b();
    NodeList u = new NodeList();
    stack.push(root);
    traversal:
    while (!stack.isEmpty()) {
      Node p = (Node) stack.pop();
      u.addFirst(p);
      for (INodeCursor nc = p.getSuccessorCursor(); nc.ok(); nc.next()) {
        stack.push(nc.node());
        if (!b) {
          continue traversal;
        }
      }
      if (!b) {
        break;
      }

    }
    // Each tree node maps to a ReductionEdge that holds its source and target terminals and its
    // kind.
    IDataProvider seriesParallelInfo = graph.getDataProvider(SeriesParallelDecomposer.decompositionKey);
    for (INodeCursor nc = u.nodes(); nc.ok(); nc.next()) {
      Node u_i = nc.node();
      ReductionEdge u_i_ports = (ReductionEdge) seriesParallelInfo.get(u_i);

      // The root's two terminals are represented by the root itself.
      if (u_i.equals(root)) {
        representatives.set(u_i_ports.getTarget(), u_i);
        representatives.set(u_i_ports.getSource(), u_i);
      }
      // When the info value is 1, the first and last out edges lead to the two children; a
      // terminal that is the target of one child and the source of the other is the joint between them and gets
      // this node as its representative.
      if (u_i_ports.getKind() == 1) {
        ReductionEdge v1_ports = (ReductionEdge) seriesParallelInfo.get(u_i.firstOutEdge().target());
        ReductionEdge v2_ports = (ReductionEdge) seriesParallelInfo.get(u_i.lastOutEdge().target());
        Node v1c = v1_ports.getTarget();
        Node v2c = v2_ports.getTarget();
        if (v1c.equals(v2_ports.getSource())) {
          representatives.set(v1c, u_i);
          if (b) {
            continue;
          }
        }
        if (v2c.equals(v1_ports.getSource())) {
          representatives.set(v2c, u_i);
        }
      }
      if (!b) {
        break;
      }
    }
  }

  /**
   * Folds lowestCommonAncestor over the representatives of all nodes and stops early once the fold
   * reaches decoratorRoot, since nothing lies above it.
   */
  public Node findCommonAncestor(Node decoratorRoot, NodeList nodes, INodeMap layers) {
    Node nca = (Node) representatives.get(nodes.firstNode());
    boolean b = EdgeLayoutDescriptor.b();
    for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      nca = lowestCommonAncestor(nca, (Node) representatives.get(node), layers);
      if (!b) {
        return nca;
      }
      if (nca == decoratorRoot) {
        return decoratorRoot;
      }
    }
    return nca;

  }

  /**
   * A node's parent is the source of its first in-edge. The deeper node is lifted to the other's
   * layer, then both climb together until they meet. Example: u at layer 1 and v at layer 3; v is
   * lifted twice, then both climb step by step.
   */
  private Node lowestCommonAncestor(Node nodeA, Node nodeB, INodeMap layers) {
    boolean b = EdgeLayoutDescriptor.b();
    if (nodeA == nodeB) {
      return nodeA;
    }
    Node u = nodeA;
    Node v = nodeB;
    while (layers.getInt(u) < layers.getInt(v)) {
      v = v.firstInEdge().source();
      if (!b) {
        break;
      }
    }
    while (layers.getInt(u) > layers.getInt(v)) {
      u = u.firstInEdge().source();
      if (!b) {
        return u;
      }
    }
    while (u != v) {
      u = u.firstInEdge().source();
      v = v.firstInEdge().source();
      if (!b) {
        return v;
      }
    }
    return u;
  }

  public void hideGroupNodes() {
    if (!this.groupNodes.isEmpty()) {
      this.graphHider.hide(this.groupNodes);
    }
  }

  public void unhideGroupNodes() {
    if (!this.groupNodes.isEmpty()) {
      this.graphHider.unhideNodes(this.groupNodes, true);
    }
  }

  /**
   * Wraps the comparator in one GroupBoundsDecorator per group attached to seriesRoot. The first
   * group's decorator is innermost and the last is outermost. Without attached groups the
   * comparator is returned unchanged.
   */
  public EdgeComparator buildComparatorChain(EdgeComparator comparator, Node seriesRoot) {
    boolean c = EdgeLayoutDescriptor.c();
    if (nodeChildren.get(seriesRoot) != null) {
      NodeList children = (NodeList) nodeChildren.get(seriesRoot);
      GroupBoundsDecorator currentChain = null;
      for (INodeCursor nc = children.nodes(); nc.ok(); nc.next()) {
        Node group = nc.node();
        if (c) {
          return currentChain;
        }

        if (currentChain == null) {
          currentChain = new GroupBoundsDecorator(comparator, group);
        } else {
          currentChain = new GroupBoundsDecorator(currentChain, group);
        }

        if (c) {
          break;
        }
      }
      return currentChain;
    } else {
      return comparator;
    }
  }

  public void unhideEdges() {
    graphHider.unhideEdges(hiddenEdges);
  }

  public void hideEdges() {
    graphHider.hide(hiddenEdges);
  }

  /**
   * NULL_LAYOUT leaves member positions as they are, so only the group bounds are recomputed.
   * syncGroupIds runs first so the dummies count as children of their groups.
   */
  public void applyGroupLayout(LayoutGraph partition, SeriesParallelContext context) {
    RecursiveGroupLayout groupLayout = new RecursiveGroupLayout(RecursiveGroupLayout.NULL_LAYOUT);
    groupLayout.setEmptyGroupsConsiderationEnabled(false);
    syncGroupIds(partition);
    // Labels of the nodes in this set, which are the group nodes, are left out of the computed
    // bounds.
    final HashSet nodeLabels = new HashSet(groupNodes);
    groupLayout.setGroupBoundsCalculator(new GroupBoundsCalculator(this, context, nodeLabels));
    groupLayout.applyLayout(partition);
  }

  private final static class GroupBoundsCalculator extends InsetsGroupBoundsCalculator {
    private final SeriesParallelContext context;
    private final HashSet labelledNodes;
    private final SeriesParallelDummyInserter owner;

    public GroupBoundsCalculator(SeriesParallelDummyInserter owner, SeriesParallelContext context_, HashSet labelledNodes_) {
      super(null, (YInsets) null);
      this.owner = owner;
      this.context = context_;
      this.labelledNodes = labelledNodes_;
    }

    /**
     * Starts with the bounding box of the given graph without this group's dummies. It then adds
     * node labels of non-group nodes and edge labels mapped into the partition's orientation, adds
     * the insets and finally enforces the minimum size.
     */
    @Override
    public Rectangle2D calculateBounds(LayoutGraph graph, Node group, NodeList descendants) {
      final boolean c = EdgeLayoutDescriptor.c();
      Rectangle2D bounds = boundsExcludingSet(graph, group);
      if (context.isConsiderNodeLabels()) {
        IDataProvider nodeLabelProvider = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
        if (nodeLabelProvider != null) {
          for (INodeCursor ncnode = graph.getNodeCursor(); ncnode.ok(); ncnode.next()) {
            final Node node = ncnode.node();
            if (!labelledNodes.contains(node)) {
              final LabelLayoutData[] labelData = (LabelLayoutData[]) nodeLabelProvider.get(node);
              if (labelData != null) {
                for (int i = 0; i < labelData.length; i++) {
                  LabelLayoutData label = labelData[i];
                  // Labels with zero or negative width or height would only stretch the box to
                  // their position, so they are skipped.
                  if (!(label.getBounds().getWidth() <= 0) && !(label.getBounds().getHeight() <= 0)) {
                    YRectangle box = label.getBounds().getBoundingBox();
                    bounds.add(box.getX(), box.getY());
                    bounds.add(box.getX() + box.getWidth(), box.getY() + box.getHeight());
                  }
                  if (c) {
                    break;
                  }
                }
              }
            }
            if (c) {
              break;
            }
          }
        }
      }
      if (this.context.isIntegratedEdgeLabeling()) {
        IDataProvider edgeLabelProvider = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
        if (edgeLabelProvider != null) {
          for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();

            LabelLayoutData[] labelData = (LabelLayoutData[]) edgeLabelProvider.get(edge);
            if (labelData != null) {
              for (int i = 0; i < labelData.length; i++) {
                LabelLayoutData label = labelData[i];
                if (!(label.getBounds().getWidth() <= 0) && !(label.getBounds().getHeight() <= 0)) {
                  YRectangle box = label.getBounds().getBoundingBox();
                  // Works on the label's center (x, y) and half sizes, which are mapped per
                  // orientation and mirroring. Example, left to right without mirroring: center
                  // (10, 4) with half sizes 3 and 1 adds the corners (-5, 7) and (-3, 13).
                  double width = box.getWidth() * 0.5d;
                  double height = box.getHeight() * 0.5d;
                  double x = box.getX() + width;
                  double y = box.getY() + height;

                  if (isMirrored(graph)) {

                    switch (LayoutOrientation.fromOrdinal(getOrientationValue(graph))) {
                    case TOP_TO_BOTTOM:
                      bounds.add(-x - width, y - height);
                      bounds.add(-x + width, y + height);
                      break;
                    case BOTTOM_TO_TOP:
                      bounds.add(x - width, -y - height);
                      bounds.add(x + width, -y + height);
                      break;
                    case LEFT_TO_RIGHT:
                      bounds.add(y - height, x - width);
                      bounds.add(y + height, x + width);
                      break;
                    case RIGHT_TO_LEFT:
                      bounds.add(-y - height, -x - width);
                      bounds.add(-y + height, -x + width);
                      break;
                    // Any other orientation contributes no label area.
                    default:
                      break;
                    }

                  } else {

                    switch (LayoutOrientation.fromOrdinal(getOrientationValue(graph))) {
                    case TOP_TO_BOTTOM:
                      bounds.add(x - width, y - height);
                      bounds.add(x + width, y + height);
                      break;
                    case BOTTOM_TO_TOP:
                      bounds.add(-x - width, -y - height);
                      bounds.add(-x + width, -y + height);
                      break;
                    case LEFT_TO_RIGHT:
                      bounds.add(-y - height, x - width);
                      bounds.add(-y + height, x + width);
                      break;
                    case RIGHT_TO_LEFT:
                      bounds.add(y - height, -x - width);
                      bounds.add(y + height, -x + width);
                      break;
                    default:
                      break;
                    }
                  }
                }
                if (c) break;
              }
            }
            if (c) break;
          }
        }
      }
      final Rectangle2D fallbackBounds = createEnlargedBounds(graph, group, descendants, bounds);
      return enforceMinimumSize(graph, group, fallbackBounds.getX(), fallbackBounds.getY(), fallbackBounds.getWidth(), fallbackBounds.getHeight());
    }

    /**
     * The given content bounds of the group enlarged by the insets of the group; without insets
     * the bounds stay as they are.
     */
    private Rectangle2D createEnlargedBounds(LayoutGraph graph, Node group, NodeList descendants, Rectangle2D bounds) {
      YInsets insets = getInsets(graph, group);
      if (insets == null) {
        return new Rectangle2D(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
      }
      return new Rectangle2D(bounds.getX() - insets.left, bounds.getY() - insets.top,
          bounds.getWidth() + insets.left + insets.right, bounds.getHeight() + insets.top + insets.bottom);
    }

    /**
     * Edges touching one of the group's dummies are excluded together with the dummies themselves.
     */
    final Rectangle2D boundsExcludingSet(LayoutGraph graph, Node group) {
      final HashSet dummies = new HashSet(owner.getDummyNodes(group));
      NodeList nodes = new NodeList();
      boolean c = EdgeLayoutDescriptor.c();
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        if (dummies.contains(node) == false) {
          nodes.add(node);
        }
        if (c) {
          break;
        }
      }
      EdgeList edges = new EdgeList();
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        if (!dummies.contains(edge.source()) && !dummies.contains(edge.target())) {
          edges.add(edge);
        }
        if (c) {
          break;
        }
      }
      return LayoutGraphUtilities.getBoundingBox(graph, nodes.nodes(), edges.edges(), false, false, true);
    }

    /**
     * The OrientationLayout is stored with the graph itself as data holder. Without a provider the
     * result is false.
     */
    final boolean isMirrored(Graph graph) {
      final IDataProvider dp = graph.getDataProvider(partitionOrientationKey);
      if (dp != null) {
        final OrientationLayout oLayout = (OrientationLayout) dp.get(graph);
        return oLayout.isOrientationMirrored(oLayout.getOrientation());
      }

      return false;
    }

    /**
     * Falls back to TOP_TO_BOTTOM when no orientation provider exists.
     */
    final byte getOrientationValue(Graph graph) {
      final IDataProvider dp = graph.getDataProvider(partitionOrientationKey);
      if (dp != null) {
        final OrientationLayout oLayout = (OrientationLayout) dp.get(graph);
        return (byte) oLayout.getOrientation().value();
      }
      return (byte) LayoutOrientation.TOP_TO_BOTTOM.value();
    }
  }


  /**
   * Grows a dimension that is below the minimum symmetrically around its center. Example: width 40
   * with minimum 60 moves x left by 10 and sets the width to 60. Without a provider or a size for
   * this group, the bounds stay unchanged.
   */
  static final Rectangle2D enforceMinimumSize(final LayoutGraph graph, final Node group, final double layoutX, final double layoutY, final double layoutW, final double layoutH) {
    final Rectangle2D result = new Rectangle2D(layoutX, layoutY, layoutW, layoutH);

    final IDataProvider minSizeProvider = graph.getDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY);
    if (minSizeProvider != null) {
      final YDimension minSize = (YDimension) minSizeProvider.get(group);
      if (minSize != null) {
        final double width = minSize.width;
        final double height = minSize.height;
        double x = result.getX();
        double y = result.getY();
        double w = result.getWidth();
        double h = result.getHeight();
        if (w < width) {
          x -= 0.5d * (width - w);
          w = width;
        }
        if (h < height) {
          y -= 0.5d * (height - h);
          h = height;
        }

        if (w != result.getWidth() || h != result.getHeight()) {
          result.setFrame(x,y,w,h);
        }
      }
    }
    return result;
  }

  /**
   * Registers the dummy nodes of each group node as children of that group using
   * GroupingKeys.NODE_ID_DPKEY and GroupingKeys.PARENT_NODE_ID_DPKEY.
   */
  private void syncGroupIds(Graph graph) {
    // Each dummy gets itself as ID and its group's ID as parent ID.
    boolean c = EdgeLayoutDescriptor.c();
    if (groupNodes == null || groupNodes.isEmpty()) {
      return;
    }
    final INodeMap nodeIds = (INodeMap) getNodeIdProvider(graph).getWrappingProvider();
    final INodeMap parentIds = (INodeMap) getParentIdProvider(graph).getWrappingProvider();
    for (INodeCursor nc = groupNodes.nodes(); nc.ok(); nc.next()) {
      Node group = nc.node();
      NodeList dummyNodes = getDummyNodes(group);
      if (c) {
        return;
      }
      if (dummyNodes != null) {
        for (INodeCursor dummyCursor = dummyNodes.nodes(); dummyCursor.ok(); dummyCursor.next()) {
          Node dummyNode = dummyCursor.node();
          nodeIds.set(dummyNode, dummyNode);
          parentIds.set(dummyNode, getNodeIdProvider(graph).get(group));
          if (c) {
            break;
          }
        }
      }
      if (c) {
        break;
      }
    }

    // notify cache invalidation
    groupingValid = false;
  }

  /**
   * Everything hidden through graphHider is unhidden before the grouping is disposed. Afterwards
   * grouping is null until a new instance is built.
   */
  public void reset() {
    graphHider.unhideAll();
    grouping.dispose();
    grouping = null;
    if (groupIdProvider != null) {
      groupIdProvider.dispose();
    }
    if (parentIdProvider != null) {
      parentIdProvider.dispose();
    }
    groupNodes.clear();
    addedNodes.clear();
    addedEdges.clear();
    hiddenEdges.clear();
  }


  /**
   * Registers the new node in the node ID and parent ID providers, using the parent derived from
   * the source of the given edge.
   */
  public void mapNewNodeEdge(Node newNode, Edge edge) {
    // A new node after a source dummy lies inside that dummy's group. After a target dummy it lies
    // outside the group, in the group's original parent. Otherwise it shares the original parent
    // of the edge's source. Graphs without grouping are left alone.
    boolean b = EdgeLayoutDescriptor.b();
    final LayoutGraph graph = context.getGraph();
    if (!GroupingSupport.isGrouped(graph)) {
      return;
    }

    Node oldNode = edge.source();

    final Node parent;
    if (isSourceDummy(oldNode) && b) {
      parent = (Node) dummyOrigins.get(oldNode);
    } else {
      if (isTargetDummy(oldNode) && b) {
        parent = (Node) originalParents.get((Node) dummyOrigins.get(oldNode));
      } else {
        parent = (Node) originalParents.get(oldNode);
      }
    }

    final WrappedObjectDataProvider nodeIdProvider = getNodeIdProvider(graph);
    final WrappedObjectDataProvider parentIdProvider = getParentIdProvider(graph);
    final INodeMap nodeIds = (INodeMap) nodeIdProvider.getWrappingProvider();
    final INodeMap parentIds = (INodeMap) parentIdProvider.getWrappingProvider();
    nodeIds.set(newNode, newNode);
    if (parent != null) {
      parentIds.set(newNode, nodeIdProvider.get(parent));
    }
    if (parent != null) {
      originalParents.set(newNode, parent);
    }
    groupingValid = false;
  }

  /**
   * Wraps the existing NODE_ID provider in a node map so that values can be set for new nodes. The
   * wrapper is created for the first graph passed and reused for later calls.
   */
  WrappedObjectDataProvider getNodeIdProvider(final Graph graph) {
    if (groupIdProvider == null) {
      groupIdProvider = WrappedObjectDataProvider.wrapUsingNodeMap(graph, GroupingKeys.NODE_ID_DPKEY);
    }
    return groupIdProvider;
  }

  WrappedObjectDataProvider getParentIdProvider(final Graph graph) {
    if (parentIdProvider == null) {
      parentIdProvider = WrappedObjectDataProvider.wrapUsingNodeMap(graph, GroupingKeys.PARENT_NODE_ID_DPKEY);
    }
    return parentIdProvider;
  }

  /**
   * Orders a source dummy's out-edges by their original edges: first by the index of the original
   * source node, then by that source's own comparator. Example: originals from nodes with indices
   * 2 and 5 sort 2 first; two originals from the same node use its comparator, or count as equal
   * if it has none.
   */
  private static class EdgeOrderComparator implements Comparator<Object> {

    private final Map<Object, Object> edgeOrders;
    private final SeriesParallelDummyInserter owner;

    public EdgeOrderComparator(SeriesParallelDummyInserter owner, Map<Object, Object> edgeOrders) {
      this.owner = owner;
      this.edgeOrders = edgeOrders;
    }

    @Override
    public int compare(Object a, Object b) {
      Edge aEdge = owner.getOriginalEdge((Edge) a);
      Edge bEdge = owner.getOriginalEdge((Edge) b);
      Node aSource = aEdge.source();
      Node bSource = bEdge.source();
      if (aSource != bSource) {
        return Comparators.compare(aSource.index(), bSource.index());
      } else {
        Comparator comparator = (Comparator) this.edgeOrders.get(aSource);
        return comparator != null ? comparator.compare(aEdge, bEdge) : 0;
      }
    }
  }

  /**
   * Answers with the original provider's comparator when it has one, and otherwise with the
   * comparator recorded for a source dummy.
   */
  private final static class OutEdgeComparatorProvider extends DataProviderAdapter {
    private final HashMap fallbackComparators;
    private final SeriesParallelDummyInserter owner;

    public OutEdgeComparatorProvider(SeriesParallelDummyInserter owner, HashMap fallbackComparators) {
      this.owner = owner;
      this.fallbackComparators = fallbackComparators;
    }

    @Override
    public Object get(Object dataHolder) {
      if (owner.outEdgeComparatorProvider.get(dataHolder) != null) {
        return this.owner.outEdgeComparatorProvider.get(dataHolder);
      } else {
        return this.fallbackComparators.get(dataHolder);
      }
    }
  }

  /**
   * Answers with the original provider's labels when it has any, and otherwise with the labels
   * that insertDummies moved onto chain edges.
   */
  private final static class EdgeLabelProvider extends DataProviderAdapter {
    private final IEdgeMap fallbackLabels;
    private final SeriesParallelDummyInserter owner;

    public EdgeLabelProvider(SeriesParallelDummyInserter owner, IEdgeMap fallbackLabels_) {
      this.owner = owner;
      this.fallbackLabels = fallbackLabels_;
    }

    @Override
    public Object get(Object dataHolder) {
      if (this.owner.edgeLabelProvider.get(dataHolder) != null) {
        return this.owner.edgeLabelProvider.get(dataHolder);
      } else {
        return this.fallbackLabels.get(dataHolder);
      }
    }
  }
}

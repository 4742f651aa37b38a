package com.syvoto.yfiles.server.graphml.folding;

import com.syvoto.yfiles.server.graphml.flexio.FlexIOTools;
import com.syvoto.yfiles.server.graphml.flexio.LabelLayoutSetter;
import com.syvoto.yfiles.server.graphml.flexio.data.Label;
import com.syvoto.yfiles.server.graphml.folding.markup.Bend;
import com.syvoto.yfiles.server.graphml.folding.markup.Port;
import com.syvoto.yfiles.server.graphml.support.NodeHierarchy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.DefaultEdgeLabelLayout;
import com.syvoto.yfiles.layout.DefaultNodeLabelLayout;
import com.syvoto.yfiles.layout.DefaultNodeLayout;
import com.syvoto.yfiles.layout.DiscreteNodeLabelLayoutModel;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.SliderEdgeLabelLayoutModel;
import com.syvoto.yfiles.layout.SliderMode;

/**
 * A layout stage for folding graphs.
 *
 * The stage temporarily hides the descendants of collapsed groups and applies the layout
 * information stored in NodeViewState and EdgeViewState. Edges that connect to hidden nodes are
 * replaced by dummy edges between the visible end nodes while the core layout runs. Afterwards the
 * results are written back into the view states.
 */
public class FoldingLayoutStage extends AbstractLayoutStage {
  public static final byte DUMMY_EDGE_MODE_SEPARATE = 0;
  public static final byte DUMMY_EDGE_MODE_MERGE = 1;
  public static final byte DUMMY_EDGE_MODE_EXCLUDE = 2;

  private byte dummyEdgeMode = DUMMY_EDGE_MODE_SEPARATE;

  // transient fields, value only valid for a single layout run
  private NodeList hiddenNodes = new NodeList();
  private EdgeList hiddenEdges = new EdgeList();

  // group root indicators
  private INodeMap rootFlags = Maps.createHashedNodeMap();

  private IEdgeMap dummyEdgeFlags = Maps.createHashedEdgeMap();

  private Map nodeRepresentatives = new HashMap();
  private Map originalNodeLayouts = new HashMap();
  private Map originalLabelLayouts = new HashMap();
  private Map edgeKeys = new LinkedHashMap();
  private Map dummyEdges = new HashMap();
  private boolean recursive = false;

  public boolean canLayout(LayoutGraph graph) {
    return getCoreLayout() != null;
  }

  public void setRecursive(boolean recursive) {
    this.recursive = recursive;
  }

  public boolean isRecursive() {
    return recursive;
  }

  /**
   * Specifies how dummy edges are created for edges that connect to hidden nodes.
   *
   * <ul>
   *   <li>{@link #DUMMY_EDGE_MODE_SEPARATE}: A separate dummy edge is created for each rewired
   *       edge.
   *   <li>{@link #DUMMY_EDGE_MODE_MERGE}: A single dummy edge is used between two top-level nodes.
   *   <li>{@link #DUMMY_EDGE_MODE_EXCLUDE}: No dummy edges are created.
   * </ul>
   *
   * The default is {@link #DUMMY_EDGE_MODE_SEPARATE}.
   */
  public void setDummyEdgeMode(byte mode) {
    this.dummyEdgeMode = mode;
  }

  /**
   * Returns the mode how edges between top-level nodes are created. The default is {@link
   * #DUMMY_EDGE_MODE_SEPARATE}.
   */
  public byte getDummyEdgeMode() {
    return this.dummyEdgeMode;
  }

  /**
   * Solve the layout problem.
   * @see com.syvoto.yfiles.layout.ILayoutAlgorithm#applyLayout
   */
  public void applyLayout(LayoutGraph graph) {
    layoutLevel(graph, FoldingSupport.getLocalRoot(graph));
  }

  private void layoutLevel(LayoutGraph graph, Node node) {
    // layout root level, or node, if no recursion
    layoutSingleLevel(graph, node);

    if (isRecursive()) {
      // recursively layout all collapsed group nodes
      List list = new ArrayList();
      INodeCursor cursor = graph.getNodeCursor();

      for (; cursor.ok(); cursor.next()) {
        Node node1 = cursor.node();

        if (node == NodeHierarchy.getParent(node1)) list.add(node1);
      }

      // This is a depth-first walk of the hierarchy below node. Each collapsed group found gets
      // its own single-level layout. The walk still goes into its children, so nested collapsed
      // groups are laid out too.
      while (list.size() > 0) {
        Node node1 = (Node) list.get(list.size() - 1);
        list.remove(list.size() - 1);

        if (isCollapsedGroup(graph, node1)) layoutSingleLevel(graph, node1);

        if (NodeHierarchy.isGroupNode(node1)) list.addAll(NodeHierarchy.getChildren(node1));
      }
    }
  }

  private boolean isCollapsedGroup(LayoutGraph graph, Node node) {
    return NodeHierarchy.isGroupNode(node) && !FoldingSupport.isExpanded(graph, node);
  }

  private void layoutSingleLevel(LayoutGraph graph, Node node) {
    final LabelLayoutBuffer labelBuffer = new LabelLayoutBuffer(graph);

    // setup the local groups
    prepare(graph, node);

    // configure node and edge labels
    applyLabelLayouts(graph, labelBuffer);

    // collapsed groups are treated as normal nodes during the core layout
    final IDataProvider oldGroupProvider = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    try {
      if (oldGroupProvider != null) {
        // The wrapped provider reports collapsed groups as non-groups, so the core layout treats
        // them as plain nodes. The finally block puts the original provider back, even when the
        // layout throws.
        graph.addDataProvider(
            GroupingKeys.GROUP_DPKEY,
            new DataProviderAdapter() {
              public boolean getBool(Object o) {
                boolean bool = oldGroupProvider.getBool(o);

                if (bool && o instanceof Node
                    && !FoldingSupport.isExpanded(graph, (Node) o)) {
                  return false;
                } else {
                  return bool;
                }
              }
            });
      }

      // The core layout runs on a copy. Its results come back through commitLayoutToOriginalGraph
      // before they are written into the view states.
      final CopiedLayoutGraph graph2 = new CopiedLayoutGraph(graph);
      applyLayoutCore(graph2);
      graph2.commitLayoutToOriginalGraph();

      // write the results back into the view states
      commitLayout(graph, labelBuffer);
    } finally {
      if (oldGroupProvider != null) {
        graph.addDataProvider(GroupingKeys.GROUP_DPKEY, oldGroupProvider);
      }
    }

    // restore runs only when no exception was thrown. After a failure, nodes and edges stay hidden
    // and dummy edges stay in the graph.
    restore(graph);
  }

  protected void applyLabelLayouts(LayoutGraph graph, LabelLayoutSetter setter) {
    // do node labels
    for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
      final Node node = cursor.node();
      final NodeViewState nodeViewState =
          FoldingSupport.getNodeViewState(graph, new DummyNodeId(node));

      if (null != nodeViewState && !FoldingSupport.isExpanded(graph, node)) {
        applyNodeLabelLayouts(setter, node, nodeViewState.getLabels());
      }
    }

    // do edge labels
    for (Iterator iterator = edgeKeys.keySet().iterator(); iterator.hasNext(); ) {
      final Edge edge = (Edge) iterator.next();
      final Object key = edgeKeys.get(edge);

      DummyEdgeId dummyId = null;
      final Edge dummyEdge = (Edge) dummyEdges.get(key);

      // A merge key holds no edge, so the id is rebuilt with this edge to find this edge's own
      // view state.
      if (key instanceof DummyEdgeId) {
        dummyId = (DummyEdgeId) key;
      } else if (key instanceof EdgeEndpointKey) {
        EdgeEndpointKey endpointKey = (EdgeEndpointKey) key;
        dummyId =
            new DummyEdgeId(
                edge,
                endpointKey.getSource(),
                endpointKey.getTarget(),
                endpointKey.isSourceRemapped(),
                endpointKey.isTargetRemapped());
      }

      // labels are only applied for the edge that created the dummy edge
      if (dummyEdgeFlags.getBool(edge)) {
        EdgeViewState edgeViewState = FoldingSupport.getEdgeViewState(graph, dummyId);

        if (null != edgeViewState) {
          applyEdgeLabelLayouts(setter, dummyEdge, edgeViewState.getLabels());
        }
      }
    }
  }

  private void clearState() {
    hiddenNodes.clear();
    hiddenEdges.clear();
    dummyEdges.clear();
    // The maps are made new rather than cleared, which drops all flags from the last run.
    rootFlags = Maps.createHashedNodeMap();
    dummyEdgeFlags = Maps.createHashedEdgeMap();
    nodeRepresentatives.clear();
    originalNodeLayouts.clear();
    originalLabelLayouts.clear();
    edgeKeys.clear();
  }

  public void prepare(LayoutGraph graph, Node node) {
    // All per-run state is reset first, since layoutLevel may call prepare many times on one
    // instance.
    clearState();

    final NodeList list =
        node == null ? NodeHierarchy.getTopLevelNodes(graph) : NodeHierarchy.getChildren(node);

    // hide everything outside the subtree of node, and node itself
    hideNodeAndEdges(graph, node);

    // initialize all data needed for local group layout of top-level nodes and their descendants
    for (INodeCursor cursor = list.nodes(); cursor.ok(); cursor.next()) {
      prepareNodeState(graph, cursor.node(), null);
    }

    // recursively rewire edges incident to descendants of group nodes
    processNodes(graph, list.nodes());
  }

  /**
   * Everything outside the subtree of node is hidden, with node and its edges. Only node's
   * children stay as the local top level. A null node hides nothing.
   */
  private void hideNodeAndEdges(LayoutGraph graph, Node node) {
    if (null != node) {
      NodeList topLevelNodes = NodeHierarchy.getTopLevelNodes(graph);

      while (topLevelNodes.size() > 0) {
        Node node1 = (Node) topLevelNodes.pop();

        // The walk stops at node, so node's own descendants stay visible.
        if (node != node1) {
          topLevelNodes.addAll(NodeHierarchy.getChildren(node1));

          IEdgeCursor cursor = new EdgeList(node1.getEdgeCursor()).edges();

          for (; cursor.ok(); cursor.next()) {
            Edge edge = cursor.edge();
            hiddenEdges.add(edge);
            graph.hide(edge);
          }

          hiddenNodes.add(node1);
          graph.hide(node1);
        }
      }

      IEdgeCursor cursor = new EdgeList(node.getEdgeCursor()).edges();

      for (; cursor.ok(); cursor.next()) {
        Edge edge = cursor.edge();
        hiddenEdges.add(edge);
        graph.hide(edge);
      }

      hiddenNodes.add(node);
      graph.hide(node);
    }
  }

  private void processNodes(LayoutGraph graph, INodeCursor cursor) {
    for (; cursor.ok(); cursor.next()) {
      final Node node = cursor.node();

      if (!FoldingSupport.isExpanded(graph, node)) {
        hideIncidentEdges(graph, node);
        hideDescendants(graph, node);
      } else {
        processNodes(graph, NodeHierarchy.getChildren(node).nodes());
      }
    }
  }

  private void prepareNodeState(LayoutGraph graph, Node node, Node representative) {
    // A node is a root only when it is reached without a representative, that is, as a direct
    // member of the list handed to prepare.
    rootFlags.setBool(node, representative == null);

    nodeRepresentatives.put(node, representative);

    int collapsed = (!FoldingSupport.isExpanded(graph, node)) ? 1 : 0;

    // a collapsed node represents itself and its descendants
    if (collapsed != 0) {
      // A root collapsed node maps to itself; a nested one maps to its representative. It keeps
      // its root flag from the line above, so only a root collapsed node can be the end of a
      // dummy edge.
      nodeRepresentatives.put(node, representative == null ? node : representative);

      final NodeViewState nodeViewState =
          FoldingSupport.getNodeViewState(graph, new DummyNodeId(node));

      if (null != nodeViewState) {
        applyNodeViewState(graph, node, nodeViewState);
      }
    }

    for (INodeCursor cursor = NodeHierarchy.getChildren(node).nodes(); cursor.ok(); cursor.next()) {
      Node node2 = cursor.node();

      // The first collapsed ancestor becomes the representative of the whole subtree. Deeper
      // collapsed groups do not replace it, because representative is then no longer null.
      if (null == representative && collapsed != 0) {
        representative = node;
      }

      prepareNodeState(graph, node2, representative);
    }
  }

  protected void applyNodeViewState(LayoutGraph graph, Node node, NodeViewState state) {
    state.getLabels();
    final INodeLabelLayout[] nodeLabelLayout = graph.getNodeLabelLayout(node);
    originalLabelLayouts.put(node, nodeLabelLayout);
    INodeLayout nodeLayout = graph.getNodeLayout(node);
    // A copy of the layout is kept, because nodeLayout itself is changed just below and is put
    // back in restore.
    originalNodeLayouts.put(node, new DefaultNodeLayout(nodeLayout));

    YRectangle layout = state.getLayout();

    nodeLayout.setLocation(layout.getX(), layout.getY());
    nodeLayout.setSize(layout.getWidth(), layout.getHeight());
  }

  protected void applyNodeLabelLayouts(LabelLayoutSetter setter, Node node, List list) {
    final INodeLabelLayout[] result = new INodeLabelLayout[list.size()];

    for (int i = 0; i < list.size(); i++) {
      Label label = (Label) list.get(i);

      DefaultNodeLabelLayout impl = new DefaultNodeLabelLayout();
      copyNodeLabel(label, impl);
      result[i] = impl;
    }

    setter.setLabelLayout(node, result);
  }

  protected void copyNodeLabel(Label label, DefaultNodeLabelLayout impl) {
    if (!FlexIOTools.syncLayouts(label, impl)) {
      // no model given -> choose default
      DiscreteNodeLabelLayoutModel model = new DiscreteNodeLabelLayoutModel(130816, 0.0);
      Object defaultParameter = model.getDefaultParameter();
      impl.setLabelModel(model);
      impl.setModelParameter(defaultParameter);
    }
  }

  protected void copyEdgeLabel(Label label, DefaultEdgeLabelLayout impl) {
    if (!FlexIOTools.syncLayouts(label, impl)) {
      // no model given -> choose default
      SliderEdgeLabelLayoutModel model = new SliderEdgeLabelLayoutModel(SliderMode.fromOrdinal(0));

      Object defaultParameter = model.getDefaultParameter();
      impl.setLabelModel(model);
      impl.setModelParameter(defaultParameter);
    }
  }

  private void hideDescendants(LayoutGraph graph, Node node) {
    NodeList list = new NodeList();
    INodeCursor cursor = NodeHierarchy.getChildren(node).nodes();

    while (cursor.ok()) {
      list.push(cursor.node());
      cursor.next();
    }

    // This is a post-order walk: a node is hidden only when it has no children left. Hidden
    // children drop out of getChildren, so the parent becomes a leaf and is hidden later.
    while (list.size() > 0) {
      Node node1 = (Node) list.peek();
      NodeList children = NodeHierarchy.getChildren(node1);

      if (children.size() > 0) {
        INodeCursor cursor1 = children.nodes();

        while (cursor1.ok()) {
          list.push(cursor1.node());
          cursor1.next();
        }
      } else {
        hideIncidentEdges(graph, node1);
        hideNode(graph, node1);
        list.remove(node1);
      }
    }
  }

  private void hideNode(LayoutGraph graph, Node node) {
    hiddenNodes.add(node);
    graph.hide(node);
  }

  private void hideIncidentEdges(LayoutGraph graph, Node node) {
    // Keep edgelist in a buffer while it's parsed, otherwise fails
    // because hidden edges are immediately removed from the node edgelist
    IEdgeCursor cursor = new EdgeList(node.getEdgeCursor()).edges();

    while (cursor.ok()) {
      final Edge e = cursor.edge(); // edge to hide

      // An edge already hidden, or a dummy edge made earlier in this run, is skipped. Without this
      // check, a dummy edge next to a collapsed node would be rewired again and hidden.
      if (graph.contains(e) && !dummyEdges.values().contains(e)) {
        createDummyEdge(graph, e);
        hiddenEdges.add(e);
        graph.hide(e);
      }

      cursor.next(); // get next edge
    }
  }

  private void createDummyEdge(LayoutGraph graph, Edge e) {
    if (getDummyEdgeMode() != DUMMY_EDGE_MODE_EXCLUDE) {
      Node target = e.target();
      Node source = e.source();

      // Self-loops on the original edge never get a dummy edge, so they take no part in the core
      // layout.
      if (target == source) return;

      // An endpoint stays as it is only if it is a local root and expanded. Any other endpoint, a
      // collapsed root or a descendant, is mapped to its representative. For a collapsed root,
      // that representative is the node itself.
      final boolean sourceRemapped =
          !((rootFlags.getBool(source) && FoldingSupport.isExpanded(graph, source)));
      final boolean targetRemapped =
          !((rootFlags.getBool(target) && FoldingSupport.isExpanded(graph, target)));

      final Node sourceEnd = (Node) (sourceRemapped ? nodeRepresentatives.get(source) : source);
      final Node targetEnd = (Node) (targetRemapped ? nodeRepresentatives.get(target) : target);

      // A dummy edge is made only when both mapped ends are local roots. If a representative is
      // null, or is not a root, no dummy edge is made.
      if (!rootFlags.getBool(sourceEnd) || !rootFlags.getBool(targetEnd))
        // no dummy edge here
        return;

      // If both ends map to the same representative, for example an edge inside one collapsed
      // group, no dummy edge is made.
      if (sourceEnd == targetEnd)
        // skip loops
        return;

      if (graph.contains(sourceEnd) && graph.contains(targetEnd)) {
        Edge dummyEdge = null;

        // Simple root-to-root edges also get dummy edges.
        final DummyEdgeId dummyId =
            new DummyEdgeId(e, sourceEnd, targetEnd, sourceRemapped, targetRemapped);

        // In merge mode, the key leaves out the original edge. So every edge that maps to the same
        // ends with the same remap flags shares one dummy edge. Only the first such edge gets the
        // flag that owns labels and view state.
        if (getDummyEdgeMode() == DUMMY_EDGE_MODE_MERGE) {
          // create one dummy edge and reuse it for future incoming edges
          EdgeEndpointKey key =
              new EdgeEndpointKey(sourceEnd, targetEnd, sourceRemapped, targetRemapped);
          dummyEdge = (Edge) dummyEdges.get(key);

          if (null == dummyEdge) {
            // create a new dummy edge
            dummyEdge = graph.createEdge(sourceEnd, targetEnd);
            dummyEdges.put(key, dummyEdge);
            dummyEdgeFlags.setBool(e, true);
          }

          edgeKeys.put(e, key);
        } else if (getDummyEdgeMode() == DUMMY_EDGE_MODE_SEPARATE) {
          // create one new dummy edge for each incoming edge
          dummyEdge = (Edge) dummyEdges.get(dummyId);

          if (null == dummyEdge) {
            dummyEdge = graph.createEdge(sourceEnd, targetEnd);
            dummyEdges.put(dummyId, dummyEdge);
            dummyEdgeFlags.setBool(e, true);
          }

          edgeKeys.put(e, dummyId);
        }

        // The view state is applied only by the edge that made the dummy edge, so a merged dummy
        // edge is set up once.
        if (dummyEdgeFlags.getBool(e)) {
          final EdgeViewState edgeViewState = FoldingSupport.getEdgeViewState(graph, dummyId);

          if (null != edgeViewState) {
            applyEdgeViewState(graph, dummyEdge, edgeViewState);
          }
        }
      }
    }
  }

  protected void applyEdgeViewState(LayoutGraph graph, Edge dummyEdge, EdgeViewState state) {
    // hook for subclasses, does nothing by default
  }

  protected void applyEdgeLabelLayouts(LabelLayoutSetter setter, Edge edge, YList list) {
    final IEdgeLabelLayout[] result = new IEdgeLabelLayout[list.size()];

    for (int i = 0; i < list.size(); i++) {
      Label label = (Label) list.get(i);

      DefaultEdgeLabelLayout impl = new DefaultEdgeLabelLayout();
      copyEdgeLabel(label, impl);
      result[i] = impl;
    }

    setter.setLabelLayout(edge, result);

    // force a sync of the label boxes with their FlexIO representation
    FlexIOTools.syncLayoutBoxes(edge, (LabelLayoutBuffer) setter);
  }

  private void commitLayout(final LayoutGraph graph, LabelLayoutBuffer layout) {
    for (INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
      Node node = cursor.node();

      // commit layout and labels to NodeViewState for collapsed group nodes
      if (!FoldingSupport.isExpanded(graph, node)) {
        final NodeViewState nodeViewState =
            FoldingSupport.getNodeViewState(graph, new DummyNodeId(node));

        if (null != nodeViewState) {
          INodeLayout nodeLayout = graph.getNodeLayout(node);
          nodeViewState.setLayout(
              new YRectangle(
                  nodeLayout.getX(),
                  nodeLayout.getY(),
                  nodeLayout.getWidth(),
                  nodeLayout.getHeight()));

          INodeLabelLayout[] nodeLabelLayout = layout.getNodeLabelLayout(node);
          List labels = nodeViewState.getLabels();

          // Labels are committed only when the counts match, so a changed label list is left as it
          // is and no index can go out of range.
          if (nodeLabelLayout.length == labels.size()) {
            for (int i = 0; i < nodeLabelLayout.length; i++) {
              commitNodeLabelLayout(node, nodeLabelLayout[i], (Label) labels.get(i));
            }
          }
        }
      }
    }

    // commit dummy edge data back into the EdgeViewState of the original edge
    // we know it's a dummy since there is an entry in the edgeKeys map
    for (Iterator iterator = edgeKeys.keySet().iterator(); iterator.hasNext(); ) {
      Edge edge = (Edge) iterator.next();
      final Object key = edgeKeys.get(edge);
      Edge dummyEdge = (Edge) dummyEdges.get(key);

      DummyEdgeId dummyId = null;

      if (key instanceof DummyEdgeId) {
        dummyId = (DummyEdgeId) key;
      } else if (key instanceof EdgeEndpointKey) {
        EdgeEndpointKey endpointKey = (EdgeEndpointKey) key;
        dummyId =
            new DummyEdgeId(
                edge,
                endpointKey.getSource(),
                endpointKey.getTarget(),
                endpointKey.isSourceRemapped(),
                endpointKey.isTargetRemapped());
      }

      final LayoutGraph edgeGraph = graph;

      EdgeViewState edgeViewState = FoldingSupport.getEdgeViewState(edgeGraph, dummyId);

      if (null != edgeViewState) {
        IEdgeLayout edgeLayout = edgeGraph.getEdgeLayout(dummyEdge);
        // The old bends are cleared first, so the view state holds exactly the bends of the dummy
        // edge.
        edgeViewState.getBends().clear();

        for (int i = 0; i < edgeLayout.pointCount(); i++) {
          YPoint point = edgeLayout.getPoint(i);
          edgeViewState.getBends().add(new Bend(point.x, point.y));
        }

        YPoint sourcePoint = edgeLayout.getSourcePoint();
        YPoint targetPoint = edgeLayout.getTargetPoint();

        // The port offset is the end point divided by the size of the dummy edge's end node. For
        // example, x 10 on a node 40 wide gives 0.25. A node of width or height zero gives an
        // infinite or NaN offset.
        final YPoint ploc =
            new YPoint(
                sourcePoint.x / graph.getWidth(dummyEdge.source()),
                sourcePoint.y / graph.getHeight(dummyEdge.source()));
        final YPoint tloc =
            new YPoint(
                targetPoint.x / graph.getWidth(dummyEdge.target()),
                targetPoint.y / graph.getHeight(dummyEdge.target()));

        Port sourcePort = edgeViewState.getSourcePort();

        if (null != sourcePort) {
          sourcePort.setOffset(ploc);
        }

        Port targetPort = edgeViewState.getTargetPort();

        if (null != targetPort) {
          targetPort.setOffset(tloc);
        }

        IEdgeLabelLayout[] edgeLabelLayout = layout.getEdgeLabelLayout(dummyEdge);
        List labels = edgeViewState.getLabels();

        if (edgeLabelLayout.length == labels.size()) {
          for (int i = 0; i < edgeLabelLayout.length; i++) {
            commitEdgeLabelLayout(dummyEdge, edgeLabelLayout[i], (Label) labels.get(i));
          }
        }
      }
    }
  }

  protected void commitNodeLabelLayout(Node node, INodeLabelLayout layout, Label label) {
    FlexIOTools.commitLabelLayout(label.getLabelModelParameter(), layout, node);
  }

  protected void commitEdgeLabelLayout(Edge edge, IEdgeLabelLayout layout, Label label) {
    FlexIOTools.commitLabelLayout(label.getLabelModelParameter(), layout, edge);
  }

  /**
   * Cleanup after layout.
   *
   */
  public void restore(LayoutGraph graph) {
    // restore all hidden nodes and edges
    for (INodeCursor cursor = hiddenNodes.nodes(); cursor.ok(); cursor.next()) {
      graph.unhide(cursor.node());
    }

    for (Iterator iterator = dummyEdges.keySet().iterator(); iterator.hasNext(); ) {
      // Dummy edges are removed before the hidden edges are unhidden, so the graph never holds a
      // dummy edge next to the restored original edge it replaced. All dummy edges are removed,
      // also those that merged several original edges.
      graph.removeEdge(((Edge) dummyEdges.get(iterator.next())));
    }

    for (IEdgeCursor cursor = hiddenEdges.edges(); cursor.ok(); cursor.next()) {
      graph.unhide(cursor.edge());
    }

    // Collapsed nodes got their view-state geometry in applyNodeViewState. Here they get back the
    // geometry copied before that, so the graph keeps its expanded-state bounds after the layout.
    for (Iterator iter = originalNodeLayouts.keySet().iterator(); iter.hasNext(); ) {
      Node node = (Node) iter.next();
      INodeLayout layout = (INodeLayout) originalNodeLayouts.get(node);
      INodeLayout nodeLayout = graph.getNodeLayout(node);
      nodeLayout.setLocation(layout.getX(), layout.getY());
      nodeLayout.setSize(layout.getWidth(), layout.getHeight());
    }
  }
}

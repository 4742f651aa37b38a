package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphPartitionManager;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link com.syvoto.yfiles.layout.hierarchic.ILayerer} implementation that internally layers group nodes separately.
 * The nodes of the top level are layered first; afterwards the contents of each group node are layered recursively
 * and the resulting sub-layerings are merged into the layering of the enclosing level.
 */
class x implements ILayerer {
  private final HierarchicLayoutCore ib;
  private final ILayerer pb;
  private final ILayerer hb;
  private final IDataProvider lb;
  private final INodeMap mb;
  private final boolean qb;
  private final GroupAlignmentPolicy ob;

  //contains a layered components merger that will align group nodes
  private ILayeredComponentsMerger kb;
  private Map<Object, Object> jb;
  private Map<Object, Object> nb;

  /**
   * Creates a new instance.
   * @param core the layout algorithm instance
   * @param incrementalLayerer a layerer implementation to assign layers incrementally
   * @param incrementalHints the incremental hints, if given
   * @param nodeFlags map that contains a flag indicating which elements have been affected by the layerer.
   * This instance will update the information whether a node has been affected or not.
   * @param routeInterGroupEdges whether temporary edges between the group representatives of inter-group edges are inserted for layering.
   * @param groupAlignment how nodes in the group shall be aligned.
   */
  x(final HierarchicLayoutCore core, final ILayerer incrementalLayerer, final IDataProvider incrementalHints, final INodeMap nodeFlags, final boolean routeInterGroupEdges, final GroupAlignmentPolicy groupAlignment) {
    super();
    this.ib = core;
    this.pb = core.getLayerer();
    this.hb = incrementalLayerer;
    this.lb = incrementalHints;
    this.mb = nodeFlags;
    this.qb = routeInterGroupEdges;
    this.ob = groupAlignment;
  }

  /**
   * Assigns each node to a layer.
   * Group nodes are treated as normal nodes at top layering level.
   * This layerer internally layers the content of these groups nodes using the preset algorithm instance and inserts the layers
   * to the global layering if the groups contains contents.
   * @param graph the graph to be processed
   * @param layers the layers to be filled
   * @param data the layout data provider
   */
  @Override
  public void assignLayers(final LayoutGraph graph, final ILayers layers, final ILayoutDataProvider data) {
    final GroupingSupport gs = new GroupingSupport(graph);
    final MergingPolicy mergingPolicy = MergingPolicy.fromOrdinal(ob.value());
    kb = new DefaultLayeredComponentsMerger(mergingPolicy);
    final IDataProvider pp = new _b(gs);
    //provider interface to cluster the graph. This determines the hierarchy of the graph.
    final GraphPartitionManager gpm = new GraphPartitionManager(graph, pp);

    EdgeList edgesToRemove = new EdgeList();
    if (qb) {
      // connect the representatives of the endpoints of each inter-group edge within their nearest common ancestor
      final GroupingSupport ircGroupingSupport = new GroupingSupport(graph);
      try {
        final List sourcePath = new ArrayList();
        final List targetPath = new ArrayList();
        final IEdgeCursor edges = new EdgeList(graph.getEdgeCursor()).edges();
        while (edges.ok()) {
          Edge edge = edges.edge();
          if (!ircGroupingSupport.isNormalEdge(edge)) {
            sourcePath.clear();
            targetPath.clear();
            Node s = edge.source();
            Node t = edge.target();
            Node p = ircGroupingSupport.getParent(s);
            while (p != ircGroupingSupport.getRoot()) {
              sourcePath.add(p);
              p = ircGroupingSupport.getParent(p);
            }
            p = ircGroupingSupport.getParent(t);
            while (p != ircGroupingSupport.getRoot()) {
              targetPath.add(p);
              p = ircGroupingSupport.getParent(p);
            }
            int index = 0;
            // Both paths run from the innermost parent outwards, so they are compared from their
            // outer ends; index counts the shared ancestors, and if none is shared index stays 0
            // and the root is used.
            while (index < sourcePath.size() && index < targetPath.size() && sourcePath.get(sourcePath.size() - 1 - index) == targetPath.get(targetPath.size() - 1 - index)) {
              index++;
            }
            // When nothing matches, p1 is the root, so the temporary edge connects the top-level
            // representatives of the two endpoints.
            Node p1 = index > 0 ? ((Node) sourcePath.get(sourcePath.size() - index)) : ircGroupingSupport.getRoot();
            // Temporary edges are collected so they can be removed once layering is done; the
            // cursor runs over a copy, so the new edges are not visited.
            edgesToRemove.add(graph.createEdge(ircGroupingSupport.getRepresentative(s, p1), ircGroupingSupport.getRepresentative(t, p1)));
          }
          edges.next();
        }
      } finally {
        ircGroupingSupport.dispose();
      }
    }

    // Layering starts at the root, whose partition holds all top-level nodes.
    b(graph, null, layers, gs, gpm, data);
    final IEdgeCursor ec = edgesToRemove.edges();
    while (ec.ok()) {
      graph.removeEdge(ec.edge());
      ec.next();
    }
    gs.dispose();
  }

  /**
   * Help-method. Finds the layers for nodes inside a group or group-of-groups.
   */
  private void b(final LayoutGraph graph, final Node root, final ILayers layers, final GroupingSupport gs, final GraphPartitionManager gpm, final ILayoutDataProvider data) {
    // redirect the edges of group members to their group nodes
    b(graph, gs, gs.getChildren(root));

    //show only nodes that are in the current 'root' group
    gpm.displayPartition(root);

    // The layering contexts are applied after the partition is displayed, so they see only the
    // nodes of the current group level; they are reverted with contexts.c before the partition is
    // undone.
    final q contexts = ib.d(oc.b(graph), v.b((Graph) graph));
    contexts.b(graph);

    // Incremental elements are hidden before the core layerer runs so that only the fixed part is
    // layered first; they are restored and layered incrementally afterwards.
    final HierarchicLayoutCore._g hiddenEdges = e(graph);

    pb.assignLayers(graph, layers, data);

    // This call sits between the core layering and the incremental pass, so the incremental
    // layerer works on the layers as eb.b leaves them.
    eb.b(graph, layers);

    // Must run while the partition is still displayed, since restoration only unhides nodes whose
    // parent is root.
    b(graph, layers, data, hiddenEdges, gs, root);

    contexts.c(graph);

    //undo the partitioning
    gpm.unhideAll();

    //undo the edge redirection done at the start of the function
    d(graph);

    // The index is advanced inside the loop because a replaced layer expands into several layers.
    for (int layerIndex = 0; layerIndex < layers.size(); ) {
      final ILayer layer = layers.getLayer(layerIndex);
      final NodeList nodes = layer.getList();
      ILayers mergeLayers = layers.createInstance();
      NodeList buffer = new NodeList();
      boolean requiresLayering = false;
      // group nodes with content are replaced by their sub-layering, all other nodes are buffered
      for (final INodeCursor cursor = nodes.nodes(); cursor.ok(); cursor.next()) {
        final Node n = cursor.node();
        if (gs.isGroupNode(n)) {
          //recursively apply layering to group node
          final ILayers tempLayers = layers.createInstance();
          // Recursing while iterating is allowed because the recursion fills tempLayers, not
          // layers, and changes only graph state.
          b(graph, n, tempLayers, gs, gpm, data);
          // An empty sub-layering means the group has no visible content, so the group node stays
          // in this layer like a normal node.
          if (tempLayers.size() > 0) {
            //layering result for group node does contain contents
            requiresLayering = true;
            kb.merge(graph, data, tempLayers, mergeLayers);
          } else {
            buffer.add(n);
          }
        } else {
          buffer.add(n);
        }
      }
      if (requiresLayering) {
        final int targetLayerSize = mergeLayers.size();
        int targetIndex;
        switch (ob) {
          case BOTTOM:
            // With a sub-layering of 5 layers, BOTTOM puts the buffered nodes into layer 4, CENTER
            // into layer 2 and TOP into layer 0.
            targetIndex = targetLayerSize - 1;
            break;
          case CENTER:
            targetIndex = targetLayerSize / 2;
            break;
          case TOP:
            targetIndex = 0;
            break;
          default:
            targetIndex = 0;
        }
        //insert the buffered nodes into the aligned layer of the sub-layering
        for (INodeCursor cursor = buffer.nodes(); cursor.ok(); cursor.next()) {
          Node node = cursor.node();
          mergeLayers.getLayer(targetIndex).add(node);
        }
        // The sub-layers are inserted in front of the original layer, which shifts it to index
        // layerIndex + targetLayerSize.
        for (int i = 0; i < targetLayerSize; i++) {
          final ILayer mergeLayer = mergeLayers.getLayer(i);
          final ILayer targetLayer = layers.insert(mergeLayer.getType(), layerIndex + i);//insert new layer
          for (INodeCursor cursor = mergeLayer.getList().nodes(); cursor.ok(); cursor.next()) {
            Node node = cursor.node();
            targetLayer.add(node);
          }
        }
        layerIndex += targetLayerSize;
        // After advancing, layerIndex points at the original layer, so the next iteration starts
        // after the inserted sub-layers.
        layers.remove(layerIndex);//group node layer was replaced by sub-layering
      } else {
        layerIndex++;
      }
    }
  }

  /**
   * Helper method that hides nodes and edges that are incremental.
   * @param graph the graph that is applied the incremental hints to.
   * @return the hidden elements
   */
  private HierarchicLayoutCore._g e(final LayoutGraph graph) {
    final HierarchicLayoutCore._g gi = new HierarchicLayoutCore._g();
    final IDataProvider groupBounds = graph.getDataProvider(HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY);
    if (lb != null || groupBounds != null) {
      for (INodeCursor nodeCursor = graph.getNodeCursor(); nodeCursor.ok(); nodeCursor.next()) {
        final Node node = nodeCursor.node();
        final HierarchicLayoutCore.IncrementalHint nodeHint = (HierarchicLayoutCore.IncrementalHint) (lb != null ? lb.get(node) : null);
        // Only nodes that are layered incrementally or are incremental groups are hidden; other
        // hints keep the node in the first layering.
        if (nodeHint != null && (nodeHint.d == (byte) z.LAYER_INCREMENTALLY.b() || nodeHint.d == (byte) z.INCREMENTAL_GROUP.b())) {
          // A node with alternative group bounds stays visible.
          if (groupBounds == null || groupBounds.get(node) == null) {
            //only hide elements that are independent from the bounds provider
            gi.e.add(node);
          }
        }
      }
      // hide the collected nodes together with their incident edges
      for (final Object aGi : gi.e) {
        Node n = (Node) aGi;
        for (IEdgeCursor ec = n.getEdgeCursor(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          gi.d.add(edge);
          graph.hide(edge);
        }
        graph.hide(n);
      }
    }
    if (lb != null) {
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        final Edge e = ec.edge();
        final HierarchicLayoutCore.IncrementalHint edgeHint = (HierarchicLayoutCore.IncrementalHint) lb.get(e);
        // Every hinted edge except those sequenced incrementally is hidden, even when both
        // endpoints stay visible.
        if (edgeHint != null && edgeHint.d != (byte) z.SEQUENCE_INCREMENTALLY.b()) {
          gi.d.add(e);
          graph.hide(e);
        }
      }
    }
    return gi;
  }

  /**
   * Restores the hidden elements of the current group and assigns layers to them incrementally.
   * @param graph the graph with hidden elements
   * @param layers the layers to be updated with the new layering information
   * @param data the layout data provider
   * @param gi the hidden elements
   * @param gs the grouping support
   * @param root the group node currently being processed
   */
  private void b(final LayoutGraph graph, final ILayers layers, final ILayoutDataProvider data, final HierarchicLayoutCore._g gi, final GroupingSupport gs, final Node root) {
    // restore all hidden incremental elements if they are in the current group
    for (final Object aGi : gi.e) {
      Node hiddenNode = (Node) aGi;
      // Hidden nodes of other groups stay hidden until the recursion reaches their parent group.
      if (gs.getParent(hiddenNode) == root) {
        graph.unhide(hiddenNode);
        // Restored nodes are flagged in the node map as affected by the layerer.
        mb.setBool(hiddenNode, true);
      }
    }

    boolean assigned = false;
    // unhide each hidden edge whose endpoints are both visible
    Edge edge = null;
    int ei = 0;
    while (ei < gi.d.size()) {
      edge = (Edge) gi.d.get(ei);
      if (edge != null && graph.contains(edge.source()) && graph.contains(edge.target())) {
        graph.unhide(edge);
        // Removing while iterating: ei is only advanced when nothing was removed, so no entry is
        // skipped.
        gi.d.remove(ei);
      } else {
        ei++;
      }
    }
    // The incremental layerer only runs when hidden nodes existed.
    if(gi.e.size() > 0) {
      hb.assignLayers(graph, layers, data);
    }

    ei = 0;
    // Each entry of gi.b takes two iterations: one fetches the edge, the next unhides it if both
    // endpoints are visible, otherwise steps past it.
    while (assigned || ei < gi.b.size()) {
      if (assigned) {
        if (graph.contains(edge.source()) && graph.contains(edge.target())) {
          graph.unhide(edge);
          gi.b.remove(ei);
        } else {
          ei++;
        }
        assigned = false;
      } else {
        edge = (Edge) gi.b.get(ei);
        assigned = true;
      }
    }
  }

  /**
   * Redirects all edges incident to nodes in a group to the group node itself.
   * These edges are restored in {@link #d(com.syvoto.yfiles.layout.LayoutGraph)}.
   * @param graph the graph the edges are from
   * @param gs the grouping support
   * @param children the node children
   */
  private void b(final LayoutGraph graph, final GroupingSupport gs, final NodeList children) {
    // The maps are replaced on every call, so d only restores the redirection made by the latest
    // call.
    jb = new HashMap<Object, Object>();
    nb = new HashMap<Object, Object>();

    for (INodeCursor groupCursor = children.nodes(); groupCursor.ok(); groupCursor.next()) {
      final Node group = groupCursor.node();
      if (gs.isGroupNode(group)) {
        NodeList groupedNodes = new NodeList();
        b(gs, group, groupedNodes);
        EdgeList incomingEdges = new EdgeList();
        EdgeList outgoingEdges = new EdgeList();

        for (INodeCursor cursor = groupedNodes.nodes(); cursor.ok(); cursor.next()) {
          Node node = cursor.node();
          // Nested members are included, so edges of inner groups are redirected to the outermost
          // group at this level.
          incomingEdges.addAll(node.getInEdgeCursor((Edge) null));
          outgoingEdges.addAll(node.getOutEdgeCursor((Edge) null));
        }

        // incoming edges get the group as target, outgoing edges get the group as source
        IEdgeCursor ec = incomingEdges.edges();
        for (int i = 0; i < 2; i++) {
          while (ec.ok()) {
            Edge e = ec.edge();
            if (i == 0) {
              Node sgn = e.source();
              // Edges already ending at the group keep their original endpoint and are not
              // recorded.
              if (sgn != group) {
                jb.put(e, e.target());
                graph.changeEdge(e, e.source(), group);
              }
            } else {
              Node tgn = e.target();
              // Outgoing edges already starting at the group are not changed or recorded.
              if (tgn != group) {
                nb.put(e, e.source());
                graph.changeEdge(e, group, e.target());
              }
            }
            ec.next();
          }
          ec = outgoingEdges.edges();
        }
      }
    }
  }

  /**
   * Collects all nodes (direct/indirect) in a group node.
   */
  private void b(final GroupingSupport gs, final Node root, final NodeList outNodes) {
    final NodeList children = gs.getChildren(root);
    for (INodeCursor cursor = children.nodes(); cursor.ok(); cursor.next()) {
      final Node child = cursor.node();
      outNodes.add(child);
      if (gs.isGroupNode(child)) {
        b(gs, child, outNodes);
      }
    }
  }

  /**
   * Restores edges that have been redirected to a group node based on their saved source/target information from
   * {@link #b(com.syvoto.yfiles.layout.LayoutGraph,com.syvoto.yfiles.layout.GroupingSupport,com.syvoto.yfiles.algorithms.NodeList)}.
   * @param graph the graph that contains the edges moved
   */
  private void d(final LayoutGraph graph) {
    EdgeList edgeList = new EdgeList(graph.getEdgeCursor());
    // sources are restored first, targets afterwards
    for (IEdgeCursor edges = edgeList.edges(); edges.ok(); edges.next()) {
      final Edge e = edges.edge();
      final Node originalN = (Node) nb.get(e);
      if (originalN != null) {
        // An edge redirected at both ends appears in both maps and is restored in both loops.
        graph.changeEdge(e, originalN, e.target());
      }
    }
    for (IEdgeCursor edges = edgeList.edges(); edges.ok(); edges.next()) {
      final Edge e = edges.edge();
      final Node originalN = (Node) jb.get(e);
      if (originalN != null) {
        graph.changeEdge(e, e.source(), originalN);
      }
    }
  }

  /**
   * Data provider that returns the parent group node of a given node.
   */
  private static final class _b extends DataProviderAdapter {
    private final GroupingSupport vg;

    public _b(final GroupingSupport groupingSupport) {
      super();
      this.vg = groupingSupport;
    }

    @Override
    public Object get(final Object o) {
      if (o == null) {
        return null;
      }
      // The parent lookup defines the partition each node belongs to for GraphPartitionManager.
      return vg.getParent((Node) o);
    }
  }
}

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
import com.syvoto.yfiles.algorithms.SimpleMap;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * This layerer offers specific support for group nodes.
 * Edges of the descendants of a group node are temporarily redirected to the group node, and the content
 * of each group is layered individually with the core layerer.
 * The resulting layerings of the groups are merged recursively into the layers of their parents.
 */
class GroupedLayerer implements ILayerer {
  private final HierarchicLayoutCore layoutCore;

  private final ILayerer coreLayerer;
  private final ILayerer innerLayerer;
  private final IDataProvider incrementalHints;
  private final INodeMap unhiddenNodes;
  private final boolean routeGroupEdges;
  private final GroupAlignmentPolicy alignmentPolicy;

  private ILayeredComponentsMerger componentsMerger;

  private SimpleMap redirectedTargets;

  private SimpleMap redirectedSources;

  GroupedLayerer(
          HierarchicLayoutCore layoutCore,
          ILayerer innerLayerer,
          IDataProvider incrementalHints,
          INodeMap unhiddenNodes,
          boolean routeGroupEdges, GroupAlignmentPolicy alignmentPolicy) {
    this.layoutCore = layoutCore;
    this.coreLayerer = layoutCore.getLayerer();
    this.innerLayerer = innerLayerer;
    this.incrementalHints = incrementalHints;
    this.unhiddenNodes = unhiddenNodes;
    this.routeGroupEdges = routeGroupEdges;
    this.alignmentPolicy = alignmentPolicy;
  }

  @Override
  public void assignLayers(LayoutGraph graph, final ILayers layers, ILayoutDataProvider layoutDataProvider) {
    final GroupingSupport groupingSupport = new GroupingSupport(graph);
    this.componentsMerger = new DefaultLayeredComponentsMerger(MergingPolicy.fromOrdinal(alignmentPolicy.value()));

    ParentGroupProvider parentGroupProvider = new ParentGroupProvider(groupingSupport);
    GraphPartitionManager partitionManager = new GraphPartitionManager(graph, parentGroupProvider);
    // create edges between source / target representatives when the original edge crosses group hierarchy levels
    EdgeList edges = new EdgeList();
    if (routeGroupEdges) {
      List sourceAncestors = new ArrayList();
      List targetAncestors = new ArrayList();
      // The edge list is copied first because representative edges are created while iterating and
      // must not be visited themselves.
      for (IEdgeCursor edgeCursor = new EdgeList(graph.getEdgeCursor()).edges(); edgeCursor.ok(); edgeCursor.next()) {
        Edge edge = edgeCursor.edge();
        if (!groupingSupport.isNormalEdge(edge)) {
          sourceAncestors.clear();
          targetAncestors.clear();
          Node sourceAncestor = edge.source();
          Node targetAncestor = edge.target();
          for (Node n = groupingSupport.getParent(sourceAncestor); n != groupingSupport.getRoot(); n = groupingSupport.getParent(n)) {
            sourceAncestors.add(0, n);
          }
          for (Node n = groupingSupport.getParent(targetAncestor); n != groupingSupport.getRoot(); n = groupingSupport.getParent(n)) {
            targetAncestors.add(0, n);
          }
          int level = 0;
          // Walks both ancestor chains while they agree; level ends as the count of shared
          // ancestors, so 0 means the endpoints meet only at the root.
          while (level < sourceAncestors.size() && level < targetAncestors.size() && sourceAncestors.get(level) == targetAncestors.get(level)) {
            level++;
          }
          // The deepest shared ancestor becomes the group whose children both representatives must
          // be.
          Node parentNode = level > 0 ? (Node) sourceAncestors.get(level - 1) : groupingSupport.getRoot();
          sourceAncestor = groupingSupport.getRepresentative(sourceAncestor, parentNode);
          targetAncestor = groupingSupport.getRepresentative(targetAncestor, parentNode);
          // The representative edge stays in the graph through the whole recursive layering and is
          // removed again once layering finishes.
          Edge representativeEdge = graph.createEdge(sourceAncestor, targetAncestor);
          edges.add(representativeEdge);
        }
      }
    }

    // start algorithm on global group
    layerGroup(graph,
            null,
            layers,
            groupingSupport,
            partitionManager,
            layoutDataProvider);

    // remove representative edges
    for (IEdgeCursor edgeCursor = edges.edges(); edgeCursor.ok(); edgeCursor.next()) {
      graph.removeEdge(edgeCursor.edge());
    }
    // Runs after the representative edges are removed, so the grouping data stays available for
    // the whole layering.
    groupingSupport.dispose();
  }

  /**
   * Unhides the children of the group node and then applies recursively the layerer to all subgroups.
   * This method acts recursively and postcondition is a valid layer assignment for all levels of the group.
   */
  private void layerGroup(LayoutGraph graph,
                          Node parent,
                          ILayers layers,
                          GroupingSupport groupingSupport,
                          GraphPartitionManager partitionManager,
                          ILayoutDataProvider layoutDataProvider) {
    // Edges of nested descendants are attached to their top-level group node here, so the core
    // layerer sees them as edges between the current group's children.
    redirectGroupEdges(graph, groupingSupport, groupingSupport.getChildren(parent));

    //hide subgroups
    partitionManager.displayPartition(parent);

    // The session begins only after the partition is displayed, so it covers just the children of
    // the current group.
    LayoutSession session = layoutCore.createSession(LayoutKeys2.forGraph(graph), GraphTypes.forGraph((Graph) graph));
    session.begin(graph);

    // hide incremental elements before the core layering
    HierarchicLayoutCore.IncrementalChanges incrementalChanges = hideIncrementalElements(graph);

    // layering of elements within this group
    coreLayerer.assignLayers(graph, layers, layoutDataProvider);

    // Runs before the hidden incremental elements return, so only the core layering is split by
    // row.
    SwimlaneSorter.partitionLayersByRow(graph, layers);

    //after core layer assignment, restore incremental elements, reassign subgroups where necessary
    restoreHiddenElements(graph, layers, layoutDataProvider, incrementalChanges, groupingSupport, parent);
    session.end(graph);
    // Subgroups must be visible again before the edges are restored and before the recursion
    // reaches group nodes in the layers.
    partitionManager.unhideAll();

    // Restores endpoints before recursing, because each recursive call reassigns the redirection
    // maps for its own children.
    restoreRedirectedEdges(graph);

    //next, process each layer that contains group nodes
    int layerIdx = 0;
    // The size of layers changes inside the loop when a layer is replaced by merged group layers,
    // so it is read on every pass.
    while (layerIdx < layers.size()) {
      NodeList layerNodeList = layers.getLayer(layerIdx).getList();
      ILayers groupLayer = layers.createInstance();
      NodeList actuallyAddedLayerNodes = new NodeList();
      boolean hasMerges = false;
      for (INodeCursor nodeCursor = layerNodeList.nodes(); nodeCursor.ok(); nodeCursor.next()) {
        Node node = nodeCursor.node();
        if (groupingSupport.isGroupNode(node)) {
          //group node found, recurse
          ILayers newLayers = layers.createInstance();
          layerGroup(graph, node, newLayers, groupingSupport, partitionManager, layoutDataProvider);
          // An empty group yields no layers and is then kept in the current layer like a normal
          // node.
          if (newLayers.size() > 0) {
            componentsMerger.merge(graph, layoutDataProvider, newLayers, groupLayer);
            hasMerges = true; //a merge was performed
          } else {
            //add cluster node to the list of children if it contained no children
            actuallyAddedLayerNodes.add(node);
          }
        } else {
          actuallyAddedLayerNodes.add(node);
        }
      }

      // Ordinary nodes of this layer join one layer of the merged group layers, chosen by the
      // alignment policy.
      if (hasMerges) {
        //integrate level of children into parent layers
        int sourceLayerCount = groupLayer.size();
        int mergeLayer = 0;
        switch (alignmentPolicy) {
          case TOP:
          default:
            mergeLayer = 0;
            break;
          case CENTER:
            // With 5 merged layers CENTER picks index 2, with 4 it picks index 2.
            mergeLayer = sourceLayerCount / 2;
            break;
          case BOTTOM:
            mergeLayer = sourceLayerCount - 1;
            break;
        }

        //assign the remaining layer nodes to the merge layer
        for (INodeCursor nodeCursor = actuallyAddedLayerNodes.nodes(); nodeCursor.ok(); nodeCursor.next()) {
          Node node = nodeCursor.node();
          groupLayer.getLayer(mergeLayer).add(node);
        }

        // The merged layers are inserted in front of the original layer, which then sits at
        // layerIdx + sourceLayerCount and is removed.
        int insertionPos = layerIdx;
        for (int sourceLayerIndex = 0; sourceLayerIndex < sourceLayerCount; sourceLayerIndex++) {
          ILayer sourceLayer = groupLayer.getLayer(sourceLayerIndex);
          ILayer insertedLayer = layers.insert(sourceLayer.getType(), insertionPos + sourceLayerIndex);
          for (INodeCursor childNodeCursor = sourceLayer.getList().nodes(); childNodeCursor.ok(); childNodeCursor.next()) {
            insertedLayer.add(childNodeCursor.node());
          }
        }
        // Skips past the inserted layers so they are not processed again in this call.
        layerIdx += sourceLayerCount;
        layers.remove(layerIdx);
      } else {
        //go to next original layer
        ++layerIdx;
      }
    }
  }

  /**
   * Hides incremental elements before the core layer assignment.
   * These elements include nodes whose incremental hint is <code>LAYER_INCREMENTALLY</code> or
   * <code>INCREMENTAL_GROUP</code> (together with their edges) and edges whose incremental hint is not
   * <code>SEQUENCE_INCREMENTALLY</code>.
   *
   * @return IncrementalChanges assembled pertinent data for undoing the hiding
   */
  private HierarchicLayoutCore.IncrementalChanges hideIncrementalElements(LayoutGraph graph) {
    HierarchicLayoutCore.IncrementalChanges changes = new HierarchicLayoutCore.IncrementalChanges();

    // collect the incremental nodes first, then hide them together with their edges
    IDataProvider groupBoundsProvider = graph.getDataProvider(HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY);
    // Without hints or alternative group bounds no node is hidden, but incremental edges may still
    // be.
    if (incrementalHints != null || groupBoundsProvider != null) {
      for (INodeCursor nodeCursor = graph.getNodeCursor(); nodeCursor.ok(); nodeCursor.next()) {
        Node node = nodeCursor.node();
        HierarchicLayoutCore.IncrementalHint hint = (HierarchicLayoutCore.IncrementalHint) (incrementalHints != null ? incrementalHints.get(node) : null);
        // nodes layered incrementally without alternative group bounds are excluded from the subgraph
        if (hint != null
                && (hint.type == (byte) IncrementalHintType.LAYER_INCREMENTALLY.code() ||
                hint.type == (byte) IncrementalHintType.INCREMENTAL_GROUP.code())
                && (groupBoundsProvider == null || groupBoundsProvider.get(node) == null)) {
          changes.hiddenNodes.add(node);
        }
      }

      // Edges go first, because a node may only be hidden once its adjacent edges are hidden.
      for (int i = 0; i < changes.hiddenNodes.size(); i++) {
        Node node = (Node) changes.hiddenNodes.get(i);
        // before the node can be removed from the graph, all adjacent edges must be removed
        for (IEdgeCursor adjacentEdges = node.getEdgeCursor(); adjacentEdges.ok(); adjacentEdges.next()) {
          Edge adjacentEdge = adjacentEdges.edge();
          changes.hiddenEdges.add(adjacentEdge);
          graph.hide(adjacentEdge);
        }
        // then remove the node itself
        graph.hide(node);
      }
    }

    //hide incremental edges
    if (incrementalHints != null) {
      //collect edges with an incremental hint other than SEQUENCE_INCREMENTALLY
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        HierarchicLayoutCore.IncrementalHint hint = (HierarchicLayoutCore.IncrementalHint) incrementalHints.get(edge);
        // Edges hinted SEQUENCE_INCREMENTALLY stay visible for the core layering; every other
        // hinted edge is hidden.
        if (hint != null && hint.type != (byte) IncrementalHintType.SEQUENCE_INCREMENTALLY.code()) {
          changes.hiddenEdges.add(edge);
          graph.hide(edge);
        }
      }
    }
    return changes;
  }

  /**
   * Restores the incremental elements to the graph and reassigns layers with the set inner layerer where necessary.
   *
   * @param parent             the node defining the current group
   */
  private void restoreHiddenElements(LayoutGraph graph,
                                     ILayers layers,
                                     ILayoutDataProvider layoutDataProvider,
                                     HierarchicLayoutCore.IncrementalChanges changes,
                                     GroupingSupport groupingSupport,
                                     Node parent) {
    for (Node node : (List<Node>) (List) changes.hiddenNodes) {
      // Only nodes that are direct children of the current group come back; the rest stay hidden
      // for their own recursion level.
      if (groupingSupport.getParent(node) == parent) {
        graph.unhide(node);
        unhiddenNodes.setBool(node, true);
      }
    }

    Edge edge = null;
    for (int i = 0; i < changes.hiddenEdges.size(); i++) {
      edge = (Edge) changes.hiddenEdges.get(i);
      // Edges whose endpoints are still hidden stay in the list; the index steps back after each
      // removal so no entry is skipped.
      if (null != edge && graph.contains(edge.source()) && graph.contains(edge.target())) {
        graph.unhide(edge);
        changes.hiddenEdges.remove(i--);
      }
    }

    // The inner layerer runs only when this call hid incremental nodes, and places them into the
    // existing layers.
    if (changes.hiddenNodes.size() > 0) {
      innerLayerer.assignLayers(graph, layers, layoutDataProvider);
    }

    for (int i = 0; i < changes.deferredEdges.size(); i++) {
      edge = (Edge) changes.deferredEdges.get(i);
      if (graph.contains(edge.source()) && graph.contains(edge.target())) {
        graph.unhide(edge);
        changes.deferredEdges.remove(i--);
      }
    }
  }

  /**
   * Redirects edges from descendants of each child group onto that group node, remembering the
   * original endpoints so they can be restored later.
   */
  private void redirectGroupEdges(LayoutGraph graph, GroupingSupport groupingSupport,
                                  NodeList group) {
    redirectedTargets = new SimpleMap();
    redirectedSources = new SimpleMap();
    for (INodeCursor nodeCursor = group.nodes(); nodeCursor.ok(); nodeCursor.next()) {
      Node node = nodeCursor.node();
      if (groupingSupport.isGroupNode(node)) {
        NodeList descendants = new NodeList();
        collectDescendants(groupingSupport, node, descendants);
        EdgeList descendantEdges = new EdgeList();
        EdgeList descendantOutEdges = new EdgeList();
        for (INodeCursor descendantCursor = descendants.nodes(); descendantCursor.ok(); descendantCursor.next()) {
          Node descendant = descendantCursor.node();
          descendantEdges.addAll(descendant.getInEdgeCursor((Edge) null));
          descendantOutEdges.addAll(descendant.getOutEdgeCursor((Edge) null));
        }
        for (IEdgeCursor descendantCursor = descendantEdges.edges(); descendantCursor.ok(); descendantCursor.next()) {
          Edge descendantEdge = descendantCursor.edge();
          // Edges already leaving the group node are not redirected, which keeps self-loops off
          // the group node.
          if (descendantEdge.source() != node) {
            redirectedTargets.add(descendantEdge, descendantEdge.target());
            graph.changeEdge(descendantEdge, descendantEdge.source(), node);
          }
        }
        for (IEdgeCursor descendantCursor = descendantOutEdges.edges(); descendantCursor.ok(); descendantCursor.next()) {
          Edge descendantEdge = descendantCursor.edge();
          if (descendantEdge.target() != node) {
            redirectedSources.add(descendantEdge, descendantEdge.source());
            graph.changeEdge(descendantEdge, node, descendantEdge.target());
          }
        }
      }
    }
  }

  /**
   * Collects all descendants depth first, including nested groups and their contents.
   */
  private void collectDescendants(GroupingSupport groupingSupport, Node groupNode, NodeList result) {
    for (INodeCursor groupNodeCursor = groupingSupport.getChildren(groupNode).nodes(); groupNodeCursor.ok(); groupNodeCursor.next()) {
      Node node = groupNodeCursor.node();
      result.add(node);
      if (groupingSupport.isGroupNode(node)) {
        collectDescendants(groupingSupport, node, result);
      }
    }
  }

  /**
   * Uses a copy of the edge list because changeEdge changes the graph during iteration.
   */
  private void restoreRedirectedEdges(LayoutGraph graph) {
    EdgeList edges = new EdgeList(graph.getEdgeCursor());
    Edge edge;
    Node oldTarget;
    for (IEdgeCursor edgeCursor = edges.edges(); edgeCursor.ok(); edgeCursor.next()) {
      edge = edgeCursor.edge();
      oldTarget = (Node) redirectedSources.get(edge);
      if (oldTarget != null) {
        graph.changeEdge(edge, oldTarget, edge.target());
      }
    }
    // Targets are restored in a second pass, after the sources, using the same edge copy.
    for (IEdgeCursor edgeCursor = edges.edges(); edgeCursor.ok(); edgeCursor.next()) {
      edge = edgeCursor.edge();
      oldTarget = (Node) redirectedTargets.get(edge);
      if (oldTarget != null) {
        graph.changeEdge(edge, edge.source(), oldTarget);
      }
    }
  }

  /**
   * Graph partition manager callback that returns the grouping parent.
   */
  private final static class ParentGroupProvider extends DataProviderAdapter {

    private final GroupingSupport groupingSupport;

    public ParentGroupProvider(GroupingSupport groupingSupport) {
      this.groupingSupport = groupingSupport;
    }

    /**
     * Used by the partition manager to group nodes by parent, so displaying a group's partition
     * shows only its direct children.
     */
    @Override
    public Object get(Object dataHolder) {
      if (dataHolder == null) {
        return null;
      } else {
        Node node = (Node) dataHolder;
        return groupingSupport.getParent(node);
      }
    }
  }
}

package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Sequencer that moves grouped edges of the normal layers to dummy group nodes in extra layers,
 * lets a delegate sequencer handle the layers and undoes the changes afterwards.
 */
class EdgeGroupingSequencer implements ISequencer {

  /**
   * The sequencer that orders the layers once the edge group nodes are in place; it sees the
   * modified graph, never the original one.
   */
  private ISequencer delegate;
  private c layerPreparer;

  EdgeGroupingSequencer(final ISequencer delegatingSequencer, final c layerPreparer) {
    this.delegate = delegatingSequencer;
    this.layerPreparer = layerPreparer;
  }

  @Override
  public void sequenceNodeLayers(final LayoutGraph graph, final ILayers layers,
                                 final ILayoutDataProvider ldp, final IItemFactory factory) {
    // Collects every change in the order it was made, so the changes can be reverted last-to-first
    // after the delegate has run.
    YList undoList = new YList();
    boolean b0 = NodeDataType.c();
    // Fetched once and used both before and after delegation to refresh grouping data around the
    // temporary layers.
    GroupingSupport groupingSupport = (GroupingSupport) graph.getDataProvider(HierarchicLayoutCore.yac).get(graph);

    // its emptiness decides below whether the grouping data is reset
    YList changeList = undoList;
    // The list of normal layers is taken up front, so layers inserted during the loop are not
    // visited again.
    for (Iterator layerIter = collectNormalLayers(layers).iterator(); layerIter.hasNext(); ) {
      ILayer layer = (ILayer) layerIter.next();
      // Captured before any insertion; it is incremented after a target layer is inserted so that
      // it keeps pointing at the same original layer.
      int layerIndex = layer.getIndex();
      HashMap groups = new HashMap();
      ArrayList groupList = new ArrayList();
      NodeList nodes = layer.getList();
      if (!b0) {
        changeList = nodes;
        break;
      }

      //
      // identify the edges that need to be grouped
      //
      for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
        Node node = nc.node();
        // Only normal nodes are scanned; dummy nodes never start an edge group.
        byte type = (byte) ldp.getNodeData(node).getType().value();
        if (type == (byte) NodeDataType.NORMAL.value()) {
          for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();
            // A null key means the edge takes part in no grouping at this node.
            qb._b groupKey = qb.b(node, edge, ldp);
            if (groupKey != null) {
              EdgeList group = (EdgeList) groups.get(groupKey);
              if (group == null) {
                group = new EdgeList();
                groups.put(groupKey, group);
              } else if (group.size() == 1) {
                groupList.add(new EdgeGroup(node, group));
              }
              group.add(edge);
            }
          }
        }
      }
      if (groupList.isEmpty()) {
        continue;
      }

      ArrayList targetGroups = new ArrayList();
      ArrayList sourceGroups = new ArrayList();
      // separate the groups at the target side from those at the source side
      for (Iterator egiter = groupList.iterator(); egiter.hasNext(); ) {
        EdgeGroup group = (EdgeGroup) egiter.next();
        // Only groups whose first edge has a north port at the target or a south port at the
        // source are moved; all others stay untouched, and every moved group is logged for undo.
        if (group.hasOppositePortConstraint(ldp)) {
          undoList.add(group);
          if (group.isTargetSide()) {
            targetGroups.add(group);
          } else {
            sourceGroups.add(group);
          }
        }
      }
      if (!targetGroups.isEmpty()) {
        // is there anything to move?

        ILayer newLayer = layers.insert(LayerType.TARGET_GROUP_NODES, layerIndex);
        INodeMap selection = Maps.createHashedNodeMap();

        // create group nodes
        for (Iterator iter = targetGroups.iterator(); iter.hasNext(); ) {
          EdgeGroup group = (EdgeGroup) iter.next();
          Node groupNode = group.createGroupNode(graph, newLayer, factory);
          selection.setBool(groupNode, true);
        }
        // relocate edges
        if (layerIndex >= 0) {
          ICursor cursor = ((zb) factory).b(layer, false, newLayer,
              new TargetGroupEdgeProvider(selection)).cursor();
          for (; cursor.ok(); cursor.next()) {
            zb._b savedEdge = (zb._b) cursor.current();
            undoList.add(new ReconnectedEdge(savedEdge));
          }
          undoList.add(new AddedLayerRemoval(newLayer));
        }
        assignGroupData(newLayer, ldp, false, groupingSupport);
        // Keeps layerIndex on the original layer, which has just moved one position down.
        ++layerIndex;
      }
      if (!sourceGroups.isEmpty()) {
        // is there anything to move?

        //
        // step 1. create a new layer which contains the edge group nodes
        //
        ILayer newLayer = layers.insert(LayerType.SOURCE_GROUP_NODES, layerIndex + 1);
        INodeMap selection = Maps.createHashedNodeMap();

        // create group nodes
        for (Iterator iter = sourceGroups.iterator(); iter.hasNext(); ) {
          EdgeGroup group = (EdgeGroup) iter.next();
          Node groupNode = group.createGroupNode(graph, newLayer, factory);
          selection.setBool(groupNode, true);
        }
        // relocate edges
        ILayer oldLayer = layers.getLayer(layerIndex);
        ICursor cursor = ((zb) factory).b(oldLayer, true, newLayer,
            new SourceGroupEdgeProvider(selection)).cursor();
        for (; cursor.ok(); cursor.next()) {
          zb._b savedEdge = (zb._b) cursor.current();
          undoList.add(new ReconnectedEdge(savedEdge));
        }
        undoList.add(new AddedLayerRemoval(newLayer));
        assignGroupData(newLayer, ldp, true, groupingSupport);
      }
    }
    // True when at least one group was recorded in undoList, or when the loop ended early with a
    // non-empty layer node list.
    boolean changed = !changeList.isEmpty();
    if (changed) {
      // Grouping data is refreshed after the temporary layers exist and again after they are
      // removed, so it always matches the current layer structure.
      groupingSupport.p(layers);
      groupingSupport.h(layers);
    }
    layerPreparer.d(layers);
    delegate.sequenceNodeLayers(graph, layers, ldp, factory);

    // undo group related actions 
    // that is, uncreate the group nodes and reconnect restored edges
    ListCell cell = undoList.lastCell();
    // Reverts in reverse order of creation, so reconnected edges are restored before their group
    // nodes and layers are removed.
    while (cell != null) {
      Undoable revert = (Undoable) cell.getInfo();
      revert.undo(graph);
      cell = cell.pred();
    }

    if (changed) {
      groupingSupport.p(layers);
      groupingSupport.h(layers);
    }
  }
  
  /**
   * Make 'dummy nodes'/'group nodes' inherit the placement information from their neighbors.
   * @param layer the layer to be processed
   * @param ldp the layout data provider
   * @param usePredecessors whether to use predecessors or successors for transferring the data
   * @param gs the grouping support
   */
  private void assignGroupData(final ILayer layer, 
                               final ILayoutDataProvider ldp, 
                               final boolean usePredecessors,
                               final GroupingSupport gs) {
    boolean b0;
    b0 = NodeDataType.b();
    // Every node of the new layer is a group node with one connecting edge on the side given by
    // usePredecessors, from which it copies its data.
    for (INodeCursor cursor = layer.getList().nodes(); cursor.ok(); cursor.next()) {
      Node dummy = cursor.node();
      INodeData dummyData = ldp.getNodeData(dummy);
      INodeData neighborData = ldp.getNodeData(
        usePredecessors ? 
            dummy.getPredecessorCursor().node() 
          : dummy.getSuccessorCursor().node());
      
      // inherit the data of the neighbor's group node
      ob groupContent = gs.d(neighborData.getGroupNode());
      if (groupContent != null) {
        ((pb) dummyData).b(groupContent.j);
        groupContent.c(dummy);
      }
      
      // inherit swimlane descriptor
      SwimlaneDescriptor sd = neighborData.getSwimLaneDescriptor();
      // Without a swimlane descriptor on the neighbor, the dummy keeps its own.
      if (sd != null) {
        ((pb) dummyData).b(sd);
      }
      if (b0) {
        break;
      }
    }
  }
  
  /**
   * Extract all normal layers from the given collection.
   * @return a list of layers that contains only normal layers
   */
  private static List<Object> collectNormalLayers(final ILayers layers) {
    // Keeps the original order of layer indices.
    ArrayList<Object> ret = new ArrayList<Object>();
    boolean b0;
    b0 = NodeDataType.c();
    for (int i = 0; i < layers.size(); i++) {
      ILayer layer = layers.getLayer(i);
      if ((byte) layer.getType().value() == (byte) LayerType.NORMAL.value()) {
        ret.add(layer);
      }
      if (!b0) {
        break;
      }
    }
    return ret;
  }
  
  
  /**
   * Helper class that stores a group of edges at one node.
   */
  private static class EdgeGroup implements Undoable {
    
    private final Node sourceNode;
    private final EdgeList edges;
    private Node groupNode;
    private Edge firstEdge;
    
    /**
     * Instantiates a new edge group.
     */
    EdgeGroup(Node sourceNode, EdgeList edges) {
      this.sourceNode = sourceNode;
      this.edges = edges;
      // All edges in the group share sourceNode, so the first edge decides the side and the port
      // constraint of the whole group.
      this.firstEdge = edges.firstEdge();
    }
    
    boolean isTargetSide() {
      // True when the edges enter sourceNode, in which case the group node sits in the layer above
      // it.
      return firstEdge.target() == sourceNode;
    }
    
    Node createGroupNode(final LayoutGraph graph, final ILayer layer,
                         final IItemFactory factory) {
      boolean b0;
      boolean tsEdge = isTargetSide();
      b0 = NodeDataType.b();      
      // step 1.1: create the group node
      groupNode = factory.createEdgeGroupNode(layer, firstEdge);

      // step 1.2: create a dummy edge between source and group
      {
        // The connecting edge always runs from the upper layer to the lower one; sameDirection
        // records whether this matches the first edge's own direction.
        Node src = tsEdge ? groupNode : sourceNode, tgt = tsEdge ? sourceNode : groupNode;
        boolean sameDirection = firstEdge.source() == src;
        // this dummy edge logically belongs to the first edge
        factory.createDummyEdge(src, tgt, firstEdge, sameDirection, !sameDirection);
      }
      // now move edges from the source node to the group node
      for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        Node edgeSource = edge.source();
        if (b0) {
          return edgeSource;
        }
        // Each original edge is replaced by a dummy edge that attaches its far end to the group
        // node and is then hidden, so the undo can unhide it.
        if (edgeSource == sourceNode) {
          factory.createDummyEdge(groupNode, edge.target(), edge, false, true);
        } else {
          factory.createDummyEdge(edge.source(), groupNode, edge, true, false);
        }
        graph.hide(edge);
      }
      return groupNode;
    }

    @Override
    public void undo(LayoutGraph graph) {
      // Removing the group node also removes its dummy edges; the hidden originals are then
      // brought back.
      graph.removeNode(groupNode);
      boolean b0 = NodeDataType.b();
      for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        // Edges that other undo steps have already reinserted are skipped.
        if (!graph.contains(edge)) {
          graph.unhide(edge);
        }
        if (b0) {
          break;
        }
      }
    }
    
    /**
     * Checks whether the first edge has a north port constraint at its target
     * (for target side groups) or a south port constraint at its source (otherwise).
     */
    public boolean hasOppositePortConstraint(final ILayoutDataProvider ldp) {
      IEdgeData data = ldp.getEdgeData(firstEdge);
      return
        (isTargetSide() && data.getTargetPortConstraint() != null && data.getTargetPortConstraint().isAtNorth())
        ||
        (!isTargetSide() && data.getSourcePortConstraint() != null && data.getSourcePortConstraint().isAtSouth());
    }
  }
  
  
  /**
   * Reverts a change made while grouping edges.
   */
  private interface Undoable {
    
    /**
     * Reverts the changes described by this undo state.
     * @param graph the graph
     */
    void undo(final LayoutGraph graph);
  }


  /**
   * Marks edges that connect a selected source group node.
   */
  private final static class SourceGroupEdgeProvider extends DataProviderAdapter {
    
    private final INodeMap nodes;

    /**
     * Edges touching a selected node at either end qualify, so both the connecting edge and the
     * moved edges are relocated.
     */
    public SourceGroupEdgeProvider(INodeMap src) {
      this.nodes = src;
    }

    @Override
    public boolean getBool(final Object arg0) {
      Edge edge = (Edge) arg0;
      return nodes.getBool(edge.source()) || nodes.getBool(edge.target());
    }
    
  }
  
  
  /**
   * Marks edges that connect a selected target group node.
   */
  private final static class TargetGroupEdgeProvider extends DataProviderAdapter {

    private final INodeMap nodes;

    public TargetGroupEdgeProvider(INodeMap src) {
      this.nodes = src;
    }

    @Override
    public boolean getBool(final Object arg0) {
      Edge edge = (Edge) arg0;
      return nodes.getBool(edge.source()) || nodes.getBool(edge.target());
    }

  }
  
  /**
   * Utility class for storing the reconnection of an edge.
   */
  private static class ReconnectedEdge implements Undoable {
    
    private final zb._b savedEdge;
    
    ReconnectedEdge(zb._b state) {
      this.savedEdge = state;
    }

    /**
     * Reverts the changes described by this undo state.
     * @see Undoable#undo(LayoutGraph)
     */
    @Override
    public void undo(final LayoutGraph graph) {
      boolean b0 = NodeDataType.b();
      // A reconnected edge that is still in the graph is bent back to its saved endpoints; a
      // removed one is reinserted as is.
      Edge e = savedEdge.c();
      if (graph.contains(e)) {
        graph.changeEdge(e, savedEdge.e(), savedEdge.g());
        if (b0) {
          graph.reInsertEdge(e);
        }
      } else {
        graph.reInsertEdge(e);
      }
      // Restores the saved data value for the edge, then drops the node that was created for the
      // reconnection.
      savedEdge.f().set(e, savedEdge.b());
      graph.removeNode(savedEdge.d());
    }
    
  }
  
  
  /**
   * Utility class for removing an added layer.
   */
  private static class AddedLayerRemoval implements Undoable {
    
    private ILayer layer;
    
    AddedLayerRemoval(ILayer layer) {
      this.layer = layer;
    }

    /**
     * Reverts the changes described by this undo state.
     * @see Undoable#undo(LayoutGraph)
     */
    @Override
    public void undo(final LayoutGraph graph) {
      // Runs last for each layer, because its node removals have already been recorded before it.
      layer.remove();
    }
    
  }
  
}

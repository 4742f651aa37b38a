package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.utils.IntReference;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the ids of graphs, nodes, edges and ports written to GraphML. Ids of nested elements are prefixed with the
 * id of the enclosing group node.
 */
final class DefaultGraphElementIdProvider implements IGraphElementIdProvider {
  /**
   * Each id map caches ids already handed out. Asking again for the same element returns the same
   * id and does not advance a counter.
   */
  private final Map<INode, String> nodeIds = new HashMap<>();
  /**
   * Keyed by the enclosing graph's prefix: "G" at top level, otherwise a group node's id plus ":".
   */
  private final Map<String, Integer> nodeCounters = new HashMap<>();
  private final Map<IEdge, String> representedEdgeIds = new HashMap<>();
  private final Map<IEdge, String> edgeIds = new HashMap<>();
  private final Map<String, Integer> edgeCounters = new HashMap<>();
  private final Map<IPort, String> portIds = new HashMap<>();
  private final Map<IPortOwner, Integer> portCounters = new HashMap<>();

  @Override
  public final String getGraphId(IWriteContext context, IGraph subgraph) {
    String result;
    // A stack deeper than two means a nested graph, and item 1 is taken as the group node that
    // owns it.
    if (context.getObjectStack().size() > 2) {
      //Case: GraphML graph is nested within another graph.
      INode node = (INode)context.getObjectStack().getItem(1);
      // Group node "n0" yields graph id "n0:", the same prefix that its children and inner edges
      // get.
      result = getNodeId(context, node) + ":";
    } else {
      result = "G";
    }

    return result;
  }

  @Override
  public final String getNodeId(IWriteContext context, INode node) {

    ObjectReference<String> id = new ObjectReference<String>();
    IEdge representedEdge = context.getSerializationProperty(SerializationProperties.REPRESENTED_EDGE);
    // The node argument is ignored here. The id comes only from the represented edge, so edge "e3"
    // gives "d:e3".
    if (representedEdge != null) {
      //Case: GraphML graph is the representation of an edge.
      MapExtensions.tryGetValue(this.representedEdgeIds, representedEdge, id);
      if (id.value == null) {
        //Case: No id exists.
        id.value = "d:" + getEdgeId(context, representedEdge);
        this.representedEdgeIds.put(representedEdge, id.value);
      }
    } else {
      MapExtensions.tryGetValue(this.nodeIds, node, id);
      if (id.value != null) {
        //Case: Already known node.
        return id.value;
      }

      IGraph graph = context.getGraph();
      if (graph != null) {
        //Case: There is a graph to determine the node's parent.
        INode parent = graph.getParent(node);
        if (null == parent) {
          //Case: No parent.
          IntReference index = new IntReference();
          MapExtensions.tryGetValue(this.nodeCounters, "G", index);

          // If the "G" counter holds 3, the node gets "n3" and the counter becomes 4.
          id.value = "n" + index.value;
          ++index.value;
          this.nodeCounters.put("G", index.value);
        } else {
          //Case: node has a parent.
          String parentId = getNodeId(context, parent) + ":";
          IntReference index = new IntReference();
          MapExtensions.tryGetValue(this.nodeCounters, parentId, index);

          String localId = ":n" + index.value;
          ++index.value;
          this.nodeCounters.put(parentId, index.value);
          id.value = parentId + localId;
        }
      } else {
        //Case: No graph given.
        IntReference index = new IntReference();
        // This shares the top-level counter with parentless nodes, so the ids stay distinct across
        // both branches.
        MapExtensions.tryGetValue(this.nodeCounters, "G", index);

        id.value = "n" + index.value;
        ++index.value;
        this.nodeCounters.put("G", index.value);
      }

      this.nodeIds.put(node, id.value);
    }

    return id.value;
  }

  @Override
  public final String getEdgeId(IWriteContext context, IEdge edge) {
    ObjectReference<String> id = new ObjectReference<String>();

    MapExtensions.tryGetValue(this.edgeIds, edge, id);
    if (id.value == null) {
      //Case: Edge has no id.

      INode targetNode = GraphExtensions.getTargetNode(edge);
      INode sourceNode = GraphExtensions.getSourceNode(edge);
      //Edge has both ends.
      boolean edgeHasNodes = sourceNode != null && targetNode != null;

      IEdge representedEdge = context.getSerializationProperty(SerializationProperties.REPRESENTED_EDGE);
      //A graph representing an edge is being written.
      boolean edgeIsRepresentedEdge = representedEdge != null;

      String graphId;
      // Edges missing an end, or written inside an edge's representation, are numbered at top
      // level.
      if (!edgeHasNodes || edgeIsRepresentedEdge) {
        //Case: Edge ids are counted in the top level graph.
        graphId = "G";
      } else {
        //Case: Edge has both ends.
        INode parent = GroupedGraphExtensions.getGroupingSupport(context.getGraph())
            .getNearestCommonAncestor(sourceNode, targetNode);
        graphId = parent == null
                  ? "G"
                  : this.getNodeId(context, parent) + ":";
      }

      IntReference index = new IntReference();
      MapExtensions.tryGetValue(this.edgeCounters, graphId, index);
      // A top-level edge gets "e4", and an edge under "n0" gets "n0::e4". Edge counters are kept
      // apart from node counters with the same key.
      id.value = "G".equals(graphId)
                 ? "e" + index.value
                 : graphId + ":e" + index.value;
      ++index.value;
      this.edgeCounters.put(graphId, index.value);
      this.edgeIds.put(edge, id.value);
    }

    return id.value;
  }

  @Override
  public final String getPortId(IWriteContext context, IPort port) {
    IPortOwner owner = port.getOwner();
    ObjectReference<String> id = new ObjectReference<String>();
    MapExtensions.tryGetValue(this.portIds, port, id);
    if (id.value == null) {
      //Port has no id yet; ids are counted per owner.
      IntReference index = new IntReference();

      // Ports are counted per owner, so two nodes can each have a port "p0".
      MapExtensions.tryGetValue(this.portCounters, owner, index);

      id.value = "p" + index.value;
      this.portCounters.put(owner, ++index.value);
      this.portIds.put(port, id.value);
    }
    return id.value;
  }
}

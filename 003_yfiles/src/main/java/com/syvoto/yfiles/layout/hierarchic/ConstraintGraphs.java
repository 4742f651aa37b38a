package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Access to the constraint graph of a graph, the proxy graph registered under
 * {@link ProxyGraphKeys#PROXY_GRAPH_DPKEY} whose nodes stand for the node ids (see
 * {@link LayoutDataKeys#ID_TO_NODE_MAP_DPKEY}) and whose edges are the layering constraints between them.
 */
final class ConstraintGraphs
{
  private ConstraintGraphs()
  {
  }

  /**
   * What {@link #integrateNodes(Graph, ArrayList, Map)} changed in the constraint graph.
   */
  static final class ConstraintGraphResult
  {
    /** The nodes added for the integrating nodes. */
    final NodeList addedNodes = new NodeList();

    /** The edges hidden with the integrated nodes. */
    final EdgeList hiddenEdges = new EdgeList();

    /** The integrated nodes, which are hidden. */
    final NodeList hiddenNodes = new NodeList();

    /** The ids of the hidden nodes, in the order of {@link #hiddenNodes}. */
    final ArrayList hiddenNodeIds = new ArrayList();
  }

  /**
   * Returns the constraint graph registered with the given graph, or <code>null</code> if there is none.
   */
  static Graph getConstraintGraph(LayoutGraph graph)
  {
    final IDataProvider dp = graph.getDataProvider(ProxyGraphKeys.PROXY_GRAPH_DPKEY);
    // The provider is asked with the graph itself as the data holder.
    return dp != null ? (Graph) dp.get(graph) : null;
  }

  /**
   * Integrates the nodes of the ids of the given list that are keys of <code>idMap</code> into a new node that
   * stands for the id they map to: the new node gets their constraint edges and, if it has none yet, the layer of
   * the first of them; the integrated nodes and their edges are hidden and their ids leave the id map. Returns the
   * changes, or <code>null</code> if the constraint graph has no id map.
   */
  static ConstraintGraphResult integrateNodes(Graph constraintGraph, ArrayList ids, Map idMap)
  {
    final IDataProvider idToNodeDp = constraintGraph.getDataProvider(LayoutDataKeys.ID_TO_NODE_MAP_DPKEY);
    final Map idToNode = idToNodeDp != null ? (Map) idToNodeDp.get(constraintGraph) : null;
    if (idToNode == null)
    {
      // Nothing in the constraint graph is changed in this case.
      return null;
    }
    // The layer provider must be a node map; without it no layers are carried over.
    final INodeMap layers = (INodeMap) constraintGraph.getDataProvider(LayoutDataKeys.NODE_LAYER_DPKEY);
    final ConstraintGraphResult result = new ConstraintGraphResult();
    // Maps each target id to the node added for it in this call, so ids that map to the same
    // target share one new node.
    final HashMap integrating = new HashMap();
    for (Object id : ids)
    {
      final Object targetId = idMap.get(id);
      // Ids without a target id or without a node in the constraint graph are skipped.
      final Node node = targetId != null ? (Node) idToNode.get(id) : null;
      if (node == null)
      {
        continue;
      }
      Node target = (Node) integrating.get(targetId);
      if (target == null)
      {
        target = constraintGraph.createNode();
        integrating.put(targetId, target);
        // A node already registered for the target id is replaced in the id map.
        idToNode.put(targetId, target);
        result.addedNodes.add(target);
      }
      // The first integrated node that has a layer decides the layer of the new node.
      if (layers != null && layers.get(target) == null && layers.get(node) != null)
      {
        layers.set(target, layers.get(node));
      }
      // Copied first, because hiding edges below changes the node's own edges.
      final EdgeList edges = new EdgeList(node.getEdgeCursor());
      for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next())
      {
        final Edge edge = ec.edge();
        final Node other = edge.opposite(node);
        // Edges to the new node and self loops are not copied, so the new node gets no self loops,
        // also when two integrated nodes share a target.
        if (other != target && other != node)
        {
          if (edge.source() == node)
          {
            constraintGraph.createEdge(target, other);
          }
          else
          {
            constraintGraph.createEdge(other, target);
          }
        }
        // Every edge is hidden, copied or not.
        constraintGraph.hide(edge);
        result.hiddenEdges.add(edge);
      }
      constraintGraph.hide(node);
      idToNode.remove(id);
      result.hiddenNodes.add(node);
      // Kept in step with hiddenNodes, so that position i of both lists describes the same node.
      result.hiddenNodeIds.add(id);
    }
    return result;
  }
}

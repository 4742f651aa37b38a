package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The node sequence of a path given by its edges: the start node followed by the node each edge
 * leads to when the edges are walked from the start node on.
 */
final class b implements Iterable<INode> {
  private final List<INode> nodes;

  /**
   * Walks the given edges, in their order, from <code>source</code> on.
   */
  b(Iterable<IEdge> edges, INode source) {
    // Holds one more node than there are edges, so two edges give three nodes.
    nodes = new ArrayList<INode>();
    nodes.add(source);
    INode current = source;
    for (IEdge edge : edges) {
      // an edge may be traversed against its direction
      current = edge.getSourceNode() == current ? edge.getTargetNode() : edge.getSourceNode();
      // A self-loop adds the current node again.
      nodes.add(current);
    }
  }

  @Override
  public Iterator<INode> iterator() {
    return nodes.iterator();
  }
}

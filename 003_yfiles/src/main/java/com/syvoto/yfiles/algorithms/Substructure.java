package com.syvoto.yfiles.algorithms;

import java.util.HashSet;
import java.util.Set;

/**
 * A substructure found in a graph (for example a chain, star, cycle, clique or tree): its nodes, the
 * edges that belong to it, and its type.
 */
public class Substructure {
  private final byte type;
  private final NodeList nodes;
  private final EdgeList edges;

  /**
   * Creates a substructure of the given nodes whose edges are all edges between them.
   */
  public Substructure(byte type, NodeList nodes) {
    this(type, nodes, null);
  }

  /**
   * Creates a substructure of the given nodes and edges; for <code>null</code> edges, all edges
   * between the nodes belong to it.
   */
  public Substructure(byte type, NodeList nodes, EdgeList edges) {
    this.type = type;
    this.nodes = nodes;
    // The edges are computed once, here. Edges added to or removed from the graph later are not
    // reflected.
    this.edges = edges != null ? edges : edgesBetween(nodes);
  }

  private static EdgeList edgesBetween(NodeList nodes) {
    Set<Object> members = new HashSet<Object>(nodes);
    EdgeList result = new EdgeList();
    for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      // Only out-edges are visited, so each edge between two members is added once. A self-loop at
      // a member is included.
      for (Edge e = nc.node().firstOutEdge(); e != null; e = e.nextOutEdge()) {
        if (members.contains(e.target())) {
          result.add(e);
        }
      }
    }
    return result;
  }

  /**
   * Returns the type of the substructure.
   */
  public byte getType() {
    return type;
  }

  /**
   * Returns the nodes of the substructure.
   */
  public NodeList getNodes() {
    return nodes;
  }

  /**
   * Returns the edges of the substructure.
   */
  public EdgeList getEdges() {
    return edges;
  }

  /**
   * Returns the edges that connect a node of the substructure with a node outside of it.
   */
  public EdgeList getInterEdges() {
    // Computed anew on every call.
    Set<Object> members = new HashSet<Object>(nodes);
    EdgeList result = new EdgeList();
    for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      for (IEdgeCursor ec = nc.node().getEdgeCursor(); ec.ok(); ec.next()) {
        // Edges between two members are skipped, and so are self-loops, because their opposite
        // node is the member itself.
        if (!members.contains(ec.edge().opposite(nc.node()))) {
          result.add(ec.edge());
        }
      }
    }
    return result;
  }
}

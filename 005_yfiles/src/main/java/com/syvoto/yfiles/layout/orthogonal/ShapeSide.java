package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One side (horizontal or vertical) of a quasi-orthogonal shape: its nodes and edges are grouped
 * into chains that share one coordinate, and the chains are ordered by distance constraints.
 */
class ShapeSide {
  private final List chains = new ArrayList();
  private final Map nodeChains = new HashMap();
  private final Map edgeChains = new HashMap();
  private final List constraints = new ArrayList();

  /**
   * Creates a new chain at the end of this side.
   */
  public ShapeChain createChain() {
    // The index is the list size before adding, so it always equals the chain's position in
    // chains.
    ShapeChain chain = new ShapeChain(chains.size());
    chains.add(chain);
    return chain;
  }

  /**
   * Appends the node to the chain.
   */
  public void addNode(ShapeChain chain, Node node) {
    chain.getNodes().add(node);
    // A node added to a second chain is mapped to the later one but stays in the first chain's
    // node list.
    nodeChains.put(node, chain);
  }

  /**
   * Puts the edge into the chain.
   */
  public void addEdge(ShapeChain chain, Edge edge) {
    // The edge is only mapped, not stored in the chain. A later call replaces the earlier chain.
    edgeChains.put(edge, chain);
  }

  /**
   * Returns the chains of this side in their order.
   */
  public Iterator chains() {
    return chains.iterator();
  }

  /**
   * Returns the chain that holds the node, or <code>null</code>.
   */
  public ShapeChain getChain(Node node) {
    return (ShapeChain) nodeChains.get(node);
  }

  /**
   * Same as {@link #getChain(Node)}.
   */
  public ShapeChain nodeChain(Node node) {
    return getChain(node);
  }

  /**
   * Returns the chain that holds the edge, or <code>null</code>.
   */
  public ShapeChain edgeChain(Edge edge) {
    return (ShapeChain) edgeChains.get(edge);
  }

  /**
   * Requires the chain <code>to</code> to lie at least <code>distance</code> after the chain
   * <code>from</code>.
   */
  public void addConstraint(ShapeChain from, ShapeChain to, int distance) {
    // Stored as the triple from, to, distance.
    constraints.add(new Object[]{from, to, Integer.valueOf(distance)});
  }
}

/*
 * Finds the strongly connected components of a digraph with Tarjan's algorithm and returns only
 * those with two or more nodes. A one-element array is the index counter shared across the
 * recursion, and a linked list serves as the stack of nodes whose component is still open.
 */
package com.drarator.aurora.ui.logic.graph.newlayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewConnectedComponentFinder<NodeType> {

  private static final Logger logger = LoggerFactory.getLogger(NewConnectedComponentFinder.class);

  public Collection<List<NodeType>> findStronglyConnectedComponent(Digraph<NodeType> graph) {
    Collection<List<NodeType>> connectedComponents = new ArrayList<List<NodeType>>();
    int[] pIndex = new int[1];
    LinkedList<NodeType> S = new LinkedList<NodeType>();
    Map<NodeType, Integer> vIndices = new HashMap<NodeType, Integer>();
    Map<NodeType, Integer> vLowLinks = new HashMap<NodeType, Integer>();

    for (NodeType v : graph.getNodes()) {
      if (!vIndices.containsKey(v))
        strongConnect(graph, v, pIndex, vIndices, vLowLinks, S, connectedComponents);
    }
    return connectedComponents;
  }

  private void strongConnect(Digraph<NodeType> graph, NodeType v, int[] pIndex, Map<NodeType, Integer> vIndices,
      Map<NodeType, Integer> vLowLinks, LinkedList<NodeType> S, Collection<List<NodeType>> outConnectedComponents) {
    vIndices.put(v, pIndex[0]);
    vLowLinks.put(v, pIndex[0]);
    pIndex[0]++;
    S.addFirst(v);

    for (NewEdge<NodeType> e : graph.getOutEdges(v)) {
      NodeType w = e.getSecond();
      if (!vIndices.containsKey(w)) {
        strongConnect(graph, w, pIndex, vIndices, vLowLinks, S, outConnectedComponents);
        vLowLinks.put(v, Math.min(vLowLinks.get(v), vLowLinks.get(w)));
      } else if (S.contains(w)) {
        vLowLinks.put(v, Math.min(vLowLinks.get(v), vIndices.get(w)));
      }
    }

    // A node whose low link still equals its own index is the root of a component; intValue makes
    // this a comparison of values, not of Integer objects.
    if (vLowLinks.get(v).intValue() == vIndices.get(v).intValue()) {
      NodeType w;
      List<NodeType> connectedComponent = new ArrayList<NodeType>();
      do {
        w = S.removeFirst();
        connectedComponent.add(w);
      } while (w != v);
      // Single nodes are dropped, with or without a self-loop. Example: for edges a→b, b→a, b→c
      // visited from a, c is popped alone and dropped, then a's root check pops b and a as one
      // component.
      if (connectedComponent.size() > 1) outConnectedComponents.add(connectedComponent);
    }
  }
}

package com.syvoto.yfiles.algorithms;

import java.util.HashSet;
import java.util.Set;

/**
 * Hides nodes and edges of a graph temporarily and shows them again. Hidden elements are removed
 * from the graph; the hider remembers them in the order they were hidden. Hiding a node also hides
 * its edges.
 */
public class LayoutGraphHider {
  private final Graph graph;
  private final NodeList hiddenNodes = new NodeList();
  private final EdgeList hiddenEdges = new EdgeList();
  // fast membership test for the lists above
  private final Set<Object> hidden = new HashSet<Object>();

  /**
   * Creates a hider for the given graph.
   */
  public LayoutGraphHider(Graph graph) {
    this.graph = graph;
  }

  /**
   * Hides the node and its edges.
   */
  public void hide(Node v) {
    // Elements not in the graph, including ones already hidden, are ignored, so nothing is
    // recorded twice.
    if (!graph.contains(v)) {
      return;
    }
    // The edges are hidden one by one through this hider so it records them and can show them
    // again. Each call removes the edge from the node, so the loop ends.
    while (v.firstOutEdge() != null) {
      hide(v.firstOutEdge());
    }
    while (v.firstInEdge() != null) {
      hide(v.firstInEdge());
    }
    graph.hide(v);
    hiddenNodes.addLast(v);
    hidden.add(v);
  }

  /**
   * Hides the edge.
   */
  public void hide(Edge e) {
    if (!graph.contains(e)) {
      return;
    }
    graph.hide(e);
    hiddenEdges.addLast(e);
    hidden.add(e);
  }

  /**
   * Hides the nodes or edges the cursor passes from its current position on.
   */
  public void hide(ICursor c) {
    for (; c.ok(); c.next()) {
      hideElement(c.current());
    }
  }

  /**
   * Hides the nodes or edges of the collection.
   */
  public void hide(Iterable<?> elements) {
    // copy first: the collection may be a view on the graph that changes while hiding
    for (Object o : new YList(elements.iterator())) {
      hideElement(o);
    }
  }

  private void hideElement(Object o) {
    // Objects that are neither nodes nor edges are skipped silently.
    if (o instanceof Node) {
      hide((Node) o);
    } else if (o instanceof Edge) {
      hide((Edge) o);
    }
  }

  /**
   * Hides all nodes and edges of the graph.
   */
  public void hideAll() {
    // Edges go first, so they are recorded in graph edge order rather than grouped by node.
    hideEdges();
    while (graph.firstNode() != null) {
      hide(graph.firstNode());
    }
  }

  /**
   * Hides all edges of the graph.
   */
  public void hideEdges() {
    while (graph.firstEdge() != null) {
      hide(graph.firstEdge());
    }
  }

  /**
   * Hides all self-loops of the graph.
   */
  public void hideSelfLoops() {
    for (Edge e : graph.getEdgeArray()) {
      if (e.isSelfLoop()) {
        hide(e);
      }
    }
  }

  /**
   * Shows the hidden node again; with <code>unhideAdjacentEdges</code> also its hidden edges whose
   * other end is visible.
   */
  public void unhideNode(Node v, boolean unhideAdjacentEdges) {
    // A node this hider did not hide, or already showed again, is left alone.
    if (!hidden.remove(v)) {
      return;
    }
    hiddenNodes.remove(v);
    graph.unhide(v);
    if (unhideAdjacentEdges) {
      for (ListCell c = hiddenEdges.firstCell(); c != null; c = c.succ()) {
        Edge e = (Edge) c.getInfo();
        // An edge whose other end is still hidden stays in the list.
        if ((e.source() == v || e.target() == v) && graph.contains(e.source()) && graph.contains(e.target())) {
          hiddenEdges.removeCell(c);
          hidden.remove(e);
          graph.unhide(e);
        }
      }
    }
  }

  /**
   * Shows the hidden nodes the cursor passes again, see {@link #unhideNode(Node, boolean)}.
   */
  public void unhideNodes(ICursor nodes, boolean unhideAdjacentEdges) {
    for (; nodes.ok(); nodes.next()) {
      unhideNode((Node) nodes.current(), unhideAdjacentEdges);
    }
  }

  /**
   * Shows the hidden nodes of the collection again, see {@link #unhideNode(Node, boolean)}.
   */
  public void unhideNodes(Iterable<?> nodes, boolean unhideAdjacentEdges) {
    for (Object o : new YList(nodes.iterator())) {
      unhideNode((Node) o, unhideAdjacentEdges);
    }
  }

  /**
   * Shows the hidden edge again; its end nodes must be visible.
   */
  public void unhideEdge(Edge e) {
    // The end nodes are not checked here; showing an edge with a hidden end breaks the
    // precondition in the doc comment.
    if (!hidden.remove(e)) {
      return;
    }
    hiddenEdges.remove(e);
    graph.unhide(e);
  }

  /**
   * Shows all hidden edges again whose end nodes are visible.
   */
  public void unhideEdges() {
    for (ListCell c = hiddenEdges.firstCell(); c != null; c = c.succ()) {
      Edge e = (Edge) c.getInfo();
      // Edges with a hidden end remain recorded for a later call.
      if (graph.contains(e.source()) && graph.contains(e.target())) {
        hiddenEdges.removeCell(c);
        hidden.remove(e);
        graph.unhide(e);
      }
    }
  }

  /**
   * Shows the hidden edges the cursor passes again.
   */
  public void unhideEdges(ICursor edges) {
    for (; edges.ok(); edges.next()) {
      unhideEdge((Edge) edges.current());
    }
  }

  /**
   * Shows the hidden edges of the collection again.
   */
  public void unhideEdges(Iterable<?> edges) {
    for (Object o : new YList(edges.iterator())) {
      unhideEdge((Edge) o);
    }
  }

  /**
   * Shows all hidden nodes and edges again, nodes first, each in the order they were hidden.
   */
  public void unhideAll() {
    // Nodes are shown before edges because an edge needs both ends in the graph.
    while (!hiddenNodes.isEmpty()) {
      Node v = hiddenNodes.popNode();
      hidden.remove(v);
      graph.unhide(v);
    }
    while (!hiddenEdges.isEmpty()) {
      Edge e = hiddenEdges.popEdge();
      hidden.remove(e);
      graph.unhide(e);
    }
  }

  /**
   * Returns a cursor over the hidden nodes.
   */
  public INodeCursor getHiddenNodeCursor() {
    return hiddenNodes.nodes();
  }

  /**
   * Returns a cursor over the hidden edges.
   */
  public IEdgeCursor getHiddenEdgeCursor() {
    return hiddenEdges.edges();
  }

  /**
   * Same as {@link #getHiddenNodeCursor()}.
   */
  public INodeCursor hiddenNodes() {
    return getHiddenNodeCursor();
  }

  /**
   * Same as {@link #getHiddenEdgeCursor()}.
   */
  public IEdgeCursor hiddenEdges() {
    return getHiddenEdgeCursor();
  }

  /**
   * Shows the edges the cursor passes again that are hidden in the graph, together with their end
   * nodes if these are hidden too. Works on elements removed from the graph by any hider.
   */
  public static void unhideSubgraph(Graph graph, IEdgeCursor edges) {
    // No hider's records are updated here, so a hider that hid these elements still lists them.
    for (; edges.ok(); edges.next()) {
      Edge e = edges.edge();
      // The contains checks keep a node that is shared by several edges from being shown twice.
      if (!graph.contains(e.source())) {
        graph.unhide(e.source());
      }
      if (!graph.contains(e.target())) {
        graph.unhide(e.target());
      }
      // The edge is shown last, once both of its ends are in the graph.
      if (!graph.contains(e)) {
        graph.unhide(e);
      }
    }
  }
}

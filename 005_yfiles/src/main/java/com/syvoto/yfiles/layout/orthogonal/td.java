package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.NodeList;

import java.util.Iterator;

/**
 * A source of the nodes of a graph in a fixed order. By default the order is the order of the
 * graph's nodes when the source is created; subclasses may compute another one.
 */
class td {
  /**
   * The graph whose nodes are given out.
   */
  protected Graph b;

  // the nodes in the order taken by c()
  private NodeList order;

  /**
   * Leaves b and the order null; a subclass must set b before b() is used.
   */
  td() {
  }

  td(Graph graph) {
    this.b = graph;
    // c() runs from the constructor, so an override runs before the subclass's own fields are
    // initialised.
    c();
  }

  /**
   * Takes the order of the nodes: by default the current order of the graph's nodes.
   */
  protected void c() {
    order = new NodeList(b.getNodeCursor());
  }

  /**
   * Returns the nodes in the order of this source. Without an order taken by {@link #c()} the
   * current order of the graph's nodes is used.
   */
  Iterator b() {
    // Without a taken order, a new list is built on each call, reflecting the graph at that
    // moment.
    return (order != null ? order : new NodeList(b.getNodeCursor())).iterator();
  }
}

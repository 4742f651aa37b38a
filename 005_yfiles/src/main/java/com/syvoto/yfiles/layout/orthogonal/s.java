package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;

/**
 * The step of the orthogonal layout that gives the edges of a {@link QuasiOrthogonalShape} their
 * shape with a {@link FlowShapeRouter}, where a bend of an edge costs the value the bend cost
 * provider holds for it. Subclasses like {@link BendCostAssigner} prepare the costs before they
 * run it.
 */
class s {
  /**
   * The shape whose edges are routed.
   */
  protected QuasiOrthogonalShape i;

  /**
   * The graph of the shape.
   */
  protected Graph f;

  private IDataProvider bendCosts;

  /**
   * Sets the bend cost of each edge; <code>null</code> gives every bend the cost 1.
   */
  public void b(IDataProvider bendCosts) {
    // The provider is passed to each new router when b() runs; changing it later does not affect a
    // route already made.
    this.bendCosts = bendCosts;
  }

  /**
   * Routes the edges of the shape.
   */
  public void b() {
    // A new router is made on each call, so no state carries over between runs.
    FlowShapeRouter router = new FlowShapeRouter();
    router.setBendCosts(bendCosts);
    // The field i must be set before b() is called; nothing here assigns it.
    router.setShape(i);
    router.route();
  }
}

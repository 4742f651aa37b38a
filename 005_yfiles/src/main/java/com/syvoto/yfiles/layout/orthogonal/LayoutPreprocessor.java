package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Prepares the graph for the planarization of the quasi-orthogonal layout and undoes that
 * afterwards. The planar embedding has no place for self-loops (the layout switches its self-loop
 * router off), so they are hidden before the planarization and shown again when the preprocessor
 * is disposed, with no bends of their own.
 */
class LayoutPreprocessor {
  private LayoutGraph graph;
  private LayoutGraphHider hider;

  /**
   * Hides the self-loops of the graph.
   */
  void preprocess(LayoutGraph graph) {
    this.graph = graph;
    this.hider = new LayoutGraphHider(graph);
    // The self-loops stay hidden through planarization and routing; they come back only in
    // dispose.
    hider.hideSelfLoops();
  }

  /**
   * Called with the routed shape once the hidden parts of the core are back in it; the self-loops
   * stay hidden until {@link #dispose()}, so the shape never holds them. The shape may be one of a
   * graph that a stage built from the preprocessed graph, such as the node splitting stage.
   */
  void postprocess(QuasiOrthogonalShape shape) {
    for (Edge e : shape.getGraph().getEdgeArray()) {
      // Without an earlier preprocess call hider is null and the shape is not checked.
      if (hider != null && e.isSelfLoop()) {
        throw new IllegalStateException("The shape holds a self-loop.");
      }
    }
  }

  /**
   * Shows the hidden self-loops again and forgets the graph.
   */
  void dispose() {
    if (hider != null) {
      hider.unhideAll();
      // Clearing hider makes a second dispose do nothing and turns off the check in postprocess.
      hider = null;
    }
    graph = null;
  }
}

package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IGraph;

import javax.annotation.Nonnull;

/**
 * The visual creator of a {@link GraphOverviewComponent}: it renders a simplified picture of its
 * graph (see {@link OverviewVisualCreator}).
 */
public class OverviewGraphVisualCreator extends OverviewVisualCreator {
  /**
   * Creates the creator for <code>graph</code>.
   */
  public OverviewGraphVisualCreator(@Nonnull IGraph graph) {
    super(graph);
  }

  /**
   * Sets the graph to render.
   */
  final void p(@Nonnull IGraph graph) {
    // Package-private, so only code in this package can swap the graph or render it again.
    setGraph(graph);
  }

  /**
   * Renders the picture of the graph again for <code>overview</code>.
   */
  final void d(@Nonnull GraphOverviewComponent overview) {
    updateOverviewImage(overview);
  }
}

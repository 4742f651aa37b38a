package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.utils.ExceptionHelper;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Runs layout algorithms on an {@link IGraph}.
 */
public final class LayoutUtilities {
  private LayoutUtilities() {
  }

  /**
   * Runs the given algorithm on a copy of the given graph and writes the result back. The layout
   * data, if any, supplies the per-item settings of the algorithm.
   */
  public static void applyLayout(@Nonnull IGraph graph, @Nonnull ILayoutAlgorithm layout, @Nullable LayoutData layoutData) {
    if(graph == null) {
      throw ExceptionHelper.createArgumentNullException("graph");
    }
    if(layout == null) {
      throw ExceptionHelper.createArgumentNullException("layout");
    }
    // The algorithm works on a copy, so the IGraph changes only when the result is committed.
    LayoutGraphAdapter adapter = new LayoutGraphAdapter();
    adapter.setAdaptedGraph(graph);
    CopiedLayoutGraph copy = adapter.createCopiedLayoutGraph();
    if(layoutData != null) {
      // Applied before the algorithm runs so the per-item settings are in place when it reads
      // them.
      layoutData.apply(adapter, layout, copy);
    }
    layout.applyLayout(copy);
    // Not reached if the algorithm throws, in which case no layout is written back.
    copy.commitLayoutToOriginalGraph();
  }
}

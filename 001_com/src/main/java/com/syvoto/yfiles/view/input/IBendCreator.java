package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;

import javax.annotation.Nonnull;

/**
 * Creates bends on an edge, e.g. when the user drags the edge path.
 */
@FunctionalInterface
public interface IBendCreator {
  /**
   * A bend creator for edges that must not get bends: it never creates one.
   */
  IBendCreator NO_BENDS = (context, graph, edge, location) -> -1;

  /**
   * Creates a bend on <code>edge</code> at <code>location</code>.
   * @return The index of the new bend in the edge's bend list, or -1 if none was created.
   */
  int createBend(@Nonnull IInputModeContext context, @Nonnull IGraph graph, @Nonnull IEdge edge, @Nonnull PointD location);
}

package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Keeps the segments at the ports of an orthogonal edge orthogonal while the edge is dragged: the
 * bend next to a port follows the port along the axis of its segment, so that a segment that was
 * vertical (horizontal) at the start of the drag stays vertical (horizontal).
 */
public final class AdjustPortAdjacentBendsContext {
  private final IGraph graph;
  private final IEdge edge;
  private final List<PointD> initialBendLocations;
  private final Boolean sourceSegmentVertical;
  private final Boolean targetSegmentVertical;

  private AdjustPortAdjacentBendsContext(IGraph graph, IEdge edge) {
    this.graph = graph;
    this.edge = edge;
    this.initialBendLocations = new ArrayList<>();
    for (IBend bend : edge.getBends()) {
      // The locations are copied as values, so later bend moves do not change what cancelDrag
      // restores.
      initialBendLocations.add(new PointD(bend.getLocation().getX(), bend.getLocation().getY()));
    }
    // The factory only builds a context for an edge with at least one bend, so get(0) and
    // get(count - 1) exist. With one bend, both refer to that same bend.
    int count = initialBendLocations.size();
    // The orientation is fixed at the start of the drag; later moves are aligned to it.
    this.sourceSegmentVertical = orientation(GraphExtensions.getLocation(edge.getSourcePort()), initialBendLocations.get(0));
    this.targetSegmentVertical = orientation(GraphExtensions.getLocation(edge.getTargetPort()), initialBendLocations.get(count - 1));
  }

  /**
   * Prepares the adjustment of the port adjacent bends of the edge for a drag.
   * @param context the context of the drag; it yields the graph
   * @param edge the edge
   * @param orthogonalEditing whether the edge is edited orthogonally; if not, nothing is adjusted
   * @return the context, or null if there is nothing to adjust: no orthogonal editing, no graph or no
   *   bends
   */
  @Nullable
  public static AdjustPortAdjacentBendsContext initializeOrthogonalEdges(@Nonnull IInputModeContext context, @Nullable IEdge edge,
                                                                         boolean orthogonalEditing) {
    // The null check comes before getBends(), so a null edge is never dereferenced.
    if (!orthogonalEditing || edge == null || edge.getBends().size() == 0) {
      return null;
    }
    IGraph graph = GraphExtensions.getGraph(context);
    if (graph == null || !graph.contains(edge)) {
      return null;
    }
    return new AdjustPortAdjacentBendsContext(graph, edge);
  }

  /**
   * Moves the bends next to the ports back onto the axes of their segments.
   */
  public void handleMove() {
    int count = edge.getBends().size();
    // The edge may have lost its bends or left the graph during the drag; then nothing is aligned.
    if (count == 0 || !graph.contains(edge)) {
      return;
    }
    align(edge.getBends().getItem(0), GraphExtensions.getLocation(edge.getSourcePort()), sourceSegmentVertical);
    // With a single bend, both calls move it in turn. For example, a vertical source segment and a
    // horizontal target segment put it at (source x, target y).
    align(edge.getBends().getItem(count - 1), GraphExtensions.getLocation(edge.getTargetPort()), targetSegmentVertical);
  }

  /**
   * Puts the bends back where they were at the start of the drag, if the edge still has as many.
   */
  public void cancelDrag() {
    // A changed bend count means the saved list no longer matches bend by bend, so nothing is
    // restored.
    if (!graph.contains(edge) || edge.getBends().size() != initialBendLocations.size()) {
      return;
    }
    for (int i = 0; i < initialBendLocations.size(); i++) {
      graph.setBendLocation(edge.getBends().getItem(i), initialBendLocations.get(i));
    }
  }

  /**
   * Adjusts the bends for the final state of the drag.
   */
  public void dragFinished() {
    handleMove();
  }

  /**
   * Gets whether the segment between the two points is vertical (true), horizontal (false) or
   * neither (null).
   */
  private static Boolean orientation(PointD port, PointD bend) {
    // The comparison is exact: a segment off by the smallest amount is neither vertical nor
    // horizontal and is never aligned. A bend on the port counts as vertical.
    if (port.getX() == bend.getX()) {
      return Boolean.TRUE;
    }
    if (port.getY() == bend.getY()) {
      return Boolean.FALSE;
    }
    return null;
  }

  private void align(IBend bend, PointD port, Boolean vertical) {
    if (vertical == null) {
      return;
    }
    IPoint location = bend.getLocation();
    // For example, vertical with the port at (10, 0) and the bend at (12, 50) gives (10, 50).
    PointD aligned = vertical ? new PointD(port.getX(), location.getY()) : new PointD(location.getX(), port.getY());
    // An already aligned bend is not set again, so it causes no graph change.
    if (aligned.getX() != location.getX() || aligned.getY() != location.getY()) {
      graph.setBendLocation(bend, aligned);
    }
  }
}

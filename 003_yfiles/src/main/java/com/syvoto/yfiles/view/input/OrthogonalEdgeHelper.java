package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.EdgeControlPoints;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.utils.Internal;

import javax.annotation.Nonnull;

/**
 * Helper class that is used to edit and clean up orthogonal edges.
 * <p/>
 * It allows for extensions of the default behavior by overriding specific methods.
 **/
public class OrthogonalEdgeHelper implements IOrthogonalEdgeHelper {
  /**
   * Coordinate differences strictly below this count as zero. For example, the vector (0.005, 12)
   * is vertical.
   */
  private static final double TOLERANCE = 0.01;
  /**
   * A shared default instance of the OrthogonalEdgeHelper.
   */
  @Deprecated
  @Internal
  public static final IOrthogonalEdgeHelper INSTANCE = new OrthogonalEdgeHelper();

  /**
   * Gets the segment orientation for the given edge.
   * @param context The context the edge is processed in.
   * @param edge The edge to compute the orientation for.
   * @param segmentIndex The segment index specifying the relative segment of the edge for which to compute the
   *   orientation.
   * @return The computed orientation.
   * @see Specified by com.syvoto.yfiles.view.input.IOrthogonalEdgeHelper#getSegmentOrientation(IInputModeContext, IEdge, int)
   */
  @Override
  @Nonnull
  public SegmentOrientation getSegmentOrientation(IInputModeContext context, IEdge edge, int segmentIndex) {
    // The context is ignored; the orientation always comes from the edge's current geometry.
    return computeSegmentOrientation(edge, segmentIndex);
  }

  /**
   * Computes the segment orientation for the edge and the given segment without taking advantage of
   * precomputed properties.
   * @param edge The edge to compute the orientation for.
   * @param segmentIndex The index of the segment to compute the orientation for.
   * @return The computed orientation of the given segment of the edge.
   */
  @Nonnull
  static final SegmentOrientation computeSegmentOrientation(IEdge edge, int segmentIndex) {
    // The control points run from the source port location through the bends to the target port
    // location, so segment i spans points i and i+1, and n bends give n + 1 segments.
    EdgeControlPoints controlPoints = new EdgeControlPoints(
            edge.getBends(),
            GraphExtensions.getLocation(edge.getSourcePort()),
            GraphExtensions.getLocation(edge.getTargetPort()));
    boolean iterating = MultiplexingInputMode.isIterationEnabled();

    // Compute the vector between the control points
    PointD vector = PointD.subtract(
            PointExtensions.toPointD(controlPoints.getItem(segmentIndex + 1)),
            PointExtensions.toPointD(controlPoints.getItem(segmentIndex)));

    // A result of 0 means both components lie within TOLERANCE, i.e. a segment of (nearly) zero
    // length.
    int orientation = vectorOrientation(vector);
    if (orientation == 0) {
      // The points (nearly) coincide - determine the orientation from the neighboring segments
      int step = 1;
      // Orthogonal segments alternate, so a neighbor at an odd step suggests the opposite
      // orientation and one at an even step the same. For example, a vertical next segment (step
      // 1) makes this one horizontal.
      int backwardIndex = segmentIndex - 1;

      // Search the following segments for an orthogonal one
      for (int i = segmentIndex + 1;
           i < controlPoints.size() - 1;
           i++, step++) {
        int ordinalOrientation = vectorOrientation(PointD.subtract(
                PointExtensions.toPointD(controlPoints.getItem(i + 1)),
                PointExtensions.toPointD(controlPoints.getItem(i))));
        if (!iterating) {
          backwardIndex = ordinalOrientation - SegmentOrientation.NON_ORTHOGONAL.value();
          break;
        }
        // A non-orthogonal successor ends only the forward search; the preceding segments are
        // still tried.
        if (ordinalOrientation == SegmentOrientation.NON_ORTHOGONAL.value()) {
          break;
        }
        if (ordinalOrientation != 0) {
          // This one is the best guess
          boolean reverse = ordinalOrientation == SegmentOrientation.VERTICAL.value();
          boolean shouldReverse = step % 2 == 0;
          return reverse == shouldReverse? SegmentOrientation.VERTICAL : SegmentOrientation.HORIZONTAL;
        }
      }
      // Step distances restart so they count outward from this segment again.
      step = 1;

      // Search the preceding segments in the opposing direction
      for (int i = backwardIndex;
           i >= 0;
           i--, step++) {
        int ordinalOrientation = vectorOrientation(PointD.subtract(
                PointExtensions.toPointD(controlPoints.getItem(i + 1)),
                PointExtensions.toPointD(controlPoints.getItem(i))));
        if (!iterating) {
          return ordinalOrientation % SegmentOrientation.NON_ORTHOGONAL.value() == 0
                  ? SegmentOrientation.VERTICAL : SegmentOrientation.HORIZONTAL;
        }
        // Unlike the forward search, a non-orthogonal predecessor ends the whole computation.
        if (ordinalOrientation == SegmentOrientation.NON_ORTHOGONAL.value()) {
          // It is not possible to guess something reasonable
          return SegmentOrientation.NON_ORTHOGONAL;
        }
        if (ordinalOrientation != 0) {
          // This one is the best guess
          boolean reverse = ordinalOrientation == SegmentOrientation.VERTICAL.value();
          boolean shouldReverse = step % 2 == 0;
          return reverse == shouldReverse? SegmentOrientation.VERTICAL : SegmentOrientation.HORIZONTAL;
        }
      }

      // A segment that does not collapse to a single point gets no orthogonal orientation
      if (vector.getSquaredVectorLength() != 0.0) {
        return SegmentOrientation.NON_ORTHOGONAL;
      }
      // Alternate on each segment index
      return segmentIndex % 2 == 0? SegmentOrientation.VERTICAL : SegmentOrientation.HORIZONTAL;
    }
    // Here the value is one of the SegmentOrientation values returned by vectorOrientation, never
    // 0.
    return SegmentOrientation.fromOrdinal(orientation);
  }

  /**
   * Gets the segment orientation of a vector.
   * @param vector The vector to compute the segment orientation for.
   * @return A value that indicates the segment orientation of the provided vector.
   */
  private static int vectorOrientation(@Nonnull PointD vector) {
    // A component exactly equal to TOLERANCE counts as neither zero nor non-zero, so (0.01, 5) is
    // reported as non-orthogonal.
    if (Math.abs(vector.x) < TOLERANCE) {
      if (Math.abs(vector.y) > TOLERANCE) {
        return SegmentOrientation.VERTICAL.value();
      } else
      {
        return 0;
      }
    } else if (Math.abs(vector.y) < TOLERANCE) {
      if (Math.abs(vector.x) > TOLERANCE) {
        return SegmentOrientation.HORIZONTAL.value();
      } else
      {
        return 0;
      }
    }

    return SegmentOrientation.NON_ORTHOGONAL.value();
  }


  /**
   * Removes redundant bends when the edge has been dragged.
   * @param context The context the edge is processed in.
   * @param edge The edge to clean up.
   * @param graph The underlying graph.
   * @see Specified by com.syvoto.yfiles.view.input.IOrthogonalEdgeHelper#cleanUpEdge(IInputModeContext, IGraph, IEdge)
   */
  @Override
  public void cleanUpEdge(IInputModeContext context, IGraph graph, IEdge edge) {
    // A null graph is allowed; the graph is then taken from the context.
    removeRedundantBends(context, edge, graph);
  }

  /**
   * Removes redundant bends from the edge.
   * @param context The context the edge is processed in.
   * @param edge The edge to clean up.
   * @param graph The underlying graph; may be null.
   */
  private void removeRedundantBends(IInputModeContext context, IEdge edge, IGraph graph) {
    if (graph == null) {
      graph = GraphExtensions.getGraph(context);
    }
    // If the context provides no editing context, orientations are computed from the geometry.
    OrthogonalEdgeEditingContext oeec = context.lookup(OrthogonalEdgeEditingContext.class);
    // Without a graph nothing is removed.
    if (graph != null) {
      int bendCount;
      // Repeats until a pass removes no bend, because removing a zero-length bend can make two
      // segments collinear and vice versa. Each extra pass needs the bend count to drop, so the
      // loop ends.
      do {
        bendCount = edge.getBends().size();
        // Zero-length segments are removed first, so the orientation pass judges real segments
        // rather than orientations guessed from neighbors.
        removeZeroLengthBends(context, edge, graph);
        removeBendsByOrientation(context, oeec, edge, graph);
      } while (bendCount - edge.getBends().size() > 0);
    }
  }

  /**
   * Remove redundant bends, i.e. those bends whose adjacent segments have the same
   * segment orientation.
   * @param context The context the bends are processed in.
   * @param oeec The context the orthogonal edge is processed in.
   * @param edge The edge to be processed.
   * @param graph The underlying graph.
   */
  private void removeBendsByOrientation(IInputModeContext context, OrthogonalEdgeEditingContext oeec, IEdge edge, @Nonnull IGraph graph) {
    boolean isFireOnce = MultiplexingInputMode.isSinglePass();
    if (edge.getBends().size() == 0) {
      return;
    }

    // Bend i lies between segments i and i + 1. The size is read again on every check because
    // removal shifts the following bend into index i.
    for (int i = 0; i < edge.getBends().size(); ) {
      // Get the segment orientations, precomputed if available. Otherwise compute them.
      SegmentOrientation orientation1;
      SegmentOrientation orientation2;
      if (oeec != null) {
        orientation1 = oeec.getSegmentOrientation(edge, i);
        orientation2 = oeec.getSegmentOrientation(edge, i + 1);
        if (isFireOnce) {
          orientation1 = getSegmentOrientation(context, edge, i);
          orientation2 = getSegmentOrientation(context, edge, i + 1);
        }
      } else
      {
        orientation1 = getSegmentOrientation(context, edge, i);
        orientation2 = getSegmentOrientation(context, edge, i + 1);
      }

      // Only equal horizontal or vertical pairs make a bend redundant; a pair involving
      // NON_ORTHOGONAL keeps it.
      if (orientation1 == SegmentOrientation.HORIZONTAL && orientation2 == SegmentOrientation.HORIZONTAL || orientation1 == SegmentOrientation.VERTICAL && orientation2 == SegmentOrientation.VERTICAL) {
        // If the segments before and after the current bend have the same orientation ...
        IBend bend = edge.getBends().getItem(i);
        if (canRemoveBend(context, bend)) {
          // ...remove the bend; the next bend takes over its index
          graph.remove(bend);
          if (isFireOnce) {
            ++i;
          }
        } else
        {
          // Just continue with the next bend.
          ++i;
        }
        if (isFireOnce) {
          ++i;
        }
      } else
      {
        // Just continue with the next bend.
        ++i;
      }
      if (isFireOnce) {
        break;
      }
    }
  }

  /**
   * Remove zero length bends and therefore redundant bends.
   * @param context The context the bends are processed in.
   * @param edge The edge to be processed.
   * @param graph The underlying graph.
   */
  private void removeZeroLengthBends(IInputModeContext context, IEdge edge, @Nonnull IGraph graph) {
    boolean iterating = MultiplexingInputMode.isIterationEnabled();
    if (edge.getBends().size() == 0) {
      return;
    }

    // i runs over all segments, 0 to bend count inclusive. Segment 0 starts at the source port,
    // and the last segment ends at the target port.
    for (int i = 0; i <= edge.getBends().size(); ) {
      if (edge.getBends().size() <= 0) {
        break;
      }

      PointD bend1Location = i == 0
              ? GraphExtensions.getLocation(edge.getSourcePort())
              : PointExtensions.toPointD(edge.getBends().getItem(i - 1).getLocation());
      PointD bend2Location = i == edge.getBends().size()
              ? GraphExtensions.getLocation(edge.getTargetPort())
              : PointExtensions.toPointD(edge.getBends().getItem(i).getLocation());

      // Either component at or above TOLERANCE keeps the segment. For example, (0.005, 0.02) is
      // not zero length.
      PointD vec = PointD.subtract(bend1Location, bend2Location);
      if (Math.abs(vec.x) < TOLERANCE && Math.abs(vec.y) < TOLERANCE) {
        // If the current segment has (nearly) zero length ...
        IBend bend = i < edge.getBends().size()
                ? edge.getBends().getItem(i)
                : edge.getBends().getItem(i - 1);
        if (canRemoveBend(context, bend)) {
          // ...remove the bend
          graph.remove(bend);
          if (!iterating) {
            ++i;
          }
        } else
        {
          // A kept bend still has zero length. Advancing past it prevents revisiting the same
          // segment forever.
          ++i;
        }
        if (!iterating) {
          ++i;
        }
      } else
      {
        // Just continue with the next bend.
        ++i;
      }
      if (!iterating) {
        break;
      }

    }
  }

  /**
   * Returns whether the given bend can be removed from the edge.
   * <p/>
   * This implementation returns <code>true</code> and overriding implementations may change
   * this result.
   * @param context The context the bends are processed in.
   * @param bend The bend to be processed.
   * @return A value indicating whether the bend can be removed from the edge.
   */
  protected boolean canRemoveBend(@Nonnull IInputModeContext context, @Nonnull IBend bend) {
    // Returning false here keeps the bend through both passes. The repeat loop in
    // removeRedundantBends then stops once no further bend can go.
    return true;
  }


  /**
   * This implementation does never move the end of an edge implicitly.
   * @param context The context the edge editing policy is processed in.
   * @param edge The edge to check.
   * @param moveEnd The value indicating if the target or source end needs to be tested.
   * @return <code>false</code> in this implementation.
   * @see Specified by com.syvoto.yfiles.view.input.IOrthogonalEdgeHelper#shouldMoveEndImplicitly(IInputModeContext, IEdge, boolean)
   */
  @Override
  public boolean shouldMoveEndImplicitly(IInputModeContext context, IEdge edge, boolean moveEnd) {
    return false;
  }

  /**
   * This implementation does always edit edges using the orthogonal edge editing behavior.
   * @param context The context the edge editing policy is processed in.
   * @param edge The edge to check.
   * @return <code>true</code> in this implementation.
   * @see Specified by com.syvoto.yfiles.view.input.IOrthogonalEdgeHelper#shouldEditOrthogonally(IInputModeContext, IEdge)
   */
  @Override
  public boolean shouldEditOrthogonally(IInputModeContext context, IEdge edge) {
    return true;
  }

}

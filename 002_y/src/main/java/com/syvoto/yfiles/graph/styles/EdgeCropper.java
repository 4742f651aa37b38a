package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.A_2;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.PA;
import com.syvoto.yfiles.graph.dA;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.xA;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Default implementation of the {@link S} interface that crops edge paths at the bounds of their
 * source and target nodes. Can be used as base class to provide custom edge cropping.
 */
public class EdgeCropper implements S {
  /**
   * Shared instance whose inner cropper is private, so its distance stays 0 and node bounds stay
   * in use. With distance 0 and no arrow, cropPath cuts nothing.
   */
  @Nonnull
  public static final S DEFAULT = new SharedCropper();

  /**
   * Close to the square root of one half: 0.70711² + 0.70711² ≈ 1.00000, so the diagonal
   * directions have unit length like the axis ones, and the eight points lie 45° apart.
   */
  private static final double DIAGONAL = 0.70711;
  private static final PointD[] OCTAGON_POINTS = {
    new PointD(1, 0),
    new PointD(DIAGONAL, -DIAGONAL),
    new PointD(0, -1),
    new PointD(-DIAGONAL, -DIAGONAL),
    new PointD(-1, 0),
    new PointD(-DIAGONAL, DIAGONAL),
    new PointD(0, 1),
    new PointD(DIAGONAL, DIAGONAL),
  };

  private double distance;
  private boolean ignoreBounds;

  /**
   * Shortens the path at the source (<code>true</code>) or target end by the
   * {@link #getCropDistance(IArrow, boolean) crop distance}, measured along the path.
   */
  @Nonnull
  public com.syvoto.yfiles.geometry.S cropPath(boolean ē, @Nullable IArrow arrow, @Nonnull com.syvoto.yfiles.geometry.S pathGeometry) {
    double cropDistance = getCropDistance(arrow, ē);
    // A total of zero or less returns the path as given. For example, distance 0 and no arrow
    // gives 0, so nothing is cut.
    if (cropDistance > 0) {
      if (ē) {
        com.syvoto.yfiles.geometry.S.A_2 pathEnumerator = pathGeometry.ଥ();
        double segmentLength = 0.0;
        double[] pathSegment = new double[6];
        if (!pathEnumerator.Ċ()) {
          return pathGeometry;
        }
        A_2 curSegmentType = pathEnumerator.Ă(pathSegment);
        if (curSegmentType != A_2.MOVE_TO) {
          return pathGeometry;
        }

        double x1 = pathSegment[0];
        double y1 = pathSegment[1];
        // Straight segments add their length to segmentLength. Cubic segments add nothing and are
        // tested against a circle instead.
        while (pathEnumerator.Ċ()) {
          A_2 segmentType = pathEnumerator.Ă(pathSegment);
          if (segmentType == A_2.CUBIC_TO) {
            // The circle is centred on the cubic's own start. For a curve, the crop distance is
            // therefore a straight-line radius from that point, not a length along the path.
            com.syvoto.yfiles.geometry.S circle = circleAt(cropDistance, x1, y1);
            com.syvoto.yfiles.geometry.S croppedResult = new com.syvoto.yfiles.geometry.S(pathGeometry.ଡ() + 1);
            pathEnumerator.ā(pathSegment);
            PointD[] cuttedSegment = cubicCropPoints(circle,
                new PointD(x1, y1), new PointD(pathSegment[0], pathSegment[1]),
                new PointD(pathSegment[2], pathSegment[3]),
                new PointD(pathSegment[4], pathSegment[5]), false);

            if (cuttedSegment != null) {
              croppedResult.ŉ(cuttedSegment[0]);
              croppedResult.ą(cuttedSegment[1], cuttedSegment[2], cuttedSegment[3]);
              if (pathGeometry.ଡ() > pathEnumerator.Ă() + 1) {
                croppedResult.ā(pathGeometry, pathEnumerator.Ă() + 1, pathGeometry.ଡ(), false);
              }
              return croppedResult;
            }
            // No cut on this curve, so the walk continues from its end point without counting its
            // length.
            x1 = pathSegment[4];
            y1 = pathSegment[5];
            continue;
          }
          double x2 = pathSegment[0];
          double y2 = pathSegment[1];
          double dx = x2 - x1;
          double dy = y2 - y1;
          double segmentDist = Math.sqrt(dx * dx + dy * dy);

          // The test is strict, so a segment that ends exactly at the crop distance is passed
          // over. For example, with crop distance 10 and straight segments of 6 and 8: 6 is not >
          // 10, then 6 + 8 = 14 > 10, so the cut lies 4 units into the second segment.
          if (segmentLength + segmentDist > cropDistance) {
            pathGeometry.Ă(pathEnumerator);
            double segmentCrop = cropDistance - segmentLength;
            // segmentLength never exceeds cropDistance here, so segmentDist is strictly greater
            // than segmentCrop ≥ 0. This excludes a division by zero, and the cut point always
            // lies on this segment.
            double x = x1 + segmentCrop * dx / segmentDist;
            double y = y1 + segmentCrop * dy / segmentDist;
            com.syvoto.yfiles.geometry.S clonedGeometry = new com.syvoto.yfiles.geometry.S(pathGeometry.ଡ() + 1);
            clonedGeometry.ė(x, y);
            clonedGeometry.Ă(pathGeometry, true);
            return clonedGeometry;
          }

          segmentLength += segmentDist;
          x1 = x2;
          y1 = y2;
        }
        // A path no longer than the crop distance comes back unchanged rather than empty.
        return pathGeometry;
      }

      //crop at target
      com.syvoto.yfiles.geometry.S.A_2 pathEnumerator = pathGeometry.ଥ();
      double[] pathSegment = new double[6];
      // pathSegment takes the point reached by each step. curSegment keeps all six values of the
      // segment named by segmentType, because a cubic's handles are still needed after the walk
      // has moved past them.
      double[] curSegment = new double[6];
      double segmentLength = 0.0;
      if (!pathEnumerator.Ą()) {
        return pathGeometry;
      }
      A_2 curSegmentType = pathEnumerator.Ă(pathSegment);
      pathEnumerator.ā(curSegment);
      // At the target end the walk must start on a LINE_TO or CUBIC_TO segment. Anything else
      // leaves the path untouched.
      if (curSegmentType != A_2.LINE_TO && curSegmentType != A_2.CUBIC_TO) {
        return pathGeometry;
      }
      double x1 = pathSegment[0];
      double y1 = pathSegment[1];
      A_2 segmentType = curSegmentType;
      while (pathEnumerator.ă()) {
        pathEnumerator.Ă(pathSegment);

        if (segmentType == A_2.CUBIC_TO) {
          com.syvoto.yfiles.geometry.S circle = circleAt(cropDistance, x1, y1);
          PointD[] cuttedSegment = cubicCropPoints(circle,
              new PointD(pathSegment[0], pathSegment[1]), new PointD(curSegment[0], curSegment[1]),
              new PointD(curSegment[2], curSegment[3]), new PointD(curSegment[4], curSegment[5]), true);

          if (cuttedSegment != null) {
            pathGeometry.ā(pathEnumerator);
            pathGeometry.ą(cuttedSegment[1], cuttedSegment[2], cuttedSegment[3]);
            return pathGeometry;
          }
          // The walk runs backwards, so it goes on from the curve's start.
          x1 = pathSegment[0];
          y1 = pathSegment[1];
          segmentType = pathEnumerator.ā(curSegment);
          continue;
        }

        double x2 = pathSegment[0];
        double y2 = pathSegment[1];
        double dx = x2 - x1;
        double dy = y2 - y1;
        double segmentDist = Math.sqrt(dx * dx + dy * dy);

        if (segmentLength + segmentDist > cropDistance) {
          pathGeometry.ā(pathEnumerator);
          double segmentCrop = cropDistance - segmentLength;
          double x = x1 + segmentCrop * dx / segmentDist;
          double y = y1 + segmentCrop * dy / segmentDist;
          pathGeometry.Ė(x, y);
          return pathGeometry;
        }

        segmentLength += segmentDist;
        x1 = x2;
        y1 = y2;

        // Refreshed only at the end of each pass, so the tests above still see the segment read
        // before the step.
        segmentType = pathEnumerator.ā(curSegment);
      }
    }
    return pathGeometry;
  }

  // closed octagon approximating a circle around (x, y)
  private static com.syvoto.yfiles.geometry.S circleAt(double radius, double x, double y) {
    com.syvoto.yfiles.geometry.S path = new com.syvoto.yfiles.geometry.S(8);
    boolean first = true;
    final PointD center = new PointD(x, y);
    for (PointD v : OCTAGON_POINTS) {
      PointD p = PointD.đ(PointD.Ă(radius, v), center);
      if (first) {
        path.ŉ(p);
        first = false;
      } else {
        path.Ŋ(p);
      }
    }
    path.ପ();
    return path;
  }

  /**
   * {@inheritDoc}
   * @param edge The edge to crop.
   * @param arrowVisible Whether to crop at the source (<code>true</code>) or at the target end.
   * @param arrow The current arrow.
   * @param pathGeometry The current edge geometry.
   * @return The cropped path geometry.
   */
  @Nonnull
  @Override
  public com.syvoto.yfiles.geometry.S ā(@Nonnull IEdge edge, boolean arrowVisible, @Nullable IArrow arrow, @Nonnull com.syvoto.yfiles.geometry.S pathGeometry) {
    // In this mode node shapes are never consulted.
    if (isIgnoreBounds()) {
      return cropWithPortCropper(edge, arrowVisible, arrow, pathGeometry);
    }

    // Each call crops exactly one end. Every path through the source branch returns, so the target
    // code below runs only when arrowVisible is false.
    if (arrowVisible) {
      // check the source port
      INode sourceNode = xA.Ă(edge);
      if(sourceNode != null) {

        // stop at node's or its custom crop renderer bounds
        IShapeGeometry sourceCropRenderer = getNodeCropper(sourceNode);
        com.syvoto.yfiles.geometry.S.A_2 pathEnumerator = pathGeometry.ଥ();
        boolean cropNeeded = false;
        if (!pathEnumerator.Ċ()) {
          return pathGeometry;
        }
        double[] pathSegment = new double[6];
        double[] curSegment = new double[6];
        A_2 curSegmentType = pathEnumerator.Ă(pathSegment);
        if (curSegmentType != A_2.MOVE_TO) {
          return pathGeometry;
        }
        PointD lastPoint = new PointD(pathSegment[0], pathSegment[1]);
        // If the first point already lies outside the node there is no boundary search, only the
        // distance crop.
        if (!isInside(lastPoint, sourceNode, sourceCropRenderer, edge)) {
          return cropPath(true, arrow, pathGeometry);
        }
        while (pathEnumerator.Ċ()) {
          A_2 segmentType = pathEnumerator.Ă(pathSegment);
          double sx = pathSegment[0];
          double sy = pathSegment[1];
          PointD currentPoint = new PointD(sx, sy);
          if (segmentType == A_2.CUBIC_TO) {
            pathEnumerator.ā(curSegment);
            PointD sourceTan = new PointD(curSegment[0], curSegment[1]);
            PointD targetTan = new PointD(curSegment[2], curSegment[3]);
            PointD targetPoint = new PointD(curSegment[4], curSegment[5]);
            // A cubic needs cutting unless its start and both handles lie inside the node.
            cropNeeded = !(isInside(currentPoint, sourceNode, sourceCropRenderer, edge)
                && isInside(sourceTan, sourceNode, sourceCropRenderer, edge) && isInside(
                targetTan, sourceNode, sourceCropRenderer, edge));
            if (cropNeeded) {
              PointD[] cuttedSegment = cubicCropPoints(sourceNode,
                  edge,
                  sourceCropRenderer,
                  lastPoint, sourceTan, targetTan, targetPoint, true);

              // If the curve cannot be cut, the point test below still runs for this step.
              if (cuttedSegment != null) {
                com.syvoto.yfiles.geometry.S croppedResult = new com.syvoto.yfiles.geometry.S(pathGeometry.ଡ() + 1);
                croppedResult.ŉ(cuttedSegment[0]);
                croppedResult.ą(cuttedSegment[1], cuttedSegment[2], cuttedSegment[3]);
                if (pathGeometry.ଡ() > pathEnumerator.Ă() + 1) {
                  croppedResult.ā(pathGeometry, pathEnumerator.Ă() + 1, pathGeometry.ଡ(), false);
                }
                pathGeometry = croppedResult;
                // After the break cropNeeded is true, so the distance crop is also applied,
                // measured from the new start at the node border.
                break;
              }
            }
          }

          if (!isInside(currentPoint, sourceNode, sourceCropRenderer, edge)) {

            pathGeometry.Ă(pathEnumerator);

            PointD nodeBorderPoint = findBoundaryPoint(sourceNode, sourceCropRenderer, edge, lastPoint, currentPoint);

            com.syvoto.yfiles.geometry.S clonedGeometry = new com.syvoto.yfiles.geometry.S(pathGeometry.ଡ() + 1);

            // When no border point is found, the midpoint decides. For example, with lastPoint (0,
            // 0) and currentPoint (10, 0), the point (5, 0) is tested: if it is inside, the path
            // starts at the outside point; otherwise it keeps the last inside point.
            if (nodeBorderPoint != null) {
              clonedGeometry.ŉ(nodeBorderPoint);
            } else if (isInside(new PointD(0.5 * (lastPoint.x + currentPoint.x), 0.5 * (lastPoint.y + currentPoint.y)), sourceNode,
                sourceCropRenderer, edge)) {
              clonedGeometry.ė(sx, sy);
            } else {
              clonedGeometry.ŉ(lastPoint);
            }
            clonedGeometry.Ă(pathGeometry, true);
            pathGeometry = clonedGeometry;
            cropNeeded = true;
            break;
          }
          lastPoint = currentPoint;
        }
        // cropNeeded can also stay true from a cubic whose cut failed. In that case only the
        // distance crop is applied. It is false only if the whole path stays inside the node.
        if (cropNeeded) {
          pathGeometry = cropPath(true, arrow, pathGeometry);
        } else {
          pathGeometry = cropChecked(edge, arrowVisible, arrow, pathGeometry);
        }
        return pathGeometry;
      } else {
        // The source port belongs to no node. Only a port on another edge gets the distance crop;
        // any other owner leaves the path unchanged.
        com.syvoto.yfiles.graph.Q sourceOwner = edge.getSourcePort().getOwner();
        IEdge sourceEdge = sourceOwner instanceof IEdge ? (IEdge) sourceOwner : null;
        if (sourceEdge != null) {
          pathGeometry = cropPath(true, arrow, pathGeometry);
        }
        return pathGeometry;
      }
    }

    // now check the target port
    INode targetNode = xA.ă(edge);
    if(targetNode != null) {
      // stop at node's or its custom crop renderer bounds
      IShapeGeometry targetCropRenderer = getNodeCropper(targetNode);
      com.syvoto.yfiles.geometry.S.A_2 pathEnumerator = pathGeometry.ଥ();
      boolean cropNeeded = false;
      double[] pathSegment = new double[6];
      double[] curSegment = new double[6];
      if (!pathEnumerator.Ą()) {
        return pathGeometry;
      }
      A_2 segmentType = pathEnumerator.Ă(pathSegment);
      pathEnumerator.ā(curSegment);
      if (segmentType != A_2.LINE_TO && segmentType != A_2.CUBIC_TO) {
        return pathGeometry;
      }

      PointD lastPoint = new PointD(pathSegment[0], pathSegment[1]);
      // Same as at the source: an end point outside the node gets only the distance crop.
      if (!isInside(lastPoint, targetNode, targetCropRenderer, edge)) {
        return cropPath(false, arrow, pathGeometry);
      }
      while (pathEnumerator.ă()) {
        pathEnumerator.Ă(pathSegment);
        double sx = pathSegment[0];
        double sy = pathSegment[1];
        PointD currentPoint = new PointD(sx, sy);
        if (segmentType == A_2.CUBIC_TO) {
          PointD sourceTan = new PointD(curSegment[0], curSegment[1]);
          PointD targetTan = new PointD(curSegment[2], curSegment[3]);
          PointD targetPoint = new PointD(curSegment[4], curSegment[5]);
          cropNeeded = !(isInside(currentPoint, targetNode, targetCropRenderer, edge)
              && isInside(sourceTan, targetNode, targetCropRenderer, edge) && isInside(
              targetTan, targetNode, targetCropRenderer, edge));
          if (cropNeeded) {
            pathGeometry.ā(pathEnumerator);
            // arrowVisible is always false in this part, so the cubic is cut for the target end.
            PointD[] cuttedSegment = cubicCropPoints(targetNode, edge, targetCropRenderer, currentPoint, sourceTan,
                targetTan, targetPoint, arrowVisible);
            if (cuttedSegment != null) {
              pathGeometry.ą(cuttedSegment[1], cuttedSegment[2], cuttedSegment[3]);
              break;
            }
          }
        }

        // Reached for cubics too, when their cut failed or was not needed.
        if (!isInside(currentPoint, targetNode, targetCropRenderer, edge)) {
          cropNeeded = true;
          pathGeometry.ā(pathEnumerator);
          PointD nodeBorderPoint = findBoundaryPoint(targetNode, targetCropRenderer, edge, lastPoint, currentPoint);
          if (nodeBorderPoint != null) {
            pathGeometry.Ŋ(nodeBorderPoint);
          } else if (isInside(new PointD(0.5 * (lastPoint.x + currentPoint.x), 0.5 * (lastPoint.y + currentPoint.y)), targetNode,
            targetCropRenderer, edge)) {
            pathGeometry.Ė(sx, sy);
          } else {
            pathGeometry.Ŋ(lastPoint);
          }
          break;
        }
        segmentType = pathEnumerator.ā(curSegment);
        lastPoint = currentPoint;
      }
      if (cropNeeded) {
        pathGeometry = cropPath(false, arrow, pathGeometry);
      } else {
        pathGeometry = cropChecked(edge, arrowVisible, arrow, pathGeometry);
      }
    } else {
      // The target port belongs to no node. Only a port on another edge gets the distance crop.
      com.syvoto.yfiles.graph.Q targetOwner = edge.getTargetPort().getOwner();
      IEdge targetEdge = targetOwner instanceof IEdge ? (IEdge) targetOwner : null;
      if (targetEdge != null) {
        pathGeometry = cropPath(false, arrow, pathGeometry);
      }
    }
    return pathGeometry;
  }

  /**
   * Called by {@link #ā(IEdge, boolean, IArrow, com.syvoto.yfiles.geometry.S)} when no crop at the node was needed.
   * If the {@link com.syvoto.yfiles.graph.x} found in the source port's lookup contains both end nodes and these
   * are related as tested by {@link dA}, the path is cropped with {@link #cropWithPortCropper}.
   * Otherwise <code>ଝ()</code> is called on the path.
   */
  @Nonnull
  protected com.syvoto.yfiles.geometry.S cropChecked(@Nonnull IEdge edge, boolean arrowVisible, @Nullable IArrow arrow, @Nonnull com.syvoto.yfiles.geometry.S pathGeometry) {
    com.syvoto.yfiles.graph.x styleInstance = edge.getSourcePort().lookup(com.syvoto.yfiles.graph.x.class);
    if (styleInstance != null
        && styleInstance.ā().ċ((PA) xA.Ă(edge))
        && styleInstance.ā().ċ((PA) xA.ă(edge))
        && ((arrowVisible && dA.ă(styleInstance.ā())
            .ā(xA.ă(edge), xA.Ă(edge)))
            || (!arrowVisible && dA.ă(styleInstance.ā())
            .ā(xA.Ă(edge), xA.ă(edge))))) {

      pathGeometry = cropWithPortCropper(edge, arrowVisible, arrow, pathGeometry);
    } else {
      pathGeometry.ଝ();
    }
    return pathGeometry;
  }

  /**
   * Returns the distance by which the path is shortened at its end.
   * This is the {@link #getDistance() distance} of the cropper, plus the
   * {@link IArrow#getLength() arrow length} and the {@link IArrow#getCropLength()} if an arrow is given.
   * The same value is used at the source and at the target.
   */
  protected double getCropDistance(@Nullable IArrow arrow, boolean atSource) {
    // For example, distance 2, arrow length 8 and crop length 1 give 11.
    if (arrow != null) {
      return getDistance() + arrow.getLength() + arrow.getCropLength();
    } else {
      return getDistance();
    }
  }

  /**
   * Finds the crop point on the segment between the inside and the outside point.
   * By default, this method uses the given cropper or, if there is none, searches the
   * intersection using a sequence of middle-points.
   * Override this method to provide a custom implementation.
   * @param node The <code>INode</code> that crops the edge.
   * @param crop The cropper responsible for cropping the edge or <code>null</code> if
   * the node layout is used.
   * @param edge The edge that is to be cropped.
   * @param inside the point that is on the inside of the node/cropper.
   * @param outside the point that is on the outside of the node/cropper.
   * @return The point that is on the boundary of the node.
   */
  @Nullable
  protected PointD findBoundaryPoint(@Nonnull INode node,
                                     @Nullable IShapeGeometry crop,
                                     @Nonnull IEdge edge,
                                     @Nonnull PointD inside,
                                     @Nonnull PointD outside) {
    // With a cropper the result is whatever it returns, which may be null. The callers then fall
    // back to a midpoint test.
    if (crop != null) {
      return crop.getIntersection(inside, outside);
    } else {
      // Both points inside returns outside, and both outside returns inside. The bisection below
      // runs only when the points straddle the border.
      if (isInside(inside, node, null, edge)) {
        if (isInside(outside, node, null, edge)) {
          return outside;
        }
      } else if (!isInside(outside, node, null, edge)) {
        return inside;
      }
      // A NaN or infinite length would make the halving loop run without end or compute nothing
      // useful, so inside is returned instead.
      double vecLength = PointD.Ċ(outside, inside).getVectorLength();
      if (!Double.isNaN(vecLength) && !Double.isInfinite(vecLength)) {
        double dx = (outside.x - inside.x) / 2;
        double dy = (outside.y - inside.y) / 2;
        double x = inside.x + dx;
        double y = inside.y + dy;
        // Bisection starting from the midpoint. For a segment of length 10, seven halvings run (10
        // down to about 0.078), and the last step is 10 / 256 ≈ 0.04. The final point is not
        // tested again, so it may lie just inside or just outside the border. If the segment
        // crosses the border more than once, only one crossing is found.
        while (vecLength > 0.1) {
          vecLength /= 2;
          dx /= 2;
          dy /= 2;
          if (isInside(new PointD(x, y), node, null, edge)) {
            x += dx;
            y += dy;
          } else {
            x -= dx;
            y -= dy;
          }
        }
        return new PointD(x, y);
      } else {
        return inside;
      }
    }
  }

  /**
   * Returns the four points of the cubic cut at the given closed outline, or null when no cut is
   * found.
   */
  private PointD[] cubicCropPoints(@Nonnull com.syvoto.yfiles.geometry.S outline,
                                   @Nonnull PointD p, @Nonnull PointD h1, @Nonnull PointD h2, @Nonnull PointD q,
                                   boolean cropSource) {
    // Its callers pass false at the source and true at the target, hence the negation.
    return solveCubicCrop(outline.ő(1.0), p, h1, h2, q, !cropSource);
  }

  /**
   * Returns the four points of the cut cubic, or null when no cut is found. Callers then fall back
   * to testing single points.
   */
  private PointD[] cubicCropPoints(@Nonnull INode node, @Nonnull IEdge edge, @Nullable IShapeGeometry boundsProvider,
                                   @Nonnull PointD p, @Nonnull PointD h1, @Nonnull PointD h2, @Nonnull PointD q,
                                   boolean cropSource) {
    if (boundsProvider != null) {
      com.syvoto.yfiles.geometry.S renderPath = (com.syvoto.yfiles.geometry.S) boundsProvider.getOutline();
      if (renderPath != null) {
        // Both this call and the one below keep the part after the cut at the source and the part
        // before it at the target. Keep the two in step.
        return solveCubicCrop(renderPath.ő(1.0), p, h1, h2, q, cropSource);
      }
    }

    com.syvoto.yfiles.geometry.S geometry = new com.syvoto.yfiles.geometry.S(4);
    geometry.ŉ(p);
    geometry.ą(h1, h2, q);
    PointD cutPoint = findCropPointOnPath(node, edge, boundsProvider, geometry, cropSource);
    if (cutPoint != null) {
      Double cutParam = geometry.ā(com.syvoto.yfiles.geometry.L.ā((com.syvoto.yfiles.geometry.V) cutPoint), 0);
      if (cutParam != null) {
        return com.syvoto.yfiles.geometry.S.ā(p, h1, h2, q, cropSource, cutParam);
      }
    }
    return null;
  }

  // steps along the flattened path and returns the point where it leaves the node
  @Nullable
  private PointD findCropPointOnPath(@Nonnull INode node, @Nonnull IEdge edge, @Nullable IShapeGeometry boundsProvider, @Nonnull com.syvoto.yfiles.geometry.S path, boolean cropSource) {
    com.syvoto.yfiles.geometry.S.A_2 pathEnumerator = path.ő(1.0).ଥ();
    double[] pathSegment = new double[6];
    // A path that yields nothing to walk, or starts with the wrong segment type, gives null.
    if ((cropSource && !pathEnumerator.Ċ()) || (!cropSource && !pathEnumerator.Ą())) {
      return null;
    }

    A_2 curSegmentType = pathEnumerator.Ă(pathSegment);
    if ((cropSource && curSegmentType != A_2.MOVE_TO) || (!cropSource && curSegmentType != A_2.LINE_TO)) {
      return null;
    }

    PointD lastPoint = new PointD(pathSegment[0], pathSegment[1]);
    if (!isInside(lastPoint, node, boundsProvider, edge)) {
      //crop-source/target is outside
      return null;
    }
    // Ends when the walk leaves the node, or with null when the path ends while still inside.
    // Every pass either returns or takes one step.
    do {
      if (cropSource ? !pathEnumerator.Ċ() : !pathEnumerator.ă()) {
        return null;
      }

      pathEnumerator.Ă(pathSegment);
      double sx = pathSegment[0];
      double sy = pathSegment[1];
      PointD currentPoint = new PointD(sx, sy);
      if (!isInside(currentPoint, node, boundsProvider, edge)) {

        PointD nodeBorderPoint = findBoundaryPoint(node, boundsProvider, edge, lastPoint, currentPoint);
        if (nodeBorderPoint != null) {
          return nodeBorderPoint;
        } else if(isInside(PointD.ă(lastPoint, currentPoint, 0.5), node, boundsProvider, edge)) {
          return currentPoint;
        } else {
          return lastPoint;
        }
      }
      lastPoint = currentPoint;
    } while(true);
  }

  private static PointD[] solveCubicCrop(com.syvoto.yfiles.geometry.S renderPathData, @Nonnull PointD p, @Nonnull PointD h1, @Nonnull PointD h2, @Nonnull PointD q, boolean cropStart) {
    // coarse pass first; the finer pass is used if it finds a result
    double t = renderPathData.ā(p.x, p.y, h1.x, h1.y, h2.x, h2.y, q.x, q.y, 5.0, false, false);
    // An infinite t means the coarse pass found no intersection, and the curve is not cut. An
    // infinite refined value falls back to the coarse t.
    if (!Double.isInfinite(t)) {
      double refinedT = renderPathData.ā(p.x, p.y, h1.x, h1.y, h2.x, h2.y, q.x, q.y, 0.5, true, cropStart);
      return com.syvoto.yfiles.geometry.S.ā(p, h1, h2, q, cropStart, Double.isInfinite(refinedT) ? t : refinedT);
    }
    return null;
  }

  /**
   * Determines whether the specified point is considered to be inside
   * the provided {@link INode node}.
   * By default, this method uses the areas returned by
   * {@link INode#getLayout()}.
   * If a custom {@link IShapeGeometry} is provided during the calls, this renderer is used instead.
   * Override this method if you want to tweak this behavior in a sub class.
   * @param p The point to test.
   * @param node The node that should be tested.
   * @param crop The custom cropping renderer.
   * @param edge The edge to which the cropper has been queried
   * @return Whether the specified point is considered to be inside
   * the provided {@link INode node}.
   */
  protected boolean isInside(@Nonnull PointD p, @Nonnull INode node, @Nullable IShapeGeometry crop, @Nonnull IEdge edge) {
    if (crop != null) {
      return crop.isInside(p);
    }
    //fallback to contains call
    return com.syvoto.yfiles.geometry.b.Ć(node.getLayout()).ď(p, 0.0);
  }

  /**
   * Retrieves the node's custom node cropper (<code>null</code> if none) from the node.
   * The cropper is obtained from <code>INode.getStyle().getRenderer()</code>.
   * Override this method if you want to tweak this behavior in a sub class.
   * @param node The node to retrieve the {@link IShapeGeometry}.
   * @return Node's custom node cropper (<code>null</code> if none)
   */
  @Nullable
  protected IShapeGeometry getNodeCropper(@Nonnull INode node) {
    return node.getStyle().getRenderer().getShapeGeometry(node, node.getStyle());
  }

  /**
   * Crops at the port cropper's border and then by the crop distance. Without a port cropper, only
   * the distance crop is applied. If the whole path stays inside the port cropper, no distance
   * crop is applied.
   */
  @Nonnull
  protected com.syvoto.yfiles.geometry.S cropWithPortCropper(@Nonnull IEdge edge, boolean atSource, @Nullable IArrow arrow, @Nonnull com.syvoto.yfiles.geometry.S edgeCrop) {
    IShapeGeometry crop = getPortCropper(atSource ? edge.getSourcePort() : edge.getTargetPort());
    com.syvoto.yfiles.geometry.S path = edgeCrop;
    if (crop != null) {
      if (atSource) {
        com.syvoto.yfiles.geometry.S.A_2 pathEnumerator = path.ଥ();
        double[] pathSegment = new double[6];
        if (!pathEnumerator.Ċ()) {
          return path;
        }
        A_2 curSegmentType = pathEnumerator.Ă(pathSegment);
        if (curSegmentType != A_2.MOVE_TO) {
          return path;
        }
        PointD lastPoint = new PointD(pathSegment[0], pathSegment[1]);
        boolean cropNeeded = false;
        while (pathEnumerator.Ċ()) {
          pathEnumerator.Ă(pathSegment);
          double sx = pathSegment[0];
          double sy = pathSegment[1];
          PointD currentPoint = new PointD(sx, sy);
          if (!crop.isInside(currentPoint)) {

            path.Ă(pathEnumerator);

            PointD portBorderPoint = crop.getIntersection(lastPoint, currentPoint);
            com.syvoto.yfiles.geometry.S clonedGeometry = new com.syvoto.yfiles.geometry.S(path.ଡ() + 1);

            if (portBorderPoint != null) {
              clonedGeometry.ŉ(portBorderPoint);
            } else {
              clonedGeometry.ė(sx, sy);
            }
            clonedGeometry.Ă(path, true);
            cropNeeded = true;
            path = clonedGeometry;
            break;
          }
          lastPoint = currentPoint;
        }
        if (cropNeeded) {
          path = cropPath(true, arrow, path);
        } else {
          path.ଝ();
        }
      } else {
        com.syvoto.yfiles.geometry.S.A_2 pathEnumerator = path.ଥ();
        double[] pathSegment = new double[6];
        if (!pathEnumerator.Ą()) {
          return path;
        }
        A_2 curSegmentType = pathEnumerator.Ă(pathSegment);
        // At the target end, only a path whose walk starts on a LINE_TO is cropped here.
        if (curSegmentType != A_2.LINE_TO) {
          return path;
        }
        PointD lastPoint = new PointD(pathSegment[0], pathSegment[1]);
        boolean cropNeeded = false;
        while (pathEnumerator.ă()) {
          pathEnumerator.Ă(pathSegment);
          double sx = pathSegment[0];
          double sy = pathSegment[1];
          PointD currentPoint = new PointD(sx, sy);

          if (!crop.isInside(currentPoint)) {

            path.ā(pathEnumerator);

            PointD portBorderPoint = crop.getIntersection(lastPoint, currentPoint);
            if (portBorderPoint != null) {
              path.Ŋ(portBorderPoint);
            } else {
              path.Ė(sx, sy);
            }
            cropNeeded = true;
            break;
          }
          lastPoint = currentPoint;
        }
        if (cropNeeded) {
          path = cropPath(false, arrow, path);
        } else {
          path.ଝ();
        }
      }
    } else {
      path = cropPath(atSource, arrow, path);
    }
    return path;
  }

  /**
   * Determines {@link IShapeGeometry} which is used to crop the
   * {@link com.syvoto.yfiles.graph.IPort}.
   * Override this method if you want to tweak this behavior in a
   * sub class.
   * @return The {@link IShapeGeometry} or <code>null</code>,
   * if the crop renderer cannot be retrieved.
   */
  @Nullable
  protected IShapeGeometry getPortCropper(@Nonnull IPort port) {
    // In this class the result is always null, so cropWithPortCropper applies only the distance
    // crop unless this is overridden.
    return null;
  }

  /**
   * Gets the distance by which the edge's end point is set back from the crop point.
   * <p>The distance is added to the
   * {@link IArrow#getLength() arrow size}
   * and the {@link IArrow#getCropLength() arrow's cropping length}.
   * </p>
   * @return The distance.
   */
  public final double getDistance() {
    return distance;
  }

  /**
   * Sets the distance by which the edge's end point is set back from the crop point.
   * @param value The distance.
   * @see #getDistance()
   */
  public final void setDistance(double value) {
    // Any value is accepted. A negative distance can bring the total crop distance to zero or
    // below, which disables distance cropping. For example, -5 plus an arrow length of 3 gives -2.
    distance = value;
  }

  /**
   * Returns whether the node bounds are ignored.
   * If <code>true</code>, the edge is only cropped by the port cropper or, if there is none,
   * by the crop distance. The default value is <code>false</code>.
   */
  public final boolean isIgnoreBounds() {
    return ignoreBounds;
  }

  /**
   * Sets whether the node bounds are ignored. The default is <code>false</code>.
   * @see #isIgnoreBounds()
   */
  public final void setIgnoreBounds(boolean ignoreBounds) {
    this.ignoreBounds = ignoreBounds;
  }

  /**
   * Wraps an EdgeCropper instead of being one, so holders of DEFAULT cannot change its distance or
   * ignoreBounds.
   */
  private static final class SharedCropper implements S {
    private final EdgeCropper cropper = new EdgeCropper();

    @Override
    public final com.syvoto.yfiles.geometry.S ā(IEdge edge, boolean sourceSide, IArrow arrow, com.syvoto.yfiles.geometry.S edgeCrop) {
      return cropper.ā(edge, sourceSide, arrow, edgeCrop);
    }
  }
}

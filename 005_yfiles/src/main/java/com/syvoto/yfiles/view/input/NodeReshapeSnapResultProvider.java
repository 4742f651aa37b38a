package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.FlagsEnum;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.SingleEnumerable;
import com.syvoto.yfiles.utils.Tuple;
import com.syvoto.yfiles.view.ResourceKey;

import javax.annotation.Nonnull;

/**
 * Provides support for reshapes of {@link INode}s via a {@link ReshapeRectangleContext}.
 * <p>
 * This class supports grid snapping, guide, and same size snapping for node reshape operations. Usually this
 * is done in conjunction with a {@link GraphSnapContext}.
 * </p>
 */
public class NodeReshapeSnapResultProvider extends Object implements INodeReshapeSnapResultProvider
{
  /**
   * This is a shared stateless instance; the class keeps no fields, so it can serve any number of
   * contexts.
   */
  @Nonnull public static final INodeReshapeSnapResultProvider INSTANCE = new NodeReshapeSnapResultProvider();

  /**
   * {@inheritDoc}
   */
  @Override
  public void collectSnapResults(@Nonnull GraphSnapContext context, @Nonnull CollectSnapResultsEventArgs args, @Nonnull INode item, @Nonnull ReshapeRectangleContext reshapeRectangleContext) {
    // The delta is the raw mouse movement; the change factors, not the delta itself, say how the
    // rectangle changes.
    PointD tl = args.getDelta();
    RectD reshapeRectangle = calculateResizedBounds(tl.x, tl.y, reshapeRectangleContext);

    // grid snapping
    if (!GridSnapTypes.NONE.equals(context.getGridSnapType())) {
      collectGridSnapResults(context, args, item, reshapeRectangleContext, reshapeRectangle);
    }

    // same size snapping
    collectSameSizeSnapResults(context, args, item, reshapeRectangleContext, reshapeRectangle);

    // snap line snapping
    collectSnapLineResults(context, args, item, reshapeRectangleContext, reshapeRectangle);
  }

  /**
   * Applies the sizeChangeFactor, topLeftChangeFactor and reshapePolicy to the provided deltaX and deltaY values to
   * obtain the new bounding box of the node.
   */
  @Nonnull
  private RectD calculateResizedBounds(double deltaX, double deltaY, ReshapeRectangleContext reshapeRectangleContext) {
    double reshapedDeltaX = deltaX * reshapeRectangleContext.getSizeChangeFactor().width;
    double reshapedDeltaY = deltaY * reshapeRectangleContext.getSizeChangeFactor().height;
    double reshapedTopLeftX = deltaX * reshapeRectangleContext.getTopLeftChangeFactor().x;
    double reshapedTopLeftY = deltaY * reshapeRectangleContext.getTopLeftChangeFactor().y;

    RectD initialBounds = reshapeRectangleContext.getInitialBounds();
    double ratio = reshapeRectangleContext.getRatio();
    switch (reshapeRectangleContext.getReshapePolicy()) {
  	  case MINIMUM: {
          // ratioDelta equals reshapedDeltaY * ratio, which is the height change expressed in
          // width units. MINIMUM keeps the smaller of the two changes and derives the other
          // dimension from it, so the ratio stays fixed. Example: ratio 2, width change 10, height
          // change 3 gives ratioDelta = 6 < 10, so the width change becomes 6.
          double ratioDelta = deltaY * reshapeRectangleContext.getSizeChangeFactor().height * ratio;
          if (ratioDelta < reshapedDeltaX) {
            reshapedDeltaX = reshapedDeltaY * ratio;
            // A zero width factor means the handle does not drive the width, so the derived width
            // change is split evenly around the centre and the left side moves by -0.5 of it.
            // Otherwise the left side moves by the same share of the size change as the handle's
            // top-left factor bears to its size factor.
            reshapedTopLeftX = (reshapeRectangleContext.getSizeChangeFactor().width == 0) ? reshapedDeltaX * -0.5 :
                              reshapedDeltaX * (reshapeRectangleContext.getTopLeftChangeFactor().x
                                  / reshapeRectangleContext.getSizeChangeFactor().width);

          } else {
            reshapedDeltaY = reshapedDeltaX / ratio;
            reshapedTopLeftY = (reshapeRectangleContext.getSizeChangeFactor().height == 0) ? reshapedDeltaY * -0.5 :
                              reshapedDeltaY * (reshapeRectangleContext.getTopLeftChangeFactor().y
                                  / reshapeRectangleContext.getSizeChangeFactor().height);
          }
          break;
        }
      case MAXIMUM: {
          double ratioDelta = deltaY * reshapeRectangleContext.getSizeChangeFactor().height * ratio;
          // MAXIMUM mirrors MINIMUM: the larger of the width change and the ratio-scaled height
          // change wins, and the other dimension follows from it.
          if (ratioDelta > reshapedDeltaX) {
            reshapedDeltaX = reshapedDeltaY * ratio;
            reshapedTopLeftX = (reshapeRectangleContext.getSizeChangeFactor().width == 0) ? reshapedDeltaX * -0.5 :
                              reshapedDeltaX * (reshapeRectangleContext.getTopLeftChangeFactor().x
                                  / reshapeRectangleContext.getSizeChangeFactor().width);

          } else {
            reshapedDeltaY = reshapedDeltaX / ratio;
            reshapedTopLeftY = (reshapeRectangleContext.getSizeChangeFactor().height == 0) ? reshapedDeltaY * -0.5 :
                              reshapedDeltaY * (reshapeRectangleContext.getTopLeftChangeFactor().y
                                  / reshapeRectangleContext.getSizeChangeFactor().height);
          }
          break;
        }
      case VERTICAL:
        // change x
        reshapedDeltaX = reshapedDeltaY * ratio;
        reshapedTopLeftX = (reshapeRectangleContext.getSizeChangeFactor().width == 0) ?
                         reshapedDeltaX * -0.5 :
                         reshapedDeltaX * (reshapeRectangleContext.getTopLeftChangeFactor().x
                             / reshapeRectangleContext.getSizeChangeFactor().width);
        break;
      case HORIZONTAL:
        // change y
        reshapedDeltaY = reshapedDeltaX / ratio;
        reshapedTopLeftY = (reshapeRectangleContext.getSizeChangeFactor().height == 0) ?
                           reshapedDeltaY * -0.5 :
                           reshapedDeltaY * (reshapeRectangleContext.getTopLeftChangeFactor().y
                               / reshapeRectangleContext.getSizeChangeFactor().height);
        break;
      case PROJECTION: {
          // For PROJECTION the raw delta is first projected onto the ratio line for the handle,
          // and only then are the regular change factors applied.
          PointD projectedDelta = transformDeltaByHandle(deltaX, deltaY, reshapeRectangleContext.
              getReshapePosition(), ratio);

          reshapedDeltaX = projectedDelta.x * reshapeRectangleContext.getSizeChangeFactor().width;
          reshapedDeltaY = projectedDelta.y * reshapeRectangleContext.getSizeChangeFactor().height;
          reshapedTopLeftX = projectedDelta.x * reshapeRectangleContext.getTopLeftChangeFactor().x;
          reshapedTopLeftY = projectedDelta.y * reshapeRectangleContext.getTopLeftChangeFactor().y;
          break;
        }
    }
    // The result is built from the initial bounds, not from the current layout, so calling this
    // method repeatedly with different deltas never accumulates changes.
    return new RectD(initialBounds.x + reshapedTopLeftX,
        initialBounds.y + reshapedTopLeftY,
        initialBounds.width + reshapedDeltaX,
        initialBounds.height + reshapedDeltaY);
  }

  /**
   * For {@link ReshapePolicy#PROJECTION}, the deltaX and deltaY values have to be transformed into a point with which
   * the given {@link HandlePositions} may be projected onto the resize target, taking the given ratio into account.
   */
  @Nonnull
  private PointD transformDeltaByHandle(double deltaX, double deltaY, @Nonnull HandlePositions handlePosition, double ratio) {
    // factors that map the x and y components of the delta onto the x and y components of the result
    double xFromX = (ratio * ratio) / (ratio * ratio + 1);
    // These factors project the delta onto the line with direction (ratio, 1), using the matrix
    // [[r², r], [r, 1]] / (r² + 1), so the result always keeps the aspect ratio. Example: ratio =
    // 2 and delta (5, 0) on a NORTH_WEST handle give xFromX = 0.8, yFromY = 0.2 and a cross factor
    // of 0.4. The result is (4, 2), whose ratio is 2.
    double yFromY = 1 / (ratio * ratio + 1);
    double xFromY = 0;
    double yFromX = 0;
    switch (handlePosition.value()) {
      case 1: // NORTH_WEST
      case 256: // SOUTH_EAST
        yFromX = xFromY = yFromY * ratio;
        break;
      // Edge handles drop the unrelated axis completely instead of projecting, and CENTER yields a
      // zero delta. Any other value keeps the diagonal matrix with zero cross terms.
      case 2: // NORTH
      case 128: // SOUTH
        xFromY = 0;
        yFromX = 0;
        xFromX = 0;
        yFromY = 1;
        break;
      case 4: // NORTH_EAST
      case 64: // SOUTH_WEST
        // On the NE and SW diagonals the cross terms are negated, so the projection uses the line
        // (ratio, -1) that these handles move along.
        yFromX = xFromY = -yFromY * ratio;
        break;
      case 8: // WEST
      case 32: // EAST
        xFromX = 1;
        xFromY = 0;
        yFromX = 0;
        yFromY = 0;
        break;
      case 16: // CENTER
        xFromY = 0;
        yFromX = 0;
        yFromY = 0;
        xFromX = 0;
        break;
      default:
        break;
    }

    return new PointD(deltaX * xFromX + deltaY * xFromY,
        deltaY * yFromY + deltaX * yFromX);
  }

  /**
   * Tests if the specified post-resize item bounds are within the size constraints for the node.
   */
  private boolean isWithinSizeConstraints(@Nonnull RectD itemBounds, ReshapeRectangleContext reshapeContext) {
    // check size
    if (reshapeContext.getMinimumSize().getWidth() > itemBounds.width ||
        itemBounds.width > reshapeContext.getMaximumSize().getWidth()) {
      return false;
    }
    if (reshapeContext.getMinimumSize().getHeight() > itemBounds.height ||
        itemBounds.height > reshapeContext.getMaximumSize().getHeight()) {
      return false;
    }

    // check enclosing constraints
    if (reshapeContext.getMinimumEnclosedArea().getWidth() >= 0 &&
        (reshapeContext.getMinimumEnclosedArea().getX() < itemBounds.x ||
            itemBounds.getMaxX() < RectangleExtensions.getMaxX(reshapeContext.getMinimumEnclosedArea()))) {
      return false;
    }
    if (reshapeContext.getMinimumEnclosedArea().getHeight() >= 0 &&
        (reshapeContext.getMinimumEnclosedArea().getY() < itemBounds.y ||
            itemBounds.getMaxY() < RectangleExtensions.getMaxY(reshapeContext.getMinimumEnclosedArea()))) {
      return false;
    }

    // check bounding constraints
    if (reshapeContext.getMaximumBoundingArea().getWidth() < Double.POSITIVE_INFINITY &&
        (reshapeContext.getMaximumBoundingArea().getX() > itemBounds.x ||
            itemBounds.getMaxX() > RectangleExtensions.getMaxX(reshapeContext.getMaximumBoundingArea()))) {
      return false;
    }
    if (reshapeContext.getMaximumBoundingArea().getHeight() < Double.POSITIVE_INFINITY &&
        (reshapeContext.getMaximumBoundingArea().getY() > itemBounds.y ||
            itemBounds.getMaxY() > RectangleExtensions.getMaxY(reshapeContext.getMaximumBoundingArea()))) {
      return false;
    }
    return true;
  }

  /**
   * Collects snap results based on guiding lines.
   * Subclasses may add their own snappers, call this implementation as base if the normal guide snap functionality
   * is still needed.
   */
  protected void collectSnapLineResults(@Nonnull GraphSnapContext context, @Nonnull CollectSnapResultsEventArgs args, @Nonnull INode item, @Nonnull ReshapeRectangleContext reshapeRectangleContext, @Nonnull RectD reshapeRectangle) {
    SnapLine snapLine;
    OrthogonalSnapLine orthoSnapLine;
    PointD fixPoint;
    boolean leftIsIncluded;
    boolean rightIsIncluded;
    boolean topIsIncluded;
    boolean bottomIsIncluded;
    double snapDistance = args.getSnapDistance();
    Iterable<SnapLine> snapLines = getSnapLines(context, args, item, reshapeRectangleContext, reshapeRectangle);
    for (SnapLine iSnapLine : snapLines) {
      snapLine = iSnapLine;

      // Only orthogonal snap lines are supported
      orthoSnapLine = snapLine instanceof OrthogonalSnapLine? (OrthogonalSnapLine)snapLine : null;
      if (orthoSnapLine == null) {
        continue;
      }

      double lowerBound = orthoSnapLine.getLowerBound();
      double upperBound = orthoSnapLine.getUpperBound();

      leftIsIncluded = SnapLineSnapTypes.LEFT.equals(orthoSnapLine.getSnapType());
      rightIsIncluded = SnapLineSnapTypes.RIGHT.equals(orthoSnapLine.getSnapType());
      topIsIncluded = SnapLineSnapTypes.TOP.equals(orthoSnapLine.getSnapType());
      bottomIsIncluded = SnapLineSnapTypes.BOTTOM.equals(orthoSnapLine.getSnapType());

      // Collect vertical snap lines
      if (orthoSnapLine.getOrientation() == SnapLineOrientation.VERTICAL &&
          (leftIsIncluded || rightIsIncluded)) {

        // Calculate the position which is attached to the snapline for visualization
        fixPoint = new PointD(orthoSnapLine.getCoordinates().x, reshapeRectangle.getCenterY());

        // Check whether the snapline lies within the affected range
        if (lowerBound < reshapeRectangle.getMaxY() && upperBound > reshapeRectangle.y) {
          // Check whether the snapline is affected by a resize in X-Direction
          if (reshapeRectangleContext.getReshapePolicy() == ReshapePolicy.VERTICAL
                  || (leftIsIncluded && reshapeRectangleContext.getTopLeftChangeFactor().x != 0)
                  || (rightIsIncluded && reshapeRectangleContext.getBottomRightChangeFactor().x != 0)) {
            // Compute the snap offset
            IPoint snapOffset = computeSnapOffsetX(args, reshapeRectangleContext, reshapeRectangle, leftIsIncluded,
                orthoSnapLine.getCoordinates().x);

            // The squared length is compared so that no square root is needed; the offset must be
            // strictly shorter than the snap distance.
            if (snapOffset != null && PointExtensions.toPointD(snapOffset).getSquaredVectorLength() <
                snapDistance * snapDistance) {
              // Determine snap types for visualization based on the reshape policy
              SnapTypes snapTypes = getSnapTypesForPolicy(reshapeRectangleContext.getReshapePolicy(), SnapTypes.SNAPPED_X);

              addSnaplineSnapResult(context, args, item, orthoSnapLine, PointExtensions.toPointD(snapOffset), fixPoint, snapTypes);
            }
          }
        }
      }

      // Collect horizontal snap lines
      if (orthoSnapLine.getOrientation() == SnapLineOrientation.HORIZONTAL &&
          (topIsIncluded || bottomIsIncluded)) {

        // Calculate the position which is attached to the snapline for visualization
        fixPoint = new PointD(reshapeRectangle.getCenterX(), orthoSnapLine.getCoordinates().y);

        // Check whether the snapline lies within the affected range
        if (lowerBound < reshapeRectangle.getMaxX() && upperBound > reshapeRectangle.x) {

          // Check whether the snapline is affected by a resize in Y-Direction
          if (reshapeRectangleContext.getReshapePolicy() == ReshapePolicy.HORIZONTAL
                  || (topIsIncluded && reshapeRectangleContext.getTopLeftChangeFactor().y != 0)
                  || (bottomIsIncluded && reshapeRectangleContext.getBottomRightChangeFactor().y != 0)) {

            // Compute the snap offset
            IPoint snapOffset = computeSnapOffsetY(args, reshapeRectangleContext, reshapeRectangle, topIsIncluded,
                orthoSnapLine.getCoordinates().y);

            if (snapOffset != null && PointExtensions.toPointD(snapOffset).getSquaredVectorLength() <
                snapDistance * snapDistance) {

              // Determine snap types for visualization based on the reshape policy
              SnapTypes snapTypes = getSnapTypesForPolicy(reshapeRectangleContext.getReshapePolicy(), SnapTypes.SNAPPED_Y);

              addSnaplineSnapResult(context, args, item, orthoSnapLine, PointExtensions.toPointD(snapOffset), fixPoint, snapTypes);
            }
          }
        }
      }
    }
  }

  /**
   * Helper method to compute the snap types for a snapline based on the reshape policy and the locations by relativeSnapTypes.
   * @param reshapePolicy The reshape policy that is set in the reshape context
   * @param relativeSnapTypes the snap types that result from the location on which the snapline snaps, e.g upper right corner
   * @return The snap types which should be attached to the snap result
   */
  @Nonnull private static SnapTypes getSnapTypesForPolicy(@Nonnull ReshapePolicy reshapePolicy, @Nonnull SnapTypes relativeSnapTypes) {
    // Each ratio-keeping policy changes both axes, so every snap made under one is reported on
    // both axes. Under HORIZONTAL or VERTICAL, the axis actually moved by the delta is reported.
    SnapTypes snapTypes = relativeSnapTypes;
    if (reshapePolicy == ReshapePolicy.HORIZONTAL){
      snapTypes = SnapTypes.SNAPPED_X;
    }
    if (reshapePolicy == ReshapePolicy.VERTICAL) {
      snapTypes = SnapTypes.SNAPPED_Y;
    }
    if (reshapePolicy == ReshapePolicy.MINIMUM || reshapePolicy == ReshapePolicy.MAXIMUM || reshapePolicy == ReshapePolicy.PROJECTION){
      snapTypes = SnapTypes.SNAPPED_XY;
    }
    return snapTypes;
  }

  @Nonnull
  protected IEnumerable<SnapLine> getSnapLines(@Nonnull GraphSnapContext context, @Nonnull CollectSnapResultsEventArgs args, @Nonnull INode item, @Nonnull ReshapeRectangleContext reshapeRectangleContext, @Nonnull RectD reshapeRectangle) {

    // A side takes part in line snapping only if the handle moves it, which means its change
    // factor is non-zero.
    boolean leftIsIncluded = reshapeRectangleContext.getTopLeftChangeFactor().x != 0;
    boolean rightIsIncluded = reshapeRectangleContext.getBottomRightChangeFactor().x != 0;
    boolean topIsIncluded = reshapeRectangleContext.getTopLeftChangeFactor().y != 0;
    boolean bottomIsIncluded = reshapeRectangleContext.getBottomRightChangeFactor().y != 0;

    SnapLineSnapTypes yLines = (topIsIncluded ? SnapLineSnapTypes.TOP : SnapLineSnapTypes.NONE).
                                 or(bottomIsIncluded ? SnapLineSnapTypes.BOTTOM : SnapLineSnapTypes.NONE);
    SnapLineSnapTypes xLines = (leftIsIncluded ? SnapLineSnapTypes.LEFT : SnapLineSnapTypes.NONE).
                                 or((rightIsIncluded ? SnapLineSnapTypes.RIGHT : SnapLineSnapTypes.NONE));

    // HORIZONTAL changes the height through the ratio, so both horizontal line types are searched,
    // even for sides whose factor is zero. VERTICAL does the same for the vertical lines.
    if (reshapeRectangleContext.getReshapePolicy() == ReshapePolicy.HORIZONTAL) {
      yLines = FlagsEnum.or(yLines, SnapLineSnapTypes.TOP.or(SnapLineSnapTypes.BOTTOM));
    }
    if (reshapeRectangleContext.getReshapePolicy() == ReshapePolicy.VERTICAL) {
      xLines = FlagsEnum.or(xLines, SnapLineSnapTypes.LEFT.or(SnapLineSnapTypes.RIGHT));
    }

    double deltaX = args.getDelta().x;
    double deltaY = args.getDelta().y;
    double snapDistance = args.getSnapDistance();

    RectD bounds = reshapeRectangle;

    switch (reshapeRectangleContext.getReshapePolicy()) {
      case NONE: {
        // With policy NONE the sides move on their own, so each moving side's search area is
        // widened by the snap distance, weighted by how much that side moves. Sides with a zero
        // factor are not widened.
        double bx1 = reshapeRectangle.x - (Math.abs(reshapeRectangleContext.getTopLeftChangeFactor().x) * snapDistance);
        double by1 = reshapeRectangle.y - (Math.abs(reshapeRectangleContext.getTopLeftChangeFactor().y) * snapDistance);
        double bx2 = reshapeRectangle.getMaxX() + (Math.abs(reshapeRectangleContext.getBottomRightChangeFactor().x) * snapDistance);
        double by2 = reshapeRectangle.getMaxY() + (Math.abs(reshapeRectangleContext.getBottomRightChangeFactor().y) * snapDistance);
        bounds = new RectD(bx1, by1, bx2 - bx1, by2 - by1);
        break;
      }
      // For the fixed-ratio policies, the search area is the union of the resized bounds at the
      // far ends of the snap distance. This covers everything a snap could reach.
      case HORIZONTAL:
        bounds = RectD.add(calculateResizedBounds(deltaX - snapDistance, 0, reshapeRectangleContext),
            calculateResizedBounds(deltaX + snapDistance, 0, reshapeRectangleContext));
        break;
      case VERTICAL:
        bounds = RectD.add(calculateResizedBounds(0, deltaY - snapDistance, reshapeRectangleContext),
            calculateResizedBounds(0, deltaY + snapDistance, reshapeRectangleContext));
        break;
      case MINIMUM:
      case MAXIMUM: {
        // Both axes can govern under MINIMUM and MAXIMUM, so all four diagonal corners of the snap
        // square are evaluated and united.
        RectD bounds1 = calculateResizedBounds(deltaX - snapDistance, deltaY - snapDistance, reshapeRectangleContext);
        RectD bounds2 = calculateResizedBounds(deltaX - snapDistance, deltaY + snapDistance, reshapeRectangleContext);
        RectD bounds3 = calculateResizedBounds(deltaX + snapDistance, deltaY - snapDistance, reshapeRectangleContext);
        RectD bounds4 = calculateResizedBounds(deltaX + snapDistance, deltaY + snapDistance, reshapeRectangleContext);
        bounds = RectD.add(RectD.add(RectD.add(bounds1, bounds2), bounds3), bounds4);
        break;
      }
      case PROJECTION: {
        double ratio = reshapeRectangleContext.getRatio();
        // 1 / sqrt(r² + 1) normalises the direction (ratio, 1), so the offset vector (xOffset,
        // yOffset) has length snapDistance along the ratio line. Example: ratio = 1 and
        // snapDistance = 10 give offsets of about 7.07 in each direction. The signum of each size
        // factor points the offset the way the handle grows.
        double ratioSq = 1 / Math.sqrt(ratio * ratio + 1);
        double xOffset = snapDistance * ratio * ratioSq * Math.signum(reshapeRectangleContext.getSizeChangeFactor().width);
        double yOffset = snapDistance * ratioSq * Math.signum(reshapeRectangleContext.getSizeChangeFactor().height);

        RectD bounds1 = calculateResizedBounds(deltaX - xOffset, deltaY - yOffset, reshapeRectangleContext);
        RectD bounds2 = calculateResizedBounds(deltaX + xOffset, deltaY + yOffset, reshapeRectangleContext);
        bounds = RectD.add(bounds1, bounds2);
        break;
      }
      default:
        break;
    }

    IEnumerable<SnapLine> yLineEnum = context.getFixedNodeSnapLines(SnapLineOrientation.HORIZONTAL, yLines, bounds);
    IEnumerable<SnapLine> xLineEnum = context.getFixedNodeSnapLines(SnapLineOrientation.VERTICAL, xLines, bounds);
    IEnumerable<SnapLine> additionalXLineEnum = context.getAdditionalSnapLines(SnapLineOrientation.VERTICAL, xLines, bounds);
    IEnumerable<SnapLine> additionalYLineEnum = context.getAdditionalSnapLines(SnapLineOrientation.HORIZONTAL, yLines, bounds);
  
    // The fixed node lines come before the additional lines; the order decides the order in which
    // results are added.
    return IEnumerable.concat(
        IEnumerable.concat(xLineEnum, yLineEnum),
        IEnumerable.concat(additionalYLineEnum, additionalXLineEnum));
  }

  /**
   * Adds a new result for the snap with a snap line.
   * @param context The graph snap context for the current snap context
   * @param args The collect snap results event to which to add the snap result.
   * @param item The item which corresponds to the snap.
   * @param orthoSnapLine The OrthogonalSnapLine which was used to snap
   * @param snapOffset The amount which the item has to move to snap with the SnapLine
   * @param fixPoint The snap lines attaches to this point
   * @param snapTypes the types that describe which edges of the item are snapped.
   */
  protected void addSnaplineSnapResult(@Nonnull GraphSnapContext context, @Nonnull CollectSnapResultsEventArgs args, @Nonnull INode item, @Nonnull OrthogonalSnapLine orthoSnapLine, @Nonnull PointD snapOffset, @Nonnull PointD fixPoint, @Nonnull SnapTypes snapTypes) {
    // The score falls as the largest offset component grows. An offset of 0 scores the full snap
    // distance, and one at the snap distance scores 0.
    double score = args.getSnapDistance() - Math.max(Math.abs(snapOffset.x), Math.abs(snapOffset.y));
    Object tag = orthoSnapLine.getTag();
    SnapResult snapResult =  new SnapLineSnapResult(score, snapOffset, tag, orthoSnapLine, fixPoint, item, snapTypes);
    args.addSnapResult(snapResult);
  }

  /**
   * Collects snap results based on items with same size.
   * Subclasses may add their own snappers, call this implementation as base if normal same size snapping is still needed.
   */
  protected void collectSameSizeSnapResults(@Nonnull GraphSnapContext context, @Nonnull CollectSnapResultsEventArgs args, @Nonnull INode item, @Nonnull ReshapeRectangleContext reshapeRectangleContext, @Nonnull RectD reshapeRectangle) {
    // with policy NONE only the dimensions that actually change are considered
    if (reshapeRectangleContext.getReshapePolicy() == ReshapePolicy.NONE) {
      // Under NONE a dimension whose size factor is zero cannot change, so no same-size search is
      // done for it. The other policies can change both dimensions through the ratio.
      if (reshapeRectangleContext.getSizeChangeFactor().width != 0) {
        collectSameSizeEntries(context, args, item, reshapeRectangleContext, reshapeRectangle, true);
      }
      if (reshapeRectangleContext.getSizeChangeFactor().height != 0) {
        collectSameSizeEntries(context, args, item, reshapeRectangleContext, reshapeRectangle, false);
      }
    } else {
      collectSameSizeEntries(context, args, item, reshapeRectangleContext, reshapeRectangle, true);
      collectSameSizeEntries(context, args, item, reshapeRectangleContext, reshapeRectangle, false);
    }
  }

  /**
   * Collects snap results based on snapping to grid lines/points.
   * Subclasses may add their own snappers, call this implementation as base if normal grid snapping is still needed.
   */
  protected void collectGridSnapResults(@Nonnull GraphSnapContext context, @Nonnull CollectSnapResultsEventArgs args, @Nonnull INode item, @Nonnull ReshapeRectangleContext reshapeRectangleContext, @Nonnull RectD reshapeRectangle) {
    // if the grid constraint provider was overwritten within the context it
    // takes precedence on the constraint provider found in the context lookup
    IGridConstraintProvider nodeGridConstraintProvider = context.getNodeGridConstraintProvider();
    // A provider set on the context takes precedence over the lookup. If neither exists, no grid
    // results are collected.
    IGridConstraintProvider<INode> gridConstraintProvider = (nodeGridConstraintProvider != null)
        ? nodeGridConstraintProvider
        : (IGridConstraintProvider<INode>) args.getContext().lookup(INodeGridConstraintProvider.class);
    if (gridConstraintProvider != null) {
      double snapDistance = args.getGridSnapDistance();
      // Find out which corner was really moved during the reshape operation
      HandlePositions reshapeDirectionXY = reshapeRectangleContext.getReshapePosition();
      // Check which edges are affected
      boolean topIncluded = reshapeRectangleContext.getTopLeftChangeFactor().y != 0 || reshapeRectangleContext.getReshapePolicy() == ReshapePolicy.HORIZONTAL;
      boolean leftIncluded = reshapeRectangleContext.getTopLeftChangeFactor().x != 0 || reshapeRectangleContext.getReshapePolicy() == ReshapePolicy.VERTICAL;
      boolean bottomIncluded = reshapeRectangleContext.getBottomRightChangeFactor().y != 0 || reshapeRectangleContext.getReshapePolicy() == ReshapePolicy.HORIZONTAL;
      boolean rightIncluded = reshapeRectangleContext.getBottomRightChangeFactor().x != 0 || reshapeRectangleContext.getReshapePolicy() == ReshapePolicy.VERTICAL;

      // Snap the corners of the reshape rectangle to the grid, once towards smaller and once towards greater values
      MutablePoint topLeft = reshapeRectangle.getTopLeft().toMutablePoint();
      MutablePoint topRight = reshapeRectangle.getTopLeft().toMutablePoint();
      MutablePoint bottomLeft = reshapeRectangle.getBottomRight().toMutablePoint();
      MutablePoint bottomRight = reshapeRectangle.getBottomRight().toMutablePoint();

      // Each corner is snapped once towards smaller and once towards greater coordinates, giving
      // the grid lines on both sides as candidates.
      gridConstraintProvider.snapToGrid(args.getContext(), item, topLeft, SnapPolicy.TO_SMALLER,
          SnapPolicy.TO_SMALLER);
      gridConstraintProvider.snapToGrid(args.getContext(), item, topRight, SnapPolicy.TO_GREATER,
          SnapPolicy.TO_GREATER);
      gridConstraintProvider.snapToGrid(args.getContext(), item, bottomLeft, SnapPolicy.TO_SMALLER,
          SnapPolicy.TO_SMALLER);
      gridConstraintProvider.snapToGrid(args.getContext(), item, bottomRight, SnapPolicy.TO_GREATER,
          SnapPolicy.TO_GREATER);

      // Calculate the offsets for every grid point that has to performed so that the snapping can take place
      IPoint topLeftXTranslation = leftIncluded ? computeSnapOffsetX(args, reshapeRectangleContext, reshapeRectangle,
          true,
          topLeft.getX()) : null;
      IPoint topRightXTranslation = leftIncluded ? computeSnapOffsetX(args, reshapeRectangleContext, reshapeRectangle,
          true,
          topRight.getX()) : null;
      IPoint bottomLeftXTranslation = rightIncluded ? computeSnapOffsetX(args, reshapeRectangleContext,
          reshapeRectangle, false,
          bottomLeft.getX()) : null;
      IPoint bottomRightXTranslation = rightIncluded ? computeSnapOffsetX(args, reshapeRectangleContext,
          reshapeRectangle, false,
          bottomRight.getX()) : null;
      IPoint topLeftYTranslation = topIncluded ? computeSnapOffsetY(args, reshapeRectangleContext, reshapeRectangle,
          true,
          topLeft.getY()) : null;
      IPoint topRightYTranslation = topIncluded ? computeSnapOffsetY(args, reshapeRectangleContext, reshapeRectangle,
          true,
          topRight.getY()) : null;
      IPoint bottomLeftYTranslation = bottomIncluded ? computeSnapOffsetY(args, reshapeRectangleContext,
          reshapeRectangle, false,
          bottomLeft.getY()) : null;
      IPoint bottomRightYTranslation = bottomIncluded ? computeSnapOffsetY(args, reshapeRectangleContext,
          reshapeRectangle, false,
          bottomRight.getY()) : null;

      // Check first if grid points are snapped, then, if grid lines are snapped
      if (GridSnapTypes.GRID_POINTS.equals(context.getGridSnapType().and(GridSnapTypes.GRID_POINTS))) {
        // Only the corner that the handle drags can snap to a grid point, and it must move on both
        // axes.
        if (HandlePositions.NORTH_WEST.equals(reshapeDirectionXY) && leftIncluded && topIncluded) {
          // We are resizing in NW direction
          IPoint snapTranslation = selectCornerSnapPoint(reshapeRectangleContext,
              topLeftXTranslation, topLeftYTranslation, topRightXTranslation, topRightYTranslation,
              snapDistance);
          if (snapTranslation != null) {
            RectD snapped = calculateResizedBounds(args.getDelta().x + snapTranslation.getX(),
                args.getDelta().y + snapTranslation.getY(), reshapeRectangleContext);
            // Create a corresponding snap result and add it to the pool
            addGridSnapResult(context, args, item, gridConstraintProvider,
                RectangleExtensions.getTopLeft(snapped),
                PointD.add(args.getNewLocation(),
                    PointExtensions.toPointD(snapTranslation)));
            return;
          }
        }
        if (HandlePositions.NORTH_EAST.equals(reshapeDirectionXY) && rightIncluded && topIncluded) {
          // We are resizing in NE direction
          IPoint snapTranslation = selectCornerSnapPoint(reshapeRectangleContext,
              bottomLeftXTranslation, topLeftYTranslation, bottomRightXTranslation,
              topRightYTranslation,
              snapDistance);
          if (snapTranslation != null) {
            RectD snapped = calculateResizedBounds(args.getDelta().x + snapTranslation.getX(),
                args.getDelta().y + snapTranslation.getY(), reshapeRectangleContext);
            // Create a corresponding snap result and add it to the pool
            addGridSnapResult(context, args, item, gridConstraintProvider,
                RectangleExtensions.getTopRight(snapped),
                PointD.add(args.getNewLocation(),
                    PointExtensions.toPointD(snapTranslation)));
            return;
          }
        }
        if (HandlePositions.SOUTH_WEST.equals(reshapeDirectionXY) && leftIncluded && bottomIncluded) {
          // We are resizing in SW direction
          IPoint snapTranslation = selectCornerSnapPoint(reshapeRectangleContext,
              topLeftXTranslation, bottomLeftYTranslation, topRightXTranslation,
              bottomRightYTranslation,
              snapDistance);
          if (snapTranslation != null) {
            RectD snapped = calculateResizedBounds(args.getDelta().x + snapTranslation.getX(),
                args.getDelta().y + snapTranslation.getY(), reshapeRectangleContext);
            // Create a corresponding snap result and add it to the pool
            addGridSnapResult(context, args, item, gridConstraintProvider,
                RectangleExtensions.getBottomLeft(snapped),
                PointD.add(args.getNewLocation(),
                    PointExtensions.toPointD(snapTranslation)));
            return;
          }
        }
        if (HandlePositions.SOUTH_EAST.equals(reshapeDirectionXY) && rightIncluded && bottomIncluded) {
          // We are resizing in SE direction
          IPoint snapTranslation = selectCornerSnapPoint(reshapeRectangleContext,
              bottomLeftXTranslation, bottomLeftYTranslation, bottomRightXTranslation,
              bottomRightYTranslation,
              snapDistance);
          if (snapTranslation != null) {
            RectD snapped = calculateResizedBounds(args.getDelta().x + snapTranslation.getX(),
                args.getDelta().y + snapTranslation.getY(), reshapeRectangleContext);
            // Create a corresponding snap result and add it to the pool
            addGridSnapResult(context, args, item, gridConstraintProvider,
                RectangleExtensions.getBottomRight(snapped),
                PointD.add(args.getNewLocation(),
                    PointExtensions.toPointD(snapTranslation)));
            return;
          }
        }
      }

      if (GridSnapTypes.VERTICAL_LINES.equals(
          context.getGridSnapType().and(GridSnapTypes.VERTICAL_LINES))) {
        SnapTypes snapTypes = getSnapTypesForPolicy(reshapeRectangleContext.getReshapePolicy(), SnapTypes.SNAPPED_X);
        IPoint snapTranslation;
        // Both components must be within the snap distance, because a ratio-keeping policy may
        // turn an x snap into a y movement.
        if (topLeftXTranslation != null &&
            Math.abs(topLeftXTranslation.getX()) < snapDistance &&
            Math.abs(topLeftXTranslation.getY()) < snapDistance) {

          // Calculate the translation for the left line
          snapTranslation = topLeftXTranslation;
          RectD snapped = calculateResizedBounds(args.getDelta().x + snapTranslation.getX(),
              args.getDelta().y + snapTranslation.getY(), reshapeRectangleContext);

          // The visible grid line runs from the grid coordinate just above the side to the one
          // just below it.
          double startCoordinateLeft = snapToGridCoordinate(args, item, gridConstraintProvider, snapped.x, snapped.y,
              /*Smaller*/true,  true);
          double endCoordinateLeft = snapToGridCoordinate(args, item, gridConstraintProvider, snapped.x,
              RectangleExtensions.getMaxY(snapped),
              /*Smaller*/false,  true);
          // Calculate the position where the rectangle is and translate it by the snap offset
          PointD fixPointLeft = new PointD(snapped.x, RectangleExtensions.getCenter(snapped).y);

          addGridLineSnapResult(context, args, item, SnapLineSnapTypes.LEFT, fixPointLeft,
              PointExtensions.toPointD(snapTranslation),
              PointD.add(args.getNewLocation(), PointExtensions.toPointD(snapTranslation)),
              startCoordinateLeft, endCoordinateLeft, fixPointLeft, snapTypes);
        }

        if (topRightXTranslation != null &&
            Math.abs(topRightXTranslation.getX()) < snapDistance &&
            Math.abs(topRightXTranslation.getY()) < snapDistance) {

          // Calculate the translation for the left line
          snapTranslation = topRightXTranslation;
          RectD snapped = calculateResizedBounds(args.getDelta().x + snapTranslation.getX(),
              args.getDelta().y + snapTranslation.getY(), reshapeRectangleContext);

          double startCoordinateLeft = snapToGridCoordinate(args, item, gridConstraintProvider, snapped.x, snapped.y,
              /*Smaller*/true,  true);
          double endCoordinateLeft = snapToGridCoordinate(args, item, gridConstraintProvider, snapped.x,
              RectangleExtensions.getMaxY(snapped),
              /*Smaller*/false,  true);
          // Calculate the position where the rectangle is and translate it by the snap offset
          PointD fixPointLeft = new PointD(snapped.x, RectangleExtensions.getCenter(snapped).y);

          addGridLineSnapResult(context, args, item, SnapLineSnapTypes.LEFT, fixPointLeft,
              PointExtensions.toPointD(snapTranslation),
              PointD.add(args.getNewLocation(),
                  PointExtensions.toPointD(snapTranslation)),
              startCoordinateLeft, endCoordinateLeft, fixPointLeft, snapTypes);
        }

        if (bottomLeftXTranslation != null &&
            Math.abs(bottomLeftXTranslation.getX()) < snapDistance &&
            Math.abs(bottomLeftXTranslation.getY()) < snapDistance) {

          // Calculate the translation for the right line
          snapTranslation = bottomLeftXTranslation;
          RectD snapped = calculateResizedBounds(args.getDelta().x + snapTranslation.getX(),
              args.getDelta().y + snapTranslation.getY(), reshapeRectangleContext);

          double startCoordinateRight = snapToGridCoordinate(args, item, gridConstraintProvider,
              RectangleExtensions.getMaxX(snapped), snapped.y,
              /*Smaller*/true,  true);
          double endCoordinateRight = snapToGridCoordinate(args, item, gridConstraintProvider,
              RectangleExtensions.getMaxX(snapped), RectangleExtensions.getMaxY(snapped),
              /*Smaller*/false,  true);
          // Calculate the position where the rectangle is and translate it by the snap offset
          PointD fixPointRight = new PointD(RectangleExtensions.getMaxX(snapped),
              RectangleExtensions.getCenter(snapped).y);

          addGridLineSnapResult(context, args, item, SnapLineSnapTypes.RIGHT, fixPointRight,
              PointExtensions.toPointD(snapTranslation),
              PointD.add(args.getNewLocation(),
                  PointExtensions.toPointD(snapTranslation)),
              startCoordinateRight, endCoordinateRight, fixPointRight, snapTypes);
        }

        if (bottomRightXTranslation != null &&
            Math.abs(bottomRightXTranslation.getX()) < snapDistance &&
            Math.abs(bottomRightXTranslation.getY()) < snapDistance) {

          // Calculate the translation for the right line
          snapTranslation = bottomRightXTranslation;
          RectD snapped = calculateResizedBounds(args.getDelta().x + snapTranslation.getX(),
              args.getDelta().y + snapTranslation.getY(), reshapeRectangleContext);

          double startCoordinateRight = snapToGridCoordinate(args, item, gridConstraintProvider,
              RectangleExtensions.getMaxX(snapped), snapped.y,
              /*Smaller*/true,  true);
          double endCoordinateRight = snapToGridCoordinate(args, item, gridConstraintProvider,
              RectangleExtensions.getMaxX(snapped), RectangleExtensions.getMaxY(snapped),
              /*Smaller*/false,  true);
          // Calculate the position where the rectangle is and translate it by the snap offset
          PointD fixPointRight = new PointD(RectangleExtensions.getMaxX(snapped),
              RectangleExtensions.getCenter(snapped).y);

          addGridLineSnapResult(context, args, item, SnapLineSnapTypes.RIGHT, fixPointRight,
              PointExtensions.toPointD(snapTranslation),
              PointD.add(args.getNewLocation(),
                  PointExtensions.toPointD(snapTranslation)),
              startCoordinateRight, endCoordinateRight, fixPointRight, snapTypes);
        }
      }

      if (GridSnapTypes.HORIZONTAL_LINES.equals(
          context.getGridSnapType().and(GridSnapTypes.HORIZONTAL_LINES))) {
        // Calculate the translation for horizontal lines
        SnapTypes snapTypes = getSnapTypesForPolicy(reshapeRectangleContext.getReshapePolicy(), SnapTypes.SNAPPED_Y);
        IPoint snapTranslation;
        if (topLeftYTranslation != null &&
            Math.abs(topLeftYTranslation.getX()) < snapDistance &&
            Math.abs(topLeftYTranslation.getY()) < snapDistance) {

          // Calculate the translation for the top line
          snapTranslation = topLeftYTranslation;
          RectD snapped = calculateResizedBounds(args.getDelta().x + snapTranslation.getX(),
              args.getDelta().y + snapTranslation.getY(), reshapeRectangleContext);

          double startCoordinateTop = snapToGridCoordinate(args, item, gridConstraintProvider, snapped.x, snapped.y,
              /*Smaller*/true,  false);
          double endCoordinateTop = snapToGridCoordinate(args, item, gridConstraintProvider,
              RectangleExtensions.getMaxX(snapped), snapped.y,
              /*Smaller*/false,  false);
          // Calculate the position where the rectangle is and translate it by the snap offset
          PointD fixPointTop = new PointD(RectangleExtensions.getCenter(snapped).x, snapped.y);

          addGridLineSnapResult(context, args, item, SnapLineSnapTypes.TOP, fixPointTop,
              PointExtensions.toPointD(snapTranslation),
              PointD.add(args.getNewLocation(), PointExtensions.toPointD(snapTranslation)),
              startCoordinateTop, endCoordinateTop, fixPointTop, snapTypes);
        }

        if (topRightYTranslation != null &&
            Math.abs(topRightYTranslation.getX()) < snapDistance &&
            Math.abs(topRightYTranslation.getY()) < snapDistance) {

          // Calculate the translation for the top line
          snapTranslation = topRightYTranslation;
          RectD snapped = calculateResizedBounds(args.getDelta().x + snapTranslation.getX(),
              args.getDelta().y + snapTranslation.getY(), reshapeRectangleContext);

          double startCoordinateTop = snapToGridCoordinate(args, item, gridConstraintProvider, snapped.x, snapped.y,
              /*Smaller*/true,  false);
          double endCoordinateTop = snapToGridCoordinate(args, item, gridConstraintProvider,
              RectangleExtensions.getMaxX(snapped),
              snapped.y,
              /*Smaller*/false,  false);
          // Calculate the position where the rectangle is and translate it by the snap offset
          PointD fixPointTop = new PointD(RectangleExtensions.getCenter(snapped).x, snapped.y);

          addGridLineSnapResult(context, args, item, SnapLineSnapTypes.TOP, fixPointTop,
              PointExtensions.toPointD(snapTranslation),
              PointD.add(args.getNewLocation(), PointExtensions.toPointD(snapTranslation)),
              startCoordinateTop, endCoordinateTop, fixPointTop, snapTypes);
        }

        if (bottomLeftYTranslation != null &&
            Math.abs(bottomLeftYTranslation.getX()) < snapDistance &&
            Math.abs(bottomLeftYTranslation.getY()) < snapDistance) {

          // Calculate the translation for the bottom line
          snapTranslation = bottomLeftYTranslation;
          RectD snapped = calculateResizedBounds(args.getDelta().x + snapTranslation.getX(),
              args.getDelta().y + snapTranslation.getY(), reshapeRectangleContext);

          double startCoordinateBottom = snapToGridCoordinate(args, item, gridConstraintProvider, snapped.x,
              RectangleExtensions.getMaxY(snapped),
              /*Smaller*/true,  false);
          double endCoordinateBottom = snapToGridCoordinate(args, item, gridConstraintProvider,
              RectangleExtensions.getMaxX(snapped),
              RectangleExtensions.getMaxY(snapped),
              /*Smaller*/false,  false);
          // Calculate the position where the rectangle is and translate it by the snap offset
          PointD fixPointBottom = new PointD(RectangleExtensions.getCenter(snapped).x,
              RectangleExtensions.getMaxY(snapped));

          addGridLineSnapResult(context, args, item, SnapLineSnapTypes.BOTTOM, fixPointBottom,
              PointExtensions.toPointD(snapTranslation),
              PointD.add(args.getNewLocation(), PointExtensions.toPointD(snapTranslation)),
              startCoordinateBottom, endCoordinateBottom, fixPointBottom, snapTypes);
        }

        if (bottomRightYTranslation != null &&
            Math.abs(bottomRightYTranslation.getX()) < snapDistance &&
            Math.abs(bottomRightYTranslation.getY()) < snapDistance) {

          // Calculate the translation for the bottom line
          snapTranslation = bottomRightYTranslation;
          RectD snapped = calculateResizedBounds(args.getDelta().x + snapTranslation.getX(),
              args.getDelta().y + snapTranslation.getY(), reshapeRectangleContext);

          double startCoordinateBottom = snapToGridCoordinate(args, item, gridConstraintProvider, snapped.x,
              RectangleExtensions.getMaxY(snapped),
              /*Smaller*/true,  false);
          double endCoordinateBottom = snapToGridCoordinate(args, item, gridConstraintProvider,
              RectangleExtensions.getMaxX(snapped), RectangleExtensions.getMaxY(snapped),
              /*Smaller*/false,  false);
          // Calculate the position where the rectangle is and translate it by the snap offset
          PointD fixPointBottom = new PointD(RectangleExtensions.getCenter(snapped).x,
              RectangleExtensions.getMaxY(snapped));

          addGridLineSnapResult(context, args, item, SnapLineSnapTypes.BOTTOM, fixPointBottom,
              PointExtensions.toPointD(snapTranslation),
              PointD.add(args.getNewLocation(), PointExtensions.toPointD(snapTranslation)),
              startCoordinateBottom, endCoordinateBottom, fixPointBottom, snapTypes);
        }
      }
    }
  }


  /**
   * Computes the additional delta that moves the left or right border onto the given x coordinate, or
   * <code>null</code> if this is not possible within the constraints.
   */
  private IPoint computeSnapOffsetX(CollectSnapResultsEventArgs args,ReshapeRectangleContext reshapeRectangleContext,
                                    @Nonnull RectD reshapeRectangle,
                                    boolean leftModified, double snapCoordinate) {
    double difference = leftModified ? snapCoordinate - reshapeRectangle.x
                                       : snapCoordinate - reshapeRectangle.getMaxX();

    // A border that already lies on the coordinate returns a zero offset at once, and that offset
    // skips the size constraint check below.
    if (difference == 0) {
      return PointD.ORIGIN;
    }

    double deltaY, deltaX;

    // with policy NONE or HORIZONTAL only the x direction changes
    if (reshapeRectangleContext.getReshapePolicy() == ReshapePolicy.NONE ||
        reshapeRectangleContext.getReshapePolicy() == ReshapePolicy.HORIZONTAL) {
      if (leftModified && reshapeRectangleContext.getTopLeftChangeFactor().x != 0) {
        // Dividing by the change factor turns a border displacement into a mouse delta. Example: a
        // factor of -1 on the left side and a difference of 4 give deltaX = -4.
        deltaX = difference / reshapeRectangleContext.getTopLeftChangeFactor().x;
      } else if (!leftModified && reshapeRectangleContext.getBottomRightChangeFactor().x != 0) {
        deltaX = difference / reshapeRectangleContext.getBottomRightChangeFactor().x;
      } else {
        return null;
      }
      deltaY = 0;
    } else if (reshapeRectangleContext.getReshapePolicy() == ReshapePolicy.VERTICAL) {
      if (reshapeRectangleContext.getSizeChangeFactor().height == 0) {
        return null;
      }
      double xComponent;
      if (reshapeRectangleContext.getSizeChangeFactor().width == 0) {
        // if there is no horizontal component then use a standard translation as resize result
        // to compute the size difference
        xComponent = difference / (leftModified ? -.5 : .5);
      } else if (leftModified && reshapeRectangleContext.getTopLeftChangeFactor().x != 0) {
        // calculate the delta X direction by the change of the corner in X
        xComponent = (difference / reshapeRectangleContext.getTopLeftChangeFactor().x) *
                     reshapeRectangleContext.getSizeChangeFactor().width;
      } else if (!leftModified && reshapeRectangleContext.getBottomRightChangeFactor().x != 0) {
        // calculate the delta X direction by the change of the corner in X
        xComponent = (difference / reshapeRectangleContext.getBottomRightChangeFactor().x) *
                     reshapeRectangleContext.getSizeChangeFactor().width;
      } else {
        return null;
      }
      // The delta is applied in Y direction only
      deltaX = 0;
      // using the vertical component
      deltaY = (xComponent / reshapeRectangleContext.getRatio()) /
               reshapeRectangleContext.getSizeChangeFactor().height;
    } else {
      // Without a width factor in MINIMUM, MAXIMUM or PROJECTION, the border move is mapped to
      // deltaX directly, and no ratio correction is made.
      if (reshapeRectangleContext.getSizeChangeFactor().width == 0) {
        deltaY = 0;
        if (leftModified && reshapeRectangleContext.getTopLeftChangeFactor().x != 0) {
          deltaX = difference / reshapeRectangleContext.getTopLeftChangeFactor().x;
        } else if (!leftModified && reshapeRectangleContext.getBottomRightChangeFactor().x != 0) {
          deltaX = difference / reshapeRectangleContext.getBottomRightChangeFactor().x;
        } else {
          return null;
        }
      } else {
        double XSizeChangeFactor;

        if (leftModified && reshapeRectangleContext.getTopLeftChangeFactor().x != 0) {
          XSizeChangeFactor = (difference / reshapeRectangleContext.getTopLeftChangeFactor().x) *
                              reshapeRectangleContext.getSizeChangeFactor().width;
        } else if (!leftModified && reshapeRectangleContext.getBottomRightChangeFactor().x != 0) {
          XSizeChangeFactor = (difference / reshapeRectangleContext.getBottomRightChangeFactor().x) *
                        reshapeRectangleContext.getSizeChangeFactor().width;
        } else {
          return null;
        }
        // Calculate the delta for the width change
        IPoint result = computeDeltaForPolicy(args, reshapeRectangleContext, XSizeChangeFactor, /*verticalComponent*/true);
        if (result == null) {
          return null;
        }
        deltaX = result.getX();
        deltaY = result.getY();
      }
    }

    // Check if the calculated rectangle satisfies the constraints
    if (!isWithinSizeConstraints(calculateResizedBounds(args.getDelta().x + (deltaX), args.getDelta().y + deltaY,
      reshapeRectangleContext), reshapeRectangleContext)) {
      return null;
    }
    return new PointD(deltaX, deltaY);
  }

  /**
   * Computes the additional delta that moves the top or bottom border onto the given y coordinate, or
   * <code>null</code> if this is not possible within the constraints.
   */
  private IPoint computeSnapOffsetY(CollectSnapResultsEventArgs args,ReshapeRectangleContext reshapeRectangleContext,
                                    @Nonnull RectD reshapeRectangle, boolean topModified,
                                    double snapCoordinate) {
    double difference = topModified ? snapCoordinate - reshapeRectangle.y
                                       : snapCoordinate - reshapeRectangle.getMaxY();

    if (difference == 0) {
      return PointD.ORIGIN;
    }

    double deltaX, deltaY;

    // with policy NONE or VERTICAL only the y direction changes
    if (reshapeRectangleContext.getReshapePolicy() == ReshapePolicy.NONE ||
        reshapeRectangleContext.getReshapePolicy() == ReshapePolicy.VERTICAL) {
      deltaX = 0;
      if (topModified && reshapeRectangleContext.getTopLeftChangeFactor().y != 0) {
        deltaY = difference / reshapeRectangleContext.getTopLeftChangeFactor().y;
      } else if (!topModified && reshapeRectangleContext.getBottomRightChangeFactor().y != 0) {
        deltaY = difference / reshapeRectangleContext.getBottomRightChangeFactor().y;
      } else {
        return null;
      }
    } else if (reshapeRectangleContext.getReshapePolicy() == ReshapePolicy.HORIZONTAL) {
      if (reshapeRectangleContext.getSizeChangeFactor().width == 0) {
        return null;
      }
      double yDelta;
      if (reshapeRectangleContext.getSizeChangeFactor().height == 0) {
        // if there is no vertical component then use a standard translation as resize result
        // to compute the size difference
        yDelta = difference / (topModified ? -.5 : .5);
      } else if (topModified && reshapeRectangleContext.getTopLeftChangeFactor().y != 0) {
        // calculate the delta Y direction by the change of the corner in Y
        yDelta = (difference / reshapeRectangleContext.getTopLeftChangeFactor().y) *
                 reshapeRectangleContext.getSizeChangeFactor().height;
      } else if (!topModified && reshapeRectangleContext.getBottomRightChangeFactor().y != 0) {
        // calculate the delta Y direction by the change of the corner in Y
        yDelta = (difference / reshapeRectangleContext.getBottomRightChangeFactor().y) *
                 reshapeRectangleContext.getSizeChangeFactor().height;
      } else {
        return null;
      }
      // The delta is applied in X direction only
      deltaY = 0;
      // using the horizontal component
      deltaX = (yDelta * reshapeRectangleContext.getRatio()) /
               reshapeRectangleContext.getSizeChangeFactor().width;
    } else {
      if (reshapeRectangleContext.getSizeChangeFactor().height == 0) {
        deltaX = 0;
        if (topModified && reshapeRectangleContext.getTopLeftChangeFactor().y != 0) {
          deltaY = difference / reshapeRectangleContext.getTopLeftChangeFactor().y;
        } else if (!topModified && reshapeRectangleContext.getBottomRightChangeFactor().y != 0) {
          deltaY = difference / reshapeRectangleContext.getBottomRightChangeFactor().y;
        } else {
          return null;
        }
      } else {
        double YSizeChangeFactor;

        if (topModified && reshapeRectangleContext.getTopLeftChangeFactor().y != 0) {
          YSizeChangeFactor = (difference / reshapeRectangleContext.getTopLeftChangeFactor().y) *
                  reshapeRectangleContext.getSizeChangeFactor().height;
        } else if (!topModified && reshapeRectangleContext.getBottomRightChangeFactor().y != 0 ) {
          YSizeChangeFactor = (difference / reshapeRectangleContext.getBottomRightChangeFactor().y) *
                  reshapeRectangleContext.getSizeChangeFactor().height;
        } else {
          return null;
        }
        // Calculate the delta for the height change
        IPoint result = computeDeltaForPolicy(args, reshapeRectangleContext, YSizeChangeFactor, /*verticalComponent*/false);
        if (result == null) {
          return null;
        }
        deltaX = result.getX();
        deltaY = result.getY();
      }
    }

    // Check if the calculated rectangle satisfies the constraints
    if (!isWithinSizeConstraints(calculateResizedBounds(args.getDelta().x + (deltaX), args.getDelta().y + deltaY,
        reshapeRectangleContext), reshapeRectangleContext)) {
      return null;
    }
    return new PointD(deltaX, deltaY);
  }

  /**
   * Combines the given x and y translations into a corner translation and returns the shortest one that lies within
   * the snap distance, or <code>null</code>.
   */
  private IPoint selectCornerSnapPoint(ReshapeRectangleContext reshapeRectangleContext, IPoint pointA, IPoint pointB,
                                       IPoint pointC, IPoint pointD, double snapDistance) {
    IPoint snapTranslation = null;
    // Under NONE the x and y snaps are independent, so each x candidate is paired with each y
    // candidate and the shortest pair wins.
    if (reshapeRectangleContext.getReshapePolicy() == ReshapePolicy.NONE) {
      // The policy is NONE so both lines (X,Y) are adjusted independently
      if (pointA != null && pointB != null) {
        snapTranslation = pickShorterVector(pointA.getX(), pointB.getY(), snapTranslation);
      }
      if (pointC != null && pointB != null) {
        snapTranslation = pickShorterVector(pointC.getX(), pointB.getY(), snapTranslation);
      }

      if (pointA != null && pointD != null) {
        snapTranslation = pickShorterVector(pointA.getX(), pointD.getY(), snapTranslation);
      }
      if (pointC != null && pointD != null) {
        snapTranslation = pickShorterVector(pointC.getX(), pointD.getY(), snapTranslation);
      }
    } else {
      // If both size change factors have the same sign, the X and Y translations of the same corner have to match,
      // otherwise the translations of the opposite corners have to match
      if (reshapeRectangleContext.getSizeChangeFactor().width *
          reshapeRectangleContext.getSizeChangeFactor().height > 0) {
        if (pointA != null &&
            pointB != null && pointA.getX() == pointB.getX() && pointA.getY() == pointB.getY()) {
          snapTranslation = pointA;
        }
        if (pointC != null &&
            pointD != null && pointC.getX() == pointD.getX() && pointC.getY() == pointD.getY()) {
          snapTranslation = pickShorterVector(pointC.getX(), pointC.getY(), snapTranslation);
        }
      } else {
        if (pointA != null &&
            pointD != null && pointA.getX() == pointD.getX() && pointA.getY() == pointD.getY()) {
          snapTranslation = pointA;
        }
        if (pointC != null &&
            pointB != null && pointC.getX() == pointB.getX() && pointC.getY() == pointB.getY()) {
          snapTranslation = pickShorterVector(pointC.getX(), pointC.getY(), snapTranslation);
        }
      }
    }
    // A candidate exactly at the snap distance is still accepted, because the test is "not greater
    // than".
    if (snapTranslation != null &&
        !(PointExtensions.toPointD(snapTranslation).getSquaredVectorLength() >
            (snapDistance * snapDistance))) {
      return snapTranslation;
    }
    return null;
  }


  /**
   * Helper method which picks the shorter vector defined by (x,y) and snapTranslation.
   */
  IPoint pickShorterVector(double x, double y, IPoint snapTranslation) {
    PointD result = new PointD(x, y);
    // On ties the existing translation is kept; a null translation is always replaced.
    if (snapTranslation == null || !(PointExtensions.toPointD(snapTranslation).getSquaredVectorLength() <=
                                         result.getSquaredVectorLength())) {
      snapTranslation = result;
    }
    return snapTranslation;
  }

  /**
   * Method which computes the next grid coordinate before (left) or after the given point along the edge.
   */
  private double snapToGridCoordinate(CollectSnapResultsEventArgs args, INode item, IGridConstraintProvider
      <INode> gridConstraintProvider, double startX, double startY, boolean left, boolean horizontal) {
    // The 0.01 nudge makes the snap go to the next grid coordinate beyond the point. A point that
    // already lies on the grid would otherwise snap to itself.
    double delta = left ? -.01 : .01;
    MutablePoint startPoint = horizontal ? new MutablePoint(startX, startY + delta) :
                                new MutablePoint(startX + delta,
                                    startY);
    if (horizontal) {
      gridConstraintProvider.snapToGrid(args.getContext(), item, startPoint,
          SnapPolicy.NO_SNAPPING, /*y axis*/left ? SnapPolicy.TO_SMALLER : SnapPolicy.TO_GREATER);
    } else {
      gridConstraintProvider.snapToGrid(args.getContext(), item, startPoint,
          left ? SnapPolicy.TO_SMALLER : SnapPolicy.TO_GREATER, SnapPolicy.NO_SNAPPING);
    }

    return horizontal ? startPoint.getY() : startPoint.getX();
  }

  /**
   * Adds a new result for the snap with a grid line.
   * @param context The graph snap context for the current snap context
   * @param args The collect snap results event to which to add the snap result.
   * @param item The item which corresponds to the snap.
   * @param snapLineSnapType determines on which edge of the item the line should lie.
   * @param startCoordinate The position on which the snap line should start for visualization
   * @param snapOffset The amount which the item has to move to snap with the SnapLine
   * @param fixPoint The snap lines attaches to this point
   * @param startGridCoordinate The grid point at which the first grid line snap should be performed
   * @param endGridCoordiante The grid point at which the last grid line snap should be performed
   * @param visualizationPosition The point at which the snapped line is centered
   * @param snapType the types that describe which edges of the item are snapped.
   */
  protected void addGridLineSnapResult(@Nonnull GraphSnapContext context, @Nonnull CollectSnapResultsEventArgs args, @Nonnull INode item, @Nonnull SnapLineSnapTypes snapLineSnapType, @Nonnull IPoint startCoordinate, @Nonnull PointD snapOffset, @Nonnull PointD fixPoint, double startGridCoordinate, double endGridCoordiante, @Nonnull PointD visualizationPosition, @Nonnull SnapTypes snapType) {
    // The line is horizontal if the type shares any flag with HORIZONTAL.
    boolean isHorizontal = !SnapLineSnapTypes.NONE.equals(snapLineSnapType.and(SnapLineSnapTypes.HORIZONTAL));
    PointBasedSnapLine snapLine = new PointBasedSnapLine(startCoordinate,
                                                         isHorizontal
                                                             ? SnapLineOrientation.HORIZONTAL
                                                             : SnapLineOrientation.VERTICAL,
                                                         snapLineSnapType, SnapLine.SNAP_LINE_FIXED_LINE_KEY,
                                                         visualizationPosition, startGridCoordinate,
                                                         endGridCoordiante, this, 500);
    // Grid line scores start at 1000, so they outrank snap-line results, which score at most the
    // snap distance. They fall with the summed absolute offset.
    double score = 1000.0 - (Math.abs(snapOffset.x) + Math.abs(snapOffset.y));

    SnapResult snapResult = new SnapLineSnapResult(score,
            snapOffset, snapLine, snapLine, fixPoint, item, snapType);
    args.addSnapResult(snapResult);
  }

  /**
   * Adds a new result for the snap with a grid point.
   * @param context The graph snap context for the current snap context
   * @param args The collect snap results event to which to add the snap result.
   * @param item The item which corresponds to the snap.
   * @param gridConstraintProvider the grid constraint provider that provides logic for this snap.
   * @param gridCoordinate the location of the new grid point.
   * @param snapOffset The snapped location of the item
   */
  protected void addGridSnapResult(@Nonnull GraphSnapContext context, @Nonnull CollectSnapResultsEventArgs args, @Nonnull INode item, @Nonnull IGridConstraintProvider<INode> gridConstraintProvider, @Nonnull PointD gridCoordinate, @Nonnull PointD snapOffset) {
    GridSnapTag tag = new GridSnapTag<>(gridConstraintProvider, gridCoordinate);
    // Grid point results always score 1000 and always report both axes as snapped.
    SnapResult snapResult = SnapResult.createPointSnapResult(snapOffset, 1000.0, tag, tag,
                                                             SnapTypes.SNAPPED_XY);
    args.addSnapResult(snapResult);
  }

  /**
   * Searches for items with the same width (xDir) or height as the reshaped rectangle within the range that can be
   * reached with the snap distance and adds a same size snap result for them.
   */
  private void collectSameSizeEntries(GraphSnapContext context, CollectSnapResultsEventArgs args, INode item,
                                      ReshapeRectangleContext reshapeRectangleContext, @Nonnull RectD reshapeRectangle, boolean xDir) {
    RectD itemRect = reshapeRectangle;
    double size = xDir ? itemRect.width : itemRect.height;
    double ratio = reshapeRectangleContext.getRatio();
    double ratioSq = 1 / Math.sqrt(ratio * ratio + 1);
    int sigmum = (int) Math.signum(reshapeRectangleContext.getSizeChangeFactor().width);
    final int sigmumY = (int) Math.signum(reshapeRectangleContext.getSizeChangeFactor().height);
    // If both change factors are zero, the size does not change, so no same size entries can be found
    if (sigmum == 0 && sigmumY == 0) {
      return;
    }
    PointD marginStart = PointD.ORIGIN;
    PointD marginEnd = PointD.ORIGIN;

    switch (reshapeRectangleContext.getReshapePolicy()) {
      case NONE: {
        // For NONE keep the marginStart == marginEnd
        marginEnd = marginStart = xDir ? new PointD(args.getSnapDistance(), 0)
                                       : new PointD(0, args.getSnapDistance());
        break;
      }
      case HORIZONTAL: {
        marginEnd = marginStart = new PointD(args.getSnapDistance(), 0);
        break;
      }
      case VERTICAL: {
        marginEnd = marginStart = new PointD(0, args.getSnapDistance());
        break;
      }
      case PROJECTION: {
        // This is the same normalisation as in getSnapLines: the margin is a vector of length snap
        // distance along the ratio direction, signed like the size factors.
        double scalarX = args.getSnapDistance() * ratio * ratioSq * sigmum;
        double scalarY = args.getSnapDistance() * ratioSq * sigmumY;

        marginEnd = marginStart = new PointD(scalarX, scalarY);
        break;
      }
      case MINIMUM: {
        if (sigmum == 0) {
          marginEnd = marginStart = new PointD(0, args.getSnapDistance());
          break;
        }
        if (sigmumY == 0) {
          marginEnd = marginStart = new PointD(args.getSnapDistance(), 0);
          break;
        }
        // These compare the width change with the height change in width units to see which axis
        // currently governs MINIMUM. The search margin is then put on that axis.
        double xSize1 = args.getDelta().x * reshapeRectangleContext.getSizeChangeFactor().width;
        double ySize1 = args.getDelta().y * reshapeRectangleContext.getSizeChangeFactor().height * ratio;
        double locationDelta;
        if (xSize1 <= ySize1) {
          marginStart = new PointD(args.getSnapDistance() * sigmum, 0);
          locationDelta = (ySize1 - xSize1) / reshapeRectangleContext.getSizeChangeFactor().width;
        } else {
          marginStart = new PointD(0, args.getSnapDistance() * sigmumY);
          locationDelta = (xSize1 - ySize1) / reshapeRectangleContext.getSizeChangeFactor().height;
        }
        // If the other axis is more than a snap distance away from taking over, a symmetric margin
        // is enough. Otherwise the far end of the margin is moved to the ratio-keeping point on
        // the snap circle.
        if (Math.abs(locationDelta) > args.getSnapDistance()) {
          marginEnd = marginStart;
        } else {
          // project the delta onto the points within snap distance that preserve the ratio
          IPoint projected = solveAspectRatioPoint(reshapeRectangleContext, args.getDelta(), args.getSnapDistance(), /*forceGreaterHeight*/
              false);
          marginEnd = projected != null
              ? new PointD(projected.getX() - args.getDelta().x, projected.getY() - args.getDelta().y)
              : marginStart;
        }
        break;
      }
      case MAXIMUM: {
        if (sigmum == 0) {
          marginEnd = marginStart = new PointD(0, args.getSnapDistance());
          break;
        }
        if (sigmumY == 0) {
          marginEnd = marginStart = new PointD(args.getSnapDistance(), 0);
          break;
        }
        double xSize1 = args.getDelta().x * reshapeRectangleContext.getSizeChangeFactor().width;
        double ySize1 = args.getDelta().y * reshapeRectangleContext.getSizeChangeFactor().height * ratio;
        double locationDelta;
        // This mirrors MINIMUM, with the roles of start and end reversed. The bound here is >=,
        // whereas MINIMUM uses >.
        if (xSize1 >= ySize1) {
          marginEnd = new PointD(args.getSnapDistance() * sigmum, 0);
          locationDelta = -(xSize1 - ySize1) / reshapeRectangleContext.getSizeChangeFactor().width;
        } else {
          marginEnd = new PointD(0, args.getSnapDistance() * sigmumY);
          locationDelta = -(ySize1 - xSize1) / reshapeRectangleContext.getSizeChangeFactor().height;
        }
        if (Math.abs(locationDelta) >= args.getSnapDistance()) {
          marginStart = marginEnd;
        } else {
          // project the delta onto the points within snap distance that preserve the ratio
          IPoint projected = solveAspectRatioPoint(reshapeRectangleContext, args.getDelta(), args.getSnapDistance(), /*forceGreaterHeight*/
              true);
          marginStart = projected != null
              ? new PointD(projected.getX() - args.getDelta().x, projected.getY() - args.getDelta().y)
              : marginEnd;
        }
        break;
      }
      default:
        break;
    }
    // The sizes reachable within the snap distance lie between the bounds at delta - marginStart
    // and at delta + marginEnd. They are also clamped to the minimum and maximum size before the
    // same-size search.
    RectD startBounds = calculateResizedBounds(args.getDelta().x - marginStart.x, args.getDelta().y -
                                                   marginStart.y, reshapeRectangleContext);
    RectD endBounds = calculateResizedBounds(args.getDelta().x + marginEnd.x, args.getDelta().y +
                                                 marginEnd.y, reshapeRectangleContext);

    IListEnumerable<RectD> results;

    double minSize = xDir ? reshapeRectangleContext.getMinimumSize().getWidth()
        : reshapeRectangleContext.getMinimumSize().getHeight(); 
    double maxSize = xDir ? reshapeRectangleContext.getMaximumSize().getWidth() :
                     reshapeRectangleContext.getMaximumSize().getHeight();

    if (xDir) {
      double minWidth = Math.max(minSize, Math.min(startBounds.width, endBounds.width));
      double maxWidth = Math.min(maxSize, Math.max(startBounds.width, endBounds.width));
      
      // Scan for neighboring nodes with identical size
      results = context.findSameWidthEntries(size,
        maxWidth, minWidth);
    } else {
      double minHeight = Math.max(minSize, Math.min(startBounds.height, endBounds.height));
      double maxHeight = Math.min(maxSize, Math.max(startBounds.height, endBounds.height));
      
      // Scan for neighboring nodes with identical height
      results = context.findSameHeightEntries(size, maxHeight, minHeight);
    }
    // Only the first match found decides the snapped size. All matches are still handed on for
    // visualisation.
    if (results.size() > 0) { 
      double finalWidth = xDir ? results.getItem(0).width : results.getItem(0).height;
      // A found size outside the size constraints is dropped, even though it lies within the
      // search range.
      if (finalWidth >= minSize && finalWidth <= maxSize) {
        IPoint snapResult = computeDeltaForPolicy(args, reshapeRectangleContext, finalWidth - size, xDir);
        if (snapResult != null) {
          PointD translation = PointExtensions.toPointD(snapResult);
          addSameSizeSnapResult(context, args, item, xDir ? SnapLineOrientation.HORIZONTAL : SnapLineOrientation.VERTICAL,
                                results, finalWidth, translation);
        }
      }
    }
  }

  /**
   * Helper method which tries to find the point within the snap distance of the delta which preserves the ratio
   * of the size change.
   * @param reshapeContext the context of the current reshape operation
   * @param delta the vector by which the node was already moved
   * @param snapDistance the maximal length of the segment according to the snap distance
   * @param rather which of the two solutions is preferred
   */
  private IPoint solveAspectRatioPoint(ReshapeRectangleContext reshapeContext, @Nonnull PointD delta, double snapDistance, boolean rather) {
    if (reshapeContext.getSizeChangeFactor().width == 0 ||
        reshapeContext.getSizeChangeFactor().height == 0) {
      return null;
    }
    // the factor and direction of the resize
    double actRatio = reshapeContext.getInitialBounds().width /
                reshapeContext.getInitialBounds().height;
    actRatio /= reshapeContext.getSizeChangeFactor().width;
    actRatio *= reshapeContext.getSizeChangeFactor().height;

    // Found PointD (x,y) so that (x - delta.x)^2  + (y - delta.y)^2 = distance^2
    double xd = delta.x;
    double yd = delta.y;
    double l = snapDistance;
    // This is the discriminant of the quadratic that intersects the ratio line y = x / actRatio
    // with the circle of radius snapDistance around delta. A negative value means the line misses
    // the circle, so there is no ratio-preserving point within snap distance and null is returned.
    // The check is written as !(sq >= 0) so that a NaN discriminant also returns null.
    double sq = 2 * actRatio * xd * yd - actRatio * actRatio * yd * yd +
           actRatio * actRatio * l * l - xd * xd + l * l;
    if (!(sq >= 0)) {
      return null;
    }

    // These are the two y roots of the quadratic, and each x is y * actRatio. Example: actRatio =
    // 1, delta = (0, 0), l = 1 gives sq = 2, so the roots are ±√2 / 2 ≈ ±0.707. The two points are
    // (0.707, 0.707) and (-0.707, -0.707), both at distance 1 from delta.
    double xOpt1 = (actRatio * xd + yd + Math.sqrt(sq)) / (actRatio * actRatio + 1);
    double xOpt2 = (actRatio * xd + yd - Math.sqrt(sq)) / (actRatio * actRatio + 1);
    double x1 = xOpt1 * actRatio;
    double x2 = xOpt2 * actRatio;

    boolean switchSign = rather;
    // When rather is false, the root whose x scaled by the width factor is smaller is picked; when
    // rather is true, the larger one is picked. MINIMUM passes false and MAXIMUM passes true.
    switchSign ^= x1 * reshapeContext.getSizeChangeFactor().width > x2 * reshapeContext.getSizeChangeFactor().width;
    return switchSign ? new PointD(x1, xOpt1) : new PointD(x2, xOpt2);
  }

  /**
   * Helper method to compute the delta movement that realizes the given size change with the current reshape policy.
   * @param args the event arguments of the current snap operation
   * @param reshapeRectangleContext the context of the current reshape operation
   * @param sizeDelta the desired change of width or height
   * @param vertical whether sizeDelta is a change of the width (<code>true</code>) or of the height
   * @return the delta movement, or <code>null</code> if the size change cannot be realized
   */
  private IPoint computeDeltaForPolicy(CollectSnapResultsEventArgs args, ReshapeRectangleContext reshapeRectangleContext, double sizeDelta, boolean vertical) {
    double ratio = reshapeRectangleContext.getRatio();
    double xSizeFactor = reshapeRectangleContext.getSizeChangeFactor().width;
    double ySizeFactor = reshapeRectangleContext.getSizeChangeFactor().height;
    //If it is attempted to calculate the delta for non-resize handles, then  it is not possible
    if (xSizeFactor == 0 && ySizeFactor == 0) {
      return null;
    }

    if (sizeDelta == 0) {
      return PointD.ORIGIN;
    }

    // vertical = true means sizeDelta is a width change; the matching height change is sizeDelta /
    // ratio. For a height change, the width change is sizeDelta * ratio. Example: ratio 2 and a
    // width change of 10 give a height change of 5.
    double xDelta = sizeDelta * (vertical ? 1 : ratio);
    double yDelta = sizeDelta * (vertical ? 1 / ratio : 1);
    PointD returnVal = null;

    switch (reshapeRectangleContext.getReshapePolicy()) {
      case NONE:
        if (vertical && xSizeFactor != 0) {
          returnVal = new PointD(xDelta / xSizeFactor, 0);
          break;
        }
        if (!vertical && ySizeFactor != 0) {
          returnVal = new PointD(0, yDelta / ySizeFactor);
        }
        break;
      case HORIZONTAL:
        if (xSizeFactor != 0) {
          returnVal = new PointD(xDelta / xSizeFactor, 0);
        }
        break;
      case VERTICAL:
        if (ySizeFactor != 0) {
          returnVal = new PointD(0, yDelta / ySizeFactor);
        }
        break;
      case MINIMUM: {
        if (xSizeFactor == 0) {
          double yChange = ySizeFactor * args.getDelta().y;
          // With only a height factor, MINIMUM can only shrink. A change is produced only if the
          // shrinking part of the current change plus the wanted change stays at or below zero. A
          // growing drag is cancelled first by the -delta.y offset.
          if (Math.min(0, yChange) + yDelta <= 0) {
            double offset = yChange > 0 ? -args.getDelta().y : 0;
            returnVal = new PointD(0, offset + yDelta / ySizeFactor);
          }
          break;
        }

        if (ySizeFactor == 0) {
          double xChange = xSizeFactor * args.getDelta().x;
          if (Math.min(0, xChange) + xDelta <= 0) {
            double offset = xChange > 0 ? -args.getDelta().x : 0;
            returnVal = new PointD(offset + xDelta / xSizeFactor, 0);
          }
          break;
        }

        // These are the current width and height changes in width units. The smaller one governs
        // MINIMUM, so the snap delta is put on that axis. The other axis is clamped by sign so
        // that it does not take over.
        double snapDistanceX = args.getDelta().x * xSizeFactor;
        double snapDistanceY = args.getDelta().y * ySizeFactor * ratio;
        if (snapDistanceX < snapDistanceY) {
          double snapDistanceX2 = xDelta / xSizeFactor;
          // This difference is how far the non-governing axis can move before it becomes the
          // governing one. It is added so that the snapped size stays set by the intended axis.
          double difference = (snapDistanceX - snapDistanceY) / (ratio * ySizeFactor);
          double snapDistanceY2 = ySizeFactor < 0 ? Math.min(0, difference + yDelta / ySizeFactor)
                                                  : Math.max(0, difference + yDelta / ySizeFactor);
          returnVal = new PointD(snapDistanceX2, snapDistanceY2);
          break;
        }
        double snapDistanceY2 = yDelta / ySizeFactor;
        double difference = (snapDistanceY - snapDistanceX) / xSizeFactor;
        double snapDistanceX2 = xSizeFactor < 0 ? Math.min(0, difference + xDelta / xSizeFactor)
                                                : Math.max(0, difference + xDelta / xSizeFactor);
        returnVal = new PointD(snapDistanceX2, snapDistanceY2);
        break;
      }
      case MAXIMUM: {
        if (xSizeFactor == 0) {
          double yChange = ySizeFactor * args.getDelta().y;
          // For MAXIMUM this mirrors the MINIMUM case: only changes whose growing part stays at or
          // above zero can be realised, and a shrinking drag is reset by the offset.
          if (Math.max(0, yChange) + yDelta >= 0) {
            double offset = yChange < 0 ? -args.getDelta().y : 0;
            returnVal = new PointD(0, offset + yDelta / ySizeFactor);
          }
          break;
        }

        if (ySizeFactor == 0) {
          double xChange = xSizeFactor * args.getDelta().x;
          if (Math.max(0, xChange) + xDelta >= 0) {
            double offset = xChange < 0 ? -args.getDelta().x : 0;
            returnVal = new PointD(offset + xDelta / xSizeFactor, 0);
          }
          break;
        }

        double snapDistanceX = args.getDelta().x * xSizeFactor;
        double snapDistanceY = args.getDelta().y * ySizeFactor * ratio;
        // In MAXIMUM the larger change governs, so the clamps use the opposite min/max from those
        // in MINIMUM.
        if (snapDistanceX > snapDistanceY) {
          double snapDistanceX2 = xDelta / xSizeFactor;
          double difference = (snapDistanceX - snapDistanceY) / (ratio * ySizeFactor);
          double snapDistanceY2 = ySizeFactor < 0 ? Math.max(0, difference + yDelta / ySizeFactor)
                                                  : Math.min(0, difference + yDelta / ySizeFactor);
          returnVal = new PointD(snapDistanceX2, snapDistanceY2);
          break;
        }
        double snapDistanceY2 = yDelta / ySizeFactor;
        double difference = (snapDistanceY - snapDistanceX) / xSizeFactor;
        double snapDistanceX2 = xSizeFactor < 0 ? Math.max(0, difference + xDelta / xSizeFactor)
                                                : Math.min(0, difference + xDelta / xSizeFactor);
        returnVal = new PointD(snapDistanceX2, snapDistanceY2);
        break;
      }
      case PROJECTION: {
        if (xSizeFactor != 0 && ySizeFactor != 0) {
          // PROJECTION needs both factors, because the delta must move both axes in ratio; with a
          // zero factor the result is null.
          returnVal = new PointD(xDelta / xSizeFactor, yDelta / ySizeFactor);
        }
        break;
      }
      default:
        break;
    }
    return returnVal;
  }

  /**
   * Adds a new result for the same size snap.
   * @param context The graph snap context for the current snap context
   * @param args The collect snap results event to which to add the snap result.
   * @param item The item which corresponds to the snap.
   * @param xDirection if the snapSize is relative to the horizontal (<code>true</code>) or vertical (<code>false</code>) axis
   * @param lines the neighbors that are found
   * @param snappedSize the size that should be enforced
   * @param snapTranslation additional translation that has to be performed to reach the snapped size
   */
  protected void addSameSizeSnapResult(@Nonnull GraphSnapContext context, @Nonnull CollectSnapResultsEventArgs args, @Nonnull INode item, @Nonnull SnapLineOrientation xDirection, @Nonnull Iterable<RectD> lines, double snappedSize, @Nonnull PointD snapTranslation) {
    // Use the found lines and add the item bounds
    IEnumerable originalLines = IEnumerable.concat(lines, new SingleEnumerable(item.getLayout()));

    // The score decreases with the length of the snap translation
    double score = 1.0 / (1.0 + Math.abs(snapTranslation.x) + Math.abs(snapTranslation.y));
    boolean horizontal = xDirection == SnapLineOrientation.HORIZONTAL; 

    ResourceKey keyTag = horizontal
            ? SnapLine.SNAP_LINE_EQUAL_WIDTH_KEY
            : SnapLine.SNAP_LINE_EQUAL_HEIGHT_KEY;

    SameSizeSnapResult sizeSnapResult = new SameSizeSnapResult(
        score,
        snapTranslation, 
        new Tuple<>(snappedSize, horizontal),
        originalLines, 
        snappedSize, 
        xDirection, 
        keyTag);
    args.addSnapResult(sizeSnapResult);
  }

}

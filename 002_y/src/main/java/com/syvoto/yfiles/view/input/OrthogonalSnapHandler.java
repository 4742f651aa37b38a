package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.C_2;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.b;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.GA;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.o;
import com.syvoto.yfiles.utils.z;

import javax.annotation.Nonnull;

/**
 * This snap handler for node resizing offers port, equal-size and orthogonal snap line candidates
 * for the bounds the node would take at the current resize offset.
 */
public class OrthogonalSnapHandler implements iD {

  /**
   * Gets the singleton instance of this class.
   */
  @Nonnull
  public static final iD INSTANCE = new OrthogonalSnapHandler();

  /**
   * The snap bounds are computed once from the current, unsnapped offset and shared by all three
   * steps. Corner snapping may return early inside its own method, but size and line snapping
   * still run.
   */
  @Override
  public void ā(eA context, U inputModeContext, INode node, aA state) {
    PointD offset = inputModeContext.Ĭ();
    RectD snapRect = calculateSnapBounds(offset.x, offset.y, state);
    if (!yA.ĵ.equals(context.Ċ())) {
      snapHandleCorners(context, inputModeContext, node, state, snapRect);
    }
    snapResizeEdges(context, inputModeContext, node, state, snapRect);
    snapToOrthogonalLines(context, inputModeContext, node, state, snapRect);
  }

  /**
   * Calculates the bounds when resizing the node by the given offset.
   *
   * @param offsetX the horizontal offset of the resize
   * @param offsetY the vertical offset of the resize
   *
   * @return the bounds the node would have
   */
  @Nonnull
  private RectD calculateSnapBounds(double offsetX, double offsetY, aA state) {
    // The size factors (Ă) turn the relative offset into a width and height change, and the
    // location factors (Ą) into a shift of the origin. For example, a width factor of -1 with an x
    // factor of 1 and offsetX 10 shrinks the width by 10 and moves x right by 10, so the right
    // side stays put.
    double dx1 = state.Ă().width * offsetX;
    double dy1 = state.Ă().height * offsetY;
    double dx2 = state.Ą().x * offsetX;
    double dy2 = state.Ą().y * offsetY;
    RectD mb = state.ą();
    double ar = state.ă();
    switch (state.ĉ()) {
      case HORIZONTAL:
        // The height follows the width through the aspect ratio. If the height factor is zero,
        // -0.5 moves the top up by half the height change, so the box grows evenly above and
        // below. With dx1 20 and ar 2, dy1 is 10 and dy2 is -5.
        dy1 = dx1 / ar;
        dy2 = dy1 * (state.Ă().height == 0 ? -0.5 : (state.Ą().y / state.Ă().height));
        break;
      case VERTICAL:
        dx1 = dy1 * ar;
        dx2 = dx1 * (state.Ă().width == 0 ? -0.5 : (state.Ą().x / state.Ă().width));
        break;
      case MINIMUM:
        // Both axes imply a width here. The smaller value wins, compared with its sign, and the
        // other axis is derived from it through the ratio.
        double dwidth = dy1 * ar;
        if (dwidth < dx1) {
          dx1 = dwidth;
          dx2 = dx1 * (state.Ă().width == 0 ? -0.5 : (state.Ą().x / state.Ă().width));
        }
        else {
          dy1 = dx1 / ar;
          dy2 = dy1 * (state.Ă().height == 0 ? -0.5 : (state.Ą().y / state.Ă().height));
        }
        break;
      case MAXIMUM:
        // As with MINIMUM, but the larger of the two implied widths wins.
        dwidth = dy1 * ar;
        if (dwidth > dx1) {
          dx1 = dwidth;
          dx2 = dx1 * (state.Ă().width == 0 ? -0.5 : (state.Ą().x / state.Ă().width));
        }
        else {
          dy1 = dx1 / ar;
          dy2 = dy1 * (state.Ă().height == 0 ? -0.5 : (state.Ą().y / state.Ă().height));
        }
        break;
      case PROJECTION:
        // The raw offset is first projected onto the handle's resize direction and then scaled by
        // the same size and location factors.
        PointD projectionOffset = getOffsetFor(offsetX, offsetY, state.ċ(), ar);
        dx1 = projectionOffset.x * state.Ă().width;
        dy1 = projectionOffset.y * state.Ă().height;
        dx2 = projectionOffset.x * state.Ą().x;
        dy2 = projectionOffset.y * state.Ą().y;
        break;
      case NONE:
      default:
        // nothing needs to be done
        break;
    }
    return new RectD(
        mb.x + dx2,
        mb.y + dy2,
        mb.width + dx1,
        mb.height + dy1);
  }

  /**
   * Returns the offset projected onto the resize direction of the given handle position.
   *
   * @param xHandlePosition the horizontal offset
   * @param yHandlePosition the vertical offset
   * @param handlePosition the current handle position
   * @param ratio the aspect ratio
   *
   * @return the projected offset
   */
  @Nonnull
  private PointD getOffsetFor(double xHandlePosition, double yHandlePosition,
      @Nonnull HandlePositions handlePosition, double ratio) {
    double xWeight;
    double xFactor;
    double yWeight;
    double yFactor;
    switch (handlePosition.č()) {
    case 1:
    case 256:
      // For these handle codes the offset is projected onto the unit direction (ratio, 1): the
      // weights are r²/(r²+1) and 1/(r²+1), and the cross factors are r/(r²+1). With ratio 1, an
      // offset of (2, 0) becomes (1, 1).
      xWeight = ratio * ratio / (ratio * ratio + 1.0);
      yWeight = 1.0 / (ratio * ratio + 1.0);
      xFactor = yWeight * ratio;
      yFactor = yWeight * ratio;
      break;
    case 2:
    case 128:
      // Only the y part of the offset passes through; x is dropped entirely.
      xWeight = 0.0;
      yWeight = 1.0;
      xFactor = 0.0;
      yFactor = 0.0;
      break;
    case 4:
    case 64:
      xWeight = ratio * ratio / (ratio * ratio + 1.0);
      yWeight = 1.0 / (ratio * ratio + 1.0);
      // These codes project onto (ratio, -1) instead, so the cross factors change sign. With ratio
      // 1, (2, 0) becomes (1, -1).
      xFactor = yWeight * -ratio;
      yFactor = yWeight * -ratio;
      break;
    case 8:
    case 32:
      // Only the x part of the offset passes through; y is dropped.
      xWeight = 1.0;
      yWeight = 0.0;
      xFactor = 0.0;
      yFactor = 0.0;
      break;
    case 16:
      // This code yields a zero offset, so the bounds do not change.
      xWeight = 0.0;
      yWeight = 0.0;
      xFactor = 0.0;
      yFactor = 0.0;
      break;
    default:
      // Any other code keeps the diagonal weights but drops the cross terms, so x and y are scaled
      // independently.
      xWeight = ratio * ratio / (ratio * ratio + 1.0);
      yWeight = 1.0 / (ratio * ratio + 1.0);
      xFactor = 0.0;
      yFactor = 0.0;
      break;
    }
    return new PointD(
        xHandlePosition * xWeight + yHandlePosition * yFactor,
        xHandlePosition * xFactor + yHandlePosition * yWeight);
  }

  /**
   * Returns whether the given rectangle falls in the min/max range.
   *
   * @param rect the rectangle to check
   */
  private boolean isWithinLimits(@Nonnull RectD rect, aA state) {
    if (state.ā().ڛ() > rect.width
        || rect.width > state.ć().ڛ()) {
      return false;
    }
    if (state.ā().ڜ() > rect.height
        || rect.height > state.ć().ڜ()) {
      return false;
    }
    if (state.Ċ().ڛ() >= 0.0
      && (state.Ċ().ڊ() < rect.x || rect.ڵ() < b.Ă(state.Ċ()))) {
      return false;
    }
    if (state.Ċ().ڜ() >= 0.0
      && (state.Ċ().ڈ() < rect.y || rect.ڲ() < b.ā(state.Ċ()))) {
      return false;
    }
    if (state.Ĉ().ڛ() < Double.POSITIVE_INFINITY
      && (state.Ĉ().ڊ() > rect.x || rect.ڵ() > b.Ă(state.Ĉ()))) {
      return false;
    }
    if (state.Ĉ().ڜ() < Double.POSITIVE_INFINITY
        && (state.Ĉ().ڈ() > rect.y || rect.ڲ() > b.ā(state.Ĉ()))) {
      return false;
    }
    return true;
  }

  /**
   * Adds snap lines to the result in case the bounds that result when
   * resizing are close enough to nice ordinates.
   *
   * @param result the resulting rectangle
   *
   * @see #addSnapLineCandidate(eA, U, INode, OrthogonalSnapLine,PointD,PointD,aC)
   */
  protected void snapToOrthogonalLines(@Nonnull eA context, @Nonnull U inputModeContext, @Nonnull INode node, @Nonnull aA state, @Nonnull RectD result) {
    double snappingDistance = inputModeContext.ĭ();
    for (SnapLine snapLine : getSnapLines(context, inputModeContext, node, state, result)) {
      OrthogonalSnapLine orthogonalSnapLine = snapLine instanceof OrthogonalSnapLine ?
          (OrthogonalSnapLine) snapLine :
          null;
      if (orthogonalSnapLine == null) {
        continue;
      }
      double minimum = orthogonalSnapLine.ē();
      double maximum = orthogonalSnapLine.đ();

      // lastLine pairs with the left factor Ą().x and selects the left side in getXOffset, while
      // firstLine pairs with the right factor.
      boolean lastLine = iA.Ĥ.equals(orthogonalSnapLine.Ą());
      boolean firstLine = iA.ĩ.equals(orthogonalSnapLine.Ą());
      boolean firstColumn = iA.Ħ.equals(orthogonalSnapLine.Ą());
      boolean lastColumn = iA.Ĭ.equals(orthogonalSnapLine.Ą());
      if (orthogonalSnapLine.Ē() == QD.VERTICAL
          && (lastLine || firstLine)) {
        PointD position = new PointD(orthogonalSnapLine.ă().x, result.getCenterY());
        // A line is considered only if its extent overlaps the vertical span of the result. It
        // also needs the matching side to move, either through its own factor or because VERTICAL
        // mode makes the width follow.
        if (minimum < result.ڲ()
            && maximum > result.y
            && (state.ĉ() == tD.VERTICAL
            || (lastLine && state.Ą().x != 0.0)
            || (firstLine && state.Ć().x != 0.0))) {
          com.syvoto.yfiles.geometry.V offset = getXOffset(inputModeContext, state, result, lastLine, orthogonalSnapLine.ă().x);
          // The test is strict, so an offset exactly at the snapping distance is ignored.
          if (offset != null
              && com.syvoto.yfiles.geometry.L.ā(offset).getSquaredVectorLength() < snappingDistance * snappingDistance) {
            aC fixedLine = resolveLineKind(state.ĉ(), aC.Ķ);
            addSnapLineCandidate(context, inputModeContext, node, orthogonalSnapLine, com.syvoto.yfiles.geometry.L.ā(offset), position, fixedLine);
          }
        }
      }

      if (orthogonalSnapLine.Ē() == QD.HORIZONTAL
          && (firstColumn || lastColumn)) {
        PointD position = new PointD(result.getCenterX(), orthogonalSnapLine.ă().y);

        if (minimum < result.ڵ()
            && maximum > result.x
            && (state.ĉ() == tD.HORIZONTAL
            || (firstColumn && state.Ą().y != 0.0)
            || (lastColumn && state.Ć().y != 0.0))) {
          com.syvoto.yfiles.geometry.V offset = getYOffset(inputModeContext, state, result, firstColumn, orthogonalSnapLine.ă().y);
          if (offset != null
              && com.syvoto.yfiles.geometry.L.ā(offset).getSquaredVectorLength() < snappingDistance * snappingDistance) {
            aC fixedLine = resolveLineKind(state.ĉ(), aC.ĺ);
            addSnapLineCandidate(context, inputModeContext, node, orthogonalSnapLine, com.syvoto.yfiles.geometry.L.ā(offset), position, fixedLine);
          }
        }
      }
      if (HB.ƻ) break;
    }
  }

  @Nonnull
  private static aC resolveLineKind(@Nonnull tD sizingMode, @Nonnull aC ifNone) {
    // HORIZONTAL and VERTICAL map to a fixed kind, and the modes that change both axes map to Ĺ.
    // Only NONE falls back to ifNone.
    aC frameLineKind = ifNone;
    if (sizingMode == tD.HORIZONTAL) {
      frameLineKind = aC.Ķ;
      if (!HB.ƻ) return frameLineKind;
    }
    if (sizingMode == tD.VERTICAL) {
      frameLineKind = aC.ĺ;
      if (!HB.ƻ) return frameLineKind;
    }
    if (sizingMode == tD.MINIMUM || sizingMode == tD.MAXIMUM
        || sizingMode == tD.PROJECTION) {
      frameLineKind = aC.Ĺ;
    }
    return frameLineKind;
  }

  /**
   * Gets a list of snap lines to snap against.
   *
   * @param searchRect  the area to search lines in
   */
  @Nonnull
  protected GA<SnapLine> getSnapLines(@Nonnull eA context,
                                      @Nonnull U inputModeContext,
                                      @Nonnull INode node,
                                      @Nonnull aA state,
                                      @Nonnull RectD searchRect) {
    double left = state.Ą().x;
    double top = state.Ą().y;
    double right = state.Ć().x;
    double bottom = state.Ć().y;
    // A side's flag is requested only if its factor is non-zero; otherwise the neutral flag ī
    // stands in.
    iA hFlags = (top != 0 ? iA.Ħ : iA.ī).ć(bottom != 0 ? iA.Ĭ : iA.ī);
    iA vFlags = (left != 0 ? iA.Ĥ : iA.ī).ć(right != 0 ? iA.ĩ : iA.ī);
    if (state.ĉ() == tD.HORIZONTAL) {
      // In HORIZONTAL mode the height follows the width even when the top and bottom factors are
      // zero, so the flags for both of those sides are merged in.
      hFlags = com.syvoto.yfiles.utils.C_2.ā(hFlags, iA.Ħ.ć(iA.Ĭ));
    }
    if (state.ĉ() == tD.VERTICAL) {
      vFlags = com.syvoto.yfiles.utils.C_2.ā(vFlags, iA.Ĥ.ć(iA.ĩ));
    }

    RectD layoutSearchRect = searchRect;
    double offsetX = inputModeContext.Ĭ().x;
    double offsetY = inputModeContext.Ĭ().y;
    double minDistance = inputModeContext.ĭ();
    // The search area is widened to every bounds reachable within the snap distance, so that lines
    // just outside the current bounds are still found.
    switch (state.ĉ()) {
      case PROJECTION:
        double ratio = state.ă();
        // The offset is stepped along the unit direction (ratio, 1), scaled to the snap distance.
        // With ratio 1 and distance 10, dx and dy are both about 7.07.
        double dg = 1.0 / Math.sqrt(ratio * ratio + 1);
        double dx = minDistance * ratio * dg * Math.signum(state.Ă().width);
        double dy = minDistance * dg * Math.signum(state.Ă().height);
        RectD b1 = calculateSnapBounds(offsetX - dx, offsetY - dy, state);
        RectD b2 = calculateSnapBounds(offsetX + dx, offsetY + dy, state);
        layoutSearchRect = RectD.ą(b1, b2);
        break;
      case MAXIMUM:
      case MINIMUM:
        b1 = calculateSnapBounds(offsetX - minDistance, offsetY - minDistance, state);
        b2 = calculateSnapBounds(offsetX - minDistance, offsetY + minDistance, state);
        RectD b3 = calculateSnapBounds(offsetX + minDistance, offsetY - minDistance, state);
        RectD b4 = calculateSnapBounds(offsetX + minDistance, offsetY + minDistance, state);

        layoutSearchRect = RectD.ą(RectD.ą(RectD.ą(b1, b2), b3), b4);
        break;
      case VERTICAL:
        b1 = calculateSnapBounds(0.0, offsetY - minDistance, state);
        b2 = calculateSnapBounds(0.0, offsetY + minDistance, state);
        layoutSearchRect = RectD.ą(b1, b2);
        break;
      case HORIZONTAL:
        b1 = calculateSnapBounds(offsetX - minDistance, 0.0, state);
        b2 = calculateSnapBounds(offsetX + minDistance, 0.0, state);
        layoutSearchRect = RectD.ą(b1, b2);
        break;
      case NONE:
        // Without a sizing mode each side is widened in proportion to its own factor, so a side
        // with factor 0 is not widened.
        double minX = layoutSearchRect.x - Math.abs(left) * minDistance;
        double minY = layoutSearchRect.y - Math.abs(top) * minDistance;
        double maxX = layoutSearchRect.ڵ() + Math.abs(right) * minDistance;
        double maxY = layoutSearchRect.ڲ() + Math.abs(bottom) * minDistance;
        layoutSearchRect = new RectD(minX, minY, maxX - minX, maxY - minY);
        break;
    }
    // Both context queries are made for both orientations and the four results are concatenated.
    GA horizontal = context.Ă(QD.HORIZONTAL, hFlags, layoutSearchRect);
    GA combined = GA.ā(context.Ă(QD.VERTICAL, vFlags, layoutSearchRect), horizontal);
    GA vertical = context.Ą(QD.VERTICAL, vFlags, layoutSearchRect);
    return GA.ā(combined, GA.ā(context.Ą(QD.HORIZONTAL, hFlags, layoutSearchRect), vertical));
  }

  protected void addSnapLineCandidate(@Nonnull eA context, @Nonnull U inputModeContext, @Nonnull INode node, @Nonnull OrthogonalSnapLine line, @Nonnull PointD offset, @Nonnull PointD position, @Nonnull aC frameLineKind) {
    // Closer snaps get higher priority. With a snap distance of 10 and an offset of (3, -4), the
    // priority is 6. An offset at the full distance gives 0.
    double priority = (inputModeContext.ĭ()) -
                      Math.max(Math.abs(offset.x), Math.abs(offset.y));
    inputModeContext.ā(new pD(
        priority,
        offset,
        line.ć(),
        line,
        position,
        node,
        frameLineKind)
    );
  }

  /**
   * Snaps the resize to the sizes of other nodes along both axes.
   *
   * @param node the node to resize
   */
  protected void snapResizeEdges(@Nonnull eA context, @Nonnull U inputModeContext, @Nonnull INode node, @Nonnull aA state, @Nonnull RectD result) {
    // without a sizing mode only the axes that are actually resized are considered
    if (state.ĉ() == tD.NONE) {
      if (state.Ă().width != 0) {
        snapResizeAlongAxis(context, inputModeContext, node, state, result, true);
      }
      if (state.Ă().height != 0) {
        snapResizeAlongAxis(context, inputModeContext, node, state, result, false);
      }
    }
    else {
      snapResizeAlongAxis(context, inputModeContext, node, state, result, true);
      snapResizeAlongAxis(context, inputModeContext, node, state, result, false);
    }
  }

  /**
   * Snaps the corners of the resized bounds to port candidates of the node.
   */
  protected void snapHandleCorners(@Nonnull eA context, @Nonnull U inputModeContext, @Nonnull INode node, @Nonnull aA state, @Nonnull RectD result) {
    PA nodePortHandler =
        context.đ();
    if (nodePortHandler == null) {
      // try a lookup if the context provides no port handler
      nodePortHandler = inputModeContext.ģ().lookup(YD.class);
    }
    if (nodePortHandler != null) {
      double distance = inputModeContext.ī();
      // the handle which currently is dragged
      HandlePositions position = state.ċ();
      // to the north?
      boolean NW = !(state.Ą().y == 0 && state.ĉ() != tD.HORIZONTAL);
      // to the west?
      boolean NN = !(state.Ą().x == 0 && state.ĉ() != tD.VERTICAL);
      // to the south?
      boolean NS = !(state.Ć().y == 0 && state.ĉ() != tD.HORIZONTAL);
      // to the east?
      boolean NE = !(state.Ć().x == 0 && state.ĉ() != tD.VERTICAL);

      // declare the corners in a 2x2 matrix
      C_2 nwTopLeft = result.getTopLeft().ऍ();
      // The top-left and bottom-right corners are each copied twice, so one copy can snap toward
      // smaller and the other toward greater coordinates, giving the nearest port candidate on
      // both sides.
      C_2 nwTopRight = result.getTopLeft().ऍ();
      C_2 seTopLeft = result.getBottomRight().ऍ();
      C_2 seTopRight = result.getBottomRight().ऍ();

      // let the port handler snap each corner copy towards smaller or greater coordinates
      nodePortHandler.ā(inputModeContext.ģ(), node,
          nwTopLeft, L.TO_SMALLER, L.TO_SMALLER);
      nodePortHandler.ā(inputModeContext.ģ(), node,
          nwTopRight, L.TO_GREATER, L.TO_GREATER);
      nodePortHandler.ā(inputModeContext.ģ(), node,
          seTopLeft, L.TO_SMALLER, L.TO_SMALLER);
      nodePortHandler.ā(inputModeContext.ģ(), node,
          seTopRight, L.TO_GREATER, L.TO_GREATER);

      // calculate the relative offsets of the corners regarding the authentic mouse position
      // if at one direction the resize is cut off (i.e. only a vertical resize but not a horizontal is done)
      // we come up with null here
      final com.syvoto.yfiles.geometry.V nwTopLeftOffset = NN ? getXOffset(inputModeContext, state, result, true, nwTopLeft.ڊ()) : null;
      final com.syvoto.yfiles.geometry.V nwTopRightOffset = NN ? getXOffset(inputModeContext, state, result, true, nwTopRight.ڊ()) : null;
      final com.syvoto.yfiles.geometry.V seTopLeftOffset = NE ? getXOffset(inputModeContext, state, result, false, seTopLeft.ڊ()) : null;
      final com.syvoto.yfiles.geometry.V seTopRightOffset = NE ? getXOffset(inputModeContext, state, result, false, seTopRight.ڊ()) : null;
      final com.syvoto.yfiles.geometry.V swTopLeftOffset = NW ? getYOffset(inputModeContext, state, result, true, nwTopLeft.ڈ()) : null;
      final com.syvoto.yfiles.geometry.V swTopRightOffset = NW ? getYOffset(inputModeContext, state, result, true, nwTopRight.ڈ()) : null;
      final com.syvoto.yfiles.geometry.V neTopLeftOffset = NS ? getYOffset(inputModeContext, state, result, false, seTopLeft.ڈ()) : null;
      final com.syvoto.yfiles.geometry.V neTopRightOffset = NS ? getYOffset(inputModeContext, state, result, false, seTopRight.ڈ()) : null;

      // 1. Check for port snapping
      if (yA.Ĳ.equals(context.Ċ().Ą(yA.Ĳ))) {
        // try snapping the northwest corner to a location
        if (HandlePositions.NORTH_WEST.equals(position) && NN && NW) {
          // Here the x offsets act as the left-side candidates and the y offsets as the top-side
          // candidates; the other corner branches pass their matching sides.
          final com.syvoto.yfiles.geometry.V minimumDelta = getBestCorner(state, nwTopLeftOffset, swTopLeftOffset, nwTopRightOffset, swTopRightOffset, distance);
          // we have a corner that could be good for snapping
          if (minimumDelta != null) {
            // direct the snap to that spot by moving the whole rectangle:
            PointD snapPoint = b.Ą(calculateSnapBounds(
                inputModeContext.Ĭ().x + minimumDelta.ڊ(),
                inputModeContext.Ĭ().y + minimumDelta.ڈ(), state));
            addPortSnap(context, inputModeContext, node, nodePortHandler, snapPoint,
                PointD.đ(inputModeContext.Į(), com.syvoto.yfiles.geometry.L.ā(minimumDelta)));
            return;
          }
        }

        // try snapping the northeast corner to a location
        if (HandlePositions.NORTH_EAST.equals(position) && NE && NW) {
          final com.syvoto.yfiles.geometry.V minimumDelta = getBestCorner(state, seTopLeftOffset, swTopLeftOffset, seTopRightOffset, swTopRightOffset, distance);
          if (minimumDelta != null) {
            // direct the snap to that spot by moving the whole rectangle:
            PointD snapPoint = b.ą(calculateSnapBounds(
                inputModeContext.Ĭ().x + minimumDelta.ڊ(),
                inputModeContext.Ĭ().y + minimumDelta.ڈ(), state));
            addPortSnap(context, inputModeContext, node, nodePortHandler, snapPoint,
                PointD.đ(inputModeContext.Į(), com.syvoto.yfiles.geometry.L.ā(minimumDelta)));
            return;
          }
        }

        // try snapping the southwest corner to a location
        if (HandlePositions.SOUTH_WEST.equals(position) && NN && NS) {
          final com.syvoto.yfiles.geometry.V minimumDelta = getBestCorner(state, nwTopLeftOffset, neTopLeftOffset, nwTopRightOffset, neTopRightOffset, distance);
          if (minimumDelta != null) {
            // direct the snap to that spot by moving the whole rectangle:
            PointD snapPoint = b.ĉ(calculateSnapBounds(
                inputModeContext.Ĭ().x + minimumDelta.ڊ(),
                inputModeContext.Ĭ().y + minimumDelta.ڈ(), state));
            addPortSnap(context, inputModeContext, node, nodePortHandler, snapPoint,
                PointD.đ(inputModeContext.Į(), com.syvoto.yfiles.geometry.L.ā(minimumDelta)));
            return;
          }
        }

        // try snapping the southeast corner to a location
        if (HandlePositions.SOUTH_EAST.equals(position) && NE && NS) {
          final com.syvoto.yfiles.geometry.V minimumDelta = getBestCorner(state, seTopLeftOffset, neTopLeftOffset, seTopRightOffset, neTopRightOffset, distance);
          if (minimumDelta != null) {
            // direct the snap to that spot by moving the whole rectangle:
            PointD snapPoint = b.Ċ(calculateSnapBounds(
                inputModeContext.Ĭ().x + minimumDelta.ڊ(),
                inputModeContext.Ĭ().y + minimumDelta.ڈ(), state));
            addPortSnap(context, inputModeContext, node, nodePortHandler, snapPoint,
                PointD.đ(inputModeContext.Į(), com.syvoto.yfiles.geometry.L.ā(minimumDelta)));
            return;
          }
        }
      }

      // 2. Check for ortholines snapping in x direction
      if (yA.Ĵ.equals(context.Ċ().Ą(yA.Ĵ))) {
        // snap lines for the left side
        aC northFrameLineKind = resolveLineKind(state.ĉ(), aC.Ķ);
        // A corner offset qualifies only if both of its components are strictly within distance.
        // Its segment then runs between the neighbouring port candidates found by snapPoint.
        if (nwTopLeftOffset != null &&
            Math.abs(nwTopLeftOffset.ڊ()) < distance &&
            Math.abs(nwTopLeftOffset.ڈ()) < distance) {
          // direct the snap to that spot by moving the whole rectangle:
          RectD snapRect = calculateSnapBounds(
              inputModeContext.Ĭ().x + nwTopLeftOffset.ڊ(),
              inputModeContext.Ĭ().y + nwTopLeftOffset.ڈ(), state);
          double minValue = snapPoint(inputModeContext, node, nodePortHandler, snapRect.x, snapRect.y, true, true);
          double maxValue = snapPoint(inputModeContext, node, nodePortHandler, snapRect.x, b.ā((com.syvoto.yfiles.geometry.N) snapRect), false, true);
          PointD hintPos = new PointD(snapRect.x, b.ć(snapRect).y);
          addSnapLineSegment(context, inputModeContext, node,
              iA.Ĥ, hintPos, com.syvoto.yfiles.geometry.L.ā(nwTopLeftOffset),
              PointD.đ(inputModeContext.Į(), com.syvoto.yfiles.geometry.L.ā(nwTopLeftOffset)),
              minValue, maxValue, hintPos, northFrameLineKind);
        }
        if (nwTopRightOffset != null &&
            Math.abs(nwTopRightOffset.ڊ()) < distance &&
            Math.abs(nwTopRightOffset.ڈ()) < distance) {
          // direct the snap to that spot by moving the whole rectangle:
          RectD snapRect = calculateSnapBounds(
              inputModeContext.Ĭ().x + nwTopRightOffset.ڊ(),
              inputModeContext.Ĭ().y + nwTopRightOffset.ڈ(), state);
          double minValue = snapPoint(inputModeContext, node, nodePortHandler, snapRect.x, snapRect.y, true, true);
          double maxValue = snapPoint(inputModeContext, node, nodePortHandler, snapRect.x, b.ā((com.syvoto.yfiles.geometry.N) snapRect), false, true);
          PointD hintPos = new PointD(snapRect.x, b.ć(snapRect).y);
          addSnapLineSegment(context, inputModeContext, node, iA.Ĥ, hintPos,
              com.syvoto.yfiles.geometry.L.ā(nwTopRightOffset),
              PointD.đ(inputModeContext.Į(), com.syvoto.yfiles.geometry.L.ā(nwTopRightOffset)),
              minValue, maxValue, hintPos, northFrameLineKind);
        }
        // snap lines for the right side
        if (seTopLeftOffset != null &&
            Math.abs(seTopLeftOffset.ڊ()) < distance &&
            Math.abs(seTopLeftOffset.ڈ()) < distance) {
          // direct the snap to that spot by moving the whole rectangle:
          RectD snapRect = calculateSnapBounds(
              inputModeContext.Ĭ().x + seTopLeftOffset.ڊ(),
              inputModeContext.Ĭ().y + seTopLeftOffset.ڈ(), state);
          double minValue = snapPoint(inputModeContext, node, nodePortHandler, b.Ă(snapRect), snapRect.y, true, true);
          double maxValue = snapPoint(inputModeContext, node, nodePortHandler, b.Ă(snapRect), b.ā((com.syvoto.yfiles.geometry.N) snapRect), false, true);
          PointD hintPos = new PointD(b.Ă(snapRect), b.ć(snapRect).y);
          addSnapLineSegment(context, inputModeContext, node, iA.ĩ, hintPos,
              com.syvoto.yfiles.geometry.L.ā(seTopLeftOffset),
              PointD.đ(inputModeContext.Į(), com.syvoto.yfiles.geometry.L.ā(seTopLeftOffset)),
              minValue, maxValue, hintPos, northFrameLineKind);
        }
        if (seTopRightOffset != null &&
            Math.abs(seTopRightOffset.ڊ()) < distance &&
            Math.abs(seTopRightOffset.ڈ()) < distance) {
          // direct the snap to that spot by moving the whole rectangle:
          RectD snapRect = calculateSnapBounds(
              inputModeContext.Ĭ().x + seTopRightOffset.ڊ(),
              inputModeContext.Ĭ().y + seTopRightOffset.ڈ(), state);
          double minValue = snapPoint(inputModeContext, node, nodePortHandler, b.Ă(snapRect), snapRect.y, true, true);
          double maxValue = snapPoint(inputModeContext, node, nodePortHandler, b.Ă(snapRect), b.ā((com.syvoto.yfiles.geometry.N) snapRect), false, true);
          PointD hintPos = new PointD(b.Ă(snapRect), b.ć(snapRect).y);
          addSnapLineSegment(context, inputModeContext, node, iA.ĩ, hintPos,
              com.syvoto.yfiles.geometry.L.ā(seTopRightOffset),
              PointD.đ(inputModeContext.Į(), com.syvoto.yfiles.geometry.L.ā(seTopRightOffset)),
              minValue, maxValue, hintPos, northFrameLineKind);
        }
      }

      // 3. Check for ortholines snapping in y direction
      if (yA.ĳ.equals(context.Ċ().Ą(yA.ĳ))) {
        // snap lines for the top side
        aC westFrameLineKind = resolveLineKind(state.ĉ(), aC.ĺ);
        if (swTopLeftOffset != null &&
            Math.abs(swTopLeftOffset.ڊ()) < distance &&
            Math.abs(swTopLeftOffset.ڈ()) < distance) {
          // direct the snap to that spot by moving the whole rectangle:
          RectD snapRect = calculateSnapBounds(
              inputModeContext.Ĭ().x + swTopLeftOffset.ڊ(),
              inputModeContext.Ĭ().y + swTopLeftOffset.ڈ(), state);
          double minValue = snapPoint(inputModeContext, node, nodePortHandler, snapRect.x, snapRect.y, true, false);
          double maxValue = snapPoint(inputModeContext, node, nodePortHandler, b.Ă(snapRect), snapRect.y, false, false);
          PointD hintPos = new PointD(b.ć(snapRect).x, snapRect.y);
          addSnapLineSegment(context, inputModeContext, node, iA.Ħ, hintPos,
              com.syvoto.yfiles.geometry.L.ā(swTopLeftOffset),
              PointD.đ(inputModeContext.Į(), com.syvoto.yfiles.geometry.L.ā(swTopLeftOffset)),
              minValue, maxValue, hintPos, westFrameLineKind);
        }
        if (swTopRightOffset != null &&
            Math.abs(swTopRightOffset.ڊ()) < distance &&
            Math.abs(swTopRightOffset.ڈ()) < distance) {
          // direct the snap to that spot by moving the whole rectangle:
          RectD snapRect = calculateSnapBounds(
              inputModeContext.Ĭ().x + swTopRightOffset.ڊ(),
              inputModeContext.Ĭ().y + swTopRightOffset.ڈ(), state);
          double minValue = snapPoint(inputModeContext, node, nodePortHandler, snapRect.x, snapRect.y, true, false);
          double maxValue = snapPoint(inputModeContext, node, nodePortHandler, b.Ă(snapRect), snapRect.y, false, false);
          PointD hintPos = new PointD(b.ć(snapRect).x, snapRect.y);
          addSnapLineSegment(context, inputModeContext, node, iA.Ħ, hintPos,
              com.syvoto.yfiles.geometry.L.ā(swTopRightOffset),
              PointD.đ(inputModeContext.Į(), com.syvoto.yfiles.geometry.L.ā(swTopRightOffset)),
              minValue, maxValue, hintPos, westFrameLineKind);
        }
        // snap lines for the bottom side
        if (neTopLeftOffset != null &&
            Math.abs(neTopLeftOffset.ڊ()) < distance &&
            Math.abs(neTopLeftOffset.ڈ()) < distance) {
          // direct the snap to that spot by moving the whole rectangle:
          RectD snapRect = calculateSnapBounds(
              inputModeContext.Ĭ().x + neTopLeftOffset.ڊ(),
              inputModeContext.Ĭ().y + neTopLeftOffset.ڈ(), state);
          double minValue = snapPoint(inputModeContext, node, nodePortHandler, snapRect.x, b.ā((com.syvoto.yfiles.geometry.N) snapRect), true, false);
          double maxValue = snapPoint(inputModeContext, node, nodePortHandler, b.Ă(snapRect), b.ā((com.syvoto.yfiles.geometry.N) snapRect), false, false);
          PointD hintPos = new PointD(b.ć(snapRect).x, b.ā((com.syvoto.yfiles.geometry.N) snapRect));
          addSnapLineSegment(context, inputModeContext, node, iA.Ĭ, hintPos,
              com.syvoto.yfiles.geometry.L.ā(neTopLeftOffset),
              PointD.đ(inputModeContext.Į(), com.syvoto.yfiles.geometry.L.ā(neTopLeftOffset)),
              minValue, maxValue, hintPos, westFrameLineKind);
        }
        if (neTopRightOffset != null &&
            Math.abs(neTopRightOffset.ڊ()) < distance &&
            Math.abs(neTopRightOffset.ڈ()) < distance) {
          // direct the snap to that spot by moving the whole rectangle:
          RectD snapRect = calculateSnapBounds(
              inputModeContext.Ĭ().x + neTopRightOffset.ڊ(),
              inputModeContext.Ĭ().y + neTopRightOffset.ڈ(), state);
          double minValue = snapPoint(inputModeContext, node, nodePortHandler, snapRect.x, b.ā((com.syvoto.yfiles.geometry.N) snapRect), true, false);
          double maxValue = snapPoint(inputModeContext, node, nodePortHandler, b.Ă(snapRect), b.ā((com.syvoto.yfiles.geometry.N) snapRect), false, false);
          PointD hintPos = new PointD(b.ć(snapRect).x, b.ā((com.syvoto.yfiles.geometry.N) snapRect));
          addSnapLineSegment(context, inputModeContext, node, iA.Ĭ, hintPos,
              com.syvoto.yfiles.geometry.L.ā(neTopRightOffset),
              PointD.đ(inputModeContext.Į(), com.syvoto.yfiles.geometry.L.ā(neTopRightOffset)),
              minValue, maxValue, hintPos, westFrameLineKind);
        }
      }
    }
  }

  /**
   * Returns the offset that moves the left (or right) side to the given x coordinate,
   * or null if there is none or the resulting bounds would exceed the limits.
   */
  private com.syvoto.yfiles.geometry.V getXOffset(U inputModeContext, aA state, @Nonnull RectD nwTopLeft, boolean north, double offset) {
    // the distance of the respective side to the given coordinate
    final double offDX = north ? offset - nwTopLeft.x : offset - nwTopLeft.ڵ();
    // there is no movement at all
    if (offDX == 0) {
      // A side already on the coordinate yields a zero offset without the limit check.
      return PointD.ORIGIN;
    }
    if (state.ĉ() == tD.NONE || state.ĉ() == tD.HORIZONTAL) {
      double dx,dy;
      if (north && state.Ą().x != 0) {
        dx = offDX / state.Ą().x;
        dy = 0;
      }
      else if (!north && state.Ć().x != 0) {
        dx = offDX / state.Ć().x;
        dy = 0;
      } else {
        return null;
      }
      // Each candidate offset is tried on the real bounds, and any that would break the size or
      // area limits is rejected as null.
      return isWithinLimits(
          calculateSnapBounds(inputModeContext.Ĭ().x + dx, inputModeContext.Ĭ().y + dy, state),
          state)
          ? new PointD(dx, dy) : null;
    } else if (state.ĉ() == tD.VERTICAL) {
      // In VERTICAL mode only the y offset drives the size, so a zero height factor leaves no way
      // to move this side.
      if(state.Ă().height == 0) {
        return null;
      }
      double dy; // resulting absolute width change
      if (state.Ă().width == 0) {
        // handle the case when no x resize is done
        dy = offDX / (north ? -0.5 : 0.5);
      } else if (north && state.Ą().x != 0) {
        // convert the relative x change into an absolute width change
        dy = offDX / state.Ą().x * state.Ă().width;
      } else if (!north && state.Ć().x != 0) {
        // convert the relative x change into an absolute width change
        dy = offDX / state.Ć().x * state.Ă().width;
      } else {
        return null;
      }
      // convert the absolute change to a relative height value
      dy = dy / state.ă() / state.Ă().height;
      return isWithinLimits(
          calculateSnapBounds(inputModeContext.Ĭ().x + 0, inputModeContext.Ĭ().y + dy, state),
          state)
          ? new PointD(0, dy) : null;
    } else {
      if(state.Ă().width == 0) {
        final double dx, dy;
        // handle the case when no x resize is done
        if (north && state.Ą().x != 0) {
          // the original resize is along x direction, for the following we can use that here
          dx = offDX / state.Ą().x;
        } else if (!north && state.Ć().x != 0) {
          // the original resize is along x direction, for the following we can use that here
          dx = offDX / state.Ć().x;
        } else {
          return null;
        }
        dy = 0;
        return isWithinLimits(
            calculateSnapBounds(inputModeContext.Ĭ().x + dx, inputModeContext.Ĭ().y + dy, state),
            state)
            ? new PointD(dx, dy) : null;
      }
      double dy; // resulting absolute width change
      if (north && state.Ą().x != 0) {
        // convert the relative x change into an absolute width change
        dy = offDX / state.Ą().x * state.Ă().width;
      } else if (!north && state.Ć().x != 0) {
        // convert the relative x change into an absolute width change
        dy = offDX / state.Ć().x * state.Ă().width;
      } else {
        return null;
      }
      // With coupled axes the width change is handed to getScaledOffset, which knows which axis
      // the current mode lets drive it.
      com.syvoto.yfiles.geometry.V resizedOffset = getScaledOffset(inputModeContext, state, dy, true);
      if (resizedOffset == null) {
        // no relative offsets are found
        return null;
      }
      return isWithinLimits(
          calculateSnapBounds(inputModeContext.Ĭ().x + resizedOffset.ڊ(),
              inputModeContext.Ĭ().y + resizedOffset.ڈ(), state),
          state)
          ? new PointD(resizedOffset.ڊ(), resizedOffset.ڈ()) : null;
    }
  }

  /**
   * Returns the offset that moves the top (or bottom) side to the given y coordinate,
   * or null if there is none or the resulting bounds would exceed the limits.
   */
  private com.syvoto.yfiles.geometry.V getYOffset(U inputModeContext, aA state, @Nonnull RectD nwTopLeft, boolean north, double offset) {
    // the distance of the respective side to the given coordinate
    final double offDY = north ? offset - nwTopLeft.y : offset - nwTopLeft.ڲ();
    // there is no movement at all
    if (offDY == 0) {
      return PointD.ORIGIN;
    }
    if (state.ĉ() == tD.NONE || state.ĉ() == tD.VERTICAL) {
      double dx,dy;
      dx = 0;
      if (north && state.Ą().y != 0) {
        // the initial drag was along the y axis, so all the drag is attributed to resize
        dy = offDY / state.Ą().y;
      } else if(!north && state.Ć().y != 0) {
        dy = offDY / state.Ć().y;
      } else {
        return null;
      }
      return isWithinLimits(
          calculateSnapBounds(inputModeContext.Ĭ().x + dx, inputModeContext.Ĭ().y + dy, state),
          state)
          ? new PointD(dx, dy) : null;
    } else if (state.ĉ() == tD.HORIZONTAL) {
      if(state.Ă().width == 0) {
        return null;
      } else {
        double dx;
        final double dy;
        if(state.Ă().height == 0) {
          // no height change going on
          dy = offDY / (north ? -0.5 : 0.5);
        } else {
          if (north && state.Ą().y != 0) {
            // convert the relative y change into an absolute height change
            dy = offDY / state.Ą().y * state.Ă().height;
          } else if (!north && state.Ć().y != 0) {
            // convert the relative y change into an absolute height change
            dy = offDY / state.Ć().y * state.Ă().height;
          } else {
            return null;
          }
        }
        // convert the absolute height change to a relative width value
        dx = (dy * state.ă()) / state.Ă().width;
        return isWithinLimits(
            calculateSnapBounds(inputModeContext.Ĭ().x + dx, inputModeContext.Ĭ().y, state),
            state)
            ? new PointD(dx, 0) : null;
      }
    } else {
      final double dx,dy;
      if (state.Ă().height == 0) {
        if (north && state.Ą().y != 0) {
          // the initial drag was along the y axis, so all the drag is attributed to resize
          dy = offDY / state.Ą().y;
        } else if(!north && state.Ć().y != 0) {
          dy = offDY / state.Ć().y;
        } else {
          return null;
        }
        dx = 0;
        // there is no change in height at all
        return isWithinLimits(
            calculateSnapBounds(inputModeContext.Ĭ().x + dx, inputModeContext.Ĭ().y + dy, state),
            state)
            ? new PointD(dx, dy) : null;
      }
      final double dyRel;
      if (north && state.Ą().y != 0) {
        // convert the relative y change into an absolute height change
        dyRel = offDY / state.Ą().y * state.Ă().height;
      } else if(!north && state.Ć().y != 0) {
        dyRel = offDY / state.Ć().y * state.Ă().height;
      } else {
        return null;
      }
      com.syvoto.yfiles.geometry.V resizedOffset = getScaledOffset(inputModeContext, state, dyRel, false);
      if (resizedOffset == null) {
        // no relative offsets are found
        return null;
      }
      return isWithinLimits(
          calculateSnapBounds(inputModeContext.Ĭ().x + resizedOffset.ڊ(),
              inputModeContext.Ĭ().y + resizedOffset.ڈ(), state),
          state)
          ? new PointD(resizedOffset.ڊ(), resizedOffset.ڈ()) : null;
    }
  }

  /**
   * Returns the shortest offset at which matching x and y offsets coincide,
   * or null if there is none within the given distance.
   */
  private com.syvoto.yfiles.geometry.V getBestCorner(aA state, com.syvoto.yfiles.geometry.V nwTopLeftOffset, com.syvoto.yfiles.geometry.V swTopLeftOffset,
                                                     com.syvoto.yfiles.geometry.V nwTopRightOffset, com.syvoto.yfiles.geometry.V swTopRightOffset, double distance) {
    com.syvoto.yfiles.geometry.V candidate = null;
    if (state.ĉ() != tD.NONE) {
      // check whether the width and height changes have the same sign
      boolean orientation = state.Ă().width * state.Ă().height > 0;

      if (orientation) {
        if(nwTopLeftOffset != null && swTopLeftOffset != null
            && nwTopLeftOffset.ڊ() == swTopLeftOffset.ڊ()
            && nwTopLeftOffset.ڈ() == swTopLeftOffset.ڈ()) {
          candidate = nwTopLeftOffset;
        }
        if(nwTopRightOffset != null && swTopRightOffset != null
            && nwTopRightOffset.ڊ() == swTopRightOffset.ڊ()
            && nwTopRightOffset.ڈ() == swTopRightOffset.ڈ()) {
          // keep the shorter of both candidates
          candidate = getShorter(nwTopRightOffset.ڊ(), nwTopRightOffset.ڈ(), candidate);
        }
      } else {
        if(nwTopLeftOffset != null && swTopRightOffset != null
            && nwTopLeftOffset.ڊ() == swTopRightOffset.ڊ()
            && nwTopLeftOffset.ڈ() == swTopRightOffset.ڈ()) {
          candidate = nwTopLeftOffset;
        }
        if(nwTopRightOffset != null && swTopLeftOffset != null
            && nwTopRightOffset.ڊ() == swTopLeftOffset.ڊ()
            && nwTopRightOffset.ڈ() == swTopLeftOffset.ڈ()) {
          // keep the shorter of both candidates
          candidate = getShorter(nwTopRightOffset.ڊ(), nwTopRightOffset.ڈ(), candidate);
        }
      }
    } else {
      // combine each x offset with each y offset
      if(nwTopLeftOffset != null && swTopLeftOffset != null) {
        candidate = getShorter(nwTopLeftOffset.ڊ(), swTopLeftOffset.ڈ(), candidate);
      }
      if(nwTopRightOffset != null && swTopLeftOffset != null) {
        candidate = getShorter(nwTopRightOffset.ڊ(), swTopLeftOffset.ڈ(), candidate);
      }
      if(nwTopLeftOffset != null && swTopRightOffset != null) {
        candidate = getShorter(nwTopLeftOffset.ڊ(), swTopRightOffset.ڈ(), candidate);
      }
      if(nwTopRightOffset != null && swTopRightOffset != null) {
        candidate = getShorter(nwTopRightOffset.ڊ(), swTopRightOffset.ڈ(), candidate);
      }
    }
    // Only a corner whose offset length is within distance counts; a length exactly equal to it is
    // kept.
    if (candidate == null ||
        com.syvoto.yfiles.geometry.L.ā(candidate).getSquaredVectorLength() > distance * distance) {
      return null;
    }
    return candidate;
  }

  com.syvoto.yfiles.geometry.V getShorter(double x, double y, com.syvoto.yfiles.geometry.V candidate) {
    PointD point = new PointD(x,y);
    // On a tie the existing candidate is kept, so the earlier combination wins.
    if (candidate != null && com.syvoto.yfiles.geometry.L.ā(candidate).getSquaredVectorLength()
        <= point.getSquaredVectorLength())
    {
      return candidate;
    }
    return point;
  }

  /**
   * Lets the port handler snap a point slightly beside the given location and returns the
   * snapped coordinate along the respective direction.
   */
  private double snapPoint(U inputModeContext, final INode node, PA<INode> nodePortHandler, double x, double y, boolean smaller, boolean horizontal) {
    // The query point is nudged 0.01 to one side so the port handler snaps away from the corner
    // itself toward the next candidate. The snapped coordinate on the other axis becomes one end
    // of the segment.
    double delta = smaller ? -0.01 : 0.01;
    C_2 position = horizontal ? new C_2(x, y + delta) : new C_2(x + delta, y);
    if (horizontal) {
      nodePortHandler.ā(inputModeContext.ģ(), node,
          position, L.NO_SNAPPING, smaller ? L.TO_SMALLER : L.TO_GREATER);
      if (HB.ƻ)
      nodePortHandler.ā(inputModeContext.ģ(), node,
          position, smaller ? L.TO_SMALLER : L.TO_GREATER, L.NO_SNAPPING);
    } else {
      nodePortHandler.ā(inputModeContext.ģ(), node,
          position, smaller ? L.TO_SMALLER : L.TO_GREATER, L.NO_SNAPPING);
    }
    return horizontal ? position.ڈ() : position.ڊ();
  }

  // adds a snap result for a fixed snap line segment between the given bounds
  protected void addSnapLineSegment(@Nonnull eA context, @Nonnull U inputModeContext, final INode node, @Nonnull iA orFlags, @Nonnull com.syvoto.yfiles.geometry.V direction, @Nonnull PointD position, @Nonnull PointD segmentEnd, double low, double high, @Nonnull PointD hintPoint, @Nonnull aC frameLineKind) {
    // The flags decide the orientation: any overlap with ĥ makes the line horizontal.
    QD orientation = !iA.ī.equals(orFlags.Ą(iA.ĥ)) ?
        QD.HORIZONTAL :
        QD.VERTICAL;
    K fixedLine = new K(
        direction,
        orientation,
        orFlags,
        SnapLine.SNAP_LINE_FIXED_LINE_KEY,
        hintPoint,
        low, high,
        this, 500);
    // the smaller the offset, the higher the priority
    double priority = 1000 - (Math.abs(position.x) + Math.abs(position.y));

    inputModeContext.ā(new pD(
        priority,
        position,
        fixedLine,
        fixedLine,
        segmentEnd,
        node,
        frameLineKind
        ));
  }

  /**
   * Adds a snap result that snaps the resize to the port candidate at the given point.
   */
  protected void addPortSnap(@Nonnull eA context, @Nonnull U inputModeContext, final INode node, @Nonnull PA<INode> nodePortHandler, @Nonnull PointD canonicalSnapPoint, @Nonnull PointD originalMouse) {
    UB portCandidate = new UB<>(nodePortHandler, canonicalSnapPoint);
    // Port snaps use a fixed weight of 1000.
    inputModeContext.ā(w.ā(
        originalMouse,
        1000,
        portCandidate,
        portCandidate,
        aC.Ĺ));
  }

  /**
   * Snaps the resize along one of the axes.
   *
   * Tries to find node objects that match a resize in the orthogonal direction.
   * This will let the node snap to objects of the same (or nearly the same) size
   * in the graph.
   *
   * @param inputModeContext the input state
   * @param horizontal whether the two modified (left/right) sides should be considered or the other
   *                   (top/bottom) ones
   */
  private void snapResizeAlongAxis(eA context, U inputModeContext, INode node, aA state, @Nonnull RectD mb, boolean horizontal) {
    // size along the respective axis
    double originalSize = horizontal ? mb.width : mb.height;
    double maximum;
    double minimum;

    double ar = state.ă();
    double dg = 1.0 / Math.sqrt(ar * ar + 1);
    // signs of the width and height change factors
    int signx = (int) Math.signum(state.Ă().width);
    int signy = (int) Math.signum(state.Ă().height);

    // nothing is resized at all
    if(signx == 0 && signy == 0) {
      return;
    }
    PointD offMin = PointD.ORIGIN;
    PointD offMax = PointD.ORIGIN;
    switch (state.ĉ()) {
      case HORIZONTAL:
        // the height follows the width using the ratio
        offMin = offMax = new PointD(inputModeContext.ĭ(), 0);
        break;
      case VERTICAL:
        // the width follows the height using the ratio
        offMin = offMax = new PointD(0, inputModeContext.ĭ());
        break;
      case PROJECTION:
        // the snap distance along the projection direction
        double x1 = inputModeContext.ĭ() * ar * dg * signx;
        double y1 = inputModeContext.ĭ() * dg * signy;
        offMin = offMax = new PointD(x1, y1);
        break;
      case MINIMUM:
        // if either side is not resized, only the other one is considered
        if(signx == 0) {
          offMin = offMax = new PointD(0, inputModeContext.ĭ());
          break;
        }
        if(signy == 0) {
          offMin = offMax = new PointD(inputModeContext.ĭ(), 0);
          break;
        }
        // determine the direction that is affected here
        com.syvoto.yfiles.geometry.V direction = new PointD(inputModeContext.Ĭ().x * state.Ă().width, inputModeContext.Ĭ().y * state.Ă().height * ar);
        double delta;
        if(direction.ڊ() <= direction.ڈ()) {
          offMin = new PointD(inputModeContext.ĭ() * signx, 0);
          delta = (direction.ڈ() - direction.ڊ()) / state.Ă().width;
        } else {
          offMin = new PointD(0, inputModeContext.ĭ() * signy);
          delta = (direction.ڊ() - direction.ڈ()) / state.Ă().height;
        }
        // If the other axis is further than the snap distance from taking over, the range stays on
        // the current axis. Otherwise it is extended by the offset from getProjectedOffset.
        if(Math.abs(delta) > inputModeContext.ĭ()) {
          offMax = offMin;
        } else {
          // else we can offer the respective relative movement
          com.syvoto.yfiles.geometry.V allowedDirection = getProjectedOffset(state, inputModeContext.Ĭ(), inputModeContext.ĭ(), false);
          offMax = allowedDirection != null
              ? new PointD(allowedDirection.ڊ() - inputModeContext.Ĭ().x,
                            allowedDirection.ڈ() - inputModeContext.Ĭ().y)
              : offMin;
        }
        break;
      case MAXIMUM:
        if(signx == 0) {
          offMin = offMax = new PointD(0, inputModeContext.ĭ());
          break;
        }
        if(signy == 0) {
          offMin = offMax = new PointD(inputModeContext.ĭ(), 0);
          break;
        }
        // determine the direction that is affected here
        direction = new PointD(inputModeContext.Ĭ().x * state.Ă().width, inputModeContext.Ĭ().y * state.Ă().height * ar);
        if(direction.ڊ() >= direction.ڈ()) {
          offMax = new PointD(inputModeContext.ĭ() * signx, 0);
          delta = -((direction.ڊ() - direction.ڈ()) / state.Ă().width);
        } else {
          offMax = new PointD(0, inputModeContext.ĭ() * signy);
          delta = -((direction.ڈ() - direction.ڊ()) / state.Ă().height);
        }
        if(Math.abs(delta) >= inputModeContext.ĭ()) {
          offMin = offMax;
        } else {
          // else we can offer the respective relative movement
          com.syvoto.yfiles.geometry.V allowedDirection = getProjectedOffset(state, inputModeContext.Ĭ(), inputModeContext.ĭ(), true);
          offMin = allowedDirection != null
              ? new PointD(allowedDirection.ڊ() - inputModeContext.Ĭ().x,
                            allowedDirection.ڈ() - inputModeContext.Ĭ().y)
              : offMax;
        }
        break;
      case NONE:
        offMin = offMax = horizontal ? new PointD(inputModeContext.ĭ(), 0) : new PointD(0, inputModeContext.ĭ());
        break;
    }

    // now that we have the relative movements we can get us the small and large rectangle
    RectD b1 = calculateSnapBounds(inputModeContext.Ĭ().x - offMin.x, inputModeContext.Ĭ().y - offMin.y, state);
    RectD b2 = calculateSnapBounds(inputModeContext.Ĭ().x + offMax.x, inputModeContext.Ĭ().y + offMax.y, state);

    // the size limits along the respective axis
    minimum = horizontal ? state.ā().ڛ() : state.ā().ڜ();
    maximum = horizontal ? state.ć().ڛ() : state.ć().ڜ();
    double pivot;
    double constantAxis;
    IListEnumerable matches;

    // the available equal size rectangles must be in the range that can be reached
    if(horizontal) {
      // The searched size range is cut to the size limits, so matches outside them are never
      // requested.
      pivot = Math.max(minimum, Math.min(b1.width, b2.width));
      constantAxis = Math.min(maximum, Math.max(b1.width, b2.width));
      matches = context.Ă(originalSize, constantAxis, pivot);
      if (HB.ƻ)
      {
        pivot = Math.max(minimum, Math.min(b1.height, b2.height));
        constantAxis = Math.min(maximum, Math.max(b1.height, b2.height));
        matches = context.ā(originalSize, constantAxis, pivot);
      }
    }
    else
    {
      pivot = Math.max(minimum, Math.min(b1.height, b2.height));
      constantAxis = Math.min(maximum, Math.max(b1.height, b2.height));
      matches = context.ā(originalSize, constantAxis, pivot);
    }

    if (matches.size() > 0) {
      // if the first match is within the size limits
      double newSize = horizontal ? ((RectD) matches.getItem(0)).width : ((RectD) matches.getItem(0)).height;
      if(newSize >= minimum && newSize <= maximum) {
        // transform the size change to a relative movement
        com.syvoto.yfiles.geometry.V relative = getScaledOffset(inputModeContext, state, newSize - originalSize, horizontal);
        // If the size change cannot be turned into an offset in the current mode, nothing is
        // added.
        if(relative == null) {
          return;
        }
        addEqualSizeSnapLines(context, inputModeContext, node, horizontal ? QD.HORIZONTAL : QD.VERTICAL,
            matches, newSize, com.syvoto.yfiles.geometry.L.ā(relative));
      }
    }
  }

  private com.syvoto.yfiles.geometry.V getProjectedOffset(aA state, @Nonnull PointD pp, double offsetLen, boolean orientation) {
    if(state.Ă().width == 0 || state.Ă().height == 0) {
      return null;
    }
    // slope of the natural scaling (without regard of the aspect ratio)
    double slope = state.ą().width / state.ą().height / state.Ă().width * state.Ă().height;
    double x = pp.x;
    double y = pp.y;
    double r = offsetLen;
    double n1 = 2 * slope * x * y;
    double n2 = (-slope * slope) * y * y;
    double n5 = (slope * slope)*r*r;
    double n3 = (-x * x);
    double n4 = r*r;
    double n0 = n1 + n2 + n5 + n3 + n4;
    // A negative discriminant means the circle misses the line and no offset within offsetLen
    // exists, so null is returned.
    if(n0 >= 0) {
      double sy1 = (slope * x + y + Math.sqrt(n0)) / (slope * slope + 1);
      double sy2 = (slope * x + y - Math.sqrt(n0)) / (slope * slope + 1);
      double sx1 = sy1 * slope;
      double sx2 = sy2 * slope;
      // pick the solution matching the orientation
      boolean useSol1 = orientation ^ (sx1 * state.Ă().width > sx2 * state.Ă().width);
      return useSol1 ? new PointD(sx1, sy1) : new PointD(sx2, sy2);
    }
    return null;
  }

  /**
   * Returns an offset for the actual location if the width (or height) of the rectangle
   * would change by the specified amount.
   *  @param inputModeContext the input state
   * @param offset the amount of change of the width or height
   * @param horizontal whether the specified amount changes the width value or the height
   */
  private com.syvoto.yfiles.geometry.V getScaledOffset(U inputModeContext, aA state, double offset, boolean horizontal) {
    double ar = state.ă();
    double oldWidth = state.Ă().width;
    double oldHeight = state.Ă().height;
    // If neither size factor is set, no offset can change the size, so null is returned.
    if (oldWidth == 0 && oldHeight == 0)
    {
      return null;
    }

    // A zero change short-circuits to the origin, which also avoids dividing by a factor below.
    if(offset == 0) {
      // no movement at all
      return PointD.ORIGIN;
    }

    // The size change is turned into a width and a height change through the ratio. With ar 2,
    // horizontal and offset 10, offX is 10 and offY is 5. A width factor of 2 in HORIZONTAL mode
    // then gives the relative offset (5, 0).
    double offX = (offset * (horizontal ? 1 : ar));
    double offY = (offset * (horizontal ? 1 / ar : 1));
    PointD scaled = null;
    switch (state.ĉ()) {
      case HORIZONTAL:
        // horizontal mode only changes the relative width
        if (oldWidth != 0) {
          scaled = new PointD(offX / oldWidth, 0);
        }
        break;
      case VERTICAL:
        // vertical mode only changes the relative height
        if (oldHeight != 0) {
          scaled = new PointD(0, offY / oldHeight);
        }
        break;
      case PROJECTION:
        // Projection mode always cares about both width and height
        if (oldHeight != 0 && oldWidth != 0) {
          scaled = new PointD(offX / oldWidth, offY / oldHeight);
        }
        break;
      case MINIMUM:
        if (oldWidth == 0) {
          // only the height is resized
          double mva = oldHeight * inputModeContext.Ĭ().y;
          // With only the height resized, a change is offered only if it does not push the
          // combined movement past zero; off00 cancels a positive current offset.
          double minVInv = Math.min(0, mva);
          if(minVInv + offY <= 0) {
            double off00 = mva > 0 ? -inputModeContext.Ĭ().y : 0;
            scaled = new PointD(0, off00 + (offY / oldHeight));
          }
        } else if(oldHeight == 0) {
          // only the width is resized
          double mva = oldWidth * inputModeContext.Ĭ().x;
          double minVInv = Math.min(0, mva);
          if(minVInv + offX <= 0) {
            double off00 = mva > 0 ? -inputModeContext.Ĭ().x : 0;
            scaled = new PointD(off00 + (offX / oldWidth), 0);
          }
        } else {
          double mva = inputModeContext.Ĭ().x * oldWidth;
          double mvb = inputModeContext.Ĭ().y * oldHeight * ar;
          // mva is the width change the current x offset causes, and mvb is the width change the
          // current y offset implies through the ratio. The axis with the smaller value governs
          // the width in MINIMUM mode. off00 first moves the other axis to the point where both
          // match, and the size change is then added on top.
          if (mva < mvb) {
            // width movement would be smaller, we adjust this by the "off00" value
            double off00 = (mva - mvb) / (ar * oldHeight);
            // The other axis's offset is clamped at zero according to the sign of its factor, so
            // it never passes the tie point in the wrong direction.
            double offSigned = (oldHeight < 0 ? Math.min(0, (off00 + (offY / oldHeight)))
                : Math.max(0, (off00 + (offY / oldHeight))));
            scaled = new PointD((offX / oldWidth), offSigned);
          } else {
            // height movement would be smaller, we adjust this by the "off00" value
            double off00 = (mvb - mva)/ oldWidth;
            double offSigned = (oldWidth < 0 ? Math.min(0, (off00 + (offX / oldWidth)))
                : Math.max(0, (off00 + (offX / oldWidth))));
            scaled = new PointD(offSigned, (offY / oldHeight));
          }
        }
        break;
      case MAXIMUM:
        if (oldWidth == 0) {
          // only the height is resized
          double mva = oldHeight * inputModeContext.Ĭ().y;
          double minV = Math.max(0, mva);
          if(minV + offY >= 0) {
            double off00 = mva < 0 ? -inputModeContext.Ĭ().y : 0;
            scaled = new PointD(0, off00 + (offY / oldHeight));
          }
        } else if(oldHeight == 0) {
          // only the width is resized
          double mva = oldWidth * inputModeContext.Ĭ().x;
          double minV = Math.max(0, mva);
          if(minV + offX >= 0) {
            double off00 = mva < 0 ? -inputModeContext.Ĭ().x : 0;
            scaled = new PointD(off00 + (offX / oldWidth), 0);
          }
        } else {
          double mva = inputModeContext.Ĭ().x * oldWidth;
          double mvb = inputModeContext.Ĭ().y * oldHeight * ar;
          // This mirrors MINIMUM: the axis with the larger width change governs, and the clamping
          // is reversed.
          if (mva > mvb) {
            double off00 = (mva - mvb) / (ar * oldHeight);
            double offSigned = (oldHeight < 0 ? Math.max(0, (off00 + (offY / oldHeight)))
                : Math.min(0, (off00 + (offY / oldHeight))));
            scaled = new PointD((offX / oldWidth), offSigned);
          } else {
            double off00 = (mvb - mva)/ oldWidth;
            double offSigned = (oldWidth < 0 ? Math.max(0, (off00 + (offX / oldWidth)))
                : Math.min(0, (off00 + (offX / oldWidth))));
            scaled = new PointD(offSigned, (offY / oldHeight));
          }
        }
        break;
      case NONE:
        // corresponds to no mode at all
        if (horizontal && oldWidth != 0) {
          scaled = new PointD((offX / oldWidth), 0);
        } else if (!horizontal && oldHeight != 0) {
          scaled = new PointD(0 , (offY / oldHeight));
        }
        break;
      default:
        break;
    }
    return scaled;
  }

  // adds a snap result for the nodes of equal width or height
  protected void addEqualSizeSnapLines(@Nonnull eA context, @Nonnull U inputModeContext, final INode node, @Nonnull QD orientation, @Nonnull Iterable<RectD> matches, double newSize, @Nonnull PointD offset) {
    GA availableMatches = GA.ā(matches, new o(node.getLayout()));
    boolean horizontal = orientation == QD.HORIZONTAL;
    // the smaller the offset, the higher the priority
    double distance = 1.0 / (1 + Math.abs(offset.x) + Math.abs(offset.y));
    z fixedLine = new z(newSize, horizontal);
    com.syvoto.yfiles.view.Z snapLineKey = horizontal ? SnapLine.SNAP_LINE_EQUAL_WIDTH_KEY : SnapLine.SNAP_LINE_EQUAL_HEIGHT_KEY;
    inputModeContext.ā(new _A(distance, offset, fixedLine,
        availableMatches, newSize, orientation, snapLineKey));
  }
}

package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.utils.Internal;

import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * A {@link IBendSnapResultProvider} that provides snap results to snap lines and the grid.
 */
@Internal
@Deprecated
public final class BendSnapResultProvider implements IBendSnapResultProvider {
  /**
   * Provides an instance of {@link BendSnapResultProvider} that can be shared between all input modes and other clients.
   */
  @Deprecated
  @Internal
  public static final IBendSnapResultProvider INSTANCE = new BendSnapResultProvider();

  @Override
  public final void collectSnapResults(GraphSnapContext context,
                                 CollectSnapResultsEventArgs snapResultsArgs,
                                 @Nonnull PointD location,
                                 IBend forBend) {
    if (context.isSnappingBendsToSnapLinesEnabled()) {
      collectSnapLineResults(context, snapResultsArgs, location, forBend);
    }
    // Grid snapping needs a grid type other than NONE and no active suppression, meaning a count
    // of zero.
    if (!GridSnapTypes.NONE.equals(context.getGridSnapType()) && context.getGridSnapSuppressionCount() == 0) {
      collectGridSnapResults(context, snapResultsArgs, location, forBend);
    }
  }

  /**
   * Adds horizontal and vertical snap line results for the given location.
   * @param context The context
   * @param args The event args to add the snap results to.
   * @param location The location to create the snap results for.
   */
  static final void collectSnapLineResults(GraphSnapContext context, CollectSnapResultsEventArgs args, @Nonnull PointD location, IBend bend) {

    double x = location.x;
    double y = location.y;

    // Query square of side twice the snap distance around the location. For example, a distance of
    // 5 at (100,50) gives x 95..105 and y 45..55.
    RectD r = RectD.fromCenter(location, new SizeD(args.getSnapDistance() * 2, args.getSnapDistance() * 2));
    Iterator<OrthogonalSnapLine> e = context.getFixedSegmentSnapLines(SnapLineOrientation.HORIZONTAL, SnapLineSnapTypes.HORIZONTAL, r).iterator();
    while (e.hasNext()) {
      addSnapLineResult(e.next(), x, y, args, bend);
    }

    e = context.getFixedSegmentSnapLines(SnapLineOrientation.VERTICAL, SnapLineSnapTypes.VERTICAL, r).iterator();
    while (e.hasNext()) {
      addSnapLineResult(e.next(), x, y, args, bend);
    }

    e = context.getAdditionalSnapLines(SnapLineOrientation.HORIZONTAL, SnapLineSnapTypes.HORIZONTAL, r).iterator();
    while (e.hasNext()) {
      addSnapLineResult(e.next(), x, y, args, bend);
    }

    e = context.getAdditionalSnapLines(SnapLineOrientation.VERTICAL, SnapLineSnapTypes.VERTICAL, r).iterator();
    while (e.hasNext()) {
      addSnapLineResult(e.next(), x, y, args, bend);
    }
  }

  private static void addSnapLineResult(OrthogonalSnapLine line, double x, double y, CollectSnapResultsEventArgs args, IBend forBend) {
    double end = line.getUpperBound();
    double start = line.getLowerBound();
    if (line.getOrientation() == SnapLineOrientation.HORIZONTAL) {
      // only snap if the location lies within the extent of the line
      if (start <= x && end >= x) {
        double dy = line.getCoordinates().y - y;
        // Strictly less than the distance, so a distance of exactly the snap distance does not
        // snap. The small weight 0.1 loses against grid results.
        if (Math.abs(dy) < args.getSnapDistance()) {
          // add snap result
          args.addSnapResult(new SnapLineCandidate(0.1, dy, line.getTag(), line,
                                                   new PointD(x, line.getCoordinates().y),
                                                   forBend, SnapTypes.SNAPPED_Y));
        }
      }
    } else {
      // only snap if the location lies within the extent of the line
      if (start <= y && end >= y) {
        double dx = line.getCoordinates().x - x;
        if (Math.abs(dx) < args.getSnapDistance()) {
          // add snap result
          args.addSnapResult(new SnapLineCandidate(0.1, dx, line.getTag(), line,
                                                   new PointD(line.getCoordinates().x, y),
                                                   forBend, SnapTypes.SNAPPED_X));
        }
      }
    }
  }

  /**
   * Uses the context's bend {@link IGridConstraintProvider}, or the one found in the
   * <see cref="CollectSnapResultsEventArgs.Context"/>, to snap the location to the grid and adds the snap results to the
   * snap result event args.
   */
  private void collectGridSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs args, @Nonnull PointD location, IBend forBend) {

    collectBendGridSnapResults(context, args, location, forBend);
  }

  private void collectBendGridSnapResults(GraphSnapContext context, CollectSnapResultsEventArgs args, @Nonnull PointD location, IBend forBend) {
    // The grid provider changes this point in place, so a copy keeps the caller's location
    // unchanged.
    MutablePoint originalLocation = new MutablePoint();
    PointExtensions.relocate(originalLocation, location);

    IGridConstraintProvider<IBend> bendGridProvider = context.getBendGridConstraintProvider();
    // The bend-specific provider from the context wins. The input mode context lookup is only a
    // fallback.
    if (bendGridProvider == null) {
      bendGridProvider = args.getContext().lookup(IBendGridConstraintProvider.class);
    }
    // Results are added only when the provider reports that it snapped.
    if (bendGridProvider != null && bendGridProvider.snapToGrid(args.getContext(), forBend, originalLocation, SnapPolicy.TO_NEAREST, SnapPolicy.TO_NEAREST)) {
      addGridSnapResults(originalLocation, location, context, args, bendGridProvider, forBend, this);
    }
  }

  /**
   * Creates the proper snap result for the given grid location.
   * @param gridLocation The snapped grid location.
   * @param originalLocation The original location to be snapped.
   * @param snapContext The snap context to query the grid constraint data from.
   * @param args The event args to add the snap results to.
   * @param <T> The type of the item to be snapped.
   */
  @SuppressWarnings("SuspiciousNameCombination")
  static final <T> void addGridSnapResults(MutablePoint gridLocation, @Nonnull PointD originalLocation,
                                           GraphSnapContext snapContext, CollectSnapResultsEventArgs args, IGridConstraintProvider<T> provider, T forItem, Object snapSource) {
    // This large weight makes grid results outrank the 0.1 snap-line candidates.
    double gridSnapWeight = 1000;
    // The offset from the original location to the grid point. For example, (103,48) snapped to
    // (100,50) gives delta (-3,2).
    PointD delta = PointD.subtract(PointExtensions.toPointD(gridLocation), originalLocation);
    boolean xSnap = Math.abs(delta.x) < args.getGridSnapDistance();
    boolean ySnap = Math.abs(delta.y) < args.getGridSnapDistance();

    // A point result needs both axes within range and either grid points or full lines in the snap
    // type. Otherwise a single axis is tried, x first.
    if(xSnap && ySnap && (GridSnapTypes.GRID_POINTS.equals(snapContext.getGridSnapType().and(GridSnapTypes.GRID_POINTS)) || GridSnapTypes.LINES.equals(snapContext.getGridSnapType().and(GridSnapTypes.LINES)))){
      // add snap result for the new location
      args.addSnapResult(SnapResult.createPointSnapResult(
          new PointD(args.getNewLocation().x + delta.x, args.getNewLocation().y + delta.y),
          gridSnapWeight,
          forItem,
          new GridSnapTag<>(provider, PointExtensions.toPointD(gridLocation)),
          SnapTypes.SNAPPED_XY));

    } else if(xSnap && GridSnapTypes.VERTICAL_LINES.equals(snapContext.getGridSnapType().and(GridSnapTypes.VERTICAL_LINES))) {
      // add snap result for the new location
      PointD delta1 = new PointD(args.getNewLocation().x + delta.x, args.getNewLocation().y);
      // The drawn segment spans one grid cell from the grid point toward the original location. If
      // the original y lies below the grid y, the span is y-width..y; otherwise it is y..y+width.
      double fixedStart = originalLocation.y > gridLocation.getY() ? gridLocation.getY() : gridLocation.getY() - provider.getVerticalGridWidth();
      double fixedEnd = originalLocation.y < gridLocation.getY() ? gridLocation.getY() : gridLocation.getY() + provider.getVerticalGridWidth();
      PointBasedSnapLine snapLine = new PointBasedSnapLine(
          gridLocation,
          SnapLineOrientation.VERTICAL,
          SnapLineSnapTypes.CENTER,
          SnapLine.SNAP_LINE_FIXED_LINE_KEY,
          PointExtensions.toPointD(gridLocation),
          fixedStart,
          fixedEnd,
          snapSource,
          500
            );

      args.addSnapResult(new SnapLineCandidate(gridSnapWeight, delta.x, forItem, snapLine, delta1, forItem, SnapTypes.SNAPPED_X));
    } else if(ySnap && GridSnapTypes.HORIZONTAL_LINES.equals(snapContext.getGridSnapType().and(GridSnapTypes.HORIZONTAL_LINES))) {
      // add snap result for the new location
      PointD delta1 = new PointD(args.getNewLocation().x, args.getNewLocation().y + delta.y);
      // Same rule on the x axis, using the horizontal grid width.
      double fixedStart = originalLocation.x > gridLocation.getX() ? gridLocation.getX() : gridLocation.getX() - provider.getHorizontalGridWidth();
      double fixedEnd = originalLocation.x < gridLocation.getX() ? gridLocation.getX() : gridLocation.getX() + provider.getHorizontalGridWidth();
      PointBasedSnapLine snapLine = new PointBasedSnapLine(
          gridLocation,
          SnapLineOrientation.HORIZONTAL,
          SnapLineSnapTypes.CENTER,
          SnapLine.SNAP_LINE_FIXED_LINE_KEY,
          PointExtensions.toPointD(gridLocation),
          fixedStart,
          fixedEnd,
          snapSource,
          500
      );
      args.addSnapResult(new SnapLineCandidate(gridSnapWeight, delta.y, forItem, snapLine, delta1, forItem, SnapTypes.SNAPPED_Y));
    }
  }
}

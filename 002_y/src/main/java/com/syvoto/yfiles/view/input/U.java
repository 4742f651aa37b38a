package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.D_2;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link CollectSnapResultsEventArgs}: the arguments for collecting the snap
 * results of a location moved from an original to a new location.
 */
public class U implements D_2 {
  private final l context;
  private final PointD originalLocation;
  private final PointD newLocation;
  private final double snapDistance;
  private final double gridSnapDistance;
  /**
   * Results go straight into the caller's collection; this object keeps no copy, so the caller
   * sees each added result at once.
   */
  private final Collection<SnapResult> snapResults;

  /**
   * Creates the arguments for the move from <code>originalLocation</code> to
   * <code>newLocation</code>; added results go to <code>snapResults</code>.
   */
  public U(@Nonnull l context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation, double snapDistance,
           double gridSnapDistance, @Nonnull Collection<SnapResult> snapResults) {
    this.context = context;
    this.originalLocation = originalLocation;
    this.newLocation = newLocation;
    this.snapDistance = snapDistance;
    this.gridSnapDistance = gridSnapDistance;
    this.snapResults = snapResults;
  }

  /**
   * Gets the context of the move.
   */
  @Nonnull
  public final l ģ() {
    return context;
  }

  /**
   * Gets the location after the move, before snapping.
   */
  @Nonnull
  public final PointD Į() {
    return newLocation;
  }

  /**
   * Gets the move: the new location minus the original location.
   */
  @Nonnull
  public final PointD Ĭ() {
    // The difference is computed anew on each call: a move from (10, 20) to (25, 15) gives (15,
    // -5).
    return new PointD(newLocation.x - originalLocation.x, newLocation.y - originalLocation.y);
  }

  /**
   * Gets the greatest distance, in world coordinates, over which a location snaps to a snap line.
   */
  public final double ĭ() {
    return snapDistance;
  }

  /**
   * Gets the greatest distance, in world coordinates, over which a location snaps to the grid.
   */
  public final double ī() {
    // This is kept apart from the snap line distance, so grid snapping and line snapping can use
    // different ranges.
    return gridSnapDistance;
  }

  /**
   * Adds a result that applies to this move.
   */
  public final void ā(@Nonnull SnapResult result) {
    // Duplicates are added as they come; whether both are kept depends on the collection passed
    // in.
    snapResults.add(result);
  }
}

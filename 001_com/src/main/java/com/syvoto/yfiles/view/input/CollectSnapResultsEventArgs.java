package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * Event arguments for collecting the snap results of a moved location: the listeners add the results
 * that apply to the move from the original to the new location.
 */
public class CollectSnapResultsEventArgs extends InputModeEventArgs {
  private final PointD originalLocation;
  private final PointD newLocation;
  private final double snapDistance;
  private final double gridSnapDistance;
  /**
   * The caller's collection is kept, not a copy, so results added here are seen by whoever created
   * these arguments.
   */
  private final Collection<SnapResult> snapResults;

  /**
   * Creates the arguments for the move from <code>originalLocation</code> to
   * <code>newLocation</code>; added results go to <code>snapResults</code>.
   */
  public CollectSnapResultsEventArgs(@Nonnull IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation,
                                     double snapDistance, double gridSnapDistance, @Nonnull Collection<SnapResult> snapResults) {
    super(context);
    this.originalLocation = originalLocation;
    this.newLocation = newLocation;
    this.snapDistance = snapDistance;
    this.gridSnapDistance = gridSnapDistance;
    this.snapResults = snapResults;
  }

  /**
   * Gets the location before the move.
   */
  @Nonnull
  public final PointD getOriginalLocation() {
    return originalLocation;
  }

  /**
   * Gets the location after the move, before snapping.
   */
  @Nonnull
  public final PointD getNewLocation() {
    return newLocation;
  }

  /**
   * Gets the move: the new location minus the original location.
   */
  @Nonnull
  public final PointD getDelta() {
    // Computed on each call. E.g. original (10, 20) and new (13, 18) give a delta of (3, -2).
    return new PointD(newLocation.x - originalLocation.x, newLocation.y - originalLocation.y);
  }

  /**
   * Gets the greatest distance, in world coordinates, over which a location snaps to a snap line.
   */
  public final double getSnapDistance() {
    return snapDistance;
  }

  /**
   * Gets the greatest distance, in world coordinates, over which a location snaps to the grid.
   */
  public final double getGridSnapDistance() {
    return gridSnapDistance;
  }

  /**
   * Adds a result that applies to this move.
   */
  public final void addSnapResult(@Nonnull SnapResult result) {
    // Nothing here checks the result against the snap distances; listeners decide what to add.
    snapResults.add(result);
  }
}

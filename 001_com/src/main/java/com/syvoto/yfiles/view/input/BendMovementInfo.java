package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.utils.Internal;

import javax.annotation.Nonnull;

/**
 * Default implementation for {@link MovementInfo} which is more specific for {@link IBend}s.
 *
 */
@Deprecated
@Internal
public class BendMovementInfo extends MovementInfo {
  /**
   * Instantiates a new instance for a given bend and the final location.
   * <p>
   * Current location is taken from {@link IBend#getLocation}.
   * </p>
   */
  public BendMovementInfo(@Nonnull IBend bend, @Nonnull PointD comitLocation, @Nonnull MoveTypes moveType) {
    super(comitLocation, moveType, bend);
  }

  /**
   * Instantiates a new instance for the given bend and move type.
   * <p>
   * Current and final location are taken from {@link IBend#getLocation}.
   * </p>
   */
  public BendMovementInfo(@Nonnull IBend bend, @Nonnull MoveTypes moveType) {
    // Current and commit location start equal because the current location is snapshotted.
    this(bend, PointExtensions.toPointD(bend.getLocation()), moveType);
  }

  @Override
  public IPoint getCurrentLocation() {
    // Reads the bend's live location each time, so this can differ from the commit location given
    // to the constructor.
    IBend bend = ((IBend)getMovedItem());
    return bend.getLocation();
  }
}

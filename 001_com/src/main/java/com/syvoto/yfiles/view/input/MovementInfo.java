package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;

import javax.annotation.Nonnull;

/**
 * Describes how an item moves during an orthogonal edge edit: the item, the location it had when
 * the edit started, and along which axes it may move.
 */
public abstract class MovementInfo {
  private final PointD commitLocation;
  private final Object movedItem;
  /**
   * Not final: the editing context ORs further axes in when a bend is reached from another moved
   * neighbor.
   */
  private MoveTypes moveType;

  /**
   * Creates the info for <code>movedItem</code>, which was at <code>commitLocation</code> when the
   * edit started.
   */
  protected MovementInfo(@Nonnull PointD commitLocation, @Nonnull MoveTypes moveType, Object movedItem) {
    this.commitLocation = commitLocation;
    this.moveType = moveType;
    this.movedItem = movedItem;
  }

  /**
   * Gets the item that moves.
   */
  public final Object getMovedItem() {
    return movedItem;
  }

  /**
   * Gets the location of the item when the edit started.
   */
  @Nonnull
  public final PointD getCommitLocation() {
    return commitLocation;
  }

  /**
   * Gets the current location of the item.
   */
  public abstract IPoint getCurrentLocation();

  /**
   * Gets along which axes the item may move.
   */
  @Nonnull
  public final MoveTypes getMoveType() {
    return moveType;
  }

  /**
   * Sets along which axes the item may move.
   */
  public final void setMoveType(@Nonnull MoveTypes value) {
    moveType = value;
  }

  /**
   * Whether the item must keep its x coordinate.
   */
  public final boolean isHorizontallyFixed() {
    // Only bit 1 is tested, so any type with it, linear or arbitrary, may move in x.
    // ARBITRARY_MOVE_Y (2 | 8) gives FIXED here and keeps its x.
    return MoveTypes.FIXED.equals(moveType.and(MoveTypes.LINEAR_MOVE_X));
  }

  /**
   * Whether the item must keep its y coordinate.
   */
  public final boolean isVerticallyFixed() {
    return MoveTypes.FIXED.equals(moveType.and(MoveTypes.LINEAR_MOVE_Y));
  }

  /**
   * Gets the x coordinate the item takes for the requested <code>x</code>: the x of the start of the
   * edit if it is horizontally fixed, else <code>x</code>.
   */
  public final double getX(double x) {
    // With commit location (10, 20) and LINEAR_MOVE_Y, getX(35) gives 10 and getY(35) gives 35.
    return isHorizontallyFixed() ? commitLocation.x : x;
  }

  /**
   * Gets the y coordinate the item takes for the requested <code>y</code>: the y of the start of the
   * edit if it is vertically fixed, else <code>y</code>.
   */
  public final double getY(double y) {
    return isVerticallyFixed() ? commitLocation.y : y;
  }
}

package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.B_2;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.V;

import java.awt.Cursor;

import javax.annotation.Nonnull;

/**
 * A handle that moves a point: dragging it sets the point to the mouse location, cancelling puts
 * it back.
 */
public class eD implements eB {
  private final B_2 point;
  private final P type;
  private final Cursor cursor;

  /**
   * Creates a handle of kind <code>type</code> for <code>point</code>, showing <code>cursor</code>.
   */
  public eD(@Nonnull B_2 point, @Nonnull P type, Cursor cursor) {
    this.point = point;
    this.type = type;
    this.cursor = cursor;
  }

  @Override
  public V م() {
    return point;
  }

  @Nonnull
  @Override
  public P ڇ() {
    return type;
  }

  @Override
  public Cursor چ() {
    return cursor;
  }

  @Override
  public void ā(DA args) {
    // A click does not change the point.
  }

  @Override
  public void ā(l context) {
    // The point itself holds the state; the original location is passed back on cancel.
  }

  @Override
  public void Ă(l context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
    // The drag and the finish both set the point to the new location, so the point holds the end
    // value when the drag ends.
    moveTo(newLocation);
  }

  @Override
  public void Ć(l context, @Nonnull PointD originalLocation) {
    // Cancel writes the location passed in back into the point; the handle keeps no copy of its
    // own.
    moveTo(originalLocation);
  }

  @Override
  public void ā(l context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
    moveTo(newLocation);
  }

  private void moveTo(PointD location) {
    // x and y are set one after the other, so between the two calls the point has the new x and
    // the old y.
    point.ģ(location.x);
    point.Ģ(location.y);
  }
}

/*
 * Snap result for a single point: depending on its snap type, it moves the x coordinate, the y
 * coordinate or both of the snap state to that point. It also reports whether the state still
 * holds that snap.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisualCreator;

final class SnapPointResult extends SnapResult {
  private final PointD location;

  private final IVisualCreator visualCreator;

  private final SnapTypes snapTypes;

  public SnapPointResult(PointD location, double weight, Object tag, IVisualCreator visualCreator, SnapTypes snappingType) {
    this.location = location;
    setWeight(weight);
    setTag(tag);
    this.visualCreator = visualCreator;
    this.snapTypes = snappingType;
  }

  @Override
  public void snap(PointD unsnappedPosition, SnapState state) {
    // The snap type's numeric value selects which coordinates are taken from the point: 1 only x,
    // 2 only y, 3 both; any other value leaves the state unchanged.
    switch (snapTypes.value()) {
      case 1:
        state.snapX(location.x);
        break;
      case 2:
        state.snapY(location.y);
        break;
      case 3:
        state.snapTo(location);
        break;
      default:
        break;
    }
  }

  @Override
  public boolean isSnapped(PointD unsnappedPosition, SnapState state) {
    // Mirrors snap: each case compares exactly the coordinates that snap would set, using exact
    // equality, and any other value reports false.
    switch (snapTypes.value()) {
      case 1:
        return state.getLocation().x == location.x;
      case 2:
        return state.getLocation().y == location.y;
      case 3:
        return PointD.equals(state.getLocation(), location);
      default:
        return false;
    }
  }

  @Override
  public IVisualCreator getVisualCreator(IRenderContext context) {
    return visualCreator;
  }
}

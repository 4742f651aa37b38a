package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.ResourceKey;

/**
 * This class encapsulates the result of a snapping 
 * operation. 
 */
class SnapLineResult2 extends SnapResult {
  private ISnapResultVisualCreator __visualCreator;
  private SnapLine snapLine;
  private PointD snapPoint = new PointD();
  private Object tagValue;
  private PointD offset = new PointD();

  /**
   * Creates a new snapping result.
   * @param quality the quality of this snap result.
   * @param offset The offset with which to snap the
   * possible source coordinates.
   * @param location The tag of this snap result.
   * @param snapLine The snap line that caused this snap result.
   * @param snapPoint The snap point that caused this snap result.
   * @param tagValue An object that may be set to communicate an influence of
   * snapping that does not lie within the responsibility of this snap result.
   */
  public SnapLineResult2(double quality, PointD offset, Object location, SnapLine snapLine, PointD snapPoint, Object tagValue) {
    this.setWeight(quality);
    this.setOffset(offset);
    this.setTag(location);
    this.setSnapLine(snapLine);
    this.setSnapPoint(snapPoint);
    this.setTagValue(tagValue);
  }

  /**
   * Creates a new snapping result.
   * @param quality the quality of this snap result.
   * @param orthogonalOffset The offset with which the 
   * orthogonal coordinate of possible source locations is snapped.
   * @param location The tag of this snap result.
   * @param snapLine The snap line that caused this snap result.
   * @param snapPoint The snap point that caused this snap result.
   * @param tagValue An object that may be set to communicate an influence of
   * snapping that does not lie within the responsibility of this snap result.
   */
  SnapLineResult2(double quality, double orthogonalOffset, Object location, OrthogonalSnapLine snapLine, PointD snapPoint, Object tagValue) {
    this.setWeight(quality);
    // A vertical line is snapped along x and gets (orthogonalOffset, 0). A horizontal line or a
    // null line gets (0, orthogonalOffset). For example, offset 3 on a vertical line gives (3,0).
    this.setOffset((snapLine != null) && (snapLine.getOrientation() == SnapLineOrientation.VERTICAL) ? new PointD(orthogonalOffset, 0) : new PointD(0, orthogonalOffset));
    this.setTag(location);
    this.setSnapLine(snapLine);
    this.setSnapPoint(snapPoint);
    this.setTagValue(tagValue);
  }

  /**
   * Gets the snap line that was registered with this
   * snap result.
   * @return 
   * The snap line.
   */
  public final SnapLine getSnapLine() {
    return this.snapLine;
  }

  private final void setSnapLine(SnapLine value) {
    this.snapLine = value;
  }

  /**
   * Gets the snap point that was registered with this
   * snap result.
   * @return 
   * The snap point.
   */
  public final PointD getSnapPoint() {
    return this.snapPoint.clone();
  }

  private final void setSnapPoint(PointD value) {
    this.snapPoint = value.clone();
  }

  /**
   * Gets the tag value.
   * @return 
   * The tag value that has been supplied in the constructor.
   */
  public final Object getTagValue() {
    return this.tagValue;
  }

  private final void setTagValue(Object value) {
    this.tagValue = value;
  }

  /**
   * Gets the offset from the source location on which this
   * snap result operates.
   * @return 
   * A possible translation to be applied to the location to snap.
   * This may be the origin if no translation is necessary.
   */
  public final PointD getOffset() {
    return this.offset.clone();
  }

  protected final void setOffset(PointD value) {
    this.offset = value.clone();
  }

  /**
   * Affects the visual representation that is generated
   * to provide visual feedback for the snap.
   * @param context The context to create the visual for.
   * @return 
   * The visual creator associated to this object.
   */
  @Override
  public IVisualCreator getVisualCreator(IRenderContext context) {
    // The creator is built once. If there is no snap line or no canvas, null is returned and
    // nothing is cached, so the lookup is tried again on the next call.
    if (__visualCreator == null) {
      if (this.getSnapLine() == null) {
        return null;
      }

      ResourceKey key = this.getSnapLine().getResourceKey();
      CanvasComponent cc = context.getCanvasComponent();
      if (cc == null) {
        return null;
      }

      // The visual is looked up by the snap line's resource key, and a stored value must be a
      // SnapResultVisual. If no property is set, the creator gets null and renders nothing. The
      // lookup is never repeated once the creator exists.
      SnapResultVisual visual = (SnapResultVisual) cc.getClientProperty(key);
      this.__visualCreator = new SnapResultVisualCreator(visual);
    }
    // The cached creator is rebound to this result on every call.
    this.__visualCreator.setSnapResult(this);
    return this.__visualCreator;
  }

  /**
   * Performs the snap operation.
   * @param locationToSnap The location (in world coordinates) to snap.
   * @param state The snap context.
   */
  @Override
  public void snap(PointD locationToSnap, SnapState state) {
    if (this.getSnapLine() == null) {
      return;
    }

    OrthogonalSnapLine line = this.getSnapLine() instanceof OrthogonalSnapLine ? (OrthogonalSnapLine) this.getSnapLine()
        : null;
    if (line != null) {
      // A horizontal line fixes only y. For example, location (20,50) with offset (0,-3) snaps y
      // to 47.
      if (line.getOrientation() == SnapLineOrientation.HORIZONTAL) {
        state.snapY(locationToSnap.y + this.getOffset().y);
        return;
      }
      // A vertical line fixes x and adds SNAPPED_X to the flags already in the state, keeping any
      // earlier y snap.
      state.snapX(locationToSnap.x + this.getOffset().x);
      state.setSnapType(state.getSnapType().or(SnapTypes.SNAPPED_X));
      return;
    }
    // Any other line snaps both coordinates and replaces the snap type with SNAPPED_XY.
    state.snapTo(PointD.add(locationToSnap, this.getOffset()));
    state.setSnapType(SnapTypes.SNAPPED_XY);
  }

  /**
   * Determines whether a given location is being snapped by this
   * snap result.
   * @param locationToSnap The location (in world coordinates) to snap.
   * @param state The snap context.
   */
  @Override
  public boolean isSnapped(PointD locationToSnap, SnapState state) {
    if (this.getSnapLine() == null) {
      return false;
    }

    OrthogonalSnapLine line = this.getSnapLine() instanceof OrthogonalSnapLine ? (OrthogonalSnapLine) this.getSnapLine()
        : null;
    if (line != null) {
      if (line.getOrientation() == SnapLineOrientation.HORIZONTAL) {
        // The flag must be set, and the coordinate must exactly equal what snap computes. There is
        // no tolerance.
        return (SnapTypes.NOT_SNAPPED.equals(state.getSnapType().and(SnapTypes.SNAPPED_Y)) == false) && (state.getLocation().y == (locationToSnap.y + this.getOffset().y));
      }
      return (SnapTypes.NOT_SNAPPED.equals(state.getSnapType().and(SnapTypes.SNAPPED_X)) == false) && (state.getLocation().x == (locationToSnap.x + this.getOffset().x));
    }
    // For other lines only the full point is compared, and the snap type flags are not checked.
    return PointD.equals(state.getLocation(), PointD.add(locationToSnap, this.getOffset()));
  }
}

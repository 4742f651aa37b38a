package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisualCreator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A possible snap of a moved item: how it changes the position, how good it is (its weight) and how
 * it is shown.
 */
public abstract class SnapResult {
  /**
   * Stays 0 unless a subclass calls setWeight, so such a result loses against every positive
   * weight.
   */
  private double weight;
  /**
   * Stays null unless setTag is called.
   */
  private Object tag;

  /**
   * Gets the weight of the result; among competing results, those with the highest weight win.
   */
  public final double getWeight() {
    return weight;
  }

  /**
   * Sets the weight of the result.
   */
  protected final void setWeight(double weight) {
    // Protected and final: only subclasses and this package set the weight, and none can override
    // how it is stored. SnapLineCandidate sets it once in its constructor.
    this.weight = weight;
  }

  /**
   * Gets the object that identifies the result, e.g. the item it snaps to; results with equal tags
   * exclude each other.
   */
  @Nullable
  public final Object getTag() {
    return tag;
  }

  /**
   * Sets the object that identifies the result.
   */
  protected final void setTag(@Nullable Object tag) {
    this.tag = tag;
  }

  /**
   * Applies the snap to the given state.
   */
  public abstract void snap(@Nonnull PointD unsnappedPosition, @Nonnull SnapState state);

  /**
   * Whether the given state is snapped by this result.
   */
  public abstract boolean isSnapped(@Nonnull PointD unsnappedPosition, @Nonnull SnapState state);

  /**
   * Gets the creator of the visual that shows the snap.
   */
  @Nullable
  public abstract IVisualCreator getVisualCreator(@Nonnull IRenderContext context);

  /**
   * Creates a result that snaps to the given location.
   * @param location The location to snap to.
   * @param weight The weight of the result.
   * @param tag The object that identifies the result.
   * @param visualCreator The creator of the visual that shows the snap.
   * @param snapTypes The directions in which the result snaps.
   */
  @Nonnull
  public static SnapResult createPointSnapResult(@Nonnull PointD location, double weight, @Nullable Object tag,
      @Nonnull IVisualCreator visualCreator, @Nonnull SnapTypes snapTypes) {
    return new SnapPointResult(location, weight, tag, visualCreator, snapTypes);
  }
}

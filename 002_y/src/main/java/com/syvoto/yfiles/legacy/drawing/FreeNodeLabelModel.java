package com.syvoto.yfiles.legacy.drawing;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;

import javax.annotation.Nonnull;

/**
 * The legacy form of {@link com.syvoto.yfiles.graph.labelmodels.FreeNodeLabelModel}: it adds the
 * factories for parameters that place a label by an offset from the node's center or from the
 * node's layout.
 */
public class FreeNodeLabelModel extends com.syvoto.yfiles.graph.labelmodels.FreeNodeLabelModel {
  /**
   * A shared instance of this model.
   */
  public static final FreeNodeLabelModel INSTANCE = new FreeNodeLabelModel();

  /**
   * Half the width and half the height: the ratio of a center.
   */
  private static final PointD CENTER = new PointD(0.5, 0.5);

  /**
   * Creates a new instance of this model.
   */
  public FreeNodeLabelModel() {
  }

  /**
   * Creates a parameter that places the center of the label at <code>offset</code> from the center of
   * the node, rotated by <code>angle</code> (in radians).
   */
  @Nonnull
  public ILabelModelParameter ĕ(@Nonnull PointD offset, double angle) {
    // CENTER is passed for both node and label, so an offset of (0, 0) puts the label's center on
    // the node's center.
    return createParameter(CENTER, offset, CENTER, PointD.ORIGIN, angle);
  }

  /**
   * Creates a parameter that places the upper left corner of the label at <code>offset</code> from the
   * upper left corner of the node's layout, rotated by <code>angle</code> (in radians).
   */
  @Nonnull
  public ILabelModelParameter Ĕ(@Nonnull PointD offset, double angle) {
    // The origin ratio for both node and label pairs their upper left corners, so an offset of (0,
    // 0) puts the corners together.
    return createParameter(PointD.ORIGIN, offset, PointD.ORIGIN, PointD.ORIGIN, angle);
  }
}

package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A snap result for a moved label that snaps onto a snap line: besides the move onto the line it
 * carries the label model parameter that places the label there.
 */
public class aB extends pD {
  /**
   * This is set once in the constructor and is non-null by contract.
   */
  private final ILabelModelParameter parameter;

  /**
   * Creates the result.
   * @param parameter the label model parameter that places the label at the snapped location
   * @param weight the weight of the result; results with a higher weight win
   * @param offset the offset that moves the label onto the snap line
   * @param tag the tag of the result
   * @param snapLine the snap line that is snapped to
   * @param snapPoint the point on the snap line that is snapped to
   * @param label the label that snaps
   */
  public aB(@Nonnull ILabelModelParameter parameter, double weight, @Nonnull PointD offset, @Nullable Object tag,
            @Nonnull SnapLine snapLine, @Nonnull PointD snapPoint, @Nullable Object label) {
    // This always reports SNAPPED_XY, whatever the orientation of the snap line, so the result
    // fixes both coordinates of the label.
    super(weight, offset, tag, snapLine, snapPoint, label, aC.Ĺ);
    this.parameter = parameter;
  }

  /**
   * Gets the label model parameter that places the label at the snapped location.
   */
  @Nonnull
  public final ILabelModelParameter getParameter() {
    return parameter;
  }
}

package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;

import javax.annotation.Nonnull;

/**
 * A markup extension which allows to set the various properties of a parameter for a
 * {@link FreeNodePortLocationModel},
 * e.g. its {@link #getOffset()} and {@link #getRatio()}.
 */
@Deprecated
@com.syvoto.yfiles.graphml.GraphML(name = "FreeNodePortLocationModelParameter")
@com.syvoto.yfiles.utils.HA
@com.syvoto.yfiles.utils.T(ā = false, Ă = true, ă = false)
@com.syvoto.yfiles.graphml.gA
public class FreeNodePortLocationModelParameterExtension
    extends com.syvoto.yfiles.graphml.L {
  /**
   * Initializes a new instance with the default values:
   * Ratio = (0.5, 0.5) and Offset = (0.0, 0.0).
   */
  @com.syvoto.yfiles.graphml.gA
  public FreeNodePortLocationModelParameterExtension() {
    // The field initializers below run before this body, so these calls override their new
    // PointD() values. The result is the documented centered ratio and zero offset.
    setRatio(new PointD(0.5d, 0.5d));
    setOffset(PointD.ORIGIN);
  }

  /**
   * Every constructor replaces this through setRatio, so the initializer only matters if a
   * constructor stops calling it.
   */
  private PointD ratio = new PointD();

  private PointD offset = new PointD();

  /**
   * Initializes a new instance with the given {@link #getRatio()} and {@link #getOffset()} values.
   * @param ratio the ratio of the port placement
   * @param offset the offset to place the port location with
   */
  @com.syvoto.yfiles.graphml.gA
  public FreeNodePortLocationModelParameterExtension(@Nonnull PointD ratio, @Nonnull PointD offset)
  {
    setRatio(ratio);
    setOffset(offset);
  }

  /**
   * Returns the ratio of the port placement.
   */
  @com.syvoto.yfiles.graphml.c(Ĉ = "0.5,0.5", Ć = PointD.class)
  @com.syvoto.yfiles.graphml.GraphML(name = "Ratio")
  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final PointD getRatio() {
    return ratio;
  }

  @com.syvoto.yfiles.graphml.c(Ĉ = "0.5,0.5", Ć = PointD.class)
  @com.syvoto.yfiles.graphml.GraphML(name = "Ratio")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final void setRatio(@Nonnull PointD value) {
    ratio = value;
  }

  /**
   * Returns the offset for placing the port location, applied on top of the
   * position given by the {@link #getRatio()} values.
   */
  @com.syvoto.yfiles.graphml.c(Ĉ = "0,0", Ć = PointD.class)
  @com.syvoto.yfiles.graphml.GraphML(name = "Offset")
  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final PointD getOffset() {
    return offset;
  }

  @com.syvoto.yfiles.graphml.c(Ĉ = "0,0", Ć = PointD.class)
  @com.syvoto.yfiles.graphml.GraphML(name = "Offset")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final void setOffset(@Nonnull PointD value) {
    offset = value;
  }

  /**
   * Provides a port location model parameter instance based on the current properties;
   * the centered default values yield {@link FreeNodePortLocationModel#NODE_CENTER_ANCHORED}.
   */
  @Override
  @com.syvoto.yfiles.graphml.gA
  public Object provideValue(com.syvoto.yfiles.graph.wA serviceProvider) {
    // The centered default is tested first so that the predefined NODE_CENTER_ANCHORED parameter
    // is returned for it. The two checks are joined by &&, so ratio and offset must both pass.
    if (PointD.ċ(getRatio(), new PointD(0.5d, 0.5d)) &&
        PointD.ċ(getOffset(), PointD.ORIGIN))
    {
      return FreeNodePortLocationModel.NODE_CENTER_ANCHORED;
    } else {
      // Any other pair is built through the shared INSTANCE. This class has no model property, so
      // no other model can be chosen.
      return FreeNodePortLocationModel.INSTANCE.ą(getRatio(), getOffset());
    }
  }

}

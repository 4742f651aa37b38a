package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.labelmodels.FreeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.K;

import javax.annotation.Nonnull;

/**
 * A markup extension which allows to set the various properties of a parameter for an
 * {@link FreeLabelModel},
 * e.g. {@link #getAnchorLocation}, {@link #getAngle} and {@link #getModel}.
 */
@Deprecated
@com.syvoto.yfiles.graphml.GraphML(name = "FixedLabelModelParameter")
@com.syvoto.yfiles.utils.HA
@com.syvoto.yfiles.utils.T(ā = false, Ă = true, ă = false)
@com.syvoto.yfiles.graphml.gA
public final class FixedLabelModelParameterExtension
    extends com.syvoto.yfiles.graphml.L {
  /**
   * Creates a markup extension for a FixedLabelModelParameter with the default property values,
   * i.e. <code>{@link FixedLabelModelParameterExtension#setAnchorLocation(PointD) (0, 0)}</code> and <code>{@link FixedLabelModelParameterExtension#setAngle(double) 0}</code>.
   */
  @com.syvoto.yfiles.graphml.gA
  public FixedLabelModelParameterExtension() {
  }

  /**
   * Initializers run before any constructor body, so the two- and three-argument constructors
   * overwrite this value. Only the no-argument constructor keeps the documented (0, 0) anchor.
   */
  private PointD anchorLocation = new PointD();

  /**
   * The default 0.0 comes from the Java double default and matches the documented angle.
   */
  private double angle;

  /**
   * Creates a markup extension for a FixedLabelModelParameter with the provided properties.
   * @param anchorLocation The anchor point of the label.
   * @param angle The rotation angle of the label.
   */
  @com.syvoto.yfiles.graphml.gA
  public FixedLabelModelParameterExtension(@Nonnull PointD anchorLocation, double angle) {
    this.anchorLocation = anchorLocation;
    // This constructor leaves model null, so provideValue uses FreeLabelModel.INSTANCE.
    this.angle = angle;
  }

  /**
   * This stays null unless the three-argument constructor or setModel assigns it. provideValue
   * uses it only when it is a FreeLabelModel.
   */
  private K model;

  /**
   * Creates a markup extension for a FixedLabelModelParameter with the provided properties.
   * @param anchorLocation The anchor point of the label.
   * @param angle The rotation angle of the label.
   * @param model specify the inner parameter model
   */
  @com.syvoto.yfiles.graphml.gA
  public FixedLabelModelParameterExtension(@Nonnull PointD anchorLocation, double angle, K model) {
    this.anchorLocation = anchorLocation;
    this.angle = angle;
    this.model = model;
  }

  /**
   * Returns the anchor point of the label.
   */
  @com.syvoto.yfiles.graphml.c(Ĉ = "0,0", Ć = PointD.class)
  @com.syvoto.yfiles.graphml.GraphML(name = "AnchorLocation")
  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final PointD getAnchorLocation() {
    return anchorLocation;
  }

  @com.syvoto.yfiles.graphml.c(Ĉ = "0,0", Ć = PointD.class)
  @com.syvoto.yfiles.graphml.GraphML(name = "AnchorLocation")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final void setAnchorLocation(@Nonnull PointD value) {
    anchorLocation = value;
  }

  /**
   * Returns the rotation angle of the label.
   * The default is <code>0.0d</code>.
   */
  @com.syvoto.yfiles.graphml.c(ă = 0.0d, Ą = com.syvoto.yfiles.graphml.c.A_2.DOUBLE_TYPE)
  @com.syvoto.yfiles.graphml.GraphML(name = "Angle")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final double getAngle() {
    return angle;
  }

  @com.syvoto.yfiles.graphml.c(ă = 0.0d, Ą = com.syvoto.yfiles.graphml.c.A_2.DOUBLE_TYPE)
  @com.syvoto.yfiles.graphml.GraphML(name = "Angle")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final void setAngle(double value) {
    angle = value;
  }

  /**
   * Returns the inner parameter model.
   */
  @com.syvoto.yfiles.graphml.c(Ą = com.syvoto.yfiles.graphml.c.A_2.NULL)
  @com.syvoto.yfiles.graphml.GraphML(name = "Model")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final K getModel() {
    return model;
  }

  @com.syvoto.yfiles.graphml.c(Ą = com.syvoto.yfiles.graphml.c.A_2.NULL)
  @com.syvoto.yfiles.graphml.GraphML(name = "Model")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final void setModel(K value) {
    model = value;
  }

  /**
   * Provides a fixed positioned label model parameter instance based on the current properties.
   */
  @Override
  @com.syvoto.yfiles.graphml.gA
  public Object provideValue(com.syvoto.yfiles.graph.wA serviceProvider) {
    // Values are read through the getters. A model that is not a FreeLabelModel, null included, is
    // replaced by the shared FreeLabelModel.INSTANCE.
    FreeLabelModel theModel = getModel() instanceof FreeLabelModel ? (FreeLabelModel) getModel() : null;
    if (theModel == null) {
      theModel = FreeLabelModel.INSTANCE;
    }
    // Anchor and angle are forwarded unchanged, in that order, and the angle is not normalized
    // here.
    return theModel.Ė(getAnchorLocation(), getAngle());
  }

}

package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.labelmodels.FreeEdgeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.K;

/**
 * A markup extension which allows to set the various properties of a parameter for an
 * {@link FreeEdgeLabelModel}.
 */
@Deprecated
@com.syvoto.yfiles.graphml.GraphML(name = "FreeEdgeLabelModelParameter")
@com.syvoto.yfiles.utils.HA
@com.syvoto.yfiles.utils.T(ā = false, Ă = true, ă = false)
@com.syvoto.yfiles.graphml.gA
public class FreeEdgeLabelModelParameterExtension
    extends com.syvoto.yfiles.graphml.L {
  /**
   * Creates a markup extension for a FreeEdgeLabelModelParameter with the default property values,
   * i.e. <code>{@link FreeEdgeLabelModelParameterExtension#setRatio(double) 0.5d}</code>,
   * <code>{@link FreeEdgeLabelModelParameterExtension#setDistance(double) 0.0d}</code> and <code>{@link FreeEdgeLabelModelParameterExtension#setAngle(double) 0.0d}</code>.
   */
  @com.syvoto.yfiles.graphml.gA
  public FreeEdgeLabelModelParameterExtension() {
  }

  /**
   * Only ratio needs an initializer. Distance and angle rely on the double default 0.0, which
   * matches their documented defaults.
   */
  private double ratio = 0.5d;

  private double distance;

  private double angle;

  /**
   * Creates a markup extension for a FreeEdgeLabelModelParameter with the provided properties.
   * @param ratio The ratio of the label placement.
   * @param distance The distance of the label from the edge.
   * @param angle The rotation angle of the label.
   */
  @com.syvoto.yfiles.graphml.gA
  public FreeEdgeLabelModelParameterExtension(double ratio, double distance, double angle) {
    this.ratio = ratio;
    this.distance = distance;
    // No model is set, so provideValue falls back to FreeEdgeLabelModel.INSTANCE.
    this.angle = angle;
  }

  /**
   * This is null for the no-argument and three-argument constructors. provideValue uses it only
   * when it is a FreeEdgeLabelModel.
   */
  private K model;

  /**
   * Creates a markup extension for a FreeEdgeLabelModelParameter with the provided properties.
   * @param ratio The ratio of the label placement.
   * @param distance The distance of the label from the edge.
   * @param angle The rotation angle of the label.
   * @param model specify the inner parameter model
   */
  @com.syvoto.yfiles.graphml.gA
  public FreeEdgeLabelModelParameterExtension(double ratio, double distance, double angle,
      K model) {
    // Assigning model first does not change the result, because these are independent field writes
    // with no setter logic.
    this.model = model;
    this.ratio = ratio;
    this.distance = distance;
    this.angle = angle;
  }

  /**
   * Returns the ratio of the label placement.
   * The default is <code>0.5d</code>.
   */
  @com.syvoto.yfiles.graphml.c(ă = 0.5d, Ą = com.syvoto.yfiles.graphml.c.A_2.DOUBLE_TYPE)
  @com.syvoto.yfiles.graphml.GraphML(name = "Ratio")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final double getRatio() {
    return ratio;
  }

  @com.syvoto.yfiles.graphml.c(ă = 0.5d, Ą = com.syvoto.yfiles.graphml.c.A_2.DOUBLE_TYPE)
  @com.syvoto.yfiles.graphml.GraphML(name = "Ratio")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final void setRatio(double value) {
    // The value is stored as given; this class clamps it to no range.
    ratio = value;
  }

  /**
   * Returns the distance of the label from the edge.
   * The default is <code>0.0d</code>.
   */
  @com.syvoto.yfiles.graphml.c(ă = 0.0d, Ą = com.syvoto.yfiles.graphml.c.A_2.DOUBLE_TYPE)
  @com.syvoto.yfiles.graphml.GraphML(name = "Distance")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final double getDistance() {
    return distance;
  }

  @com.syvoto.yfiles.graphml.c(ă = 0.0d, Ą = com.syvoto.yfiles.graphml.c.A_2.DOUBLE_TYPE)
  @com.syvoto.yfiles.graphml.GraphML(name = "Distance")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final void setDistance(double value) {
    distance = value;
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
   * Provides a label model parameter instance based on the current properties.
   */
  @Override
  @com.syvoto.yfiles.graphml.gA
  public Object provideValue(com.syvoto.yfiles.graph.wA serviceProvider) {
    // A null model, or one of another type, is replaced by the shared FreeEdgeLabelModel.INSTANCE,
    // not by a new instance per call.
    FreeEdgeLabelModel theModel = model instanceof FreeEdgeLabelModel ? (FreeEdgeLabelModel) model : null;
    if (theModel == null) {
      theModel = FreeEdgeLabelModel.INSTANCE;
    }
    // The fields are passed in ratio, distance, angle order without range checks. A ratio outside
    // 0 to 1 or a negative distance therefore reaches the model unchanged. serviceProvider is not
    // consulted.
    return theModel.Ą(ratio, distance, angle);
  }

}

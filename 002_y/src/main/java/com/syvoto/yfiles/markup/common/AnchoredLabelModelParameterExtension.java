package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.V;
import com.syvoto.yfiles.graph.labelmodels.FreeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.K;
import com.syvoto.yfiles.graph.wA;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.L;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.gA;
import com.syvoto.yfiles.utils.HA;
import com.syvoto.yfiles.utils.T;

/**
 * Serialization support for {@link com.syvoto.yfiles.graph.labelmodels.FreeLabelModel} parameters.
 * @deprecated Use {@link com.syvoto.yfiles.graph.labelmodels.FreeLabelModel#INSTANCE } and its
 *    {@link com.syvoto.yfiles.graph.labelmodels.FreeLabelModel#ā(com.syvoto.yfiles.geometry.V, double) } method instead.
 */
@Deprecated
@GraphML(name = "AnchoredLabelModelParameter")
@HA
@T(ā = false, Ă = true, ă = false)
@gA
public final class AnchoredLabelModelParameterExtension extends L {
  /**
   * The anchor starts at the origin and the angle at 0.0, so an empty element produces an
   * unrotated label at the origin.
   */
  private V anchorLocation = PointD.ORIGIN;
  private double angle;
  private K model;

  /**
   * Creates a new instance.
   */
  @gA
  public AnchoredLabelModelParameterExtension() {
  }

  /**
   * Creates the parameterized instance.
   * @param anchorLocation the anchor location
   * @param angle the angle
   */
  @gA
  public AnchoredLabelModelParameterExtension(V anchorLocation, double angle) {
    // The anchor is stored as given; a null anchor is passed straight to the model when the value
    // is provided.
    this.anchorLocation = anchorLocation;
    this.angle = angle;
  }

  /**
   * Creates the parameterized instance.
   * @param anchorLocation the anchor location
   * @param angle the angle
   * @param model decorated model
   */
  @gA
  public AnchoredLabelModelParameterExtension(V anchorLocation, double angle, K model) {
    this.anchorLocation = anchorLocation;
    this.angle = angle;
    this.model = model;
  }

  /**
   * Gets the anchor location.
   */
  @GraphML(name = "AnchorLocation")
  @T(ā = false, Ă = true)
  @gA
  public final V getAnchorLocation() {
    return anchorLocation;
  }

  /**
   * Sets the anchor location.
   */
  @GraphML(name = "AnchorLocation")
  @T(ā = false, Ă = true)
  @gA
  public final void setAnchorLocation(V anchorLocation) {
    this.anchorLocation = anchorLocation;
  }

  /**
   * Gets the angle.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Angle")
  @T(ā = false, Ă = true)
  @gA
  public final double getAngle() {
    return angle;
  }

  /**
   * Sets the angle.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Angle")
  @T(ā = false, Ă = true)
  @gA
  public final void setAngle(double angle) {
    this.angle = angle;
  }

  /**
   * Gets the decorated model.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @T(ā = false, Ă = true)
  @gA
  public final K getModel() {
    return model;
  }

  /**
   * Sets the decorated model.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @T(ā = false, Ă = true)
  @gA
  public final void setModel(K model) {
    this.model = model;
  }

  /**
   * @inheritDoc
   */
  @Override
  @gA
  public Object provideValue(wA context) {
    // A decorated model of any type other than FreeLabelModel, or null, is ignored and the shared
    // FreeLabelModel.INSTANCE is used.
    FreeLabelModel base = this.model instanceof FreeLabelModel ? (FreeLabelModel) this.model : null;
    if (base == null) {
      base = FreeLabelModel.INSTANCE;
    }
    return base.ā(anchorLocation, angle);
  }
}

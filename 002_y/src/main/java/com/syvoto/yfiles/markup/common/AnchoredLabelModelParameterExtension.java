package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.V;
import com.syvoto.yfiles.graph.labelmodels.FreeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.T;

/**
 * Serialization support for {@link com.syvoto.yfiles.graph.labelmodels.FreeLabelModel} parameters.
 * @deprecated Use {@link com.syvoto.yfiles.graph.labelmodels.FreeLabelModel#INSTANCE } and its
 *    {@link com.syvoto.yfiles.graph.labelmodels.FreeLabelModel#ā(com.syvoto.yfiles.geometry.V, double) } method instead.
 */
@Deprecated
@GraphML(name = "AnchoredLabelModelParameter")
@Internal
@T(ā = false, Ă = true, ă = false)
@XamlHelper
public final class AnchoredLabelModelParameterExtension extends MarkupExtension {
  /**
   * The anchor starts at the origin and the angle at 0.0, so an empty element produces an
   * unrotated label at the origin.
   */
  private V anchorLocation = PointD.ORIGIN;
  private double angle;
  private ILabelModel model;

  /**
   * Creates a new instance.
   */
  @XamlHelper
  public AnchoredLabelModelParameterExtension() {
  }

  /**
   * Creates the parameterized instance.
   * @param anchorLocation the anchor location
   * @param angle the angle
   */
  @XamlHelper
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
  @XamlHelper
  public AnchoredLabelModelParameterExtension(V anchorLocation, double angle, ILabelModel model) {
    this.anchorLocation = anchorLocation;
    this.angle = angle;
    this.model = model;
  }

  /**
   * Gets the anchor location.
   */
  @GraphML(name = "AnchorLocation")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final V getAnchorLocation() {
    return anchorLocation;
  }

  /**
   * Sets the anchor location.
   */
  @GraphML(name = "AnchorLocation")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final void setAnchorLocation(V anchorLocation) {
    this.anchorLocation = anchorLocation;
  }

  /**
   * Gets the angle.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Angle")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final double getAngle() {
    return angle;
  }

  /**
   * Sets the angle.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Angle")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final void setAngle(double angle) {
    this.angle = angle;
  }

  /**
   * Gets the decorated model.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final ILabelModel getModel() {
    return model;
  }

  /**
   * Sets the decorated model.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final void setModel(ILabelModel model) {
    this.model = model;
  }

  /**
   * @inheritDoc
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup context) {
    // A decorated model of any type other than FreeLabelModel, or null, is ignored and the shared
    // FreeLabelModel.INSTANCE is used.
    FreeLabelModel base = this.model instanceof FreeLabelModel ? (FreeLabelModel) this.model : null;
    if (base == null) {
      base = FreeLabelModel.INSTANCE;
    }
    // The anchor is passed on as a point that is read again for each geometry; a plain V is copied.
    return base.createAnchored(anchorLocation instanceof IPoint ? (IPoint) anchorLocation
        : new PointD(anchorLocation.ڊ(), anchorLocation.ڈ()), angle);
  }
}

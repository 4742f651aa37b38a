/*
 * Keeps a ratio, a distance, an angle and an optional label model as GraphML markup properties and
 * turns them into an edge-anchored label parameter. Readers set the values through the setters or
 * a constructor. provideValue then uses the stored model if it is a FreeEdgeLabelModel, otherwise
 * the shared FreeEdgeLabelModel.INSTANCE, and passes the three numbers on unchanged. No value is
 * checked or clamped on the way.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.FreeEdgeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

@Deprecated
@GraphML(name = "FreeEdgeLabelModelParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class FreeEdgeLabelModelParameterExtension extends MarkupExtension {
  /**
   * Null by default. A null or foreign model makes provideValue use FreeEdgeLabelModel.INSTANCE.
   */
  private ILabelModel model;
  private double ratio = 0.5d;
  private double distance = 0.0d;
  private double angle = 0.0d;

  @XamlHelper
  public FreeEdgeLabelModelParameterExtension() {
  }

  /**
   * Leaves model null, so the result comes from the shared FreeEdgeLabelModel.INSTANCE.
   */
  @XamlHelper
  public FreeEdgeLabelModelParameterExtension(double ratio, double distance, double angle) {
    this.ratio = ratio;
    this.distance = distance;
    this.angle = angle;
  }

  /**
   * Same as the three-number constructor plus a model. The order of the assignments has no effect
   * because each touches a separate field.
   */
  @XamlHelper
  public FreeEdgeLabelModelParameterExtension(double ratio, double distance, double angle, ILabelModel model) {
    this.model = model;
    this.ratio = ratio;
    this.distance = distance;
    this.angle = angle;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 0.5d)
  @GraphML(name = "Ratio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getRatio() {
    return ratio;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 0.5d)
  @GraphML(name = "Ratio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setRatio(double value) {
    this.ratio = value;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 0.0d)
  @GraphML(name = "Distance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getDistance() {
    return distance;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 0.0d)
  @GraphML(name = "Distance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setDistance(double value) {
    this.distance = value;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 0.0d)
  @GraphML(name = "Angle")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getAngle() {
    return angle;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 0.0d)
  @GraphML(name = "Angle")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setAngle(double value) {
    this.angle = value;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ILabelModel getModel() {
    return model;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel( ILabelModel value ) {
    this.model = value;
  }

  @XamlHelper
  @Override
  public Object provideValue(ILookup lookup) {
    // The instanceof test also covers null, since null is never an instance of any type, so the
    // single null check below handles both cases.
    FreeEdgeLabelModel label = model instanceof FreeEdgeLabelModel ?  (FreeEdgeLabelModel) model : null;
    if (label == null) {
      label = FreeEdgeLabelModel.INSTANCE;
    }
    // Arguments go in the order ratio, distance, angle. For example, the defaults pass (0.5, 0.0,
    // 0.0).
    return label.createEdgeAnchored(ratio, distance, angle);
  }
}

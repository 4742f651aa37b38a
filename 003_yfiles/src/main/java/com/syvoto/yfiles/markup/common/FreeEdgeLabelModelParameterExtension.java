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

/**
 * Provides a {@link FreeEdgeLabelModel} parameter using edge relative coordinates.
 * <p>
 * The supported {@link ILabelModel} implementations for {@link FreeEdgeLabelModelParameterExtension} are
 * <ul>
 * <li>{@link FreeEdgeLabelModel}</li>
 * </ul>
 * @see FreeEdgeLabelModel#createEdgeAnchored
 */
@Deprecated
@GraphML(name = "FreeEdgeLabelModelParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class FreeEdgeLabelModelParameterExtension extends MarkupExtension {
  private ILabelModel model;
  private double ratio = 0.5;
  /**
   * Distance and angle default to 0, so a fresh instance anchors the label directly on the path.
   */
  private double distance;
  private double angle;

  /**
   * Creates a new instance of <see cref="FreeEdgeLabelModelParameterExtension"/>.
   */
  @XamlHelper
  public FreeEdgeLabelModelParameterExtension() {
  }

  /**
   * Creates a new instance of <see cref="FreeEdgeLabelModelParameterExtension"/> for the given data.
   */
  @XamlHelper
  public FreeEdgeLabelModelParameterExtension(double ratio, double distance, double angle) {
    // The model stays null, so provideValue uses FreeEdgeLabelModel.INSTANCE.
    this.ratio = ratio;
    this.distance = distance;
    this.angle = angle;
  }

  /**
   * Creates a new instance of <see cref="FreeEdgeLabelModelParameterExtension"/> for the given data and the underlying model.
   */
  @XamlHelper
  public FreeEdgeLabelModelParameterExtension(double ratio, double distance, double angle, ILabelModel model) {
    // Values are stored unchecked, so a ratio outside 0 to 1 is not clamped here.
    this.model = model;
    this.ratio = ratio;
    this.distance = distance;
    this.angle = angle;
  }

  /**
   * Gets a value describing the location of the label in edge-relative coordinates.
   * <p>
   * This value specifies the offset with regard to the edge's path. zero points to the start of the path, a value of one to the end.
   * </p>
   */
  @DefaultValue(doubleValue = 0.5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Ratio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getRatio() {
    return ratio;
  }

  /**
   * Sets a value describing the location of the label in edge-relative coordinates.
   * <p>
   * This value specifies the offset with regard to the edge's path. zero points to the start of the path, a value of one to the end.
   * </p>
   */
  @DefaultValue(doubleValue = 0.5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Ratio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setRatio(double ratio) {
    this.ratio = ratio;
  }

  /**
   * Gets a value describing the distance of the label's anchor point from the actual edge path.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Distance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getDistance() {
    return distance;
  }

  /**
   * Sets a value describing the distance of the label's anchor point from the actual edge path.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Distance")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setDistance(double distance) {
    this.distance = distance;
  }

  /**
   * Gets a value describing the angle of the label's vector with respect to the horizon at the edge's position.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Angle")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getAngle() {
    return angle;
  }

  /**
   * Sets a value describing the angle of the label's vector with respect to the horizon at the edge's position.
   */
  @DefaultValue(doubleValue = 0.0, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Angle")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setAngle(double angle) {
    this.angle = angle;
  }
  
  /**
   * Gets the underlying model, if any.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ILabelModel getModel() {
    return model;
  }

  /**
   * Sets the underlying model, if necessary.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel(ILabelModel model) {
    this.model = model;
  }

  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // Only a FreeEdgeLabelModel is honoured. Null or another type is silently replaced by the
    // shared instance.
    FreeEdgeLabelModel edgeModel = (model instanceof FreeEdgeLabelModel) ? (FreeEdgeLabelModel)model : null;

    if (edgeModel == null) {
      edgeModel = FreeEdgeLabelModel.INSTANCE;
    }

    // ratio, distance and angle go to the model exactly as stored, with no clamping or
    // normalisation.
    return edgeModel.createEdgeAnchored(ratio, distance, angle);
  }
}

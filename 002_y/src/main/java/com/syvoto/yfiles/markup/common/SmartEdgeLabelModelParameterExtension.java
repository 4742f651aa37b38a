package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.SmartEdgeLabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

/**
 * Provides a label model parameter for {@link SmartEdgeLabelModel} implementations.
 */
@Deprecated
@GraphML(name = "SmartEdgeLabelModelParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class SmartEdgeLabelModelParameterExtension extends MarkupExtension {
  /**
   * The segment index and ratio are counted from the source unless this is
   * {@link SliderParameterLocation#FROM_TARGET}.
   */
  private SliderParameterLocation location = SliderParameterLocation.FROM_SOURCE;
  /**
   * The defaults (index 0, distance 0, ratio 0.5) place the label in the middle of the first
   * segment, on the edge.
   */
  private int segmentIndex;
  private double distance;
  private double segmentRatio = 0.5;
  /**
   * May be null or a model of another type. Each provideValue call then creates its own new
   * SmartEdgeLabelModel.
   */
  private ILabelModel model;

  /**
   * Initializes a new instance for the middle of the first segment, counted from the source.
   */
  @XamlHelper
  public SmartEdgeLabelModelParameterExtension() {
  }

  /**
   * Initializes a new instance with the provided values.
   * @param location whether the segment is counted from the source or from the target.
   * @param segmentIndex the index of the segment.
   * @param distance the distance of the label from the edge.
   * @param segmentRatio the ratio on the segment.
   * @param model the underlying model; <code>null</code> for a new default model.
   */
  @XamlHelper
  public SmartEdgeLabelModelParameterExtension(@Nonnull SliderParameterLocation location, int segmentIndex, double distance,
                                               double segmentRatio, ILabelModel model) {
    // The constructor takes distance before ratio, unlike the Bezier extension's index, ratio,
    // distance order. Nothing is validated, and a null model is kept.
    this.location = location;
    this.segmentIndex = segmentIndex;
    this.distance = distance;
    this.segmentRatio = segmentRatio;
    this.model = model;
  }

  /**
   * Gets whether the segment is counted from the source or from the target.
   */
  @GraphML(name = "Location")
  @Nonnull
  @XamlHelper
  public final SliderParameterLocation getLocation() {
    return location;
  }

  /**
   * Sets whether the segment is counted from the source or from the target.
   */
  @GraphML(name = "Location")
  @XamlHelper
  public final void setLocation(@Nonnull SliderParameterLocation location) {
    // No null check is done here. A null location fails the equals test in provideValue and is
    // counted from the source.
    this.location = location;
  }

  /**
   * Gets the index of the segment.
   */
  @GraphML(name = "SegmentIndex")
  @XamlHelper
  public final int getSegmentIndex() {
    return segmentIndex;
  }

  /**
   * Sets the index of the segment.
   */
  @GraphML(name = "SegmentIndex")
  @XamlHelper
  public final void setSegmentIndex(int segmentIndex) {
    this.segmentIndex = segmentIndex;
  }

  /**
   * Gets the distance of the label from the edge.
   */
  @GraphML(name = "Distance")
  @XamlHelper
  public final double getDistance() {
    return distance;
  }

  /**
   * Sets the distance of the label from the edge.
   */
  @GraphML(name = "Distance")
  @XamlHelper
  public final void setDistance(double distance) {
    this.distance = distance;
  }

  /**
   * Gets the ratio on the segment.
   */
  @GraphML(name = "SegmentRatio")
  @XamlHelper
  public final double getSegmentRatio() {
    return segmentRatio;
  }

  /**
   * Sets the ratio on the segment.
   */
  @GraphML(name = "SegmentRatio")
  @XamlHelper
  public final void setSegmentRatio(double segmentRatio) {
    this.segmentRatio = segmentRatio;
  }

  /**
   * Gets the underlying model, if any.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @XamlHelper
  public final ILabelModel getModel() {
    return model;
  }

  /**
   * Sets the underlying model, if necessary.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @XamlHelper
  public final void setModel(ILabelModel model) {
    this.model = model;
  }

  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // A model of another type, or none, is replaced by a new default model.
    final SmartEdgeLabelModel smartModel = model instanceof SmartEdgeLabelModel ? (SmartEdgeLabelModel) model : new SmartEdgeLabelModel();
    // Only a value equal to FROM_TARGET counts from the target. A combination such as FROM_TARGET
    // with LEFT (6) is counted from the source. The side flags are never passed to the model. This
    // is the reverse of the Bezier extension, whose fallback is the target.
    return SliderParameterLocation.FROM_TARGET.equals(location)
        ? smartModel.createFromTarget(segmentIndex, distance, segmentRatio)
        : smartModel.createFromSource(segmentIndex, distance, segmentRatio);
  }
}

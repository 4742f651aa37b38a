package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.BezierEdgeSegmentLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.PlaceAlongEdge;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

/**
 * Provides a label model parameter for {@link BezierEdgeSegmentLabelModel} implementations.
 */
@Deprecated
@GraphML(name = "BezierEdgeSegmentLabelModelParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class BezierEdgeSegmentLabelModelParameterExtension extends MarkupExtension {
  /**
   * Index 0 with the ratio of 0.5 below gives the middle of the first segment, as the no-argument
   * constructor states. Neither value is range-checked; both go to the model unchanged.
   */
  private int segmentIndex;
  private double segmentRatio = 0.5;
  private double distance;
  /**
   * The segment index and ratio are counted from the source unless this is
   * {@link PlaceAlongEdge#AT_TARGET}.
   */
  private PlaceAlongEdge placeAlongEdge = PlaceAlongEdge.AT_SOURCE;
  /**
   * May be null or a model of another type. The provideValue method then falls back to a new
   * BezierEdgeSegmentLabelModel.
   */
  private ILabelModel model;

  /**
   * Initializes a new instance for the middle of the first segment, counted from the source.
   */
  @XamlHelper
  public BezierEdgeSegmentLabelModelParameterExtension() {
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
   * Gets the ratio on the segment, counted in the direction given by the placement.
   */
  @GraphML(name = "SegmentRatio")
  @XamlHelper
  public final double getSegmentRatio() {
    return segmentRatio;
  }

  /**
   * Sets the ratio on the segment, counted in the direction given by the placement.
   */
  @GraphML(name = "SegmentRatio")
  @XamlHelper
  public final void setSegmentRatio(double segmentRatio) {
    this.segmentRatio = segmentRatio;
  }

  /**
   * Gets the distance of the label from the path.
   */
  @GraphML(name = "Distance")
  @XamlHelper
  public final double getDistance() {
    return distance;
  }

  /**
   * Sets the distance of the label from the path.
   */
  @GraphML(name = "Distance")
  @XamlHelper
  public final void setDistance(double distance) {
    this.distance = distance;
  }

  /**
   * Gets whether the segment is counted from the source or from the target.
   */
  @GraphML(name = "PlaceAlongEdge")
  @Nonnull
  @XamlHelper
  public final PlaceAlongEdge getPlaceAlongEdge() {
    return placeAlongEdge;
  }

  /**
   * Sets whether the segment is counted from the source or from the target.
   */
  @GraphML(name = "PlaceAlongEdge")
  @XamlHelper
  public final void setPlaceAlongEdge(@Nonnull PlaceAlongEdge placeAlongEdge) {
    this.placeAlongEdge = placeAlongEdge;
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

  /**
   * Each call creates a new parameter. Without a usable model, each call also creates a separate
   * model, so two results from one extension do not share a model.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // A model of another type, or none, is replaced by a new default model.
    final BezierEdgeSegmentLabelModel bezierModel = model instanceof BezierEdgeSegmentLabelModel
        ? (BezierEdgeSegmentLabelModel) model : new BezierEdgeSegmentLabelModel();
    // Any value other than AT_SOURCE is counted from the target. The argument order is index,
    // ratio, distance, which differs from the smart edge extension.
    return placeAlongEdge == PlaceAlongEdge.AT_SOURCE
        ? bezierModel.createParameterFromSource(segmentIndex, segmentRatio, distance)
        : bezierModel.createParameterFromTarget(segmentIndex, segmentRatio, distance);
  }
}

package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.EdgeSegmentLabelModel;
import com.syvoto.yfiles.graph.labelmodels.EdgeSides;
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
 * Provides a label model parameter for {@link EdgeSegmentLabelModel}.
 * <p>
 * The supported {@link ILabelModel} implementations for {@link EdgeSegmentLabelModelParameterExtension} are
 * <ul>
 * <li>{@link EdgeSegmentLabelModel}</li>
 * </ul>
 */
@Deprecated
@GraphML(name = "EdgeSegmentLabelModelParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public final class EdgeSegmentLabelModelParameterExtension extends MarkupExtension {
  private EdgeSides sideOfEdge = EdgeSides.ON_EDGE;
  private PlaceAlongEdge placeAlongEdge = PlaceAlongEdge.AT_SOURCE;
  private int segmentIndex;
  private double segmentRatio = 0.5;
  /**
   * May stay null. provideValue then builds its own EdgeSegmentLabelModel.
   */
  private ILabelModel model;

  /**
   * Initializes a new instance of <see cref="EdgeSegmentLabelModelParameterExtension"/>.
   */
  @XamlHelper
  public EdgeSegmentLabelModelParameterExtension() {
  }

  /**
   * Initializes a new instance of <see cref="EdgeSegmentLabelModelParameterExtension"/> with the given data.
   * @param sideOfEdge The side of the edge.
   * @param placeAlongEdge The place along the edge.
   * @param segmentIndex The index of the segment.
   * @param segmentRatio The ratio to place along the segment.
   * @param model the underlying label model, optional.
   */
  @XamlHelper
  public EdgeSegmentLabelModelParameterExtension(@Nonnull EdgeSides sideOfEdge, @Nonnull PlaceAlongEdge placeAlongEdge,
                                                 int segmentIndex, double segmentRatio, ILabelModel model) {
    // Arguments are stored as given, without null or range checks, so a null side or place reaches
    // provideValue unchanged.
    this.sideOfEdge = sideOfEdge;
    this.placeAlongEdge = placeAlongEdge;
    this.segmentIndex = segmentIndex;
    this.segmentRatio = segmentRatio;
    this.model = model;
  }

  /**
   * Gets the underlying label model, if any.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ILabelModel getModel() {
    return model;
  }

  /**
   * Sets the underlying label model, if necessary.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel(ILabelModel model) {
    this.model = model;
  }

  /**
   * Gets the side of the edge.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = EdgeSides.class, stringValue = "ON_EDGE")
  @GraphML(name = "SideOfEdge")
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final EdgeSides getSideOfEdge() {
    return this.sideOfEdge;
  }

  /**
   * Sets  the side of the edge.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = EdgeSides.class, stringValue = "ON_EDGE")
  @GraphML(name = "SideOfEdge")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setSideOfEdge(@Nonnull EdgeSides sideOfEdge) {
    this.sideOfEdge = sideOfEdge;
  }

  /**
   * Gets the place along the edge.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = PlaceAlongEdge.class, stringValue = "AT_SOURCE")
  @GraphML(name = "PlaceAlongEdge")
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PlaceAlongEdge getPlaceAlongEdge() {
    return this.placeAlongEdge;
  }

  /**
   * Sets the place along the edge.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = PlaceAlongEdge.class, stringValue = "AT_SOURCE")
  @GraphML(name = "PlaceAlongEdge")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setPlaceAlongEdge(@Nonnull PlaceAlongEdge placeAlongEdge) {
    this.placeAlongEdge = placeAlongEdge;
  }

  /**
   * Gets the index of the segment.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "SegmentIndex")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final int getSegmentIndex() {
    return segmentIndex;
  }

  /**
   * Sets the index of the segment.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "SegmentIndex")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setSegmentIndex(int segmentIndex) {
    this.segmentIndex = segmentIndex;
  }

  /**
   * Gets the ratio to place along the segment.
   */
  @DefaultValue(doubleValue = 0.5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "SegmentRatio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getSegmentRatio() {
    return segmentRatio;
  }

  /**
   * Sets the ratio to place along the segment.
   */
  @DefaultValue(doubleValue = 0.5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "SegmentRatio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setSegmentRatio(double segmentRatio) {
    this.segmentRatio = segmentRatio;
  }

  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // Only an EdgeSegmentLabelModel is used. Null or any other model type is silently dropped, and
    // a new default model is created on every call, so parameters from separate calls do not share
    // a model.
    EdgeSegmentLabelModel edgeSegmentModel = (model instanceof EdgeSegmentLabelModel)
        ? (EdgeSegmentLabelModel) model : new EdgeSegmentLabelModel();

    // Only AT_SOURCE and AT_TARGET use segmentIndex. Every other PlaceAlongEdge value takes the
    // center branch below.
    if (placeAlongEdge == PlaceAlongEdge.AT_SOURCE) {
      // segmentIndex is passed unchecked, so a negative or too-large index goes to the model as
      // is.
      return edgeSegmentModel.createParameterFromSource(segmentIndex, segmentRatio, sideOfEdge);
    } else if (placeAlongEdge == PlaceAlongEdge.AT_TARGET) {
      return edgeSegmentModel.createParameterFromTarget(segmentIndex, segmentRatio, sideOfEdge);
    } else {
      // segmentIndex is ignored here, so two instances that differ only in index give equivalent
      // center parameters.
      return edgeSegmentModel.createParameterFromCenter(segmentRatio, sideOfEdge);
    }
  }

}

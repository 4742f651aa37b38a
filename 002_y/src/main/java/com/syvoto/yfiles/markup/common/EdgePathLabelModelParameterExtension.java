package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.labelmodels.EdgePathLabelModel;
import com.syvoto.yfiles.graph.labelmodels.EdgeSides;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;

import javax.annotation.Nonnull;

/**
 * A markup extension which allows to set the various properties of a parameter for an
 * {@link EdgePathLabelModel},
 * e.g. {@link #getModel}, {@link #getSideOfEdge} and {@link #getSegmentRatio()}.
 */
@Deprecated
@com.syvoto.yfiles.graphml.GraphML(name = "EdgePathLabelModelParameter")
@com.syvoto.yfiles.utils.Internal
@com.syvoto.yfiles.utils.T(ā = false, Ă = true, ă = false)
@com.syvoto.yfiles.graphml.XamlHelper
public final class EdgePathLabelModelParameterExtension extends com.syvoto.yfiles.graphml.MarkupExtension {
  /**
   * Creates a markup extension for a EdgePathLabelModelParameter with the initial property values
   * of the default ratio parameter,
   * i.e. {@link EdgePathLabelModelParameterExtension#setSideOfEdge(EdgeSides)} to
   * {@link EdgeSides#ON_EDGE} and {@link EdgePathLabelModelParameterExtension#setSegmentRatio(double)} to 0.5d.
   */
  @com.syvoto.yfiles.graphml.XamlHelper
  public EdgePathLabelModelParameterExtension() {
    // Field initializers run before this body, even though the fields are declared below. These
    // calls therefore override the null side and the 0.0 ratio that the declarations would leave.
    setSideOfEdge(EdgeSides.ON_EDGE);
    setSegmentRatio(0.5d);
  }

  /**
   * Every constructor replaces this null through setSideOfEdge, and the no-argument one sets
   * ON_EDGE. The null would only show if a constructor stopped calling the setter.
   */
  private EdgeSides sideOfEdge = null;

  private double segmentRatio;

  private ILabelModel model;

  /**
   * Creates a markup extension for a EdgePathLabelModelParameter with the provided properties.
   * @param sideOfEdge The side of the edge on which the label shall be placed.
   * @param segmentRatio The ratio of the edge path to place the label upon.
   * @param model specify the inner parameter model
   */
  @com.syvoto.yfiles.graphml.XamlHelper
  public EdgePathLabelModelParameterExtension(@Nonnull EdgeSides sideOfEdge, double segmentRatio,
      ILabelModel model) {
    setSideOfEdge(sideOfEdge);
    setSegmentRatio(segmentRatio);
    // The no-argument constructor leaves model null, and provideValue then falls back to a new
    // EdgePathLabelModel.
    setModel(model);
  }

  /**
   * Returns the inner parameter model.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.NULL)
  @com.syvoto.yfiles.graphml.GraphML(name = "Model")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.XamlHelper
  public final ILabelModel getModel() {
    return model;
  }

  @com.syvoto.yfiles.graphml.DefaultValue(valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.NULL)
  @com.syvoto.yfiles.graphml.GraphML(name = "Model")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.XamlHelper
  public final void setModel(ILabelModel value) {
    model = value;
  }

  /**
   * Returns the side of the edge on which the label shall be placed.
   * The default is {@link EdgeSides#ON_EDGE}.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.ENUM_TYPE, classValue = EdgeSides.class, stringValue = "ON_EDGE")
  @com.syvoto.yfiles.graphml.GraphML(name = "SideOfEdge")
  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.XamlHelper
  public final EdgeSides getSideOfEdge() {
    return sideOfEdge;
  }

  @com.syvoto.yfiles.graphml.DefaultValue(valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.ENUM_TYPE, classValue = EdgeSides.class, stringValue = "ON_EDGE")
  @com.syvoto.yfiles.graphml.GraphML(name = "SideOfEdge")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.XamlHelper
  public final void setSideOfEdge(@Nonnull EdgeSides value) {
    sideOfEdge = value;
  }

  /**
   * Returns the ratio of the edge path to place the label upon.
   */
  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 0.5d, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.graphml.GraphML(name = "SegmentRatio")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.XamlHelper
  public final double getSegmentRatio() {
    return segmentRatio;
  }

  @com.syvoto.yfiles.graphml.DefaultValue(doubleValue = 0.5d, valueType = com.syvoto.yfiles.graphml.DefaultValue.ValueType.DOUBLE_TYPE)
  @com.syvoto.yfiles.graphml.GraphML(name = "SegmentRatio")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.XamlHelper
  public final void setSegmentRatio(double value) {
    segmentRatio = value;
  }

  /**
   * Provides a label model parameter instance based on the current properties.
   */
  @Override
  @com.syvoto.yfiles.graphml.XamlHelper
  public Object provideValue(com.syvoto.yfiles.graph.ILookup serviceProvider) {
    EdgePathLabelModel theModel;
    // A model that is not an EdgePathLabelModel, null included, is ignored. A new default
    // EdgePathLabelModel is then built on each call instead of being reused.
    theModel = getModel() instanceof EdgePathLabelModel ? (EdgePathLabelModel) getModel() :
        new EdgePathLabelModel();
    // Ratio comes first, then side. The ratio is passed without any range check, so out-of-range
    // values reach the model as given.
    return theModel.createRatioParameter(getSegmentRatio(), getSideOfEdge());
  }
}

package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.labelmodels.EdgeSegmentLabelModel;
import com.syvoto.yfiles.graph.labelmodels.EdgeSides;
import com.syvoto.yfiles.graph.labelmodels.K;
import com.syvoto.yfiles.graph.labelmodels.PlaceAlongEdge;

import javax.annotation.Nonnull;

/**
 * A markup extension which allows to set the various properties of a parameter for an
 * {@link EdgeSegmentLabelModel},
 * e.g. {@link #getModel}, {@link #getSideOfEdge}, {@link #getSegmentIndex}
 * and {@link #getSegmentRatio}.
 */
@Deprecated
@com.syvoto.yfiles.graphml.GraphML(name = "EdgeSegmentLabelModelParameter")
@com.syvoto.yfiles.utils.HA
@com.syvoto.yfiles.utils.T(ā = false, Ă = true, ă = false)
@com.syvoto.yfiles.graphml.gA
public final class EdgeSegmentLabelModelParameterExtension
    extends com.syvoto.yfiles.graphml.L {
  /**
   * Creates a markup extension for a EdgeSegmentLabelModelParameter with the initial property values
   * of the default ratio parameter,
   * i.e. {@link EdgeSegmentLabelModelParameterExtension#setSideOfEdge(EdgeSides)} to
   * {@link EdgeSides#ON_EDGE},
   * {@link EdgeSegmentLabelModelParameterExtension#setPlaceAlongEdge(PlaceAlongEdge)} to
   * {@link PlaceAlongEdge#AT_SOURCE}, {@link EdgeSegmentLabelModelParameterExtension#setSegmentIndex(int)} to
   * 0 and {@link EdgeSegmentLabelModelParameterExtension#setSegmentRatio(double)} to 0.5d.
   */
  @com.syvoto.yfiles.graphml.gA
  public EdgeSegmentLabelModelParameterExtension() {
  }

  /**
   * These initializers carry the defaults because the no-argument constructor is empty. The
   * annotations on the accessors repeat the same values (ON_EDGE, AT_SOURCE, 0, 0.5), so a change
   * here has to be made there as well.
   */
  private EdgeSides sideOfEdge = EdgeSides.ON_EDGE;

  private PlaceAlongEdge placeAlongEdge = PlaceAlongEdge.AT_SOURCE;

  /**
   * There is no initializer, so the int default 0 provides the documented first segment index.
   */
  private int segmentIndex;

  private double segmentRatio = 0.5;

  /**
   * The no-argument constructor leaves this null, and provideValue then builds its own model.
   */
  private K model;

  /**
   * Creates a markup extension for a EdgeSegmentLabelModelParameter with the provided properties.
   * @param sideOfEdge The side of the segment on which the label shall be placed.
   * @param placeAlongEdge From which end of the edge the segment index is counted.
   * @param segmentIndex The index of the segment on which the label shall be placed.
   * @param segmentRatio The ratio along the edge segment.
   * @param model specify the inner parameter model
   */
  @com.syvoto.yfiles.graphml.gA
  public EdgeSegmentLabelModelParameterExtension(@Nonnull EdgeSides sideOfEdge,
      @Nonnull PlaceAlongEdge placeAlongEdge, int segmentIndex, double segmentRatio,
      K model) {
    this.sideOfEdge = sideOfEdge;
    this.placeAlongEdge = placeAlongEdge;
    this.segmentIndex = segmentIndex;
    this.segmentRatio = segmentRatio;
    // All five values are stored directly instead of through the setters, so logic added to a
    // setter would not apply here. The model may be null.
    this.model = model;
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
   * Returns the side of the segment on which the label shall be placed.
   * The default is {@link EdgeSides#ON_EDGE}.
   */
  @com.syvoto.yfiles.graphml.c(Ą = com.syvoto.yfiles.graphml.c.A_2.ENUM_TYPE, Ć = EdgeSides.class, Ĉ = "ON_EDGE")
  @com.syvoto.yfiles.graphml.GraphML(name = "SideOfEdge")
  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final EdgeSides getSideOfEdge() {
    return sideOfEdge;
  }

  @com.syvoto.yfiles.graphml.c(Ą = com.syvoto.yfiles.graphml.c.A_2.ENUM_TYPE, Ć = EdgeSides.class, Ĉ = "ON_EDGE")
  @com.syvoto.yfiles.graphml.GraphML(name = "SideOfEdge")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final void setSideOfEdge(@Nonnull EdgeSides value) {
    sideOfEdge = value;
  }

  /**
   * Gets the value indicating the edge segment which the label shall be positioned on.
   * The default is {@link PlaceAlongEdge#AT_SOURCE}.
   */
  @com.syvoto.yfiles.graphml.c(Ą = com.syvoto.yfiles.graphml.c.A_2.ENUM_TYPE, Ć = PlaceAlongEdge.class, Ĉ = "AT_SOURCE")
  @com.syvoto.yfiles.graphml.GraphML(name = "PlaceAlongEdge")
  @Nonnull
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final PlaceAlongEdge getPlaceAlongEdge() {
    return placeAlongEdge;
  }

  @com.syvoto.yfiles.graphml.c(Ą = com.syvoto.yfiles.graphml.c.A_2.ENUM_TYPE, Ć = PlaceAlongEdge.class, Ĉ = "AT_SOURCE")
  @com.syvoto.yfiles.graphml.GraphML(name = "PlaceAlongEdge")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final void setPlaceAlongEdge(@Nonnull PlaceAlongEdge value) {
    placeAlongEdge = value;
  }

  /**
   * Returns the index of the segment to place the label on.
   * The default is 0.
   */
  @com.syvoto.yfiles.graphml.c(ć = 0, Ą = com.syvoto.yfiles.graphml.c.A_2.INT_TYPE)
  @com.syvoto.yfiles.graphml.GraphML(name = "SegmentIndex")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final int getSegmentIndex() {
    return segmentIndex;
  }

  @com.syvoto.yfiles.graphml.c(ć = 0, Ą = com.syvoto.yfiles.graphml.c.A_2.INT_TYPE)
  @com.syvoto.yfiles.graphml.GraphML(name = "SegmentIndex")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final void setSegmentIndex(int value) {
    segmentIndex = value;
  }

  /**
   * Returns the ratio along the edge segment.
   * The default is 0.5d.
   */
  @com.syvoto.yfiles.graphml.c(ă = 0.5d, Ą = com.syvoto.yfiles.graphml.c.A_2.DOUBLE_TYPE)
  @com.syvoto.yfiles.graphml.GraphML(name = "SegmentRatio")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final double getSegmentRatio() {
    return segmentRatio;
  }

  @com.syvoto.yfiles.graphml.c(ă = 0.5d, Ą = com.syvoto.yfiles.graphml.c.A_2.DOUBLE_TYPE)
  @com.syvoto.yfiles.graphml.GraphML(name = "SegmentRatio")
  @com.syvoto.yfiles.utils.T(ā = false, Ă = true)
  @com.syvoto.yfiles.graphml.gA
  public final void setSegmentRatio(double value) {
    segmentRatio = value;
  }

  /**
   * Provides a label model parameter instance based on the current properties.
   */
  @Override
  @com.syvoto.yfiles.graphml.gA
  public Object provideValue(com.syvoto.yfiles.graph.wA serviceProvider) {
    // A null model, or one of another type, falls back to a new EdgeSegmentLabelModel on every
    // call. The fields are read directly, which gives the same values as the final getters.
    EdgeSegmentLabelModel inner = model instanceof EdgeSegmentLabelModel ? (EdgeSegmentLabelModel) model : new EdgeSegmentLabelModel();
    // AT_SOURCE and AT_TARGET both pass segmentIndex, ratio and side to the model, but through two
    // different three-argument calls.
    if (placeAlongEdge == PlaceAlongEdge.AT_SOURCE) {
      return inner.Ă(segmentIndex, segmentRatio, sideOfEdge);
    }
    if (placeAlongEdge == PlaceAlongEdge.AT_TARGET) {
      return inner.ā(segmentIndex, segmentRatio, sideOfEdge);
    }
    // This line is reached for any other PlaceAlongEdge value, and also for null because the
    // checks above use ==. Here segmentIndex is ignored and only ratio and side are passed.
    return inner.Ă(segmentRatio, sideOfEdge);
  }
}

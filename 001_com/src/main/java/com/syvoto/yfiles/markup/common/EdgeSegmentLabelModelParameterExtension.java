/*
 * Holds the settings of an edge segment label parameter as GraphML markup properties and turns
 * them into a real label model parameter. A reader fills the fields through the no-argument
 * constructor and the annotated setters, or a caller fills them all at once through the full
 * constructor. provideValue then reads the fields, picks a label model and dispatches on
 * placeAlongEdge to one of three factory methods. The getters expose the same state for writing,
 * and each property's @DefaultValue matches the field's initial value.
 */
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

@Deprecated
@GraphML(name = "EdgeSegmentLabelModelParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public final class EdgeSegmentLabelModelParameterExtension extends MarkupExtension {
  private EdgeSides sideOfEdge = EdgeSides.ON_EDGE;
  private PlaceAlongEdge placeAlongEdge = PlaceAlongEdge.AT_SOURCE;
  private int segmentIndex;
  private double segmentRatio = 0.5d;

  /**
   * Optional model to create the parameter from. If it is null or any model that is not an
   * EdgeSegmentLabelModel, provideValue falls back to a new default model.
   */
  private ILabelModel model;


  @XamlHelper
  public EdgeSegmentLabelModelParameterExtension() {
  }

  /**
   * Sets all five properties in one step. model may be null, and the other arguments are stored as
   * given, with no range check on segmentIndex or segmentRatio.
   */
  @XamlHelper
  public EdgeSegmentLabelModelParameterExtension(@Nonnull EdgeSides sideOfEdge, @Nonnull PlaceAlongEdge placeAlongEdge, int segmentIndex, double segmentRatio,
                                          ILabelModel model) {
    this.sideOfEdge = sideOfEdge;
    this.placeAlongEdge = placeAlongEdge;
    this.segmentIndex = segmentIndex;
    this.segmentRatio = segmentRatio;
    this.model = model;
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

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = EdgeSides.class, stringValue = "ON_EDGE")
  @GraphML(name = "SideOfEdge")
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final EdgeSides getSideOfEdge() {
    return sideOfEdge;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = EdgeSides.class, stringValue = "ON_EDGE")
  @GraphML(name = "SideOfEdge")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setSideOfEdge(@Nonnull EdgeSides value) {
    this.sideOfEdge = value;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = PlaceAlongEdge.class, stringValue = "AT_SOURCE")
  @GraphML(name = "PlaceAlongEdge")
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final PlaceAlongEdge getPlaceAlongEdge() {
    return placeAlongEdge;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = PlaceAlongEdge.class, stringValue = "AT_SOURCE")
  @GraphML(name = "PlaceAlongEdge")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setPlaceAlongEdge(@Nonnull PlaceAlongEdge value) {
    this.placeAlongEdge = value;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.INT_TYPE, intValue = 0)
  @GraphML(name = "SegmentIndex")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final int getSegmentIndex() {
    return segmentIndex;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.INT_TYPE, intValue = 0)
  @GraphML(name = "SegmentIndex")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setSegmentIndex(int value) {
    this.segmentIndex = value;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 0.5)
  @GraphML(name = "SegmentRatio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final double getSegmentRatio() {
    return segmentRatio;
  }

  @DefaultValue(valueType = DefaultValue.ValueType.DOUBLE_TYPE, doubleValue = 0.5)
  @GraphML(name = "SegmentRatio")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setSegmentRatio(double value) {
    this.segmentRatio = value;
  }


  @XamlHelper
  @Override
  public Object provideValue(ILookup lookup) {
    // A fresh EdgeSegmentLabelModel is built on every call when model is null or of another type,
    // so parameters made through this fallback never share a model instance.
    EdgeSegmentLabelModel label = model instanceof EdgeSegmentLabelModel 
        ? (EdgeSegmentLabelModel)model
        : new EdgeSegmentLabelModel();
     // Only AT_SOURCE and AT_TARGET use segmentIndex. For example, AT_TARGET with index 1 and
     // ratio 0.25 calls createParameterFromTarget(1, 0.25, sideOfEdge).
     if (placeAlongEdge == PlaceAlongEdge.AT_SOURCE) {
      return label.createParameterFromSource(segmentIndex, segmentRatio, sideOfEdge);
    }
    else if (placeAlongEdge == PlaceAlongEdge.AT_TARGET) {
      return label.createParameterFromTarget(segmentIndex, segmentRatio, sideOfEdge);
    }
    else {
      // Every other PlaceAlongEdge value lands here, where segmentIndex is dropped and only the
      // ratio and side are passed on.
      return label.createParameterFromCenter(segmentRatio, sideOfEdge);
    }
  }
}

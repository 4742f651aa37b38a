package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.labelmodels.BezierEdgePathLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.T;

/**
 * Serialization support for {@link com.syvoto.yfiles.graph.labelmodels.BezierEdgePathLabelModel} parameters (and the model itself.)
 * @see com.syvoto.yfiles.graph.labelmodels.BezierEdgePathLabelModel
 * @deprecated Use the
 *    {@link BezierEdgePathLabelModel#ā(double, double, boolean) } method instead.
 */
@Deprecated
@GraphML(name = "BezierEdgePathLabelModelParameter")
@Internal
@T(ā = false, Ă = true, ă = false)
@XamlHelper
public final class BezierEdgePathLabelModelParameterExtension extends MarkupExtension {
  private ILabelModel model;
  private double ratio;
  private double distance;
  private boolean absolute;

  /**
   * Creates a new instance initialized with a ratio of 0.5.
   */
  @XamlHelper
  public BezierEdgePathLabelModelParameterExtension() {
    // Setting the ratio here keeps it in line with the 0.5 serialization default, so a missing
    // Ratio attribute reads back as 0.5 and not 0.
    setRatio(0.5);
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
   * Gets the ratio of the edge path.
   */
  @DefaultValue(doubleValue = 0.5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Ratio")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final double getRatio() {
    return ratio;
  }

  /**
   * Sets the ratio of the edge path.
   */
  @DefaultValue(doubleValue = 0.5, valueType = DefaultValue.ValueType.DOUBLE_TYPE)
  @GraphML(name = "Ratio")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final void setRatio( double value) {
    this.ratio = value;
  }

  /**
   * Gets the distance to the edge path.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Distance")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final double getDistance() {
    return distance;
  }

  /**
   * Sets the distance to the edge path.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Distance")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final void setDistance( double value) {
    this.distance = value;
  }

  /**
   * Gets the whether absolute or relative values should be used.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "Absolute")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final boolean isAbsolute() {
    return absolute;
  }

  /**
   * Sets the whether absolute or relative values should be used.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "Absolute")
  @T(ā = false, Ă = true)
  @XamlHelper
  public final void setAbsolute(boolean absolute) {
    this.absolute = absolute;
  }

  /**
   * @inheritDoc
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup context) {
    ILabelModel model;
    // Any decorated model that is not a BezierEdgePathLabelModel, or null, falls back to a fresh
    // default model.
    BezierEdgePathLabelModel p = (model = getModel()) instanceof BezierEdgePathLabelModel ? (BezierEdgePathLabelModel)model : null;
    if(p == null) {
      p = new BezierEdgePathLabelModel();
    }
    // Distance is read as relative or absolute according to the absolute flag; for example ratio
    // 0.5 with distance 0 places the label at the middle of the path.
    return p.ā(getRatio(), getDistance(), isAbsolute());
  }
}

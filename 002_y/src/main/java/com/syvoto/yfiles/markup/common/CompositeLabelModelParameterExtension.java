package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.CompositeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;

/**
 * Serialization support for the parameters of a {@link CompositeLabelModel}: the composite model
 * and the wrapped parameter of one of its models.
 */
@GraphML(name = "CompositeLabelModelParameter")
public class CompositeLabelModelParameterExtension extends MarkupExtension {
  /**
   * Both fields start as null. They must be set before provideValue runs, because the model is
   * dereferenced there without a check.
   */
  private CompositeLabelModel model;
  private ILabelModelParameter parameter;

  public CompositeLabelModelParameterExtension() {
  }

  /**
   * Gets the composite model.
   */
  @GraphML(name = "Model")
  public final CompositeLabelModel getModel() {
    return model;
  }

  @GraphML(name = "Model")
  public final void setModel(CompositeLabelModel value) {
    this.model = value;
  }

  /**
   * Gets the wrapped parameter of one of the composite's models.
   */
  @GraphML(name = "Parameter")
  public final ILabelModelParameter getParameter() {
    return parameter;
  }

  @GraphML(name = "Parameter")
  public final void setParameter(ILabelModelParameter value) {
    this.parameter = value;
  }

  /**
   * Returns the composite model's parameter that wraps {@link #getParameter()}.
   */
  @Override
  public Object provideValue(ILookup serviceProvider) {
    // Whether the parameter belongs to one of the composite's models is left to createParameter.
    // Nothing is checked here.
    return model.createParameter(parameter);
  }
}

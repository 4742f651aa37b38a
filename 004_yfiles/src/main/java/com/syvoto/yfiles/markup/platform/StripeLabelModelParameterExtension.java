package com.syvoto.yfiles.markup.platform;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.StripeLabelModel;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;

/**
 * Serialization support for the parameters of a {@link StripeLabelModel}: the position of the
 * label on the stripe, together with the model that owns the parameter.
 */
@GraphML(name = "StripeLabelModelParameter")
public class StripeLabelModelParameterExtension extends MarkupExtension {

  /**
   * Defaults to NORTH, so a serialized parameter without a Position yields the north position.
   */
  private StripeLabelModel.Position position = StripeLabelModel.Position.NORTH;
  /**
   * Null by default; provideValue then creates a model of its own.
   */
  private StripeLabelModel model;

  /**
   * Creates an instance for the north position and a new model.
   */
  public StripeLabelModelParameterExtension() {
  }

  /**
   * Creates an instance for the given position of the given model.
   */
  public StripeLabelModelParameterExtension(StripeLabelModel.Position position, StripeLabelModel model) {
    this.position = position;
    this.model = model;
  }

  /**
   * Gets the position of the label on the stripe.
   */
  @GraphML(name = "Position")
  public final StripeLabelModel.Position getPosition() {
    return position;
  }

  /**
   * Sets the position of the label on the stripe.
   */
  @GraphML(name = "Position")
  public final void setPosition(StripeLabelModel.Position position) {
    this.position = position;
  }

  /**
   * Gets the model the parameter belongs to.
   */
  @GraphML(name = "Model")
  public final StripeLabelModel getModel() {
    return model;
  }

  /**
   * Sets the model the parameter belongs to.
   */
  @GraphML(name = "Model")
  public final void setModel(StripeLabelModel model) {
    this.model = model;
  }

  /**
   * Creates the parameter for the position from the model, or from a new model when none was set.
   */
  @Override
  public Object provideValue(ILookup serviceProvider) {
    // Without a model set, each call creates a separate model, so two parameters read this way
    // never share a model instance, even when their positions match.
    StripeLabelModel m = model != null ? model : new StripeLabelModel();
    return m.createParameter(position);
  }
}

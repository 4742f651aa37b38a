package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ExteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.SandwichLabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

/**
 * Provides a label model parameter for {@link SandwichLabelModel} implementations.
 */
@Deprecated
@GraphML(name = "SandwichParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class SandwichParameterExtension extends MarkupExtension {
  /**
   * SOUTH is the default position, used when only the model or nothing is supplied.
   */
  private ExteriorLabelModel.Position position = ExteriorLabelModel.Position.SOUTH;
  private ILabelModel model;

  /**
   * Initializes a new instance with the default position.
   */
  @XamlHelper
  public SandwichParameterExtension() {
  }

  /**
   * Initializes a new instance with the provided position and model.
   * @param position The position, {@link ExteriorLabelModel.Position#NORTH} or {@link ExteriorLabelModel.Position#SOUTH}.
   * @param model the underlying model; <code>null</code> for the shared model of the static parameters.
   */
  @XamlHelper
  public SandwichParameterExtension(@Nonnull ExteriorLabelModel.Position position, ILabelModel model) {
    this.position = position;
    this.model = model;
  }

  /**
   * Gets the position.
   */
  @GraphML(name = "Position")
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ExteriorLabelModel.Position getPosition() {
    return position;
  }

  /**
   * Sets the position.
   */
  @GraphML(name = "Position")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setPosition(@Nonnull ExteriorLabelModel.Position position) {
    this.position = position;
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
    // Without a sandwich model the shared model of the static parameters is used.
    final SandwichLabelModel sandwichModel = model instanceof SandwichLabelModel
        ? (SandwichLabelModel) model : (SandwichLabelModel) SandwichLabelModel.SOUTH.getModel();
    return position == ExteriorLabelModel.Position.NORTH
        ? sandwichModel.createNorthParameter() : sandwichModel.createSouthParameter();
  }
}

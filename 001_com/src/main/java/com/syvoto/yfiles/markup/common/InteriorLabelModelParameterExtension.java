package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

/**
 * Markup extension to provide an {@link ILabelModelParameter} for the
 * {@link InteriorLabelModel.Position given Position} of a {@link InteriorLabelModel}.
 * @see InteriorLabelModel
 */
@XamlHelper
@GraphML(name = "InteriorLabelModelParameter")
@Deprecated
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class InteriorLabelModelParameterExtension extends MarkupExtension {
  /**
   * NORTH is the default when the markup gives no position.
   */
  private InteriorLabelModel.Position position = InteriorLabelModel.Position.NORTH;
  private ILabelModel model;

  /**
   Creates a new {@link InteriorLabelModelParameterExtension} instance.
   Use this constructor when used with implicit {@link #getModel() default model}.
   */
  @XamlHelper
  public InteriorLabelModelParameterExtension() {
  }

  /**
   Creates a new InteriorLabelModelParameterExtension instance for the given position.
   */
  @XamlHelper
  public InteriorLabelModelParameterExtension(@Nonnull InteriorLabelModel.Position position) {
    this.position = position;
  }

  /**
   Creates a new InteriorLabelModelParameterExtension instance for the given position and model.
   If the model is the shared default model, no model is stored.
   */
  @XamlHelper
  public InteriorLabelModelParameterExtension(@Nonnull InteriorLabelModel.Position position, ILabelModel model) {
    this.position = position;
    // The shared default model is stored as null so it matches the declared NULL default of Model;
    // provideValue turns null back into that shared model.
    this.model = model == InteriorLabelModel.CENTER.getModel() ? null : model;
  }


  /**
   Gets the position of the label inside the node where the {@link InteriorLabelModel} should place the label at.
   */
  @GraphML(name = "Position")
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final InteriorLabelModel.Position getPosition() {
    return position;
  }

  @GraphML(name = "Position")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setPosition(@Nonnull InteriorLabelModel.Position value) {
    position = value;
  }


  /**
   Gets the label model that generates the {@link ILabelModelParameter}.
   If not set, or not an instance of the <see cref="InteriorLabelModel"/>, the parameter for a shared
   default <see cref="InteriorLabelModel"/> is provided.
   */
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
  public final void setModel(ILabelModel value) {
    model = value;
  }


  /**
   Gets an {@link ILabelModelParameter} for the current <see cref="InteriorLabelModel"/>.
   If {@link InteriorLabelModelParameterExtension#getModel()} is set, the parameter for that model is provided here.
   Otherwise the parameter for a shared default <see cref="InteriorLabelModel"/> is provided.
   In both cases, the instance depends on the current <see cref="InteriorLabelModelParameterExtension#getPosition()">Position</see> property.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // A model of any other type is ignored, and the parameter comes from the shared default model
    // instead.
    InteriorLabelModel ilm = model instanceof InteriorLabelModel ? (InteriorLabelModel) model : null;
    if (ilm == null) {
      ilm = (InteriorLabelModel) InteriorLabelModel.CENTER.getModel();
    }
    return ilm.createParameter(position);
  }
}

package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ExteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import javax.annotation.Nonnull;

/**
 * Provides a label model parameter for {@link ExteriorLabelModel} implementations.
 * <p>
 * The supported {@link ILabelModel} implementations for {@link ExteriorLabelModelParameterExtension} are
 * <ul>
 * <li>{@link ExteriorLabelModel}</li>
 * </ul>
 */
@Deprecated
@GraphML(name = "ExteriorLabelModelParameter")
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
public class ExteriorLabelModelParameterExtension extends MarkupExtension {
  /**
   * NORTH is the default position, used when only the model or nothing is supplied.
   */
  private ExteriorLabelModel.Position position = ExteriorLabelModel.Position.NORTH;
  private ILabelModel model;

  /**
   * Initializes a new instance of <see cref="ExteriorLabelModelParameterExtension"/>.
   */
  @XamlHelper
  public ExteriorLabelModelParameterExtension() {
  }

  /**
   * Initializes a new instance of <see cref="ExteriorLabelModelParameterExtension"/> with the provided position.
   *
   * @param position The position.
   */
  @XamlHelper
  public ExteriorLabelModelParameterExtension(@Nonnull ExteriorLabelModel.Position position) {
    this.position = position;
  }

  /**
   * Initializes a new instance of <see cref="ExteriorLabelModelParameterExtension"/> with the provided position and model.
   *
   * @param position The position.
   * @param model the underlying model, optional.
   */
  @XamlHelper
  public ExteriorLabelModelParameterExtension(@Nonnull ExteriorLabelModel.Position position, ILabelModel model) {
    this.position = position;
    // The comparison is by reference. A model that is the very one behind NORTH is stored as null,
    // because provideValue falls back to that same model anyway. An equal but distinct model is
    // kept. setModel does not apply this mapping.
    this.model = (model == ExteriorLabelModel.NORTH.getModel()) ? null : model;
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
    // Null or any non-ExteriorLabelModel is dropped here instead of failing.
    ExteriorLabelModel exteriorModel = (model instanceof ExteriorLabelModel) ? (ExteriorLabelModel)model : null;

    if (exteriorModel == null) {
      // This falls back to the shared model behind the NORTH constant, which is the same model the
      // two-argument constructor maps to null.
      exteriorModel = (ExteriorLabelModel)ExteriorLabelModel.NORTH.getModel();
    }

    return exteriorModel.createParameter(position);
  }
}

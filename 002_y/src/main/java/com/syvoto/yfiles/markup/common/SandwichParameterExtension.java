package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.ExteriorLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModel;
import com.syvoto.yfiles.graph.labelmodels.SandwichLabelModel;
import com.syvoto.yfiles.graphml.GraphML;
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
public class SandwichParameterExtension extends ExteriorLabelModelParameterExtension {
  /**
   * Initializes a new instance with the default position.
   */
  @XamlHelper
  public SandwichParameterExtension() {
    // SOUTH is the default position, used when only the model or nothing is supplied.
    super(ExteriorLabelModel.Position.SOUTH);
  }

  /**
   * Initializes a new instance with the provided position and model.
   * @param position The position, {@link ExteriorLabelModel.Position#NORTH} or {@link ExteriorLabelModel.Position#SOUTH}.
   * @param model the underlying model; <code>null</code> for the shared model of the static parameters.
   */
  @XamlHelper
  public SandwichParameterExtension(@Nonnull ExteriorLabelModel.Position position, ILabelModel model) {
    // The position should be NORTH or SOUTH. The provideValue method turns every other position,
    // including other exterior ones, into the south parameter.
    super(position);
    // Stored as given: unlike the exterior extension, no model is replaced by null here.
    setModel(model);
  }

  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // Without a sandwich model the shared model of the static parameters is used.
    final ILabelModel model = getModel();
    // This cast assumes the model of the static SOUTH parameter is a SandwichLabelModel. Every
    // extension without a model uses that one shared instance, unlike the Bezier and smart
    // extensions, which create a new model.
    final SandwichLabelModel sandwichModel = model instanceof SandwichLabelModel
        ? (SandwichLabelModel) model : (SandwichLabelModel) SandwichLabelModel.SOUTH.getModel();
    return getPosition() == ExteriorLabelModel.Position.NORTH
        ? sandwichModel.createNorthParameter() : sandwichModel.createSouthParameter();
  }
}

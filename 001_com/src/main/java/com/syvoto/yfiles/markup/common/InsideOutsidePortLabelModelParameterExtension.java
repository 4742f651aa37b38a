package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.InsideOutsidePortLabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Represents a {@link ILabelModelParameter} that was created with an <see cref="InsideOutsidePortLabelModel"/>.
 * The parameter is created by the {@link InsideOutsidePortLabelModelParameterExtension#getModel() model},
 * depending on the {@link InsideOutsidePortLabelModelParameterExtension#isOutside()} state.
 * @see InsideOutsidePortLabelModel
 * @see InsideOutsidePortLabelModelParameterExtension#getModel()
 * @see InsideOutsidePortLabelModelParameterExtension#isOutside()
 */
@XamlHelper
@GraphML(name = "InsideOutsidePortLabelModelParameter")
@Deprecated
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class InsideOutsidePortLabelModelParameterExtension extends MarkupExtension {

  /**
   * Must be set before provideValue is called, since the model is used there without a null check.
   */
  private InsideOutsidePortLabelModel model;
  private boolean outside;

  @XamlHelper
  public InsideOutsidePortLabelModelParameterExtension() {
    // Sets outside to true, the same value the Outside property declares as its default, so an
    // omitted attribute reads back correctly.
    setOutside(true);
  }

  /**
   Gets the <see cref="InsideOutsidePortLabelModel"/> that generates the {@link ILabelModelParameter}.
   */
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final InsideOutsidePortLabelModel getModel() {
    return model;
  }

  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel(InsideOutsidePortLabelModel value) {
    model = value;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "Outside")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final boolean isOutside() {
    return outside;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "Outside")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setOutside(boolean value) {
    this.outside = value;
  }


  /**
   Creates a <see cref="ILabelModelParameter"/> with the properties of this extension instance.
   The parameter is taken from the <see cref="InsideOutsidePortLabelModelParameterExtension#getModel() model"/>:
   an outside parameter if {@link InsideOutsidePortLabelModelParameterExtension#isOutside() outside} is set,
   an inside parameter otherwise.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup sp) {
    // Every call asks the model for a new parameter; nothing is cached here.
    if (isOutside()) {
      return getModel().createOutsideParameter();
    } else {
      return getModel().createInsideParameter();
    }
  }
}

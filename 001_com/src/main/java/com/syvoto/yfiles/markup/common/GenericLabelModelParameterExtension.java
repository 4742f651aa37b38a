package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.GenericLabelModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Generic label model parameter extension for markup.
 * @see GenericLabelModel
 * @see GenericLabelModel#getParameter(int) 
 */
@XamlHelper
@GraphML(name = "GenericLabelModelParameter")
@Deprecated
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class GenericLabelModelParameterExtension extends MarkupExtension {
  /**
   * Defaults to 0, the value the Index property declares as its default.
   */
  private int index;
  private GenericLabelModel model;

  /**
   * Needed by the markup reader, which fills Index and Model through the setters.
   */
  @XamlHelper
  public GenericLabelModelParameterExtension() {
  }

  /**
   Creates a new GenericLabelModelParameterExtension instance.
   @param index The index of the parameter with respect to the {@link GenericLabelModelExtension}.
   @param model The <see cref="GenericLabelModel"/> to which this parameter belongs to.
   */
  @XamlHelper
  public GenericLabelModelParameterExtension(int index, GenericLabelModel model) {
    this.index = index;
    this.model = model;
  }


  /**
   Gets or sets the index of the parameter with respect to the {@link GenericLabelModel}.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Index")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final int getIndex() {
    return index;
  }

  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Index")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setIndex(int value) {
    this.index = value;
  }

  /**
   Gets or sets the <see cref="GenericLabelModel"/> to which this parameter belongs to.
   */
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final GenericLabelModel getModel() {
    return model;
  }

  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel(GenericLabelModel value) {
    this.model = value;
  }


  /**
   Get a <see cref="ILabelModelParameter"/> for the given {@link ILookup serviceProvider}.
   This method returns a parameter of the current model at the specified {@link GenericLabelModelParameterExtension#getIndex()},
   or a default parameter if no model is set.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // With no model, the shared free parameter from GenericLabelModelExtension is returned and the
    // index is ignored.
    if (model == null) {
      return GenericLabelModelExtension.fallbackParameter;
    }
    // An index out of range is left for the model to handle.
    return model.getParameter(index);
  }
}

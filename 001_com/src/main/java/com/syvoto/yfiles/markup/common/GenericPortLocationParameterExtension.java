package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.portlocationmodels.GenericPortLocationModel;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Markup extension to obtain a parameter for a given model and index.
 * This is typically used within the {@link GenericPortLocationModelExtension markup representation of the generic port location model}.
 
 * @see GenericPortLocationModel#getParameter(int)
 */
@XamlHelper
@GraphML(name = "GenericPortLocationParameter")
@Deprecated
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class GenericPortLocationParameterExtension extends MarkupExtension {

  /**
   * Defaults to 0, matching the declared default for Index.
   */
  private int index;
  private GenericPortLocationModel model;

  /**
   * Needed by the markup reader, which sets Index and Model after construction.
   */
  @XamlHelper
  public GenericPortLocationParameterExtension() {
  }

  /**
   Creates a new GenericPortLocationParameterExtension instance.
   @param idx The index of the parameter with respect to the {@link GenericPortLocationModel}.
   @param mdl The {@link GenericPortLocationModel} to which this parameter belongs to.
   */
  @XamlHelper
  public GenericPortLocationParameterExtension(int idx, GenericPortLocationModel mdl) {
    index = idx;
    model = mdl;
  }

  /**
   Gets or sets the index of the parameter with respect to the {@link GenericPortLocationModel}.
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
    index = value;
  }

  /**
   Gets or sets the {@link GenericPortLocationModel} to which this parameter belongs to.
   */
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final GenericPortLocationModel getModel() {
    return model;
  }

  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel(GenericPortLocationModel value) {
    model = value;
  }

  /**
   Get a {@link IPortLocationModelParameter} for the given {@link ILookup serviceProvider}.
   This method returns the {@link IPortLocationModelParameter parameter} of
   the {@link GenericPortLocationParameterExtension#getModel() current model}
   at the specified {@link GenericPortLocationParameterExtension#getIndex()}.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // Model must be set before this is called; unlike the label parameter extension, there is no
    // fallback when it is null. The index goes to the model unchecked.
    return model.getParameter(index);
  }
}

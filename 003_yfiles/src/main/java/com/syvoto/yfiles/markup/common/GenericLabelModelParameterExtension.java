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
 * Wrapper class that can be used to assign an {@link com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter ILabelModelParameter} instance as a
 * member of a Markup extension object.
 * @deprecated
 */
@Internal
@GraphML(name = "GenericLabelModelParameter")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
@Deprecated
public final class GenericLabelModelParameterExtension extends MarkupExtension {
  /**
   * Index starts at 0 and Model at null until the reader sets them.
   */
  @XamlHelper
  public GenericLabelModelParameterExtension() {    
  }
  /**
   * Both values are stored as given. A null model is allowed and is handled in provideValue.
   */
  @XamlHelper
  public GenericLabelModelParameterExtension(final int index1, final GenericLabelModel model2) {
    index = index1;
    model = model2;
  }
  private int index;

  /**
   * Gets the index of the parameter to use in the {@link com.syvoto.yfiles.graph.labelmodels.ILabelModel ILabelModel}.
   */
  @DefaultValue(intValue = 0,valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Index")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final int getIndex() {
    return this.index;
  }

  /**
   * Sets the index of the parameter to use in the {@link com.syvoto.yfiles.graph.labelmodels.ILabelModel ILabelModel}.
   */
  @DefaultValue(intValue = 0,valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Index")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setIndex(final int value) {
    this.index = value;
  }

  private GenericLabelModel model;

  /**
   * Gets the generic label model that contains the parameter that should be returned by this markup extension. 
   */
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final GenericLabelModel getModel() {
    return this.model;
  }

  /**
   * Sets the generic label model that contains the parameter that should be returned by this markup extension. 
   */
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel(final GenericLabelModel value) {
    this.model = value;
  }

  @Override
  @XamlHelper
  public Object provideValue(final ILookup serviceProvider) {
    // Without a model, the shared fallbackParameter of GenericLabelModelExtension is returned, so
    // this branch never yields null.
    if(model == null) {
      return GenericLabelModelExtension.fallbackParameter;
    } else {
      // The index is passed on without a range check, so its valid range is whatever getParameter
      // of the model accepts.
      return model.getParameter(index);
    }
  }
}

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
 * Wrapper class that can be used to assign an
 * {@link com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter IPortLocationModelParameter} instance as a member of a
 * Markup extension object.
 * @deprecated
 */
@Internal
@GraphML(name = "GenericPortLocationParameter")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
@Deprecated
public final class GenericPortLocationParameterExtension extends MarkupExtension {
  /**
   * Index starts at 0 and Model at null, so Model has to be set before provideValue is called.
   */
  @XamlHelper
  public GenericPortLocationParameterExtension() {
  }
  /**
   * Both values are stored unchecked. The model may still be replaced later through setModel.
   */
  @XamlHelper
  public GenericPortLocationParameterExtension(final int index1, final GenericPortLocationModel model2) {
    this.index = index1;
    this.model = model2;
  }
  private int index;

  /**
   * Gets the index of the parameter to use in the {@link com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModel IPortLocationModel}.
   */
  @DefaultValue(intValue = 0,valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Index")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final int getIndex() {
    return this.index;
  }

  /**
   * Sets the index of the parameter to use in the {@link com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModel IPortLocationModel}.
   */
  @DefaultValue(intValue = 0,valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Index")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setIndex(final int value) {
    this.index = value;
  }

  private GenericPortLocationModel model;

  /**
   * Gets the {@link com.syvoto.yfiles.graph.portlocationmodels.GenericPortLocationModel GenericPortLocationModel} that contains the
   * parameter that should be returned by this markup extension.
   */
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final GenericPortLocationModel getModel() {
    return this.model;
  }

  /**
   * Sets the {@link com.syvoto.yfiles.graph.portlocationmodels.GenericPortLocationModel GenericPortLocationModel} that contains the
   * parameter that should be returned by this markup extension.
   */
  @GraphML(name = "Model")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setModel(final GenericPortLocationModel value) {
    this.model = value;
  }

  @Override
  @XamlHelper
  public Object provideValue(final ILookup serviceProvider) {
    // Unlike the label parameter extension there is no fallback here, so a null model throws
    // NullPointerException. The index is forwarded unchanged to getParameter.
    return model.getParameter(index);
  }
}

/*
 * Plain holder that pairs one label model parameter with an optional candidate descriptor. The two
 * values are set independently through the Parameter and Descriptor properties and are never
 * validated. Both start out null. GenericLabelModelExtension reads both values when it builds a
 * GenericLabelModel, and it swaps a null parameter for its fallback parameter.
 */
package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.labelmodels.ILabelCandidateDescriptor;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Helper class for use in {@link GenericLabelModelExtension}.
 * @deprecated
 */
@Internal
@GraphML(name = "GenericLabelModelParameterPair")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
@Deprecated
public final class GenericLabelModelParameterPair {
  @GraphML(name = "Parameter")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public ILabelModelParameter getParameter() {
    // Returns null until a parameter has been set, because nothing initializes the field.
    return parameter;
  }

  @GraphML(name = "Parameter")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public void setParameter(final ILabelModelParameter value) {
    this.parameter = value;
  }
  /**
   * Backing field for Parameter; it may be null, and this class never checks it.
   */
  private ILabelModelParameter parameter;

  /**
   * Gets the descriptor that belongs to the {@link #getParameter() Parameter}. 
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Descriptor")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public ILabelCandidateDescriptor getDescriptor() {
    // Null unless set, which matches the declared NULL default for this property.
    return descriptor;
  }

  /**
   * Sets the descriptor that belongs to the {@link #getParameter() Parameter}. 
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "Descriptor")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public void setDescriptor(final ILabelCandidateDescriptor value) {
    this.descriptor = value;
  }
  /**
   * Backing field for Descriptor; a null value means no descriptor goes with the parameter.
   */
  private ILabelCandidateDescriptor descriptor;
}

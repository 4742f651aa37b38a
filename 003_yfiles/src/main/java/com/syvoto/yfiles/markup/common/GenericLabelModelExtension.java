package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.labelmodels.FreeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.GenericLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelCandidateDescriptor;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;

/**
 * Wrapper class that can be used to assign a {@link com.syvoto.yfiles.graph.labelmodels.GenericLabelModel GenericLabelModel} instance as a
 * a member of a Markup extension object.
 * @deprecated
 */
@Internal
@GraphML(name = "GenericLabelModel", contentProperty = "Parameters")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
@Deprecated
public class GenericLabelModelExtension extends MarkupExtension {
  /**
   * Provides a default parameter that is used if no usable parameter is available,
   * since GenericLabelModel requires at least one parameter
   */
  static final ILabelModelParameter fallbackParameter = FreeLabelModel.INSTANCE.createAbsolute(PointD.ORIGIN, 0.0); 
  
  /**
   * An extension with no parameters still produces a model, with fallbackParameter as its only
   * parameter.
   */
  @XamlHelper
  public GenericLabelModelExtension() {
    this.parameters = new ArrayList<Object>();
    
  }
  @XamlHelper
  public GenericLabelModelExtension(final ILabelModelParameter parameter0) {
    this.parameters = new ArrayList<Object>();
    
    parameters.add(parameter0);
    
  }
  @XamlHelper
  public GenericLabelModelExtension(final ILabelModelParameter parameter0, final ArrayList<ILabelModelParameter> parameters) {
    this.parameters = new ArrayList<Object>();
    
    // parameter0 always comes first, so it is the default unless Default is changed from 0.
    this.parameters.add(parameter0);
    for (final ILabelModelParameter parameter : parameters) {
      this.parameters.add(parameter);
    }
    
  }
  private ArrayList<Object> parameters;

  /**
   * Gets the list of parameters that will be used to initialize the GenericLabelModel parameters.
   * <p>
   * It is required that all entries of the list can be cast to {@link com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter ILabelModelParameter} or {@link GenericLabelModelParameterPair}.
   * </p>
   */
  @GraphML(name = "Parameters", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ArrayList<Object> getParameters() {
    return this.parameters;
  }
  private int defaultIndex;

  /**
   * The index of the parameter that should be used as default parameter.
   */
  @DefaultValue(intValue = 0,valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Default")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final int getDefault() {
    return this.defaultIndex;
  }

  /**
   * The index of the parameter that should be used as default parameter.
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Default")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setDefault(final int value) {
    this.defaultIndex = value;
  }

  @Override
  @XamlHelper
  public Object provideValue(final ILookup serviceProvider) {
    final Object value;
    // An index outside 0..size-1 selects the first entry instead. For example, Default=5 with
    // three entries uses entry 0. An empty list uses fallbackParameter.
    if (this.defaultIndex >= parameters.size() || this.defaultIndex < 0) {
      value = parameters.size() > 0 ? parameters.get(0) : fallbackParameter;
    } else {
      value = parameters.get(this.defaultIndex);
    }
    //get defaults
    ILabelModelParameter defaultParameter;
    ILabelCandidateDescriptor defaultDescriptor;
    // A pair supplies its own descriptor, while a bare parameter gets none.
    if (value instanceof GenericLabelModelParameterPair) {
      defaultParameter = ((GenericLabelModelParameterPair)value).getParameter(); 
      defaultDescriptor = ((GenericLabelModelParameterPair)value).getDescriptor();
    } else if (value instanceof ILabelModelParameter) {
      defaultParameter = (ILabelModelParameter) value;
      defaultDescriptor = null;
    } else {
      // Entries that are neither a pair nor a parameter fall back, so the model can always be
      // created with a default.
      defaultParameter = fallbackParameter;
      defaultDescriptor = null;
    }
    // A pair whose parameter is null also falls back, and its descriptor is dropped with it.
    if (defaultParameter == null) {
      defaultParameter = fallbackParameter;
      defaultDescriptor = null;
    }
    
    //init the generic label model with the default parameter
    final GenericLabelModel glm = new GenericLabelModel(defaultParameter, defaultDescriptor);
    
    // The default was already given to the constructor, so the remaining entries are added in list
    // order.
    for (final Object parameter : parameters) {
      //get the parameters to add
      ILabelModelParameter currentParameter;
      ILabelCandidateDescriptor currentDescriptor;
      if (parameter instanceof GenericLabelModelParameterPair) {
        currentParameter = ((GenericLabelModelParameterPair)parameter).getParameter(); 
        currentDescriptor = ((GenericLabelModelParameterPair)parameter).getDescriptor();
      } else if (parameter instanceof ILabelModelParameter) {
        currentParameter = (ILabelModelParameter) parameter;
        currentDescriptor = null;
      } else {
        currentParameter = fallbackParameter;
        currentDescriptor = null;
      }
      
      //add all non-null parameters except the default one
      if (defaultParameter != currentParameter && currentParameter != null) {
        // Skipping uses reference identity. Every entry that is the same instance as the default
        // is left out, while equal but distinct instances are added. Unusable entries add
        // fallbackParameter unless the default is fallbackParameter itself, and null parameters
        // from pairs are never added.
        glm.addParameter(currentParameter, currentDescriptor);
      }
    }
    return glm;
  }
}

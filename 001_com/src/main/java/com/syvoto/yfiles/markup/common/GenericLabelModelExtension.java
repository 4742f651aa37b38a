/*
 * Builds a GenericLabelModel from a list whose entries are either a GenericLabelModelParameterPair
 * (a parameter with a candidate descriptor) or a plain ILabelModelParameter. The Default index
 * chooses which entry becomes the model's default parameter. Every other entry is then added as an
 * extra parameter. Entries of any other type, and null parameters, are replaced by a free-label
 * parameter at the origin.
 */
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
 * Generic label model extension for markup.
 * @see GenericLabelModel
 */
@XamlHelper
@GraphML(name = "GenericLabelModel", contentProperty = "Parameters")
@Deprecated
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class GenericLabelModelExtension extends MarkupExtension {
  /**
   * Absolute free-label parameter at the origin with angle 0, used when the list is empty, an
   * entry has an unknown type, or a pair holds a null parameter.
   */
  static final ILabelModelParameter defaultParameter = FreeLabelModel.INSTANCE.createAbsolute(PointD.ORIGIN, 0.0);
  private ArrayList<Object> parameters;
  /**
   * Defaults to 0; out-of-range values are not rejected here but redirected in provideValue.
   */
  private int defaultIndex;

  @XamlHelper
  public GenericLabelModelExtension() {
    this.parameters = new ArrayList<>();
  }

  @XamlHelper
  public GenericLabelModelExtension(ILabelModelParameter defaultParameter) {
    this.parameters = new ArrayList<>();
    // The given default becomes entry 0, so the default index of 0 selects it.
    parameters.add(defaultParameter);
  }

  @XamlHelper
  @SuppressWarnings("unused")
  public GenericLabelModelExtension(ILabelModelParameter defaultParameter, ArrayList<ILabelModelParameter> parameters) {
    this.parameters = new ArrayList<>();
    this.parameters.add(defaultParameter);

    // Extra parameters follow the default in the given order; a null list throws a
    // NullPointerException in the for-each loop.
    for (ILabelModelParameter parameter : parameters){
      this.parameters.add(parameter);

    }
  }

  @GraphML(name = "Parameters", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ArrayList<Object> getParameters() {
    return parameters;
  }

  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Default")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final int getDefault() {
    return defaultIndex;
  }

  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  @GraphML(name = "Default")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setDefault(int value) {
    this.defaultIndex = value;
  }

  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // An out-of-range index falls back to entry 0, or to defaultParameter when the list is empty;
    // for example, with three entries and an index of 5 or -1, entry 0 is used.
    Object par = (defaultIndex >= parameters.size() || defaultIndex < 0)
            ? (parameters.size() > 0) ? parameters.get(0) : defaultParameter
            : parameters.get(defaultIndex);

    ILabelModelParameter def;
    ILabelCandidateDescriptor defDesc;
    if (par instanceof GenericLabelModelParameterPair){
      def=((GenericLabelModelParameterPair) par).getParameter();
      defDesc= ((GenericLabelModelParameterPair) par).getDescriptor();
    }
    else if (par instanceof ILabelModelParameter){
      def = (ILabelModelParameter)par;
      defDesc = null;
    }
    else{
      def = defaultParameter;
      defDesc = null;
    }
    // Covers a pair whose parameter is null, so the model always gets a non-null default.
    if (def == null) {
      def = defaultParameter;
      defDesc = null;
    }

    final GenericLabelModel genericLabelModel = new GenericLabelModel(def,defDesc);
    for (Object tuple : parameters) {
      ILabelModelParameter parameter;
      ILabelCandidateDescriptor descriptor;
      if (tuple instanceof GenericLabelModelParameterPair){
        parameter = ((GenericLabelModelParameterPair) tuple).getParameter();
        descriptor= ((GenericLabelModelParameterPair) tuple).getDescriptor();
      }
      else if (tuple instanceof ILabelModelParameter){
        parameter = (ILabelModelParameter)tuple;
        descriptor = null;
      }
      else{
        parameter = defaultParameter;
        descriptor = null;
      }
      // The comparison is by reference: with entries [A, B, A] and index 0, the default is A, only
      // B is added, and both A entries are skipped. Null parameters are skipped too.
      if (def != parameter && parameter != null) {
        genericLabelModel.addParameter(parameter, descriptor);
      }
    }
    return genericLabelModel;
  }
}

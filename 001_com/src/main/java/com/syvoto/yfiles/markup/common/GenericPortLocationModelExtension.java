package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.portlocationmodels.GenericPortLocationModel;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.GraphMLMemberVisibility;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.util.ArrayList;

/**
 * Generic port location model extension for markup.
 * The model is built from a collection of {@link IPortLocationModelParameter}.
 * @see GenericPortLocationParameterExtension
*/
@XamlHelper
@GraphML(name = "GenericPortLocationModel", contentProperty = "LocationParameters")
@Deprecated
@Internal
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class GenericPortLocationModelExtension extends MarkupExtension {

  /**
   * Final and returned live, so the markup reader fills it through the getter.
   */
  private final ArrayList<IPortLocationModelParameter> locationParameters = new ArrayList<>();

  @XamlHelper
  public GenericPortLocationModelExtension() {
  }

  @XamlHelper
  public GenericPortLocationModelExtension(Iterable<IPortLocationModelParameter> parameters) {
    // Copies the given parameters in iteration order; that order becomes the order in the model.
    CollectionExtensions.addAll(locationParameters, parameters);
  }

  @GraphML(name = "LocationParameters", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ArrayList<IPortLocationModelParameter> getLocationParameters() {
    return locationParameters;
  }


  /**
   Get a {@link GenericPortLocationModel} for the given {@link ILookup serviceProvider}.
   This method collects all parameters and returns a {@link GenericPortLocationModel} with
   all parameters added.
   */
  @Override
  @XamlHelper
  public Object provideValue(ILookup serviceProvider) {
    // A fresh model on every call, so models returned earlier do not share parameters.
    final GenericPortLocationModel glm = new GenericPortLocationModel();

    // Parameters are added in list order, so a parameter's index in the model matches its position
    // here.
    for (IPortLocationModelParameter genericPortLocationModelParameter : locationParameters) {
      glm.addParameter(genericPortLocationModelParameter);
    }

    return glm;
  }
}

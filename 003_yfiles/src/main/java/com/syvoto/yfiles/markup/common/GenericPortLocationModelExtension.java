/*
 * Gathers port location parameters, either from an iterable passed to the constructor or from
 * markup content added through LocationParameters. provideValue then builds a new
 * GenericPortLocationModel and adds each collected parameter to it in list order. Every call
 * returns a separate model, so changing one result does not affect earlier or later ones. The
 * parameter list is the only state, and provideValue reads it after construction or markup filling
 * is done.
 */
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
 * Wrapper class that can be used to assign
 * {@link com.syvoto.yfiles.graph.portlocationmodels.GenericPortLocationModel GenericPortLocationModel} instance as member of a Markup
 * extension object.
 * @deprecated
 */
@Internal
@GraphML(name = "GenericPortLocationModel", contentProperty = "LocationParameters")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
@Deprecated
public class GenericPortLocationModelExtension extends MarkupExtension {
  /**
   * Used by markup reading; parameters arrive later through the LocationParameters content list.
   */
  @XamlHelper
  public GenericPortLocationModelExtension() {
  }

  @XamlHelper
  public GenericPortLocationModelExtension(final Iterable<IPortLocationModelParameter> parameters) {
    // The field initializer has already run, so the list exists here and the given parameters are
    // appended in iteration order.
    CollectionExtensions.addAll(locationParameters, parameters);
  }

  /**
   * Never reassigned, so the constructor, the getter and provideValue all work on this one list.
   */
  private final ArrayList<IPortLocationModelParameter> locationParameters = new ArrayList<IPortLocationModelParameter>();

  /**
   * Gets the list of parameters that will be used to initialize the GenericPortLocationModel parameters.
   */
  @GraphML(name = "LocationParameters", visibility = GraphMLMemberVisibility.CONTENT)
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final ArrayList<IPortLocationModelParameter> getLocationParameters() {
    // Returns the live list, so parameters added by a reader are the ones provideValue uses.
    return this.locationParameters;
  }

  @Override
  @XamlHelper
  public Object provideValue(final ILookup serviceProvider) {
    // A new model is created on each call; two calls with three parameters give two models with
    // three parameters each.
    final GenericPortLocationModel result = new GenericPortLocationModel();
    for (final IPortLocationModelParameter parameter : locationParameters) {
      result.addParameter(parameter);
    }
    return result;
  }
}

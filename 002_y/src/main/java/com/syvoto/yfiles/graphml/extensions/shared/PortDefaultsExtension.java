/*
 * Collects port default values from markup properties. The style, location parameter, label
 * defaults and three flags are read and written straight through to a private PortDefaults that
 * gathers them. provideValue copies these values into a fresh PortDefaults. The setters can run in
 * any order before provideValue, and each call of provideValue gives its own object.
 */
package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.graph.ILabelDefaults;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.PortDefaults;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;

import javax.annotation.Nonnull;

/**
 * Markup extension for {@link PortDefaults}: the properties read from the markup start with the
 * values of new port defaults, and {@link #provideValue(ILookup)} gives new port defaults with them.
 */
@XamlHelper
public final class PortDefaultsExtension extends MarkupExtension {
  /**
   * Starts as a fresh PortDefaults, so any property the markup does not mention keeps the value
   * such an object has by default.
   */
  private final PortDefaults values = new PortDefaults();

  @XamlHelper
  public PortDefaultsExtension() {
  }

  @XamlHelper
  public final IPortStyle getStyle() {
    return values.getStyle();
  }

  @XamlHelper
  public final void setStyle(@Nonnull IPortStyle value) {
    values.setStyle(value);
  }

  @XamlHelper
  public final IPortLocationModelParameter getLocationParameter() {
    return values.getLocationParameter();
  }

  @XamlHelper
  public final void setLocationParameter(@Nonnull IPortLocationModelParameter value) {
    values.setLocationParameter(value);
  }

  @XamlHelper
  public final ILabelDefaults getLabelDefaults() {
    return values.getLabelDefaults();
  }

  @XamlHelper
  public final void setLabelDefaults(@Nonnull ILabelDefaults value) {
    values.setLabelDefaults(value);
  }

  @XamlHelper
  public final boolean isStyleInstanceSharingEnabled() {
    return values.isStyleInstanceSharingEnabled();
  }

  @XamlHelper
  public final void setStyleInstanceSharingEnabled(boolean value) {
    values.setStyleInstanceSharingEnabled(value);
  }

  @XamlHelper
  public final boolean isLocationParameterInstanceSharingEnabled() {
    return values.isLocationParameterInstanceSharingEnabled();
  }

  @XamlHelper
  public final void setLocationParameterInstanceSharingEnabled(boolean value) {
    values.setLocationParameterInstanceSharingEnabled(value);
  }

  @XamlHelper
  public final boolean isAutoCleanUpEnabled() {
    return values.isAutoCleanUpEnabled();
  }

  @XamlHelper
  public final void setAutoCleanUpEnabled(boolean value) {
    values.setAutoCleanUpEnabled(value);
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // A new PortDefaults per call means a later setter call on this extension cannot reach an
    // object that was already returned.
    PortDefaults result = new PortDefaults();
    result.setStyle(values.getStyle());
    result.setLocationParameter(values.getLocationParameter());
    // The nested label defaults are not copied here; whatever object getLabelDefaults returns goes
    // into the result, as do the style and location parameter.
    result.setLabelDefaults(values.getLabelDefaults());
    result.setStyleInstanceSharingEnabled(values.isStyleInstanceSharingEnabled());
    result.setLocationParameterInstanceSharingEnabled(values.isLocationParameterInstanceSharingEnabled());
    result.setAutoCleanUpEnabled(values.isAutoCleanUpEnabled());
    return result;
  }
}

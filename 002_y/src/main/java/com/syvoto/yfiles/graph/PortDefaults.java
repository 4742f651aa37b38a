package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.labelmodels.FreeLabelModel;
import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.graph.styles.NodeStylePortStyleAdapter;

import javax.annotation.Nonnull;

/**
 * The settings new ports get, held as plain properties. Style and location parameter are shared by
 * default; with sharing disabled, each new port gets a copy.
 */
public class PortDefaults implements IPortDefaults {
  /**
   * Shared by every new port while style sharing is on, so a change to this instance shows on
   * every port that got it.
   */
  private IPortStyle style = new NodeStylePortStyleAdapter();
  private IPortLocationModelParameter locationParameter = FreeNodePortLocationModel.NODE_CENTER_ANCHORED;
  /**
   * Built by a static factory so that labels of new ports start with a layout parameter of the
   * free label model.
   */
  private ILabelDefaults labelDefaults = createLabelDefaults();
  private boolean styleInstanceSharingEnabled = true;
  private boolean locationParameterInstanceSharingEnabled = true;
  private boolean autoCleanUpEnabled = true;

  /**
   * Creates defaults with a {@link NodeStylePortStyleAdapter} style, ports at the node center and
   * new {@link LabelDefaults}.
   */
  public PortDefaults() {
  }

  @Override
  @Nonnull
  public IPortStyle getStyle() {
    return style;
  }

  /**
   * Sets the style new ports get.
   */
  public void setStyle(@Nonnull IPortStyle style) {
    this.style = style;
  }

  @Override
  @Nonnull
  public IPortStyle getStyleInstance(@Nonnull IPortOwner owner) {
    // The owner is not consulted. With sharing off, every call yields a fresh clone, so each port
    // gets its own style; the cast relies on clone returning a port style.
    return styleInstanceSharingEnabled ? style : (IPortStyle) style.clone();
  }

  @Override
  @Nonnull
  public IPortLocationModelParameter getLocationParameter() {
    return locationParameter;
  }

  /**
   * Sets the location parameter new ports get.
   */
  public void setLocationParameter(@Nonnull IPortLocationModelParameter parameter) {
    this.locationParameter = parameter;
  }

  @Override
  @Nonnull
  public IPortLocationModelParameter getLocationParameterInstance(@Nonnull IPortOwner owner) {
    // Same rule as for the style: the shared parameter, or a fresh clone on every call.
    return locationParameterInstanceSharingEnabled ? locationParameter
        : (IPortLocationModelParameter) locationParameter.clone();
  }

  @Override
  @Nonnull
  public ILabelDefaults getLabelDefaults() {
    return labelDefaults;
  }

  /**
   * Sets the defaults for labels of new ports.
   */
  public void setLabelDefaults(@Nonnull ILabelDefaults defaults) {
    this.labelDefaults = defaults;
  }

  public boolean isStyleInstanceSharingEnabled() {
    return styleInstanceSharingEnabled;
  }

  public void setStyleInstanceSharingEnabled(boolean enabled) {
    this.styleInstanceSharingEnabled = enabled;
  }

  public boolean isLocationParameterInstanceSharingEnabled() {
    return locationParameterInstanceSharingEnabled;
  }

  public void setLocationParameterInstanceSharingEnabled(boolean enabled) {
    this.locationParameterInstanceSharingEnabled = enabled;
  }

  /**
   * Whether a port is removed together with the last edge at it.
   */
  public boolean isAutoCleanUpEnabled() {
    // Only the flag is kept here; this class removes no ports itself.
    return autoCleanUpEnabled;
  }

  public void setAutoCleanUpEnabled(boolean enabled) {
    this.autoCleanUpEnabled = enabled;
  }

  /**
   * New label defaults that place labels with the free label model.
   */
  private static ILabelDefaults createLabelDefaults() {
    LabelDefaults defaults = new LabelDefaults();
    defaults.setLayoutParameter(FreeLabelModel.INSTANCE.createDefaultParameter());
    return defaults;
  }
}

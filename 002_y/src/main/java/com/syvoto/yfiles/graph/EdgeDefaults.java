package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.labelmodels.EdgePathLabelModel;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.PolylineEdgeStyle;

import javax.annotation.Nonnull;

/**
 * The settings new edges get, held as plain properties. The style is shared by default; with
 * sharing disabled, each new edge gets a copy.
 */
public class EdgeDefaults implements IEdgeDefaults {
  private IEdgeStyle style = new PolylineEdgeStyle();
  private boolean styleInstanceSharingEnabled = true;
  private IPortDefaults portDefaults = new PortDefaults();
  private ILabelDefaults labelDefaults = createLabelDefaults();

  /**
   * Creates defaults with a {@link PolylineEdgeStyle} and new port and label defaults.
   */
  public EdgeDefaults() {
  }

  /**
   * Gets the style new edges get.
   */
  @Nonnull
  public IEdgeStyle getStyle() {
    return style;
  }

  public void setStyle(@Nonnull IEdgeStyle style) {
    this.style = style;
  }

  @Override
  @Nonnull
  public IEdgeStyle getStyleInstance() {
    // With sharing on, every new edge gets this very instance, so changing it changes all of them.
    // With sharing off, each call clones, so edits to one edge's style leave the defaults and
    // other edges untouched.
    return styleInstanceSharingEnabled ? style : (IEdgeStyle) style.clone();
  }

  public boolean isStyleInstanceSharingEnabled() {
    return styleInstanceSharingEnabled;
  }

  public void setStyleInstanceSharingEnabled(boolean enabled) {
    this.styleInstanceSharingEnabled = enabled;
  }

  @Override
  @Nonnull
  public IPortDefaults getPortDefaults() {
    return portDefaults;
  }

  public void setPortDefaults(@Nonnull IPortDefaults defaults) {
    this.portDefaults = defaults;
  }

  @Override
  @Nonnull
  public ILabelDefaults getLabelDefaults() {
    return labelDefaults;
  }

  public void setLabelDefaults(@Nonnull ILabelDefaults defaults) {
    this.labelDefaults = defaults;
  }

  /**
   * New label defaults that place labels at the middle of the edge path.
   */
  private static ILabelDefaults createLabelDefaults() {
    LabelDefaults defaults = new LabelDefaults();
    // The label defaults are built once per instance from a fresh model, so two EdgeDefaults
    // objects never share label defaults.
    defaults.setLayoutParameter(new EdgePathLabelModel().createDefaultParameter());
    return defaults;
  }
}

package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.InteriorLabelModel;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.ShapeNodeStyle;

import javax.annotation.Nonnull;

/**
 * The settings new nodes get, held as plain properties. The style is shared by default; with
 * sharing disabled, each new node gets a copy.
 */
public class NodeDefaults implements INodeDefaults {
  private INodeStyle style = new ShapeNodeStyle();
  private boolean styleInstanceSharingEnabled = true;
  /**
   * Each instance gets its own port defaults; setPortDefaults replaces the object, not its values.
   */
  private IPortDefaults portDefaults = new PortDefaults();
  /**
   * This initializer runs for each instance, so every NodeDefaults gets its own label defaults,
   * which start centered.
   */
  private ILabelDefaults labelDefaults = createLabelDefaults();
  /**
   * The default size is 30 x 30, and getSize returns this instance as it is.
   */
  private SizeD size = new SizeD(30, 30);

  /**
   * Creates defaults with a {@link ShapeNodeStyle}, a size of 30 x 30 and new port and label
   * defaults.
   */
  public NodeDefaults() {
  }

  @Override
  @Nonnull
  public INodeStyle getStyle() {
    return style;
  }

  @Override
  public void setStyle(@Nonnull INodeStyle style) {
    this.style = style;
  }

  @Override
  @Nonnull
  public INodeStyle getStyleInstance() {
    // With sharing on, every node gets the same style; otherwise each call returns a new clone.
    return styleInstanceSharingEnabled ? style : (INodeStyle) style.clone();
  }

  @Override
  public boolean isStyleInstanceSharingEnabled() {
    return styleInstanceSharingEnabled;
  }

  @Override
  public void setStyleInstanceSharingEnabled(boolean enabled) {
    this.styleInstanceSharingEnabled = enabled;
  }

  @Override
  @Nonnull
  public IPortDefaults getPortDefaults() {
    return portDefaults;
  }

  @Override
  public void setPortDefaults(@Nonnull IPortDefaults defaults) {
    this.portDefaults = defaults;
  }

  @Override
  @Nonnull
  public ILabelDefaults getLabelDefaults() {
    return labelDefaults;
  }

  @Override
  public void setLabelDefaults(@Nonnull ILabelDefaults defaults) {
    this.labelDefaults = defaults;
  }

  @Override
  @Nonnull
  public SizeD getSize() {
    return size;
  }

  @Override
  public void setSize(@Nonnull SizeD size) {
    this.size = size;
  }

  /**
   * New label defaults that place labels in the center of the node.
   */
  private static ILabelDefaults createLabelDefaults() {
    LabelDefaults defaults = new LabelDefaults();
    // Plain LabelDefaults start with no layout parameter; node label defaults start with the
    // center parameter.
    defaults.setLayoutParameter(InteriorLabelModel.CENTER);
    return defaults;
  }
}

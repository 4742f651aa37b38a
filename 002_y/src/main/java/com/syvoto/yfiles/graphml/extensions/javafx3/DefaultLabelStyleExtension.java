/*
 * Reads a label style from markup property by property and produces it as a DefaultLabelStyle. The
 * held style is the only state: every getter reads from it and every setter writes to it. A
 * property not given in the markup therefore keeps the value a new DefaultLabelStyle has.
 * provideValue returns a clone of that style, and the field stays the target of any later setter.
 */
package com.syvoto.yfiles.graphml.extensions.javafx3;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.styles.DefaultLabelStyle;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.view.Pen;

import java.awt.Font;
import java.awt.Paint;

import javax.annotation.Nonnull;

/**
 * Markup extension for a {@link DefaultLabelStyle}: the properties read from the markup are set on
 * a style that starts with the style's own defaults, and {@link #provideValue(ILookup)} gives a
 * copy of it.
 */
@XamlHelper
public final class DefaultLabelStyleExtension extends MarkupExtension {
  /**
   * This style is created once per extension and never replaced; it both holds the parsed values
   * and serves as the template that provideValue clones.
   */
  private final DefaultLabelStyle style = new DefaultLabelStyle();

  @XamlHelper
  public DefaultLabelStyleExtension() {
  }

  /**
   * Unlike the simple label style extension, this class has no separate text format: the font is
   * set on the style directly.
   */
  @XamlHelper
  public final Font getFont() {
    return style.getFont();
  }

  @XamlHelper
  public final void setFont(Font value) {
    style.setFont(value);
  }

  @XamlHelper
  public final Paint getTextPaint() {
    return style.getTextPaint();
  }

  @XamlHelper
  public final void setTextPaint(Paint value) {
    style.setTextPaint(value);
  }

  @XamlHelper
  public final Paint getBackgroundPaint() {
    return style.getBackgroundPaint();
  }

  @XamlHelper
  public final void setBackgroundPaint(Paint value) {
    style.setBackgroundPaint(value);
  }

  @XamlHelper
  public final Pen getBackgroundPen() {
    return style.getBackgroundPen();
  }

  @XamlHelper
  public final void setBackgroundPen(Pen value) {
    style.setBackgroundPen(value);
  }

  /**
   * LabelShape and the other style types below are written fully qualified because they are not
   * imported; each value is forwarded to the style.
   */
  @XamlHelper
  public final com.syvoto.yfiles.graph.styles.LabelShape getShape() {
    return style.getShape();
  }

  @XamlHelper
  public final void setShape(com.syvoto.yfiles.graph.styles.LabelShape value) {
    style.setShape(value);
  }

  @XamlHelper
  public final InsetsD getInsets() {
    return style.getInsets();
  }

  @XamlHelper
  public final void setInsets(InsetsD value) {
    style.setInsets(value);
  }

  /**
   * The minimum size is forwarded as is; no check here relates it to the maximum size.
   */
  @XamlHelper
  public final SizeD getMinimumSize() {
    return style.getMinimumSize();
  }

  @XamlHelper
  public final void setMinimumSize(SizeD value) {
    style.setMinimumSize(value);
  }

  @XamlHelper
  public final SizeD getMaximumSize() {
    return style.getMaximumSize();
  }

  @XamlHelper
  public final void setMaximumSize(SizeD value) {
    style.setMaximumSize(value);
  }

  @XamlHelper
  public final com.syvoto.yfiles.view.TextAlignment getTextAlignment() {
    return style.getTextAlignment();
  }

  @XamlHelper
  public final void setTextAlignment(com.syvoto.yfiles.view.TextAlignment value) {
    style.setTextAlignment(value);
  }

  @XamlHelper
  public final com.syvoto.yfiles.view.VerticalAlignment getVerticalTextAlignment() {
    return style.getVerticalTextAlignment();
  }

  @XamlHelper
  public final void setVerticalTextAlignment(com.syvoto.yfiles.view.VerticalAlignment value) {
    style.setVerticalTextAlignment(value);
  }

  @XamlHelper
  public final com.syvoto.yfiles.view.TextTrimming getTextTrimming() {
    return style.getTextTrimming();
  }

  @XamlHelper
  public final void setTextTrimming(com.syvoto.yfiles.view.TextTrimming value) {
    style.setTextTrimming(value);
  }

  @XamlHelper
  public final com.syvoto.yfiles.view.TextWrapping getTextWrapping() {
    return style.getTextWrapping();
  }

  @XamlHelper
  public final void setTextWrapping(com.syvoto.yfiles.view.TextWrapping value) {
    style.setTextWrapping(value);
  }

  /**
   * Getters such as this one report the style's current value, so before any setter runs they
   * return the default of a new DefaultLabelStyle.
   */
  @XamlHelper
  public final com.syvoto.yfiles.graph.styles.TextWrappingShape getTextWrappingShape() {
    return style.getTextWrappingShape();
  }

  @XamlHelper
  public final void setTextWrappingShape(com.syvoto.yfiles.graph.styles.TextWrappingShape value) {
    style.setTextWrappingShape(value);
  }

  @XamlHelper
  public final double getTextWrappingPadding() {
    return style.getTextWrappingPadding();
  }

  @XamlHelper
  public final void setTextWrappingPadding(double value) {
    style.setTextWrappingPadding(value);
  }

  @XamlHelper
  public final boolean isTextClippingEnabled() {
    return style.isTextClippingEnabled();
  }

  @XamlHelper
  public final void setTextClippingEnabled(boolean value) {
    style.setTextClippingEnabled(value);
  }

  @XamlHelper
  public final boolean isAutoFlippingEnabled() {
    return style.isAutoFlippingEnabled();
  }

  @XamlHelper
  public final void setAutoFlippingEnabled(boolean value) {
    style.setAutoFlippingEnabled(value);
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // Each call clones the style as it stands; calling provideValue twice after a single
    // setTextTrimming yields two clones that both carry that trimming.
    return style.clone();
  }
}

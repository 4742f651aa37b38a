package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.view.Pen;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A label style that renders the label text as HTML, with a font and a text color for the parts
 * the markup does not set, on an optional background.
 */
public class HtmlLabelStyle implements ILabelStyle, Cloneable
{
  @Nonnull
  private Font font = DefaultLabelStyle.DEFAULT_FONT;

  @Nonnull
  private Color textColor = Color.BLACK;

  private Paint backgroundPaint;

  private Pen backgroundPen;

  @Nonnull
  private InsetsD insets = new InsetsD(2);

  private boolean autoFlippingEnabled = true;

  private boolean normalizingGradientsEnabled = true;

  /**
   * Off by default, unlike the two flags above.
   */
  private boolean usingFractionalFontMetricsEnabled;

  /**
   * Fixed for the life of the instance; clones share it.
   */
  private final HtmlLabelStyleRenderer renderer;

  /**
   * Creates a style with black text in the default font, insets 2 and no background.
   */
  public HtmlLabelStyle()
  {
    this(new HtmlLabelStyleRenderer());
  }

  /**
   * Creates a style that uses the given renderer.
   */
  public HtmlLabelStyle( @Nonnull HtmlLabelStyleRenderer renderer )
  {
    // Rejected here so that getRenderer, declared @Nonnull, never hands out null.
    if(renderer == null)throw ExceptionHelper.createArgumentNullException("renderer");
    this.renderer = renderer;
  }

  /**
   * Gets the font for the text the markup does not give a font.
   */
  @Nonnull
  public final Font getFont() {
    return font;
  }

  public final void setFont(@Nonnull Font value) {
    // The font, text color and insets setters reject null because their getters are @Nonnull.
    // Background paint and pen accept null.
    if(value == null)throw ExceptionHelper.createArgumentNullException("value");
    this.font = value;
  }

  /**
   * Gets the color for the text the markup does not give a color.
   */
  @Nonnull
  public final Color getTextColor() {
    return textColor;
  }

  public final void setTextColor(@Nonnull Color value) {
    if(value == null)throw ExceptionHelper.createArgumentNullException("value");
    this.textColor = value;
  }

  /**
   * Gets the paint the label bounds are filled with; null leaves them unfilled.
   */
  @Nullable
  public final Paint getBackgroundPaint() {
    return backgroundPaint;
  }

  public final void setBackgroundPaint(@Nullable Paint value) {
    this.backgroundPaint = value;
  }

  /**
   * Gets the pen the label bounds are outlined with; null draws no outline.
   */
  @Nullable
  public final Pen getBackgroundPen() {
    return backgroundPen;
  }

  public final void setBackgroundPen(@Nullable Pen value) {
    this.backgroundPen = value;
  }

  /**
   * Gets the room between the label bounds and the text.
   */
  @Nonnull
  public final InsetsD getInsets() {
    return insets;
  }

  public final void setInsets(@Nonnull InsetsD value) {
    if(value == null)throw ExceptionHelper.createArgumentNullException("value");
    this.insets = value;
  }

  /**
   * Gets whether a label that would be upside down is turned by 180 degrees to stay readable.
   */
  public final boolean isAutoFlippingEnabled() {
    return autoFlippingEnabled;
  }

  public final void setAutoFlippingEnabled(boolean value) {
    this.autoFlippingEnabled = value;
  }

  /**
   * Gets whether a gradient background paint is fitted to the label bounds.
   */
  public final boolean isNormalizingGradientsEnabled() {
    return normalizingGradientsEnabled;
  }

  public final void setNormalizingGradientsEnabled(boolean value) {
    this.normalizingGradientsEnabled = value;
  }

  /**
   * Gets whether the text is measured and drawn with fractional font metrics.
   */
  public final boolean isUsingFractionalFontMetricsEnabled() {
    return usingFractionalFontMetricsEnabled;
  }

  public final void setUsingFractionalFontMetricsEnabled(boolean value) {
    this.usingFractionalFontMetricsEnabled = value;
  }

  @Nonnull
  @Override
  public HtmlLabelStyleRenderer getRenderer() {
    return renderer;
  }

  /**
   * Creates a shallow copy; the copy shares the renderer, font, paints and pen.
   */
  @Override
  public HtmlLabelStyle clone() {
    try {
      // Object.clone copies fields only, so the copy shares the renderer, font, insets, paint and
      // pen with the original. Changing a shared mutable object changes both styles.
      return (HtmlLabelStyle) super.clone();
    } catch (CloneNotSupportedException ex) {
      // Cannot happen while the class implements Cloneable; the checked exception is only rethrown
      // unchecked.
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }
}

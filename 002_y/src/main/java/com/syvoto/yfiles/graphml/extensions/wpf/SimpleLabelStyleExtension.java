/*
 * Reads an older label style format into a DefaultLabelStyle. Text paint, background paint and
 * pen, insets, clipping and flipping go straight into one private style. The TypefaceFormat is
 * held apart, may be replaced or cleared, and is applied only to the copy that provideValue
 * returns.
 */
package com.syvoto.yfiles.graphml.extensions.wpf;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.styles.DefaultLabelStyle;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.view.Pen;

import java.awt.Paint;

import javax.annotation.Nonnull;

/**
 * Markup extension for the simple label style of older documents: it is read into a
 * {@link DefaultLabelStyle}. The text format is kept as a {@link TypefaceFormat} and set on the style when
 * {@link #provideValue(ILookup)} gives the style.
 */
@XamlHelper
public final class SimpleLabelStyleExtension extends MarkupExtension {
  private final DefaultLabelStyle style = new DefaultLabelStyle();
  /**
   * Kept outside the style so that it can be swapped whole by setTypefaceFormat at any time before
   * provideValue. It starts as a new TypefaceFormat.
   */
  private TypefaceFormat typefaceFormat = new TypefaceFormat();

  @XamlHelper
  public SimpleLabelStyleExtension() {
  }

  @XamlHelper
  public final TypefaceFormat getTypefaceFormat() {
    return typefaceFormat;
  }

  @XamlHelper
  public final void setTypefaceFormat(TypefaceFormat value) {
    typefaceFormat = value;
  }

  @XamlHelper
  public final Paint getTextBrush() {
    return style.getTextPaint();
  }

  @XamlHelper
  public final void setTextBrush(Paint value) {
    style.setTextPaint(value);
  }

  @XamlHelper
  public final Paint getBackgroundBrush() {
    return style.getBackgroundPaint();
  }

  @XamlHelper
  public final void setBackgroundBrush(Paint value) {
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

  @XamlHelper
  public final InsetsD getInsets() {
    return style.getInsets();
  }

  @XamlHelper
  public final void setInsets(InsetsD value) {
    style.setInsets(value);
  }

  /**
   * ClipText and AutoFlip are the names this markup uses for the text clipping and auto flipping
   * flags of DefaultLabelStyle.
   */
  @XamlHelper
  public final boolean isClipText() {
    return style.isTextClippingEnabled();
  }

  @XamlHelper
  public final void setClipText(boolean value) {
    style.setTextClippingEnabled(value);
  }

  @XamlHelper
  public final boolean isAutoFlip() {
    return style.isAutoFlippingEnabled();
  }

  @XamlHelper
  public final void setAutoFlip(boolean value) {
    style.setAutoFlippingEnabled(value);
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // The format is applied to the clone and not to the stored style, so repeated calls do not
    // stack changes on the kept style. When the format was set to null, the clone keeps the text
    // format it already has.
    DefaultLabelStyle result = style.clone();
    if (typefaceFormat != null) {
      typefaceFormat.applyTo(result);
    }
    return result;
  }
}

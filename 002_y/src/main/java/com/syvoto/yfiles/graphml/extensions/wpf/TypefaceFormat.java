/*
 * Holds the text format read from markup and copies it onto a label style. The markup fills the
 * fields through the setters; `applyTo` then builds a font from typeface, size and decorations and
 * sets it together with the alignment, trimming and wrapping values. Values that were never set
 * keep the ones a new `DefaultLabelStyle` has, because the constructor copies them from one.
 */
package com.syvoto.yfiles.graphml.extensions.wpf;

import com.syvoto.yfiles.graph.styles.DefaultLabelStyle;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.view.TextAlignment;
import com.syvoto.yfiles.view.TextTrimming;
import com.syvoto.yfiles.view.TextWrapping;
import com.syvoto.yfiles.view.VerticalAlignment;

import javax.annotation.Nonnull;

/**
 * The text format of a simple label style in the markup: typeface, font size, decorations, alignment,
 * trimming and wrapping of the text. The font size and the text values start with those of a new
 * {@link DefaultLabelStyle}.
 */
@XamlHelper
public final class TypefaceFormat {
  private Typeface typeface = new Typeface();
  /**
   * Becomes the font size through `Typeface.createFont`, which derives the font in this size as a
   * float.
   */
  private double fontSize;
  private TextDecorationCollection textDecorations = new TextDecorationCollection();
  private TextAlignment textAlignment;
  private VerticalAlignment verticalTextAlignment;
  private TextTrimming textTrimming;
  private TextWrapping textWrapping;

  @XamlHelper
  public TypefaceFormat() {
    // A new style is built only to read its values, so a format with no size or text values set
    // from markup gives the same size and text settings as a default style.
    DefaultLabelStyle defaults = new DefaultLabelStyle();
    fontSize = defaults.getFont().getSize2D();
    textAlignment = defaults.getTextAlignment();
    verticalTextAlignment = defaults.getVerticalTextAlignment();
    textTrimming = defaults.getTextTrimming();
    textWrapping = defaults.getTextWrapping();
  }

  @XamlHelper
  public final Typeface getTypeface() {
    return typeface;
  }

  @XamlHelper
  public final void setTypeface(Typeface value) {
    typeface = value;
  }

  @XamlHelper
  public final double getFontSize() {
    return fontSize;
  }

  @XamlHelper
  public final void setFontSize(double value) {
    fontSize = value;
  }

  @XamlHelper
  public final TextDecorationCollection getTextDecorations() {
    return textDecorations;
  }

  @XamlHelper
  public final void setTextDecorations(TextDecorationCollection value) {
    textDecorations = value;
  }

  @XamlHelper
  public final TextAlignment getTextAlignment() {
    return textAlignment;
  }

  @XamlHelper
  public final void setTextAlignment(TextAlignment value) {
    textAlignment = value;
  }

  @XamlHelper
  public final VerticalAlignment getVerticalTextAlignment() {
    return verticalTextAlignment;
  }

  @XamlHelper
  public final void setVerticalTextAlignment(VerticalAlignment value) {
    verticalTextAlignment = value;
  }

  @XamlHelper
  public final TextTrimming getTextTrimming() {
    return textTrimming;
  }

  @XamlHelper
  public final void setTextTrimming(TextTrimming value) {
    textTrimming = value;
  }

  @XamlHelper
  public final TextWrapping getTextWrapping() {
    return textWrapping;
  }

  @XamlHelper
  public final void setTextWrapping(TextWrapping value) {
    textWrapping = value;
  }

  /**
   * Sets the values of this format on the given style: the font made of typeface, size and
   * decorations, and the text values that are set.
   */
  final void applyTo(@Nonnull DefaultLabelStyle style) {
    // A null typeface leaves the style's font unchanged, even when a font size or decorations are
    // set.
    if (typeface != null) {
      java.awt.Font font = typeface.createFont(fontSize);
      // Only underline and strikethrough decorations change the font; with neither of them, or an
      // empty collection, the plain typeface font is set.
      style.setFont(textDecorations != null ? textDecorations.applyTo(font) : font);
    }
    // Each text value is set only when it is not null, so a null from a setter keeps the style's
    // own value.
    if (textAlignment != null) {
      style.setTextAlignment(textAlignment);
    }
    if (verticalTextAlignment != null) {
      style.setVerticalTextAlignment(verticalTextAlignment);
    }
    if (textTrimming != null) {
      style.setTextTrimming(textTrimming);
    }
    if (textWrapping != null) {
      style.setTextWrapping(textWrapping);
    }
  }
}

package com.syvoto.yfiles.graphml.extensions.javafx;

import com.syvoto.yfiles.graph.styles.DefaultLabelStyle;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.view.TextAlignment;
import com.syvoto.yfiles.view.TextTrimming;
import com.syvoto.yfiles.view.TextWrapping;
import com.syvoto.yfiles.view.VerticalAlignment;

import java.awt.Font;

import javax.annotation.Nonnull;

/**
 * The text format of a simple label style in the markup: font, alignment, trimming and wrapping of
 * the text. The values start with those of a new {@link DefaultLabelStyle}.
 */
@XamlHelper
public final class TextFormat {
  private Font font;
  private TextAlignment textAlignment;
  private VerticalAlignment verticalTextAlignment;
  private TextTrimming textTrimming;
  private TextWrapping textWrapping;

  /**
   * Starting from the defaults of a new style means unset values apply those defaults, not a null.
   */
  @XamlHelper
  public TextFormat() {
    DefaultLabelStyle defaults = new DefaultLabelStyle();
    font = defaults.getFont();
    textAlignment = defaults.getTextAlignment();
    verticalTextAlignment = defaults.getVerticalTextAlignment();
    textTrimming = defaults.getTextTrimming();
    textWrapping = defaults.getTextWrapping();
  }

  @XamlHelper
  public final Font getFont() {
    return font;
  }

  /**
   * Null is allowed; applyTo then leaves the style's font in place.
   */
  @XamlHelper
  public final void setFont(Font value) {
    font = value;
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
   * Sets the values of this format on the given style; values that are not set leave the style's
   * own value in place.
   */
  final void applyTo(@Nonnull DefaultLabelStyle style) {
    if (font != null) {
      style.setFont(font);
    }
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

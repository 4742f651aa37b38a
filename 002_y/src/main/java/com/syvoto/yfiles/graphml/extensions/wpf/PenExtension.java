package com.syvoto.yfiles.graphml.extensions.wpf;

import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.view.Pen;

import java.awt.Paint;

import javax.annotation.Nullable;

/**
 * Markup extension for a {@link Pen} whose paint is called the brush in this markup; the other
 * properties are those of the JavaFX markup's pen extension.
 */
@XamlHelper
public final class PenExtension extends com.syvoto.yfiles.graphml.extensions.javafx.PenExtension {

  @XamlHelper
  public PenExtension() {
  }

  /**
   * Gets the paint of the strokes.
   */
  @Nullable
  @XamlHelper
  public final Paint getBrush() {
    // Brush and paint are one property of the pen, so setting either changes the other.
    return getPaint();
  }

  @XamlHelper
  public final void setBrush(@Nullable Paint value) {
    setPaint(value);
  }
}

/*
 * Reads a general path node style from markup: its path, paint, pen, aspect ratio and
 * gradient-normalizing flag. Getters and setters forward to one held GeneralPathNodeStyle that
 * starts with that style's defaults. provideValue returns a clone of it, so only properties
 * present in the markup differ from those defaults.
 */
package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.styles.GeneralPathNodeStyle;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.view.Pen;

import java.awt.Paint;

import javax.annotation.Nonnull;

/**
 * Markup extension for a {@link GeneralPathNodeStyle}: the properties read from the markup are set
 * on a style that starts with the style's own defaults, and {@link #provideValue(ILookup)} gives a
 * copy of it.
 */
@XamlHelper
public final class GeneralPathNodeStyleExtension extends MarkupExtension {
  /**
   * This style is the extension's sole state, is never replaced, and is the object that
   * provideValue clones.
   */
  private final GeneralPathNodeStyle style = new GeneralPathNodeStyle();

  @XamlHelper
  public GeneralPathNodeStyleExtension() {
  }

  @XamlHelper
  public final com.syvoto.yfiles.geometry.S getPath() {
    return style.getPath();
  }

  @XamlHelper
  public final void setPath(com.syvoto.yfiles.geometry.S value) {
    style.setPath(value);
  }

  @XamlHelper
  public final Paint getPaint() {
    return style.getPaint();
  }

  @XamlHelper
  public final void setPaint(Paint value) {
    style.setPaint(value);
  }

  @XamlHelper
  public final Pen getPen() {
    return style.getPen();
  }

  @XamlHelper
  public final void setPen(Pen value) {
    style.setPen(value);
  }

  /**
   * The aspect ratio is a plain double passed on to the style; this class does not range-check it,
   * so zero or negative values are forwarded too.
   */
  @XamlHelper
  public final double getAspectRatio() {
    return style.getAspectRatio();
  }

  @XamlHelper
  public final void setAspectRatio(double value) {
    style.setAspectRatio(value);
  }

  @XamlHelper
  public final boolean isNormalizingGradientsEnabled() {
    return style.isNormalizingGradientsEnabled();
  }

  @XamlHelper
  public final void setNormalizingGradientsEnabled(boolean value) {
    style.setNormalizingGradientsEnabled(value);
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // Each call yields a clone of the style as set so far, and setters called afterwards act on
    // the held style.
    return style.clone();
  }
}

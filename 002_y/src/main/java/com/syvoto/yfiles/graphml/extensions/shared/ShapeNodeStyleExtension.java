/*
 * Gathers the fill paint, outline pen, shape and two drawing flags of a shape node style from
 * markup. Each setter writes straight into one private ShapeNodeStyle. provideValue returns a
 * clone of that style, so the style kept here is never handed out itself.
 */
package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.styles.ShapeNodeShape;
import com.syvoto.yfiles.graph.styles.ShapeNodeStyle;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.view.Pen;

import java.awt.Paint;

import javax.annotation.Nonnull;

/**
 * Markup extension for a {@link ShapeNodeStyle}: the properties read from the markup are set on a
 * style that starts with the style's own defaults, and {@link #provideValue(ILookup)} gives a copy
 * of it.
 */
@XamlHelper
public final class ShapeNodeStyleExtension extends MarkupExtension {
  /**
   * Created with the style's defaults, so a property absent from the markup keeps the default of a
   * new ShapeNodeStyle.
   */
  private final ShapeNodeStyle style = new ShapeNodeStyle();

  @XamlHelper
  public ShapeNodeStyleExtension() {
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

  @XamlHelper
  public final ShapeNodeShape getShape() {
    return style.getShape();
  }

  @XamlHelper
  public final void setShape(ShapeNodeShape value) {
    style.setShape(value);
  }

  @XamlHelper
  public final boolean isNormalizingGradientsEnabled() {
    return style.isNormalizingGradientsEnabled();
  }

  @XamlHelper
  public final void setNormalizingGradientsEnabled(boolean value) {
    style.setNormalizingGradientsEnabled(value);
  }

  @XamlHelper
  public final boolean isKeepingIntrinsicAspectRatioEnabled() {
    return style.isKeepingIntrinsicAspectRatioEnabled();
  }

  @XamlHelper
  public final void setKeepingIntrinsicAspectRatioEnabled(boolean value) {
    style.setKeepingIntrinsicAspectRatioEnabled(value);
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // Returning a clone keeps this extension's style apart from the caller's. Properties set here
    // after the call do not reach the returned style object, and repeated calls give distinct
    // objects.
    return style.clone();
  }
}

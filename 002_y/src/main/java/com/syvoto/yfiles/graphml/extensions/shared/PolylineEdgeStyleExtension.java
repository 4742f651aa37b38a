package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.styles.IArrow;
import com.syvoto.yfiles.graph.styles.PolylineEdgeStyle;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.view.Pen;

import javax.annotation.Nonnull;

/**
 * Markup extension for a {@link PolylineEdgeStyle}: the properties read from the markup are set on
 * a style that starts with the style's own defaults, and {@link #provideValue(ILookup)} gives a
 * copy of it.
 */
@XamlHelper
public final class PolylineEdgeStyleExtension extends MarkupExtension {
  /**
   * The only style the setters write to. Every getter shows its defaults until the markup sets a
   * value.
   */
  private final PolylineEdgeStyle style = new PolylineEdgeStyle();

  @XamlHelper
  public PolylineEdgeStyleExtension() {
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
  public final IArrow getSourceArrow() {
    return style.getSourceArrow();
  }

  @XamlHelper
  public final void setSourceArrow(IArrow value) {
    // The source and target arrows are set independently, so either one may be left at the style's
    // default.
    style.setSourceArrow(value);
  }

  @XamlHelper
  public final IArrow getTargetArrow() {
    return style.getTargetArrow();
  }

  @XamlHelper
  public final void setTargetArrow(IArrow value) {
    style.setTargetArrow(value);
  }

  @XamlHelper
  public final double getSmoothingLength() {
    return style.getSmoothingLength();
  }

  @XamlHelper
  public final void setSmoothingLength(double value) {
    style.setSmoothingLength(value);
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // A new clone on each call, so this style is never given out and later setter calls do not
    // reach a returned style.
    return style.clone();
  }
}

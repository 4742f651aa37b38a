package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.styles.Arrow;
import com.syvoto.yfiles.graph.styles.ArrowType;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.view.Pen;

import java.awt.Paint;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Markup extension for an arrow of one of the predefined {@link ArrowType types}, with its pen, its
 * fill, its crop length and its scale: the properties read from the markup are set on an
 * {@link Arrow} that starts with the arrow's own defaults, and {@link #provideValue(ILookup)} gives
 * its frozen form.
 */
@XamlHelper
public final class DefaultArrowExtension extends MarkupExtension {
  /**
   * The only arrow the setters write to. Getters read its current values, so a property the markup
   * leaves unset reports the arrow's own default.
   */
  private final Arrow arrow = new Arrow();

  @XamlHelper
  public DefaultArrowExtension() {
  }

  @Nonnull
  @XamlHelper
  public final ArrowType getType() {
    return arrow.getType();
  }

  @XamlHelper
  public final void setType(@Nonnull ArrowType value) {
    arrow.setType(value);
  }

  @Nullable
  @XamlHelper
  public final Pen getPen() {
    return arrow.getPen();
  }

  @XamlHelper
  public final void setPen(@Nullable Pen value) {
    // A null pen is passed on as is, as the annotation allows.
    arrow.setPen(value);
  }

  /**
   * Gets the fill of the arrow.
   */
  @Nullable
  @XamlHelper
  public final Paint getPaint() {
    return arrow.getPaint();
  }

  @XamlHelper
  public final void setPaint(@Nullable Paint value) {
    arrow.setPaint(value);
  }

  /**
   * Gets the length by which the edge path is cut off at the arrow.
   */
  @XamlHelper
  public final double getCropLength() {
    return arrow.getCropLength();
  }

  @XamlHelper
  public final void setCropLength(double value) {
    arrow.setCropLength(value);
  }

  @XamlHelper
  public final double getScale() {
    return arrow.getScale();
  }

  @XamlHelper
  public final void setScale(double value) {
    arrow.setScale(value);
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // The frozen form is returned rather than this arrow, which keeps collecting properties.
    return arrow.getAsFrozen();
  }
}

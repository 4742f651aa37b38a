package com.syvoto.yfiles.graphml.extensions.javafx;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.view.DashStyle;
import com.syvoto.yfiles.view.Pen;

import java.awt.Paint;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Markup extension for a {@link Pen}: the properties read from the markup are set on a pen that
 * starts with the pen's own defaults, and {@link #provideValue(ILookup)} gives a copy of it.
 */
@XamlHelper
public class PenExtension extends MarkupExtension {
  /**
   * Holds the values read so far. The getters show the pen's own defaults until a setter is
   * called.
   */
  private final Pen pen = new Pen();

  @XamlHelper
  public PenExtension() {
  }

  /**
   * Gets the paint of the strokes.
   */
  @Nullable
  @XamlHelper
  public final Paint getPaint() {
    return pen.getPaint();
  }

  @XamlHelper
  public final void setPaint(@Nullable Paint value) {
    pen.setPaint(value);
  }

  @XamlHelper
  public final double getThickness() {
    return pen.getThickness();
  }

  @XamlHelper
  public final void setThickness(double value) {
    pen.setThickness(value);
  }

  @Nullable
  @XamlHelper
  public final DashStyle getDashStyle() {
    return pen.getDashStyle();
  }

  @XamlHelper
  public final void setDashStyle(@Nullable DashStyle value) {
    pen.setDashStyle(value);
  }

  @XamlHelper
  public final double getMiterLimit() {
    return pen.getMiterLimit();
  }

  @XamlHelper
  public final void setMiterLimit(double value) {
    pen.setMiterLimit(value);
  }

  @XamlHelper
  public final int getLineJoin() {
    return pen.getLineJoin();
  }

  /**
   * Passed to the pen without a range check.
   */
  @XamlHelper
  public final void setLineJoin(int value) {
    pen.setLineJoin(value);
  }

  @XamlHelper
  public final int getEndCap() {
    return pen.getEndCap();
  }

  @XamlHelper
  public final void setEndCap(int value) {
    pen.setEndCap(value);
  }

  /**
   * A copy, so a pen already handed out does not change when setters on this extension are called
   * again. Each call also gives a pen of its own.
   */
  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    return pen.clone();
  }
}

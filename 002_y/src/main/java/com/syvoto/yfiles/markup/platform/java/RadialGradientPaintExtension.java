package com.syvoto.yfiles.markup.platform.java;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.wA;
import com.syvoto.yfiles.graphml.L;
import com.syvoto.yfiles.graphml.c;
import com.syvoto.yfiles.graphml.gA;
import com.syvoto.yfiles.utils.HA;
import com.syvoto.yfiles.utils.T;

import java.awt.Color;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import y.A.E;

/**
 * <code>RadialGradientPaintExtension</code> is a platform specific extension to represent a AWT
 * <code>RadialGradientPaint</code> instance inside GraphML.
 */
@Deprecated
@gA
@HA
@T(ă = true, Ă = true, ā = false)
public class RadialGradientPaintExtension extends L {

  /**
   * The radius defaults to 0 and the focus point to null. provideValue needs a positive radius and
   * a focus point, so both must be set first.
   */
  private PointD centerPoint = new PointD(0, 0);
  private PointD focusPoint;
  private float radius;

  private Color[] colors;
  private float[] fractions;

  private AffineTransform transform = new AffineTransform();
  private MultipleGradientPaint.ColorSpaceType colorSpace = MultipleGradientPaint.ColorSpaceType.SRGB;
  private java.awt.MultipleGradientPaint.CycleMethod cycleMethod = MultipleGradientPaint.CycleMethod.NO_CYCLE;

  /**
   * Initializes a new instance.
   */
  public RadialGradientPaintExtension() {
  }

  /**
   * Initializes a new instance from an existing paint.
   */
  public RadialGradientPaintExtension( RadialGradientPaint paint ) {
    boolean forceCopy = MemoryImageExtension.forceCopy;
    Point2D p;
    p = paint.getCenterPoint();
    centerPoint = new PointD(p.getX(), p.getY());
    p = paint.getFocusPoint();
    // The focus point is stored on its own, so it can differ from the center.
    focusPoint = new PointD(p.getX(), p.getY());
    radius = paint.getRadius();
    colors = paint.getColors();
    fractions = paint.getFractions();
    transform = paint.getTransform();
    colorSpace = paint.getColorSpace();
    cycleMethod = paint.getCycleMethod();
    // toggles the image copy flag while the shared E.ĉ counter is set
    if (E.ĉ != 0) {
      MemoryImageExtension.forceCopy = !forceCopy;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object provideValue( wA context ) {
    // A new paint is built on every call; the points are read by the accessors ڊ and ڈ.
    Point2D cent = new Point2D.Double(centerPoint.ڊ(), centerPoint.ڈ());
    Point2D focus = new Point2D.Double(focusPoint.ڊ(), focusPoint.ڈ());
    // RadialGradientPaint rejects a radius that is not positive, fewer than two colors, and
    // mismatched array lengths or fractions.
    return new RadialGradientPaint(cent, radius, focus, fractions, colors, cycleMethod, colorSpace, transform);
  }

  /**
   * Gets the center point of the circle defining the gradient. The default value is (0, 0).
   */
  @c(Ć = PointD.class, Ĉ = "0.0,0.0")
  public PointD getCenterPoint() {
    return centerPoint;
  }

  /**
   * Sets the center point of the circle defining the gradient. The default value is <code>(0,0)</code>.
   */
  public void setCenterPoint( PointD centerPoint ) {
    // The focus point follows the first center point set, if no focus point was set before it.
    // Later centers leave it unchanged, and so does setting a focus point afterwards.
    this.centerPoint = centerPoint;
    if(focusPoint == null)
      focusPoint = centerPoint;
  }

  /**
   * Gets the point within the bounds defined by the center point and the radius, which defines the focal origin of the gradient.
   */
  public PointD getFocusPoint() {
    return focusPoint;
  }

  /**
   * Sets the point within the bounds defined by the center point and the radius, which defines the focal origin of the gradient.
   */
  public void setFocusPoint( PointD focusPoint ) {
    this.focusPoint = focusPoint;
  }

  /**
   * Gets the radius of the circle defining the extents of the color gradient.
   */
  public float getRadius() {
    return radius;
  }

  /**
   * Sets the radius of the circle defining the extents of the color gradient.
   */
  public void setRadius( float radius ) {
    this.radius = radius;
  }

  /**
   * Gets the array of colors corresponding to each fractional value.
   */
  public Color[] getColors() {
    return colors;
  }

  /**
   * Sets the array of colors corresponding to each fractional value.
   */
  public void setColors( Color[] colors ) {
    this.colors = colors;
  }

  /**
   * Gets the array of fractions values that correspond to each color.
   * The values are used as key frames in the gradient.
   * They must be specified in numerically increasing order with the range [0,1].
   */
  public float[] getFractions() {
    return fractions;
  }

  /**
   * Sets the array of fractions that correspond to each color.
   * The fractional values are specified in numerically increasing order with the range [0,1].
   * fraction values are used as distribution values along the paint range.
   */
  public void setFractions( float[] fractions ) {
    this.fractions = fractions;
  }

  /**
   * Gets the optional AffineTransform.
   */
  @c(Ć = AffineTransform.class, Ĉ = "1,0,0,1,0,0")
  public AffineTransform getTransform() {
    return transform;
  }

  /**
   * Sets the optional AffineTransform.
   */
  public void setTransform( AffineTransform transform ) {
    this.transform = transform;
  }

  /**
   * Gets the color space in which the interpolation between the stops should occur.
   * The default is sRGB interpolation.
   */
  @c(Ć = java.awt.MultipleGradientPaint.ColorSpaceType.class, Ą = c.A_2.ENUM_TYPE, Ĉ = "SRGB")
  public MultipleGradientPaint.ColorSpaceType getColorSpace() {
    return colorSpace;
  }

  /**
   * Sets the color space in which the interpolation between the stops should occur.
   * The default is sRGB interpolation.
   */
  public void setColorSpace( MultipleGradientPaint.ColorSpaceType colorSpace ) {
    this.colorSpace = colorSpace;
  }

  /**
   * Gets the repeating pattern for the gradient paint.
   * The default value is <seealso cref="CycleMethod.NO_CYCLE"/>.
   */
  @c(Ć = java.awt.MultipleGradientPaint.CycleMethod.class, Ą = c.A_2.ENUM_TYPE, Ĉ = "NO_CYCLE")
  public MultipleGradientPaint.CycleMethod getCycleMethod() {
    return cycleMethod;
  }

  /**
   * Sets the repeating pattern for the gradient paint.
   * The default value is <seealso cref="CycleMethod.NO_CYCLE"/>.
   */
  public void setCycleMethod( MultipleGradientPaint.CycleMethod cycleMethod ) {
    this.cycleMethod = cycleMethod;
  }
}

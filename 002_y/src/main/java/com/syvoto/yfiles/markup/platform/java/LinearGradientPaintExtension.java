package com.syvoto.yfiles.markup.platform.java;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.T;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import y.A.E;

/**
 * <code>LinearGradientPaintExtension</code> is a platform specific extension to represent a AWT
 * <code>LinearGradientPaint</code> instance inside GraphML.
 */
@Deprecated
@XamlHelper
@Internal
@T(ă = true, Ă = true, ā = false)
public class LinearGradientPaintExtension extends MarkupExtension {

  /**
   * Start and end default to (0,0) and (1,1), matching the defaults declared on the property
   * annotations below.
   */
  private PointD startPoint = new PointD(0, 0);
  private PointD endPoint = new PointD(1, 1);

  /**
   * Colors and fractions stay null until set or copied from a paint; provideValue passes them to
   * LinearGradientPaint unchanged, so both must be set and of equal length first.
   */
  private Color[] colors;
  private float[] fractions;

  /**
   * A fresh identity transform, matching the declared default "1,0,0,1,0,0".
   */
  private AffineTransform transform = new AffineTransform();
  private MultipleGradientPaint.ColorSpaceType colorSpace = MultipleGradientPaint.ColorSpaceType.SRGB;
  private MultipleGradientPaint.CycleMethod cycleMethod = MultipleGradientPaint.CycleMethod.NO_CYCLE;

  /**
   * Initializes a new instance.
   */
  public LinearGradientPaintExtension() {
  }

  /**
   * Initializes a new instance from an existing paint.
   */
  public LinearGradientPaintExtension( LinearGradientPaint paint ) {
    boolean forceCopy = MemoryImageExtension.forceCopy;
    Point2D p;
    p = paint.getStartPoint();
    // Points are copied into PointD values, so the extension does not hold the paint's own Point2D
    // objects.
    startPoint = new PointD(p.getX(), p.getY());
    p = paint.getEndPoint();
    endPoint = new PointD(p.getX(), p.getY());
    // The color, fraction and transform values are stored exactly as the paint's getters return
    // them.
    colors = paint.getColors();
    fractions = paint.getFractions();
    transform = paint.getTransform();
    colorSpace = paint.getColorSpace();
    cycleMethod = paint.getCycleMethod();
    // increments the shared E.ĉ counter while image copying is forced
    if (forceCopy) {
      E.ĉ++;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object provideValue( ILookup context ) {
    // A new gradient paint is built on every call from the current property values; the properties
    // are read by the accessors ڊ and ڈ.
    Point2D p1 = new Point2D.Double(startPoint.ڊ(), startPoint.ڈ());
    Point2D p2 = new Point2D.Double(endPoint.ڊ(), endPoint.ڈ());
    // LinearGradientPaint rejects start equal to end, fewer than two colors, mismatched array
    // lengths and fractions that do not strictly increase within [0,1].
    return new LinearGradientPaint(p1, p2, fractions, colors, cycleMethod, colorSpace, transform);
  }

  /**
   * Gets the start point of the linear gradient paint.
   * The default value is <code>(0,0)</code>.
   */
  @DefaultValue(classValue = PointD.class, stringValue = "0.0,0.0")
  public PointD getStartPoint() {
    return startPoint;
  }

  /**
   * Sets the start point of the linear gradient paint.
   * The default value is <code>(0,0)</code>.
   */
  @DefaultValue(classValue = PointD.class, stringValue = "0.0,0.0")
  public void setStartPoint( PointD startPoint ) {
    // The start point may be set to null, but provideValue then fails when it reads its
    // coordinates.
    this.startPoint = startPoint;
  }

  /**
   * Gets the end point of the linear gradient paint.
   * The default value is <code>(1,1)</code>.
   */
  @DefaultValue(classValue = PointD.class, stringValue = "1.0,1.0")
  public PointD getEndPoint() {
    return endPoint;
  }

  /**
   * Sets the end point of the linear gradient paint.
   * The default value is <code>(1,1)</code>.
   */
  @DefaultValue(classValue = PointD.class, stringValue = "1.0,1.0")
  public void setEndPoint( PointD endPoint ) {
    this.endPoint = endPoint;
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
   * Gets the optional <seealso cref="AffineTransform"/>.
   */
  @DefaultValue(classValue = AffineTransform.class, stringValue = "1,0,0,1,0,0")
  public AffineTransform getTransform() {
    return transform;
  }

  /**
   * Sets the optional <seealso cref="AffineTransform"/>.
   * The default is identity.
   */
  public void setTransform( AffineTransform transform ) {
    this.transform = transform;
  }

  /**
   * Gets the color space in which the interpolation between the stops should occur.
   * The default is sRGB interpolation.
   */
  @DefaultValue(classValue = MultipleGradientPaint.ColorSpaceType.class, valueType = DefaultValue.ValueType.ENUM_TYPE, stringValue = "SRGB")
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
   * The default value is <seealso cref="MultipleGradientPaint.CycleMethod.NO_CYCLE"/>.
   */
  @DefaultValue(classValue = MultipleGradientPaint.CycleMethod.class, valueType = DefaultValue.ValueType.ENUM_TYPE, stringValue = "NO_CYCLE")
  public MultipleGradientPaint.CycleMethod getCycleMethod() {
    return cycleMethod;
  }

  /**
   * Sets the repeating pattern for the gradient paint.
   */
  public void setCycleMethod( MultipleGradientPaint.CycleMethod cycleMethod ) {
    this.cycleMethod = cycleMethod;
  }
}

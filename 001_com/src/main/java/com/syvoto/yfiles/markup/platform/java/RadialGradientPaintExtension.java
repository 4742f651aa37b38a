/*
 * Holds the settings of a java.awt.RadialGradientPaint as bean properties for markup and rebuilds
 * the paint from them on demand. The constructor taking a paint copies its center, focus, radius,
 * colors, fractions, transform, color space and cycle method into the fields, converting AWT
 * points into PointD. provideValue converts the points back and passes every field to the
 * RadialGradientPaint constructor. The DefaultValue annotations mirror the field initializers:
 * center at the origin, identity transform, sRGB and no cycling. Setting the center also fills in
 * the focus while the focus is still unset.
 */
package com.syvoto.yfiles.markup.platform.java;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

import java.awt.Color;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 Provides access to a {@link RadialGradientPaint} for XAML.
 **/
@Internal
@XamlHelper
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
@Deprecated
public class RadialGradientPaintExtension extends MarkupExtension {
  private PointD centerPoint = new PointD(0, 0);
  /**
   * Starts as null and is first filled by setCenterPoint or by the paint constructor; provideValue
   * reads its coordinates, so it must be set by then.
   */
  private PointD focusPoint;
  private float radius;
  /**
   * Passed unchanged to RadialGradientPaint, which pairs each color with the fraction at the same
   * index, so the two arrays need equal lengths.
   */
  private Color[] colors;
  private float[] fractions;
  private AffineTransform transform = new AffineTransform();
  private MultipleGradientPaint.ColorSpaceType colorSpace = MultipleGradientPaint.ColorSpaceType.SRGB;
  private MultipleGradientPaint.CycleMethod cycleMethod = MultipleGradientPaint.CycleMethod.NO_CYCLE;

  /**
   Creates a new instance of RadialGradientPaintExtension
   */
  public RadialGradientPaintExtension() {
  }

  /**
   Creates a new instance that provides values from a Paint instance.
   */
  public RadialGradientPaintExtension(RadialGradientPaint paint) {
    Point2D centerPoint = paint.getCenterPoint();
    this.centerPoint = new PointD(centerPoint.getX(), centerPoint.getY());
    Point2D focus = paint.getFocusPoint();
    focusPoint = new PointD(focus.getX(), focus.getY());
    radius = paint.getRadius();
    colors = paint.getColors();
    fractions = paint.getFractions();
    transform = paint.getTransform();
    colorSpace = paint.getColorSpace();
    cycleMethod = paint.getCycleMethod();
  }

  @Override
  public Object provideValue(ILookup serviceProvider) {
    // RadialGradientPaint takes AWT points, so the stored PointD values are converted back here.
    Point2D.Double center = new Point2D.Double(centerPoint.getX(), centerPoint.getY());
    Point2D.Double focus = new Point2D.Double(focusPoint.getX(), focusPoint.getY());
    return new RadialGradientPaint(center, radius, focus, fractions, colors, cycleMethod, colorSpace, transform);
  }

  @DefaultValue(classValue= PointD.class, stringValue="0.0,0.0")
  public PointD getCenterPoint() {
    return centerPoint;
  }

  public void setCenterPoint(PointD center) {
    centerPoint = center;
    // Only the first center reaches an unset focus: after setCenterPoint(5,5) and then
    // setCenterPoint(8,8), the focus stays at (5,5) unless setFocusPoint is called.
    if(focusPoint == null) {
      focusPoint = center;
    }
  }

  public PointD getFocusPoint() {
    return focusPoint;
  }

  public void setFocusPoint(PointD focus) {
    focusPoint = focus;
  }

  public float getRadius() {
    return radius;
  }

  public void setRadius(float radius) {
    this.radius = radius;
  }

  public Color[] getColors() {
    return colors;
  }

  public void setColors(Color[] colors) {
    this.colors = colors;
  }

  public float[] getFractions() {
    return fractions;
  }

  public void setFractions(float[] fractions) {
    this.fractions = fractions;
  }

  /**
   * The declared default, an identity matrix, equals the field's initial new AffineTransform().
   */
  @DefaultValue(classValue= AffineTransform.class, stringValue="1,0,0,1,0,0")
  public AffineTransform getTransform() {
    return transform;
  }

  public void setTransform(AffineTransform transform) {
    this.transform = transform;
  }

  @DefaultValue(valueType= DefaultValue.ValueType.ENUM_TYPE, classValue= MultipleGradientPaint.ColorSpaceType.class, stringValue="SRGB")
  public MultipleGradientPaint.ColorSpaceType getColorSpace() {
    return colorSpace;
  }

  public void setColorSpace(MultipleGradientPaint.ColorSpaceType colorSpace) {
    this.colorSpace = colorSpace;
  }

  @DefaultValue(valueType= DefaultValue.ValueType.ENUM_TYPE, classValue= MultipleGradientPaint.CycleMethod.class, stringValue="NO_CYCLE")
  public MultipleGradientPaint.CycleMethod getCycleMethod() {
    return cycleMethod;
  }

  public void setCycleMethod(MultipleGradientPaint.CycleMethod cycleMethod) {
    this.cycleMethod = cycleMethod;
  }
}

/*
 * Converts AWT GradientPaint values to and from five semicolon-separated parts: start point, start
 * color, end point, end color and the cyclic flag. Points and colors are handled by a PointD
 * serializer and a color serializer held as fields. AWT Point2D values are converted to and from
 * PointD along the way. Input that does not split into exactly five parts is handed to the base
 * class.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointDValueSerializer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.geom.Point2D;

/**
 * Serializes instances of {@link java.awt.GradientPaint} to/from a string of the form
 * <code>point1;color1;point2;color2;cyclic</code>.
 */
final class GradientPaintValueSerializer extends ValueSerializer
{
  /**
   * Own instances are used rather than context lookups, so the text of each part is fixed by these
   * two classes.
   */
  private final ColorValueSerializer colorSerializer = new ColorValueSerializer();
  private final PointDValueSerializer pointSerializer = new PointDValueSerializer();
  
  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    if (value instanceof GradientPaint) {
      GradientPaint paint = (GradientPaint) value;
      PointD p1 = new PointD(paint.getPoint1().getX(), paint.getPoint1().getY());
      PointD p2 = new PointD(paint.getPoint2().getX(), paint.getPoint2().getY());
      // Convertible only when both colors and both points are convertible by their part
      // serializers.
      return colorSerializer.canConvertToString(paint.getColor1(), context) &&
          colorSerializer.canConvertToString(paint.getColor2(), context) &&
          pointSerializer.canConvertToString(p1, context) &&
          pointSerializer.canConvertToString(p2, context);
    }
    return false;
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    if (value instanceof GradientPaint) {
      GradientPaint paint = (GradientPaint) value;
      Color color1 = paint.getColor1();
      Color color2 = paint.getColor2();
      PointD p1 = new PointD(paint.getPoint1().getX(), paint.getPoint1().getY());
      PointD p2 = new PointD(paint.getPoint2().getX(), paint.getPoint2().getY());
      // The order written here must match the indexes read back in convertFromString.
      return pointSerializer.convertToString(p1, context)
          + ";" + colorSerializer.convertToString(color1, context)
          + ";" + pointSerializer.convertToString(p2, context)
          + ";" + colorSerializer.convertToString(color2, context)
          + ";" + paint.isCyclic();
    }
    return super.convertToString(value, context);
  }

  @Override
  public Object convertFromString(String s, IValueSerializerContext context) {
    // Counting rests on semicolons, so each part's text must not contain one, or the count of five
    // is lost.
    String[] split = s.split(";");
    if (split.length == 5) {
      PointD point1 = (PointD) pointSerializer.convertFromString(split[0], context);
      Color color1 = (Color) colorSerializer.convertFromString(split[1], context);
      PointD point2 = (PointD) pointSerializer.convertFromString(split[2], context);
      Color color2 = (Color) colorSerializer.convertFromString(split[3], context);
      // Boolean.parseBoolean gives true only for "true", in any letter case; any other text means
      // non-cyclic.
      boolean cyclic = Boolean.parseBoolean(split[4]);
      return new GradientPaint(
          new Point2D.Double(point1.getX(), point1.getY()),
          color1,
          new Point2D.Double(point2.getX(), point2.getY()),
          color2,
          cyclic);
    }
    return super.convertFromString(s, context);
  }

  @Override
  public boolean canConvertFromString(String s, IValueSerializerContext context) {
    // Only the part count is checked; a malformed point or color shows up only when
    // convertFromString runs.
    return s.split(";").length == 5;
  }
}

/*
 * Converts Color and GradientPaint values to and from strings by handing each call to one of two
 * delegate serializers. Both directions try the color delegate first.
 */
package com.syvoto.yfiles.graphml;

import java.awt.Color;
import java.awt.GradientPaint;

/**
 * A value serializer for Color values and GradientPaint values.
 */
@XamlHelper
final class ColorPaintValueSerializer extends ValueSerializer
{
  private final ColorValueSerializer colorSerializer = new ColorValueSerializer();
  private final GradientPaintValueSerializer gradientPaintSerializer = new GradientPaintValueSerializer();

  @Override
  public boolean canConvertFromString(final String s, final IValueSerializerContext context)
  {
    return colorSerializer.canConvertFromString(s, context) || gradientPaintSerializer.canConvertFromString(s, context);
  }

  @Override
  public boolean canConvertToString(final Object o, final IValueSerializerContext context)
  {
    return colorSerializer.canConvertToString(o, context) || gradientPaintSerializer.canConvertToString(o, context);
  }

  @Override
  public Object convertFromString(final String s, final IValueSerializerContext context)
  {
    // Because Color is tried first, a string that both delegates accept is read as a Color.
    if (colorSerializer.canConvertFromString(s, context)) {
      return colorSerializer.convertFromString(s, context);
    } else if (gradientPaintSerializer.canConvertFromString(s, context)) {
      return gradientPaintSerializer.convertFromString(s, context);
    } else {
      // Neither delegate accepts the string, so the base class decides the result.
      return super.convertFromString(s, context);
    }
  }

  @Override
  public String convertToString(final Object o, final IValueSerializerContext context)
  {
    // Writing picks the delegate by runtime type rather than asking the delegates'
    // canConvertToString.
    if (o instanceof Color) {
      return colorSerializer.convertToString(o, context);
    } else if (o instanceof GradientPaint) {
      return gradientPaintSerializer.convertToString(o, context);
    } else {
      // Null also ends here, since instanceof is false for null.
      throw new IllegalArgumentException("Unable to convert " + o + " to string value");
    }
  }
}

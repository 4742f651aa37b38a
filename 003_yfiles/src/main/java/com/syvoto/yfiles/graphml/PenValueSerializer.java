/*
 * Converts Pen values to and from strings. The map serializer is always tried first. If it
 * declines, a pen whose stroke attributes all have their default values is written as its color
 * alone, and reading a plain color string back builds a pen from that color with thickness 1.0.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.view.DashStyle;
import com.syvoto.yfiles.view.Pen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;

/**
 * {@link ValueSerializer} for {@link Pen} values.
 */
final class PenValueSerializer extends ValueSerializer {
  // static fields
  private final static MapValueSerializer<Pen> penMapSerializer = new MapValueSerializer<Pen>(Pen.class, Pen.class);
  private final static ColorValueSerializer colorSerializer = new ColorValueSerializer();

  // implement the ValueSerializer contract

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    Pen pen = (Pen) value;
    // A pen that the map serializer accepts never needs the color-only checks below.
    if (penMapSerializer.canConvertToString(value, context)) {
      return true;
    }
    // The color-only form applies only with thickness 1.0, a solid dash, butt caps, miter joins
    // and a miter limit of 10.0, because a bare color cannot carry any other stroke value.
    if (pen.getThickness() != 1.0) {
      return false;
    }
    if (pen.getDashStyle() != DashStyle.getSolid()) {
      return false;
    }
    if (BasicStroke.CAP_BUTT != pen.getEndCap()) {
      return false;
    }
    if (BasicStroke.JOIN_MITER != pen.getLineJoin()) {
      return false;
    }
    if (pen.getMiterLimit() != 10.0) {
      return false;
    }
    Paint paint = pen.getPaint();
    // A non-Color paint, such as a gradient, has no color string form, so the result is false.
    Color c = paint instanceof Color ? (Color) paint : null;
    return c != null && colorSerializer.canConvertToString(c, context);
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    Pen pen = (Pen) value;
    if (penMapSerializer.canConvertToString(pen, context)) {
      return penMapSerializer.convertToString(pen, context);
    } else {
      // Repeats the default-stroke test from canConvertToString, then calls colorToString
      // directly.
      if (pen.getThickness() == 1.0
          && pen.getDashStyle() == DashStyle.getSolid()
          && BasicStroke.CAP_BUTT == pen.getEndCap()
          && BasicStroke.JOIN_MITER == pen.getLineJoin()
          && pen.getMiterLimit() == 10.0) {
        Paint paint = pen.getPaint();
        Color c = paint instanceof Color ? (Color) paint : null;
        if (c != null) {
          return colorSerializer.colorToString(c, context);
        }
      }
      // Callers are expected to check canConvertToString first, since any pen that fails both
      // paths ends in this exception.
      throw new IllegalArgumentException("Unable to convert " + String.valueOf(value) + " to string value");
    }
  }

  @Override
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    return penMapSerializer.canConvertFromString(value, context)
        || colorSerializer.canConvertFromString(value, context);
  }

  @Override
  public Object convertFromString(String value, IValueSerializerContext context) {
    if (penMapSerializer.canConvertFromString(value, context)) {
      return penMapSerializer.convertFromString(value, context);
    } else if (colorSerializer.canConvertFromString(value, context)) {
      // For example, a color string read back gives a new Pen with that color and thickness 1.0,
      // which matches the pens that convertToString writes in color-only form.
      return new Pen((Color) colorSerializer.convertFromString(value, context), 1.0);
    } else {
      throw new IllegalArgumentException("Unable to convert " + value + " to pen value");
    }
  }

}

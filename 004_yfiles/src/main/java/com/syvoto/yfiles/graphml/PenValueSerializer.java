/*
 * Converts Pen values to and from GraphML attribute strings. Writing tries the map serializer
 * first. If that fails, a pen whose thickness, dash style, end cap, line join and miter limit all
 * match fixed values, and whose paint is a Color, is written as just that color. Reading tries the
 * map form first, then a color, which becomes a pen of default thickness. canConvertToString and
 * convertToString apply the same checks, except that the second throws where the first returns
 * false.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.view.DashStyle;
import com.syvoto.yfiles.view.Pen;

import java.awt.Color;
import java.awt.Paint;

/**
 * Pen value serializer
 */
final class PenValueSerializer extends ValueSerializer {

  /**
   * Both serializers are static and shared by every instance; neither holds per-pen state here.
   */
  private final static MapValueSerializer<Pen> penMapSerializer = new MapValueSerializer<Pen>(Pen.class, Pen.class);
  private final static ColorValueSerializer colorSerializer = new ColorValueSerializer();


  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    Pen p = (Pen) value;
    if (penMapSerializer.canConvertToString(value, context)) {
      return true;
    } else{
      // Only the color survives the short form, so every other property must equal the value
      // checked here; a pen of thickness 2, for example, returns false.
      if (p.getThickness() != ResourceStrings.defaultThickness) {
        return false;
      }
      if(p.getDashStyle() != DashStyle.getSolid()) {
        return false;
      }
      if(0!= p.getEndCap()) {
        return false;
      }
      if(0!= p.getLineJoin()) {
        return false;
      }
      if(p.getMiterLimit() != 10.0) {
        return false;
      }

      Paint paint = p.getPaint();
      Color c;
      // A non-Color paint, such as a gradient, leaves c null, and the pen cannot take the short
      // form.
      if(paint instanceof Color) {
        c = (Color) paint;
      }else{
        c = null;
      }
      if(c!=null) {
        return colorSerializer.canConvertToString(c, context);
      }else {
        return false;
      }
    }
  }

  @Override
  public String convertToString(Object value, IValueSerializerContext context) {
    Pen p = (Pen) value;
    if (penMapSerializer.canConvertToString(p, context)) {
      return penMapSerializer.convertToString(p, context);
    } else {
      // These checks match canConvertToString one for one, so a caller that checked first never
      // reaches these throws.
      if (p.getThickness() != ResourceStrings.defaultThickness) {
        throw new IllegalArgumentException("Unable to convert " + value + " to string value");
      }
      if(p.getDashStyle() != DashStyle.getSolid()) {
        throw new IllegalArgumentException("Unable to convert " + value + " to string value");
      }
      if(0!= p.getEndCap()) {
        throw new IllegalArgumentException("Unable to convert " + value + " to string value");
      }
      if(0!= p.getLineJoin()) {
        throw new IllegalArgumentException("Unable to convert " + value + " to string value");
      }
      if(p.getMiterLimit() != 10.0) {
        throw new IllegalArgumentException("Unable to convert " + value + " to string value");
      }
      Paint paint = p.getPaint();
      Color c;
      if(paint instanceof Color) {
        c = (Color) paint;
      }else{
        c = null;
      }
      if(c!=null) {
        return colorSerializer.b(c, context);
      }else {
        throw new IllegalArgumentException("Unable to convert " + value + " to string value");
      }
    }
  }

  @Override
  public boolean canConvertFromString(String value, IValueSerializerContext context) {
    if(penMapSerializer.canConvertFromString(value, context)) {
      return true;
    }
    return colorSerializer.canConvertFromString(value, context);
  }

  @Override
  public Object convertFromString(String value, IValueSerializerContext context) {
    if(penMapSerializer.canConvertFromString(value, context)) {
      return penMapSerializer.convertFromString(value, context);
    }
    if(colorSerializer.canConvertFromString(value, context)) {
      // A string accepted only as a color yields a pen of that color with thickness
      // ResourceStrings.defaultThickness (1.0).
      return new Pen((Color) colorSerializer.convertFromString(value, context), ResourceStrings.defaultThickness);
    }
    throw new IllegalArgumentException("Unable to convert " + value + " to pen value");
  }
}

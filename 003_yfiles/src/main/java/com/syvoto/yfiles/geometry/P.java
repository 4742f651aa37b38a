package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.graphml.IValueSerializerContext;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * The serializer of {@link PointD} as the graph code names it; it is a
 * {@link PointDValueSerializer}.
 */
public class P extends PointDValueSerializer {
  /**
   * Writes the point, see {@link PointDValueSerializer#convertToString(Object, Locale, IValueSerializerContext)}.
   */
  public final String ā(@Nonnull PointD value, Locale culture, IValueSerializerContext context) {
    // Both helpers share one name; a PointD first argument selects writing, a String selects
    // reading.
    return convertToString(value, culture, context);
  }

  /**
   * Reads a point, see {@link PointDValueSerializer#convertFromString(String, Locale, IValueSerializerContext)}.
   */
  @Nonnull
  public final PointD ā(String s, Locale culture, IValueSerializerContext context) {
    return convertFromString(s, culture, context);
  }
}

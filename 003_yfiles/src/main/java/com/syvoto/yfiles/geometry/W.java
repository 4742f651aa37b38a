package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.graphml.IValueSerializerContext;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * The serializer of {@link InsetsD} as the graph code names it; it is an
 * {@link InsetsDValueSerializer}.
 */
public class W extends InsetsDValueSerializer {
  /**
   * Writes the insets, see {@link InsetsDValueSerializer#convertToString(Object, Locale, IValueSerializerContext)}.
   */
  public final String ā(@Nonnull InsetsD value, Locale culture, IValueSerializerContext context) {
    // The two ā overloads differ only in the type of their first parameter: InsetsD for writing,
    // String for reading. A literal null first argument therefore does not compile.
    return convertToString(value, culture, context);
  }

  /**
   * Reads insets, see {@link InsetsDValueSerializer#convertFromString(String, Locale, IValueSerializerContext)}.
   */
  @Nonnull
  public final InsetsD ā(String s, Locale culture, IValueSerializerContext context) {
    return convertFromString(s, culture, context);
  }
}

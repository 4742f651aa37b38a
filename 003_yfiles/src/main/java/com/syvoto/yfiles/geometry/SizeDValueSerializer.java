/*
 * Converts SizeD values to and from strings for GraphML. The names "Empty", "Zero" and "Infinite"
 * are read back as the shared SizeD constants, and other values go to the base class. getValues
 * and create agree on a width-then-height order of two numbers.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Internal;

import java.util.Locale;

import javax.annotation.Nonnull;

@Deprecated
@Internal
@XamlHelper
public final class SizeDValueSerializer
    extends AbstractValueSerializer<SizeD> {

  public SizeDValueSerializer() {
    super(SizeD.class);
  }

  @Override
  protected double[] getValues(@Nonnull SizeD sizeD) {
    return new double[]{sizeD.width, sizeD.height};
  }

    @Override
    @Deprecated
    @Internal

  public String convertToString(@Nonnull SizeD value, Locale culture, IValueSerializerContext context) {
    // Only EMPTY is written by name; zero and infinite sizes are formatted by the base class,
    // though their names are still accepted when reading.
    return SizeD.equals(value, SizeD.EMPTY) ? "Empty" : super.convertToString(value, culture, context);
  }

  @Nonnull
  @Override
  SizeD convertFromString(String value, Locale culture, IValueSerializerContext context) {
    return "Empty".equals(value) ? SizeD.EMPTY : "Zero".equals(value) ? SizeD.ZERO :
        "Infinite".equals(value) ? SizeD.INFINITE : super.convertFromString(value, culture, context);
  }

  @Nonnull
  @Override
  protected SizeD create(Double... values) {
    // Exactly two numbers are required, width then height; one or three tokens throw an
    // IllegalArgumentException.
    if (values.length != 2) {
      throw ExceptionHelper.createIllegalArgumentException("Wrong number of tokens", "values");
    }
    return new SizeD(values[0], values[1]);
  }

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return value instanceof SizeD;
  }
}

package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.utils.ExceptionHelper;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Writes {@link InsetsD} as <code>left,top,right,bottom</code> and reads that form or a single
 * number for equal insets on all sides.
 */
public class InsetsDValueSerializer extends AbstractValueSerializer<InsetsD> {
  /**
   * Creates the serializer.
   */
  public InsetsDValueSerializer() {
    super(InsetsD.class);
  }

  @Override
  protected double[] getValues(@Nonnull InsetsD value) {
    return new double[] {value.left, value.top, value.right, value.bottom};
  }

  @Nonnull
  @Override
  protected InsetsD create(Double... values) {
    // A single number means the same inset on every side, so "5" reads as 5, 5, 5, 5.
    if (values.length == 1) {
      return new InsetsD(values[0]);
    }
    // Two or three numbers are rejected; four are taken as left, top, right, bottom, the order
    // getValues writes.
    if (values.length != 4) {
      throw ExceptionHelper.createIllegalArgumentException("Wrong number of tokens", "values");
    }
    return InsetsD.fromLTRB(values[0], values[1], values[2], values[3]);
  }

  @Nonnull
  @Override
  public InsetsD convertFromString(String s, Locale culture, IValueSerializerContext context) {
    return super.convertFromString(s, culture, context);
  }
}

/*
 * Converts PointD to and from text through the R base class. It handles the two coordinates in x,
 * y order and gives the literal "Origin" its own parse path.
 */
package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.graphml.OA;
import com.syvoto.yfiles.graphml.gA;
import com.syvoto.yfiles.utils.HA;
import com.syvoto.yfiles.utils.ExceptionHelper;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Don't use.
 */
@Deprecated
@HA
@gA
public final class PointDConverter extends R<PointD> {
  public PointDConverter() {
    super(PointD.class);
  }

  @Override
  protected double[] toDoubleArray(@Nonnull PointD val) {
    return new double[]{val.x, val.y};
  }

  @Override
  @Nonnull
  @Deprecated
  @HA
  public PointD parse(String text, Locale locale, OA context) {
    // An exact, case-sensitive match on "Origin" returns the shared PointD.ORIGIN; any other text
    // goes to the base parser.
    return "Origin".equals(text) ? PointD.ORIGIN : super.parse(text, locale, context);
  }

  @Override
  @Nonnull
  protected PointD create(Double... values) {
    // Exactly two values are required, taken as x then y; any other count raises
    // IllegalArgumentException.
    if (values.length != 2) {
      throw ExceptionHelper.createIllegalArgumentException("Wrong number of tokens", "values");
    } else {
      return new PointD(values[0], values[1]);
    }
  }

  @Override
  public boolean canConvertToString(Object value, OA context) {
    // Only PointD instances qualify; null gives false.
    return value instanceof PointD;
  }
}

package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.graphml.IValueSerializerContext;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.Internal;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * This is a helper class to support XAML representation of {@link PointD}
 * objects.
 */
@Internal
@Deprecated
@XamlHelper
public class PointDValueSerializer extends AbstractValueSerializer<PointD> {
  /**
   * Initializes a new instance of the {@link PointDValueSerializer} class.
   */
  public PointDValueSerializer() {
    super(PointD.class);
  }

  /**
   * See {@link AbstractValueSerializer#getValues(Object)} in base class.
   * @param value The object from which to retrieve the numerical values.
   * @return The numerical values. For the returned array <c>A</c>,
   *   <c>create(A)</c> should be able to re-create <paramref name="value"/>.
   */
  @Override
  protected double[] getValues(@Nonnull final PointD value) {
    double[] ret = new double[2];
    // The order x, y must match the order that create reads, values[0] and values[1].
    ret[0] = value.x;
    ret[1] = value.y;
    return ret;
  }

  /**
   * Converts the specified string to a {@link PointD} instance.
   * @param s The string to convert.
   * @param culture The locale to use.
   * @param context The serializer context.
   * @return The {@link PointD} instance represented by the given string.
   */
  @Override
  @Nonnull
  @Deprecated
  @Internal
  public PointD convertFromString(final String s, final Locale culture, final IValueSerializerContext context) {
    PointD result = null;
    // The named constant is matched exactly and case-sensitively, before numeric parsing is
    // attempted.
    if ("Origin".equals(s)) {
      result = PointD.ORIGIN;
    }
    if (result == null){
      // Anything that is not the name falls back to the base class's numeric token parsing, which
      // then calls create.
      result = super.convertFromString(s, culture, context);
    }
    return result;
  }

  /**
   * See {@link AbstractValueSerializer#create(Double[])} in base class.
   * @param values Numerical values from which the value is to be created.
   * @return The value.
   */
  @Override
  @Nonnull
  protected PointD create(Double... values) {
    boolean lengthMissmatch = false;
    // Exactly two tokens are accepted, x then y; any other count throws IllegalArgumentException
    // naming "values".
    if(values.length != 2) {
      lengthMissmatch = true;
    }

    if(lengthMissmatch) {
      throw ExceptionHelper.createIllegalArgumentException("Wrong number of tokens", "values");
    }

    // Unboxing a null element would throw NullPointerException.
    return new PointD(values[0], values[1]);
  }

  @Override
  public boolean canConvertToString(Object value, IValueSerializerContext context) {
    return value instanceof PointD;
  }
}

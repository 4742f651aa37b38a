package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.ILookup;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The context in which values are converted to and from their string form.
 */
public interface IValueSerializerContext extends ILookup
{
  /**
   * Gets the serializer for values of the given type, or null if there is none.
   */
  @Nullable
  ValueSerializer getValueSerializerFor(@Nonnull Class type);
}

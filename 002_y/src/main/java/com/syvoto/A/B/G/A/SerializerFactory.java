package com.syvoto.A.B.G.A;

import com.syvoto.yfiles.graphml.YA;

import org.jetbrains.annotations.Nullable;

/**
 * Creates the serializer of the values of a type, for a {@link XmlTypeRegistry}.
 */
interface SerializerFactory {
  /**
   * Creates the serializer; <code>parameterType</code> is the serializer the wrapped context would
   * use for the type, or null if it has none.
   */
  YA createSerializer(@Nullable YA parameterType);
}

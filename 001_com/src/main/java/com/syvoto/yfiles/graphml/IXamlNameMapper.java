package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;

/**
 * Maps types to the XML names (namespace and local name) by which they are written in GraphML
 * markup.
 */
public interface IXamlNameMapper
{
  /**
   * Gets the XML name of the given type.
   */
  @Nonnull
  XmlName getName(@Nonnull IWriteContext context, @Nonnull Class type);
}

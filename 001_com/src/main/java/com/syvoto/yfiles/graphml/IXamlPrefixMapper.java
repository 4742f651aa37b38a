package com.syvoto.yfiles.graphml;

import javax.annotation.Nullable;

/**
 * Maps XML namespaces to the prefixes that are used for them in the written document, and back.
 * Writers look it up in the write context; without one, the namespace prefix mapping property is
 * used.
 */
public interface IXamlPrefixMapper
{
  /**
   * Gets the prefix for the given namespace URI, or null if the namespace has none.
   */
  @Nullable
  String getPrefixOfNamespace(@Nullable String namespace);

  /**
   * Gets the namespace URI for the given prefix, or null if the prefix is not mapped.
   */
  @Nullable
  String getNamespaceOfPrefix(@Nullable String prefix);
}

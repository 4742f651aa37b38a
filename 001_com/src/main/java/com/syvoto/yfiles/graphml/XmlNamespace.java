package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;

/**
 * An XML namespace, identified by its URI. Namespaces are equal when their URIs are equal.
 */
public final class XmlNamespace
{
  private final String namespaceUri;

  /**
   * Creates the namespace with the given URI.
   */
  public XmlNamespace(@Nonnull String namespaceUri)
  {
    this.namespaceUri = namespaceUri;
  }

  /**
   * Gets the URI of the namespace.
   */
  @Nonnull
  public String getNamespaceUri()
  {
    return namespaceUri;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Null and other types are unequal; URIs are compared exactly, so a difference in case or a
    // trailing slash keeps namespaces apart.
    return obj instanceof XmlNamespace && namespaceUri.equals(((XmlNamespace) obj).namespaceUri);
  }

  @Override
  public int hashCode()
  {
    return namespaceUri.hashCode();
  }

  @Override
  public String toString()
  {
    return namespaceUri;
  }
}

package com.syvoto.yfiles.graphml;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manages the mapping of XML namespaces to prefixes while a document is written, in nested scopes.
 */
public interface IXmlNamespaceManager
{
  /**
   * Gets the prefix mapped to the namespace, or null.
   */
  @Nullable
  String getPrefixOfNamespace(@Nonnull String namespace);

  /**
   * Gets the namespace mapped to the prefix, or null.
   */
  @Nullable
  String getNamespaceOfPrefix(@Nonnull String prefix);

  /**
   * Gets the prefix mapped to the namespace, creating a new unique mapping if there is none.
   */
  @Nonnull
  String getOrCreateUniqueMapping(@Nonnull String namespace);

  /**
   * Maps the namespace to the prefix in the current scope.
   */
  void registerLocalMapping(@Nonnull String namespace, @Nonnull String prefix);

  /**
   * Maps the namespace to the prefix for the element that is written next.
   */
  void addTemporaryMapping(@Nonnull String namespace, @Nonnull String prefix);

  /**
   * Opens a new scope for local mappings.
   */
  void pushScope();

  /**
   * Closes the current scope and forgets its local mappings.
   */
  void popScope();

  /**
   * Gets the mappings declared for the whole document, from namespace to prefix.
   */
  @Nonnull
  Map<String, String> getGlobalNamespaces();
}

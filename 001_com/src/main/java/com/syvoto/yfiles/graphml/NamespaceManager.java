package com.syvoto.yfiles.graphml;

import org.xml.sax.helpers.NamespaceSupport;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Keeps the namespace mappings (prefix to namespace URI) that are in scope while a document is
 * written: each scope, usually one per element, can add mappings that end with it. The empty
 * prefix stands for the default namespace.
 */
final class NamespaceManager
{
  private final NamespaceSupport support = new NamespaceSupport();

  /**
   * Opens a new scope.
   */
  void pushScope() {
    // Every pushScope must be matched by a popScope, or mappings stay in scope for sibling
    // elements.
    support.pushContext();
  }

  /**
   * Ends the innermost scope and the mappings added in it.
   */
  void popScope() {
    support.popContext();
  }

  /**
   * Maps the given prefix ("" for the default namespace) to the namespace in the current scope.
   */
  void addNamespace(@Nonnull String prefix, @Nonnull String namespace) {
    // A later mapping of the same prefix in an inner scope hides the outer one.
    support.declarePrefix(prefix, namespace);
  }

  /**
   * Gets a prefix that is mapped to the namespace in scope ("" if it is the default namespace), or
   * null if there is none.
   */
  @Nullable
  String lookupPrefix(@Nullable String namespace) {
    if (namespace == null) {
      return null;
    }
    // NamespaceSupport.getPrefix never returns the empty prefix. Without this check the default
    // namespace would be reported as unmapped.
    if (namespace.equals(support.getURI(""))) {
      return "";
    }
    return support.getPrefix(namespace);
  }

  /**
   * Gets the namespace the prefix ("" for the default namespace) is mapped to in scope, or null.
   */
  @Nullable
  String lookupNamespace(@Nullable String prefix) {
    // A null prefix is treated as the default namespace.
    return support.getURI(prefix == null ? "" : prefix);
  }
}

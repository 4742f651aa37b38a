package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link ILookupDecorator}: it lets clients add lookup chain links to the
 * lookup of the items of a certain type, as the obfuscated code refers to it. Every
 * {@link ILookupDecorator} is one.
 */
public interface aA {
  /**
   * Determines whether the lookup of items of the given type can be decorated.
   */
  boolean canDecorate(@Nonnull Class t);

  /**
   * Adds the given link to the lookup chain of the items of the given type.
   */
  void addLookup(@Nonnull Class t, @Nonnull IContextLookupChainLink lookup);

  /**
   * Adds the given link to the lookup chain of the items of the given type.
   */
  default void Ă(@Nonnull Class t, @Nonnull mA lookup) {
    // The cast throws ClassCastException when the given link is not also an
    // IContextLookupChainLink; canDecorate is not consulted first.
    addLookup(t, (IContextLookupChainLink) lookup);
  }
}

package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;

/**
 * Lets clients add lookup chain links to the lookup of the items of a certain type.
 */
public interface ILookupDecorator extends aA {
  /**
   * Determines whether the lookup of items of the given type can be decorated.
   */
  boolean canDecorate(@Nonnull Class t);

  /**
   * Adds the given link to the lookup chain of the items of the given type.
   */
  void addLookup(@Nonnull Class t, @Nonnull IContextLookupChainLink lookup);
}

package com.syvoto.yfiles.graph;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The decoration of the lookup of the items of one type for one interface, as {@link U} creates it
 * for edges: it names the decorated item type, the interface whose lookup results are decorated, the
 * {@link aA decorator} that links are added to, and how the decorated results may be used.
 *
 * @param <TItem> the type of the decorated items
 * @param <TInterface> the interface whose lookup is decorated
 */
public class d<TItem, TInterface> {
  @Nonnull
  private final Class<TItem> itemType;
  @Nonnull
  private final Class<TInterface> interfaceType;
  @Nullable
  private final aA decorator;
  private final boolean canPerformInputBehaviors;
  private final boolean canProvideQueryContextResults;

  /**
   * Creates the decoration.
   *
   * @param itemType the type of the decorated items
   * @param interfaceType the interface whose lookup is decorated
   * @param decorator the decorator the links are added to; may be null, then nothing can be added
   * @param canPerformInputBehaviors whether the decorated results may perform input behaviours
   * @param canProvideQueryContextResults whether the decorated results may answer queries of a
   *        context
   */
  public d(@Nonnull Class<TItem> itemType, @Nonnull Class<TInterface> interfaceType, @Nullable aA decorator,
      boolean canPerformInputBehaviors, boolean canProvideQueryContextResults) {
    // The two types are stored without checking them against each other or against the decorator;
    // canDecorate is not called here.
    this.itemType = itemType;
    this.interfaceType = interfaceType;
    // A null decorator is kept as it is. The two flags are stored unchanged and are not checked
    // against the decorator or the types.
    this.decorator = decorator;
    this.canPerformInputBehaviors = canPerformInputBehaviors;
    this.canProvideQueryContextResults = canProvideQueryContextResults;
  }
}

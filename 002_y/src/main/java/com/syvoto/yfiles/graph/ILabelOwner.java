package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;

/**
 * A model item that can own {@link ILabel labels}.
 */
public interface ILabelOwner extends IModelItem, AC {
  /**
   * Gets the labels that this item owns.
   */
  @Nonnull
  IListEnumerable<ILabel> getLabels();
}

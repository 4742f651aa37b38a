package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;

/**
 * A model item that can own labels, as the obfuscated code refers to it; {@link ILabelOwner}
 * extends it, so every label owner is one.
 */
public interface AC extends IModelItem {
  /**
   * Gets the labels that this item owns.
   */
  @Nonnull
  IListEnumerable<ILabel> getLabels();
}

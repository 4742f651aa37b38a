package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IModelItem;

import javax.annotation.Nonnull;

/**
 * Collects the items a gesture affects, e.g. the bends a handle moves. Input modes offer it in the
 * lookup of their context.
 */
public interface IModelItemCollector {
  /**
   * Adds <code>item</code> to the affected items.
   */
  void add(@Nonnull IModelItem item);
}

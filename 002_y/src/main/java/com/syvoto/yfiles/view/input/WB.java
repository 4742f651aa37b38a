package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.graph.INode;

import javax.annotation.Nonnull;

/**
 * Provides the insets of a node: the space at its border that its content keeps free.
 */
public interface WB {
  /**
   * Gets the insets of <code>item</code>.
   */
  @Nonnull
  InsetsD ā(INode item);
}

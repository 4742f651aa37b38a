package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.INode;

import javax.annotation.Nonnull;

/**
 * Provides the size constraints of a node: the area it must enclose and the limits of its size.
 */
public interface k {
  /**
   * Gets the area the node must enclose at least, or an empty rectangle for none.
   */
  @Nonnull
  RectD ā(INode item);

  /**
   * Gets the maximum size of the node; {@link SizeD#INFINITE} means no limit.
   */
  @Nonnull
  SizeD Ă(INode item);

  /**
   * Gets the minimum size of the node.
   */
  @Nonnull
  SizeD ă(INode item);
}

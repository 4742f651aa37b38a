package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A stripe that is part of a stripe hierarchy.
 */
public interface TC extends AC {
  /**
   * Returns the insets of this stripe.
   */
  @Nonnull
  InsetsD ӂ();
  /**
   * Every default method here delegates to FA, so the stripe hierarchy is derived from the same
   * data for every implementation.
   */
  default boolean Ӕ() {
    return FA.ċ(this);
  }
  /**
   * Returns the bounds of this stripe.
   */
  @Nonnull
  com.syvoto.yfiles.geometry.N ҿ();
  /**
   * Returns the index of this stripe.
   */
  default int Ӄ() {
    // Index, offset and total size are computed on demand and are not stored on the stripe.
    return FA.Ă(this);
  }
  /**
   * Returns the offset of this stripe.
   */
  default double Ӈ() {
    return FA.ć(this);
  }
  /**
   * Returns the style used to paint this stripe.
   */
  @Nonnull
  com.syvoto.yfiles.graph.styles.Q Ӏ();

  /**
   * The two double-valued accessors carry no default, so each implementation must supply them.
   */
  double ӕ();

  double ӈ();

  /**
   * A null result is allowed here, so callers must check it.
   */
  @Nullable
  o ӌ();
  /**
   * Returns all direct child stripes of this stripe.
   */
  default com.syvoto.yfiles.utils.GA<TC> ӑ() {
    return FA.Ď(this);
  }
  /**
   * Returns the previous sibling stripe.
   */
  default TC ӓ() {
    return FA.ď(this);
  }
  /**
   * Returns the parent stripe of this stripe.
   */
  default TC Ӌ() {
    return FA.ą(this);
  }
  /**
   * Returns all sibling stripes.
   */
  default com.syvoto.yfiles.utils.GA<TC> Ӑ() {
    return FA.Ą(this);
  }
  /**
   * Returns all descendant stripes.
   */
  default com.syvoto.yfiles.utils.GA<TC> Ӂ() {
    return FA.č(this);
  }
  /**
   * Returns the bounds of this stripe for the given node.
   * @param node the node to get the bounds for
   */
  default RectD ĕ(final INode node) {
    // The bounds depend on the given node because stripes are laid out inside that node's layout.
    return FA.ā(this, node);
  }
  /**
   * Returns the effective insets of this stripe.
   */
  default InsetsD Ӓ() {
    return FA.Ĉ(this);
  }
  /**
   * Returns the total size of this stripe.
   */
  default double ӄ() {
    return FA.ā(this);
  }
}

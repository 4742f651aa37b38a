package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link FoldingEdgeState}: the state of a folding edge, as the obfuscated
 * code refers to it. Every {@link FoldingEdgeState} is one.
 */
public interface DB extends nA {
  /**
   * Gets the kind of port at the source end.
   */
  @Nonnull
  PortKind getSourcePortKind();

  /**
   * Gets the kind of port at the target end.
   */
  @Nonnull
  PortKind getTargetPortKind();

  /**
   * Gets the state of the source port.
   */
  @Nonnull
  FoldingPortState getSourcePort();

  /**
   * Gets the state of the target port.
   */
  @Nonnull
  FoldingPortState getTargetPort();

  /**
   * Sets the style of the edge.
   */
  void setStyle(@Nonnull IEdgeStyle value);

  /**
   * Sets the tag of the edge.
   */
  void setTag(@Nullable Object value);

  /**
   * Gets the states of the bends.
   */
  @Nonnull
  IListEnumerable<FoldingBendState> getBends();

  /**
   * Inserts a bend at the given location and index.
   */
  @Nonnull
  FoldingBendState addBend(@Nonnull PointD location, int index);

  /**
   * Removes all bends.
   */
  void clearBends();

  /**
   * Returns an edge that shows this state.
   */
  @Nonnull
  IEdge asEdge();

  /**
   * Gets the kind of port at the source end.
   */
  @Nonnull
  default VB Ĕ() {
    // VB.ā converts the PortKind, so this and getSourcePortKind() describe the same end.
    return VB.ā(getSourcePortKind());
  }

  /**
   * Gets the kind of port at the target end.
   */
  @Nonnull
  default VB đ() {
    return VB.ā(getTargetPortKind());
  }

  /**
   * Gets the state of the source port.
   */
  @Nonnull
  default I ď() {
    // This returns the very object getSourcePort() gives, seen as an I.
    return getSourcePort();
  }

  /**
   * Gets the state of the target port.
   */
  @Nonnull
  default I Đ() {
    return getTargetPort();
  }

  /**
   * Returns an edge that shows this state.
   */
  @Nonnull
  default IEdge Ċ() {
    return asEdge();
  }

  /**
   * Removes all labels.
   */
  default void ā() {
    // This forwards to clearLabels, which comes from nA.
    clearLabels();
  }

  /**
   * Removes all bends.
   */
  default void ĕ() {
    // Like the other defaults, this only forwards, so overriding clearBends changes it too.
    clearBends();
  }

  /**
   * Sets the style of the edge; the style is the obfuscated form of an edge style.
   */
  default void Ă(@Nonnull com.syvoto.yfiles.graph.styles.m style) {
    // The cast throws a ClassCastException for a style that is not also an IEdgeStyle.
    setStyle((IEdgeStyle) style);
  }

  /**
   * Sets the tag of the edge.
   */
  default void ă(@Nullable Object tag) {
    setTag(tag);
  }

  /**
   * Gets the states of the bends.
   */
  @Nonnull
  default IListEnumerable<FoldingBendState> ċ() {
    return getBends();
  }

  /**
   * Inserts a bend at the given location and index.
   */
  @Nonnull
  default FoldingBendState ā(@Nonnull PointD location, int index) {
    // This forwards to addBend unchanged, so the index rules of addBend apply.
    return addBend(location, index);
  }
}

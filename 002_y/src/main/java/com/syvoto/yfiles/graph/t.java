package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;

/**
 * The obfuscated form of {@link FolderNodeState}: the state of a master group node while it is shown
 * collapsed, as the obfuscated code refers to it. Every {@link FolderNodeState} is one.
 */
public interface t extends nA {
  /**
   * Gets the layout of the folder node.
   */
  @Nonnull
  IRectangle getLayout();

  /**
   * Sets the layout of the folder node.
   */
  void setLayout(@Nonnull RectD value);

  /**
   * Returns a node that shows the folder node with the layout, style and labels of this state.
   */
  @Nonnull
  INode asNode();

  /**
   * Sets the style of the folder node.
   */
  void setStyle(@Nonnull INodeStyle value);

  /**
   * Gets the master node this state belongs to.
   */
  @Nonnull
  INode getMasterNode();

  /**
   * Gets the states of the ports of the folder node.
   */
  @Nonnull
  IListEnumerable<FoldingPortState> getPorts();

  /**
   * Gets the layout of the folder node.
   */
  @Nonnull
  default com.syvoto.yfiles.geometry.N ă() {
    // IRectangle is assignable to N, so the layout is returned without conversion.
    return getLayout();
  }

  /**
   * Sets the layout of the folder node to the current values of the given rectangle.
   */
  default void ā(@Nonnull com.syvoto.yfiles.geometry.N layout) {
    // The rectangle is built from the values N has at this call.
    setLayout(com.syvoto.yfiles.geometry.b.Ć(layout));
  }

  /**
   * Returns a node that shows the folder node with the layout, style and labels of this state.
   */
  @Nonnull
  default INode Ĉ() {
    return asNode();
  }

  /**
   * Sets the style of the folder node.
   */
  default void Ă(@Nonnull com.syvoto.yfiles.graph.styles.Y style) {
    // The cast throws ClassCastException for a Y that is not an INodeStyle. Every INodeStyle is a
    // Y, but not every Y is an INodeStyle.
    setStyle((INodeStyle) style);
  }

  /**
   * Gets the master node this state belongs to.
   */
  @Nonnull
  default INode ć() {
    return getMasterNode();
  }

  /**
   * Gets the states of the ports of the folder node, in the order of the master node's ports.
   */
  @Nonnull
  default IListEnumerable<FoldingPortState> ą() {
    // The same list that getPorts returns; no new list is made here.
    return getPorts();
  }

  /**
   * Removes all labels of the folder node.
   */
  default void ā() {
    // clearLabels is inherited from nA.
    clearLabels();
  }
}

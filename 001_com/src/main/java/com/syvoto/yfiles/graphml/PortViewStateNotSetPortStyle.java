package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.styles.NodeStylePortStyleAdapter;
import com.syvoto.yfiles.graph.styles.VoidNodeStyle;

/**
 * The port style of a port view state that marks the style as not set: the port keeps the style
 * of its master port. It draws nothing.
 */
final class PortViewStateNotSetPortStyle extends NodeStylePortStyleAdapter {
  static final PortViewStateNotSetPortStyle INSTANCE = new PortViewStateNotSetPortStyle();

  private PortViewStateNotSetPortStyle() {
    // Wraps the void node style, so the marker renders nothing.
    super(VoidNodeStyle.INSTANCE);
  }

  /**
   * The marker is shared, so it is its own copy.
   */
  @Override
  public NodeStylePortStyleAdapter clone() {
    // Returning this keeps identity comparisons with INSTANCE true after cloning.
    return this;
  }
}

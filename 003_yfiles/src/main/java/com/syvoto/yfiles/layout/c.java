package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.graph.ILabel;

/**
 * The model of the layout of a port label that a {@link LayoutGraphAdapter} places like a label
 * of an edge at the port; it keeps the port label, so the layout can be given back to it.
 */
class c extends FreeEdgeLabelLayoutModel {
  private final ILabel label;

  /**
   * Keeps the port label so b() can hand it back once the layout is computed.
   */
  c(ILabel label) {
    this.label = label;
  }

  /**
   * Returns the port label this model stands for.
   */
  ILabel b() {
    return label;
  }
}

package com.syvoto.yfiles.layout.hierarchic;

/**
 * A layering constraint kept at a node in the constraint lists of the graph (see
 * {@link LayererDataKeys#DATA_MAP_KEY}), as the incremental layerer reads it: its kind, the id of
 * the other node, the layer distance it asks for and its weight.
 */
interface wb extends ILayerConstraint {

  /**
   * The kind of the constraint: 0 the same layer as the other node, -1 above it, 1 below it, 2 the
   * top layer and -2 the bottom layer.
   */
  byte d();

  /** The id of the other node. */
  Object c();

  /** The layer distance to the other node the constraint asks for. */
  int b();

  /** The weight of the constraint: how strongly its distance should be kept short. */
  int e();
}

package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.GraphDpKey;

/**
 * Keys of the layering constraints the layering phases attach to the graph.
 */
final class LayererDataKeys {

  /** The layering constraints of the graph. */
  static final GraphDpKey<Object> CONSTRAINTS_DPKEY =
      new GraphDpKey<Object>(Object.class, LayererDataKeys.class, "ConstraintsDpKey");

  /** The data map the constraints of the group nodes are kept in. */
  static final GraphDpKey<Object> DATA_MAP_KEY =
      new GraphDpKey<Object>(Object.class, LayererDataKeys.class, "DataMapKey");

  /** A data provider of the constraint edges of the graph. */
  static final GraphDpKey<Object> CONSTRAINT_EDGES_KEY =
      new GraphDpKey<Object>(Object.class, LayererDataKeys.class, "ConstraintEdgesKey");

  /**
   * Holds only key constants; the private constructor keeps the class from being instantiated.
   */
  private LayererDataKeys() {
  }
}

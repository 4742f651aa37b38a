package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * The partial layout. Holds the keys of the data that the partial layout phases read from the
 * graph.
 */
public class PartialLayout {
  /**
   * Marks the nodes whose position the partial layout may change; the other nodes keep their
   * positions.
   */
  public static final NodeDpKey<Boolean> AFFECTED_NODES_DPKEY =
      new NodeDpKey<Boolean>(Boolean.class, PartialLayout.class, "AffectedNodesDpKey");

  /**
   * Marks the edges that should point in the main layout direction.
   */
  public static final EdgeDpKey<Boolean> DIRECTED_EDGES_DPKEY =
      new EdgeDpKey<Boolean>(Boolean.class, PartialLayout.class, "DirectedEdgesDpKey");

  /**
   * The class name is a constant string, so the token is never null.
   */
  private static final String FLOW_TOKEN = PartialLayout.class.getName();

  /**
   * Returns the token the partial layout phases check to continue their normal flow; it is never
   * <code>null</code>.
   */
  static String flowToken() {
    return FLOW_TOKEN;
  }
}

package com.syvoto.yfiles.layout.hierarchic;

/**
 * The kinds of nodes in the layered graph of a hierarchic layout: the nodes of the input graph and
 * the helper nodes the layout inserts.
 * <p>
 * The class also holds the loop flags of the layering helpers. They are set once; with the
 * default, all loops run over all of their elements.
 */
public enum NodeDataType
{
  /**
   * A node of the input graph.
   */
  NORMAL(0),
  /**
   * A bend of an edge that crosses a layer.
   */
  BEND(1),
  /**
   * A proxy that lets an edge leave a node at its side.
   */
  SIDE_PROXY(2),
  /**
   * A proxy for a same-layer edge at the side of a node.
   */
  SAME_LAYER_SIDE_PROXY(3),
  /**
   * The middle of a same-layer edge that is routed around other nodes.
   */
  SAME_LAYER_CENTER_NODE(4),
  /**
   * A proxy for the source end of a back loop.
   */
  SOURCE_BACK_LOOP_PROXY(5),
  /**
   * A proxy for the target end of a back loop.
   */
  TARGET_BACK_LOOP_PROXY(6),
  /**
   * The left border of a group node in a layer.
   */
  GROUP_BEGIN(7),
  /**
   * The right border of a group node in a layer.
   */
  GROUP_END(8),
  /**
   * A proxy for an edge that ends at a group node.
   */
  PROXY_FOR_EDGE_AT_GROUP(9),
  /**
   * A dummy of an edge that is routed recursively through group nodes.
   */
  RECURSIVE_EDGE_DUMMY(10),
  /**
   * The node that bundles the edges of a source edge group.
   */
  SOURCE_GROUP_NODE(11),
  /**
   * The node that bundles the edges of a target edge group.
   */
  TARGET_GROUP_NODE(12);

  /** When set, the loops of the helpers stop after their first element. Set once. */
  private static final boolean SINGLE_PASS = false;

  /** A flag the sequencer sets when a run was cancelled. */
  private static volatile boolean flag;

  /**
   * Returns the integer value assigned to this enumeration constant.
   */
  public int value()
  {
    return value;
  }

  /**
   * Returns the enumeration constant for the given {@code value}.
   *
   * @throws IllegalArgumentException for unknown value not assigned to a constant
   */
  public static final NodeDataType fromOrdinal( int value )
  {
    // Lookup goes by the stored value, not by ordinal(), so the constants may be reordered without
    // changing the mapping.
    for (NodeDataType item:NodeDataType.values()) {
      if (value == item.value) {
        return item;
      }
    }
    // Values outside 0..12 fail instead of mapping to a default.
    throw new IllegalArgumentException("Enum has no value " + value);
  }

  /** Whether loops run over all elements. */
  static boolean b() { return !SINGLE_PASS; }

  /** Whether loops stop after the first element. */
  static boolean c() { return SINGLE_PASS; }

  /** Whether loops run over all elements. */
  static boolean continueIteration() { return !SINGLE_PASS; }

  /** Whether loops stop after the first element. */
  static boolean stopIteration() { return SINGLE_PASS; }

  /** Whether loops stop after the first element. */
  static boolean isBreakFlagSet() { return SINGLE_PASS; }

  /** Whether loops run over all elements. */
  static boolean isContinueFlagSet() { return !SINGLE_PASS; }

  /** Whether loops run over all elements. */
  static boolean isAlternateFlow() { return !SINGLE_PASS; }

  /** Whether loops stop after the first element. */
  static boolean isRegularFlow() { return SINGLE_PASS; }

  /** Whether loops run over all elements. */
  static boolean isStandardFlow() { return !SINGLE_PASS; }

  /** Whether the helpers are halted, which stops their loops. */
  static boolean isHalted() { return SINGLE_PASS; }

  /** Whether loops run over all elements. */
  static boolean isRunning() { return !SINGLE_PASS; }

  /** Whether loops stop after the first element. */
  static boolean exitGuard() { return SINGLE_PASS; }

  /** Whether loops run over all elements. */
  static boolean loopGuard() { return !SINGLE_PASS; }

  /** Whether loops stop after the first element. */
  static boolean shouldAbort() { return SINGLE_PASS; }

  /** Whether loops stop after the first element. */
  static boolean shouldBreakLoops() { return SINGLE_PASS; }

  /** Whether loops run over all elements. */
  static boolean shouldContinueLoops() { return !SINGLE_PASS; }

  /** Whether loops run over all elements. */
  static boolean shouldProceed() { return !SINGLE_PASS; }

  /** Returns the flag set by {@link #setFlag(boolean)}. */
  static boolean getFlag() { return flag; }

  /** Sets the flag read by {@link #getFlag()}. */
  static void setFlag(boolean value) { flag = value; }

  private NodeDataType(int value) {
    this.value = value;
  }

  /**
   * fromOrdinal returns the first constant declared with a matching value, so values must stay
   * unique.
   */
  private final int value;
}

package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * The kinds of items of a graph, as flags that can be combined.
 */
public final class GraphItemTypes extends FlagsEnum<GraphItemTypes> {
  /**
   * No item kind.
   */
  public static final GraphItemTypes NONE = new GraphItemTypes(0, "NONE");

  /**
   * Nodes.
   */
  public static final GraphItemTypes NODE = new GraphItemTypes(1, "NODE");

  /**
   * Edges.
   */
  public static final GraphItemTypes EDGE = new GraphItemTypes(2, "EDGE");

  /**
   * Labels of nodes.
   */
  public static final GraphItemTypes NODE_LABEL = new GraphItemTypes(4, "NODE_LABEL");

  /**
   * Labels of edges.
   */
  public static final GraphItemTypes EDGE_LABEL = new GraphItemTypes(8, "EDGE_LABEL");

  /**
   * Ports.
   */
  public static final GraphItemTypes PORT = new GraphItemTypes(16, "PORT");

  /**
   * Labels of ports.
   */
  public static final GraphItemTypes PORT_LABEL = new GraphItemTypes(32, "PORT_LABEL");

  /**
   * Bends.
   */
  public static final GraphItemTypes BEND = new GraphItemTypes(64, "BEND");

  /**
   * All labels: those of nodes, edges and ports.
   */
  public static final GraphItemTypes LABEL = new GraphItemTypes(4 | 8 | 32, "LABEL");

  /**
   * All item kinds.
   */
  public static final GraphItemTypes ALL = new GraphItemTypes(127, "ALL");

  /**
   * fromOrdinal searches this array in order. A named constant left out of it would come back from
   * fromOrdinal as an unnamed copy. LABEL is 4 | 8 | 32 = 44, and ALL = 127 sets every bit from 1
   * to 64.
   */
  private static final GraphItemTypes[] items = {NONE, NODE, EDGE, NODE_LABEL, EDGE_LABEL, PORT, PORT_LABEL, BEND, LABEL, ALL};

  private GraphItemTypes(int value, String name) {
    super(value, name);
  }

  @Override
  protected final GraphItemTypes[] getItems() {
    return items;
  }

  @Override
  protected final GraphItemTypes fromOrdinalImpl(int ordinal) {
    return fromOrdinal(ordinal);
  }

  /**
   * Gets the constant with the given bit pattern; a combination without a name of its own yields a
   * new unnamed constant.
   */
  public static GraphItemTypes fromOrdinal(int ordinal) {
    for (GraphItemTypes item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // An unnamed combination such as NODE | EDGE = 3 gets a new instance on every call, so two
    // such results are never the same object.
    return new GraphItemTypes(ordinal, null);
  }

  /**
   * Gets the bit pattern of this constant.
   */
  public int value() {
    return ordinal();
  }

  /**
   * {@link #value()}.
   */
  public final int ĩ() {
    return value();
  }

  /**
   * Whether the given item is of one of the kinds of this constant. A label counts by the kind of
   * its owner: a node label is of kind {@link #NODE_LABEL}, and so on.
   */
  public boolean is(Object item) {
    // The tests run in order, so an item that implements several of these interfaces takes the
    // kind of the first one that matches.
    int kind;
    if (item instanceof INode) {
      kind = NODE.value();
    } else if (item instanceof IEdge) {
      kind = EDGE.value();
    } else if (item instanceof IPort) {
      kind = PORT.value();
    } else if (item instanceof IBend) {
      kind = BEND.value();
    } else if (item instanceof ILabel) {
      ILabelOwner owner = ((ILabel) item).getOwner();
      // A label whose owner is none of these three gets all label bits (44), so it matches any
      // constant that has at least one label kind.
      kind = owner instanceof INode ? NODE_LABEL.value()
          : owner instanceof IEdge ? EDGE_LABEL.value()
          : owner instanceof IPort ? PORT_LABEL.value()
          : LABEL.value();
    } else {
      return false;
    }
    // Any shared bit is enough. For example, ALL.is(node) gives 127 & 1 = 1, while LABEL.is(node)
    // gives 44 & 1 = 0.
    return (value() & kind) != 0;
  }
}

package com.syvoto.yfiles.algorithms;

import java.util.Collection;
import java.util.Iterator;

/**
 * A {@link YList} of edges with typed access.
 */
public class EdgeList extends YList {

  /**
   * Creates an empty list.
   */
  public EdgeList() {
  }

  /**
   * Creates a list holding the edges the cursor passes from its current position on.
   */
  public EdgeList(ICursor c) {
    super(c);
  }

  /**
   * Creates a list holding the edges the cursor passes for which the predicate is
   * <code>true</code>.
   */
  public EdgeList(ICursor c, IDataProvider predicate) {
    super(c, predicate);
  }

  /**
   * Creates a list holding the edges of the collection.
   */
  public EdgeList(Collection<?> c) {
    super(c);
  }

  /**
   * Creates a list holding the edges the iterator returns.
   */
  public EdgeList(Iterator<?> it) {
    super(it);
  }

  /**
   * Creates a list holding the edges of the array.
   */
  public EdgeList(Edge[] edges) {
    super(edges);
  }

  /**
   * Creates a list holding the single given edge.
   */
  public EdgeList(Edge e) {
    // The list starts with exactly this one edge.
    addLast(e);
  }

  /**
   * Returns a cursor over the edges of the list.
   */
  public IEdgeCursor edges() {
    return new EdgeListCursor(this);
  }

  /**
   * Returns the first edge.
   */
  public Edge firstEdge() {
    // The cast throws ClassCastException if a non-Edge was added through the untyped YList
    // methods.
    return (Edge) first();
  }

  /**
   * Returns the last edge.
   */
  public Edge lastEdge() {
    return (Edge) last();
  }

  /**
   * Removes the first edge and returns it.
   */
  public Edge popEdge() {
    return (Edge) pop();
  }

  /**
   * Returns the edges in list order.
   */
  public Edge[] toEdgeArray() {
    // The array is sized by size(), so the cell chain must hold exactly size() cells.
    Edge[] result = new Edge[size()];
    int i = 0;
    for (ListCell c = firstCell(); c != null; c = c.succ) {
      result[i++] = (Edge) c.info;
    }
    return result;
  }

  /**
   * A cursor over the list cells whose edge() casts the info of the current cell.
   */
  private static final class EdgeListCursor extends ListCursor implements IEdgeCursor {
    EdgeListCursor(YList list) {
      super(list);
    }

    @Override
    public Edge edge() {
      return (Edge) cell.info;
    }
  }
}

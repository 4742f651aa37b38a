package com.syvoto.yfiles.algorithms;

import java.util.Collection;
import java.util.Iterator;

/**
 * A {@link YList} of nodes with typed access.
 */
public class NodeList extends YList {

  /**
   * Creates an empty list.
   */
  public NodeList() {
  }

  /**
   * Creates a list holding the nodes the cursor passes from its current position on.
   */
  public NodeList(ICursor c) {
    super(c);
  }

  /**
   * Creates a list holding the nodes the cursor passes for which the predicate is
   * <code>true</code>.
   */
  public NodeList(ICursor c, IDataProvider predicate) {
    super(c, predicate);
  }

  /**
   * Creates a list holding the nodes of the collection.
   */
  public NodeList(Collection<?> c) {
    super(c);
  }

  /**
   * Creates a list holding the nodes the iterator returns.
   */
  public NodeList(Iterator<?> it) {
    super(it);
  }

  /**
   * Creates a list holding the nodes of the array.
   */
  public NodeList(Node[] nodes) {
    super(nodes);
  }

  /**
   * Creates a list holding the single given node.
   */
  public NodeList(Node v) {
    // Goes through addLast of the empty list, so the list holds exactly this one node.
    addLast(v);
  }

  /**
   * Returns a cursor over the nodes of the list.
   */
  public INodeCursor nodes() {
    return new NodeListCursor(this);
  }

  /**
   * Returns the first node.
   */
  public Node firstNode() {
    // The typed accessors only cast; an element added as a non-node through YList methods makes
    // them throw ClassCastException.
    return (Node) first();
  }

  /**
   * Returns the last node.
   */
  public Node lastNode() {
    return (Node) last();
  }

  /**
   * Removes the first node and returns it.
   */
  public Node popNode() {
    return (Node) pop();
  }

  /**
   * Returns the nodes in list order.
   */
  public Node[] toNodeArray() {
    // Walks the cells directly in list order, filling an array sized from size() beforehand.
    Node[] result = new Node[size()];
    int i = 0;
    for (ListCell c = firstCell(); c != null; c = c.succ) {
      result[i++] = (Node) c.info;
    }
    return result;
  }

  /**
   * Lets nodes() hand out an INodeCursor over the list's own cells, with the same typed cast.
   */
  private static final class NodeListCursor extends ListCursor implements INodeCursor {
    NodeListCursor(YList list) {
      super(list);
    }

    @Override
    public Node node() {
      return (Node) cell.info;
    }
  }
}

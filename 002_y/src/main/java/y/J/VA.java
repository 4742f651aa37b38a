/*
 * Lists the graph's nodes and edges in painting order: the two kinds are gathered separately, each
 * is optionally reversed, and then they are joined in the configured order. Ă iterates this list
 * forwards, and ā iterates a reversed copy for hit testing. The three flags are read on every
 * call, so a change takes effect on the next iteration.
 */
package y.J;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The plain item order: all nodes and all edges of the graph, one kind after the other, each in
 * the graph's own order. By default nodes come first, so edges are painted over nodes. With
 * "edges first" (or with "nodes first" switched off) the edges come first. "Reverse" turns the
 * order within each kind around. Hit tests use the painting order backwards.
 * <p>
 * Node kinds are selected by the mask bits 0x51, edge kinds by 0x2e (as in {@link LC}).
 * </p>
 */
public class VA implements nB {
  private boolean edgesFirst;
  /**
   * Starts true; it is consulted only while edgesFirst is false.
   */
  private boolean nodesFirst = true;
  private boolean reverse;

  /** Sets whether edges come before nodes. */
  public void setEdgesFirst(final boolean edgesFirst) {
    this.edgesFirst = edgesFirst;
  }

  /** Sets whether nodes come before edges when "edges first" is off. */
  public void setNodesFirst(final boolean nodesFirst) {
    this.nodesFirst = nodesFirst;
  }

  /** Sets whether the order within each kind is reversed. */
  public void setReverse(final boolean reverse) {
    this.reverse = reverse;
  }

  public Iterator Ă(final gA graph, final int types) {
    return items(graph, types).iterator();
  }

  /**
   * A fresh list is built on every call, so reversing it here leaves other iterations untouched.
   */
  public Iterator ā(final gA graph, final int types) {
    final List items = items(graph, types);
    Collections.reverse(items);
    return items.iterator();
  }

  private List items(final gA graph, final int types) {
    final List nodes = new ArrayList();
    final List edges = new ArrayList();
    // For example, types 0x01 collects only nodes, 0x02 only edges, and 0x03 both.
    if ((types & 0x51) != 0) {
      for (y.A.F c = graph.Ď(); c.ă(); c.Ă()) {
        nodes.add(c.ĉ());
      }
    }
    if ((types & 0x2e) != 0) {
      for (y.A.X c = graph.ą(); c.ă(); c.Ă()) {
        edges.add(c.ċ());
      }
    }
    // Reversal happens before joining, so the kind order stays fixed: reversed nodes are still
    // followed by reversed edges.
    if (reverse) {
      Collections.reverse(nodes);
      Collections.reverse(edges);
    }
    final List result = new ArrayList(nodes.size() + edges.size());
    // Both flags false also puts edges first, so nodes lead only when edgesFirst is false and
    // nodesFirst is true.
    if (edgesFirst || !nodesFirst) {
      result.addAll(edges);
      result.addAll(nodes);
    } else {
      result.addAll(nodes);
      result.addAll(edges);
    }
    return result;
  }
}

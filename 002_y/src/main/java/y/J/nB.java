package y.J;

import java.util.Iterator;

/**
 * Gives the items (nodes, edges, labels, ...) of a graph in a certain order. The item kinds are
 * chosen by a bit mask, as in {@link LC}.
 */
public interface nB {
  /** Returns the items of the given kinds in painting order (bottom-most first). */
  Iterator Ă(gA graph, int types);

  /** Returns the items of the given kinds in hit test order (top-most first). */
  Iterator ā(gA graph, int types);
}

package y.G;

import java.awt.Rectangle;

/**
 * The layout of a graph: the geometry of its nodes, edges and labels, looked up by the node or
 * edge they belong to.
 */
public interface X {
  /** Returns the geometry of the node. */
  GA ć(Object node);

  /** Returns the geometry of the edge. */
  T_2 Ċ(Object edge);

  /** Returns the label layouts of the node. */
  x[] ĉ(Object node);

  /** Returns the label layouts of the edge. */
  J_2[] Ĉ(Object edge);

  /** Returns the smallest rectangle holding all node boxes and edge points of the layout. */
  Rectangle ĥ();
}

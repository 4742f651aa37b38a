package y.G.C.A;

import java.util.List;

/**
 * The partition of the routing area of a graph: cells around the node obstacles.
 */
public interface kA {
  /**
   * Builds the partition for the given routing context.
   */
  void ā(L context);

  /**
   * Returns the cells next to the given cell.
   */
  List Ą(e cell);

  /**
   * Returns the nodes that cover the given cell.
   */
  List Ć(e cell);

  /**
   * Returns the cells covered by the given node.
   */
  List ā(y.A.V node);

  /**
   * Returns the cells that intersect the given area.
   */
  List ā(y.I.M area);

  /**
   * Returns the bounds of the partitioned area.
   */
  y.I.M ā();

  /**
   * Releases the partition.
   */
  void Ć();
}

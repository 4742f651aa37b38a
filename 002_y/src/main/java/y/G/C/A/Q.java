package y.G.C.A;

import java.util.List;

/**
 * A partition of the routing area into rectangular cells around the obstacles.
 */
public interface Q {
  /**
   * Builds the partition of the given bounds around the given obstacles ({@link bA}).
   */
  void ā(List obstacles, y.I.M bounds);

  /**
   * Returns the cells next to the given cell.
   */
  List Ą(e cell);

  /**
   * Returns the obstacles ({@link bA}) that cover the given cell.
   */
  List ą(e cell);

  /**
   * Returns the cells covered by the given obstacle.
   */
  List ā(bA obstacle);

  /**
   * Returns the cells that intersect the given area.
   */
  List ā(y.I.M area);

  /**
   * Returns the bounds of the partitioned area.
   */
  y.I.M ā();

  /**
   * Releases the cells and obstacles.
   */
  void Ă();
}

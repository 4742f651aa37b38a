package y.G.Q;

import y.A.K;
import y.A.L;
import y.A.W;
import y.G.mA;

/**
 * Assigns the coordinates of the nodes of a layered graph, row by row, keeping minimum distances
 * between nodes and edges.
 */
public interface g {
  /** Key of the data provider that gives the width a node takes in its row. */
  Object ʵ = "y.G.Q.g.NODE_WIDTH";

  /** Key of the data provider that gives the height a node takes in its row. */
  Object ʴ = "y.G.Q.g.NODE_HEIGHT";

  /** Places the nodes of the given rows; <code>map</code> gives the layer data of the nodes. */
  void ā(mA graph, W[] layers, L map);

  /** Sets the map that is told which nodes have been placed. */
  void ā(K monitor);

  /** Sets the minimum distance between two nodes. */
  void Ė(double distance);

  /** Sets the minimum distance between two edges. */
  void ę(double distance);

  /** Sets the minimum distance between a node and an edge. */
  void Ę(double distance);

  /** Sets the minimum distance between two edges that run side by side in the same direction. */
  void ė(double distance);
}

package A.A.A.A;

import y.J.gA;

/**
 * Fits single nodes to their labels, for example after a label text changed.
 */
public interface A_2 {
  /**
   * Fits the given node of the graph to its labels.
   */
  void ā(gA graph, y.A.V node);
}

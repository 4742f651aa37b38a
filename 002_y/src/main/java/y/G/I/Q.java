/*
 * A labeling stage whose only change from its parent is to call setNodeLabelsPlaced(false) when it
 * is built.
 */
package y.G.I;

/**
 * Places the labels of the edges of a graph with the labeling stage {@link y.G.r}, run without a
 * core: the node labels stay where they are and count as obstacles.
 */
class Q extends y.G.r {
  Q() {
    setNodeLabelsPlaced(false);
  }
}

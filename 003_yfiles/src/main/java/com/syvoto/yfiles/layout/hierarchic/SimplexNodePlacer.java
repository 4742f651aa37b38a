package com.syvoto.yfiles.layout.hierarchic;

/**
 * Assigns the horizontal coordinates of the nodes of a layered drawing whose layers and orders
 * are known.
 * <p>
 * Each node is pulled towards its neighbors in the adjacent layers while the order within each
 * layer and the minimum distances are kept. Every step places one layer optimally (weighted least
 * squares under the order constraints, solved exactly by pooling adjacent violators); the steps
 * alternate between downward and upward passes. With bend reduction, the dummy nodes of long edges
 * are pulled much harder, so long edges become straight vertical lines where possible.
 */
public class SimplexNodePlacer
{
  /**
   * Number of rounds; each is one downward and one upward pass over all layers.
   */
  private static final int ROUNDS = 6;
  /**
   * Factor on the pull of dummy nodes when bend reduction is on.
   */
  private static final double DUMMY_WEIGHT = 8.0;
  /**
   * Pull of a node without neighbors, so it keeps its current x but gives way easily to the order
   * constraints.
   */
  private static final double FREE_WEIGHT = 0.01;

  private boolean bendReduction = true;
  private boolean balancing = true;

  /**
   * Creates a node placer with bend reduction.
   */
  public SimplexNodePlacer()
  {
  }

  /**
   * Whether long edges are straightened with priority.
   */
  public boolean isBendReduction()
  {
    return bendReduction;
  }

  /**
   * Sets whether long edges are straightened with priority. Switching it off gives a more balanced
   * but more bent drawing and is faster for large graphs.
   */
  public void setBendReduction( boolean bendReduction )
  {
    this.bendReduction = bendReduction;
  }

  /**
   * Sets whether a last pass balances every node between its upper and lower neighbors.
   */
  protected void setBalancing( boolean balancing )
  {
    this.balancing = balancing;
  }

  /**
   * Computes the x coordinate of the center of every node.
   *
   * @param layers       the node ids of each layer, in their order from left to right
   * @param widths       the width of each node
   * @param dummy        whether a node is a bend point of a long edge
   * @param up           the neighbors of each node in the layer above
   * @param down         the neighbors of each node in the layer below
   * @param nodeDistance the minimum distance between two nodes
   * @param edgeDistance the minimum distance between two edges (dummy nodes)
   * @param x            receives the center x coordinates; the leftmost border becomes 0
   */
  protected void assignXCoordinates( int[][] layers, double[] widths, boolean[] dummy, int[][] up, int[][] down,
                           double nodeDistance, double edgeDistance, double[] x )
  {
    // initial placement: each layer packed from the left
    for (int[] layer : layers) {
      double pos = 0;
      for (int i = 0; i < layer.length; i++) {
        int v = layer[i];
        if (i > 0) {
          pos += separation(layer[i - 1], v, widths, dummy, nodeDistance, edgeDistance);
        } else {
          // The first node's left border starts at 0.
          pos = widths[v] * 0.5;
        }
        x[v] = pos;
      }
    }
    // The downward pass moves layers 1 and below towards their upper neighbors, and the upward
    // pass moves the layers above the last one towards their lower neighbors. The outer layers are
    // moved in only one direction.
    for (int round = 0; round < ROUNDS; round++) {
      for (int l = 1; l < layers.length; l++) {
        placeLayer(layers[l], up, null, widths, dummy, nodeDistance, edgeDistance, x);
      }
      for (int l = layers.length - 2; l >= 0; l--) {
        placeLayer(layers[l], down, null, widths, dummy, nodeDistance, edgeDistance, x);
      }
    }
    // final balancing towards both neighbor layers
    if (balancing) {
      for (int l = 0; l < layers.length; l++) {
        // Here every layer, including the first and the last, is pulled by both its upper and
        // lower neighbors.
        placeLayer(layers[l], up, down, widths, dummy, nodeDistance, edgeDistance, x);
      }
    }
    double min = Double.MAX_VALUE;
    for (int[] layer : layers) {
      if (layer.length > 0) {
        // Empty layers are skipped; if all are empty, min stays at MAX_VALUE and nothing is
        // shifted.
        min = Math.min(min, x[layer[0]] - widths[layer[0]] * 0.5);
      }
    }
    if (min != Double.MAX_VALUE) {
      for (int v = 0; v < x.length; v++) {
        x[v] -= min;
      }
    }
  }

  private double separation( int left, int right, double[] widths, boolean[] dummy, double nodeDistance,
                             double edgeDistance )
  {
    double gap;
    if (dummy[left] && dummy[right]) {
      gap = edgeDistance;
    } else if (dummy[left] || dummy[right]) {
      // A node next to a dummy uses the mean of both distances. Example: nodeDistance 20,
      // edgeDistance 10 and widths 30 and 0 give 15 + 15 + 0 = 30 between the centers.
      gap = (nodeDistance + edgeDistance) * 0.5;
    } else {
      gap = nodeDistance;
    }
    return widths[left] * 0.5 + gap + widths[right] * 0.5;
  }

  /**
   * Places the nodes of one layer as close as possible to the mean x of their neighbors in
   * <code>adj1</code> (and <code>adj2</code>, if given), keeping order and distances.
   */
  private void placeLayer( int[] layer, int[][] adj1, int[][] adj2, double[] widths, boolean[] dummy,
                           double nodeDistance, double edgeDistance, double[] x )
  {
    int n = layer.length;
    if (n == 0) {
      return;
    }
    double[] offset = new double[n];
    double[] target = new double[n];
    double[] weight = new double[n];
    for (int i = 0; i < n; i++) {
      int v = layer[i];
      if (i > 0) {
        // offset is the least distance of each node from the first one. Writing x = base + offset
        // turns "all separations kept" into "base never decreases".
        offset[i] = offset[i - 1] + separation(layer[i - 1], v, widths, dummy, nodeDistance, edgeDistance);
      }
      double sum = 0;
      int count = 0;
      for (int w : adj1[v]) {
        sum += x[w];
        count++;
      }
      if (adj2 != null) {
        for (int w : adj2[v]) {
          sum += x[w];
          count++;
        }
      }
      double desired;
      double wgt;
      // Without neighbors the node aims at its current x.
      if (count == 0) {
        desired = x[v];
        wgt = FREE_WEIGHT;
      } else {
        desired = sum / count;
        // The mean is the least-squares point of the node's neighbors, and each neighbor adds one
        // to the weight.
        wgt = count;
        if (bendReduction && dummy[v]) {
          wgt *= DUMMY_WEIGHT;
        }
      }
      // The target is taken in base coordinates, without the offset.
      target[i] = desired - offset[i];
      weight[i] = wgt;
    }
    // pool adjacent violators: the values target - offset must become non-decreasing
    double[] blockWeight = new double[n];
    double[] blockMean = new double[n];
    int[] blockSize = new int[n];
    int blocks = 0;
    for (int i = 0; i < n; i++) {
      blockWeight[blocks] = weight[i];
      blockMean[blocks] = target[i];
      blockSize[blocks] = 1;
      blocks++;
      // Merge the last two blocks while they are out of order; the merged mean is their weighted
      // mean. Example: means 10 (weight 1) and 4 (weight 3) give (10 + 12) / 4 = 5.5. Weights are
      // always positive, so w is never 0.
      while (blocks > 1 && blockMean[blocks - 2] > blockMean[blocks - 1]) {
        double w = blockWeight[blocks - 2] + blockWeight[blocks - 1];
        blockMean[blocks - 2] = (blockMean[blocks - 2] * blockWeight[blocks - 2]
            + blockMean[blocks - 1] * blockWeight[blocks - 1]) / w;
        blockWeight[blocks - 2] = w;
        blockSize[blocks - 2] += blockSize[blocks - 1];
        blocks--;
      }
    }
    int i = 0;
    for (int b = 0; b < blocks; b++) {
      for (int k = 0; k < blockSize[b]; k++, i++) {
        // All nodes of a block share one base, so neighbors in a block end up exactly at their
        // least separation.
        x[layer[i]] = blockMean[b] + offset[i];
      }
    }
  }
}

package y.G.Q;

import y.A.K;
import y.A.L;
import y.A.W;
import y.G.mA;

/**
 * Base of the drawers that place the nodes of a layered graph row by row. It keeps the graph
 * while a drawing runs and the distances set through {@link g}; subclasses place the nodes.
 */
public abstract class V implements g {
  /** The graph being drawn; set only while {@link #ā(mA, W[], L)} runs. */
  protected mA ˣ;

  /** The minimum distance between two nodes of a row. */
  protected double ˑ = 20.0;

  /** The minimum distance between two edges, also kept between two rows. */
  protected double ˢ = 10.0;

  /** The minimum distance between a node and an edge. */
  protected double nodeEdgeDistance = 10.0;

  /** The minimum distance between two edges that run side by side. */
  protected double parallelEdgeDistance = 10.0;

  /** The map told which nodes have been placed, or null. */
  private K monitor;

  public void ā(final mA graph, final W[] layers, final L map) {
    ˣ = graph;
    // The finally clears the graph even when placing throws, so no drawer keeps it after a run.
    try {
      ā(layers, map);
      // The monitor is told only once all rows are placed; if placing throws, no node is marked.
      if (monitor != null) {
        for (int i = 0; i < layers.length; i++) {
          for (y.A.F nit = layers[i].Ƙ(); nit.ă(); nit.Ă()) {
            monitor.ā(nit.ĉ(), true);
          }
        }
      }
    } finally {
      ˣ = null;
    }
  }

  /**
   * Places the nodes of the given rows of {@link #ˣ}; <code>map</code> gives the layer data of the
   * nodes.
   */
  protected abstract void ā(W[] layers, L map);

  public void ā(final K monitor) {
    this.monitor = monitor;
  }

  public void Ė(final double distance) {
    this.ˑ = distance;
  }

  public void ę(final double distance) {
    this.ˢ = distance;
  }

  public void Ę(final double distance) {
    this.nodeEdgeDistance = distance;
  }

  public void ė(final double distance) {
    this.parallelEdgeDistance = distance;
  }
}

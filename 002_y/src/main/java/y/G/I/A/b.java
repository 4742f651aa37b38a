package y.G.I.A;

import y.G.mA;

/**
 * Prepares the graph before a run of the force directed layout (before the node and edge data are
 * built) and restores it after the run (after the positions were written back).
 */
public interface b {
  /** Prepares the given graph. */
  void Ą(mA graph);

  /** Restores the given graph. */
  void ă(mA graph);
}

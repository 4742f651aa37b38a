package y.G.I.A;

/**
 * The state of a run of the force directed layout, as the forces and stages see it.
 */
public interface IA {
  /** Returns the node and edge data of the run. */
  K Ć();

  /** Returns the minimal distance between nodes, the distance up to which nodes push each other away. */
  double ā();

  /** Returns the preferred length of the edges. */
  double Ă();

  /** Returns how far the run has got, from 0 at the start to 1 at its end. */
  double Č();
}

package y.G;

import y.A.b;
import y.I.K;
import y.I.N;

/**
 * A model that places the labels of an edge: a model parameter names one of the places the model
 * offers along the edge.
 */
public interface d {
  /** Returns the parameter used when a label has none. */
  Object ā();

  /** Returns the box of a label of the given size placed at the parameter's place at the edge. */
  N ā(K labelSize, T_2 edge, GA source, GA target, Object parameter);

  /** Returns the places the model offers for the label at the edge. */
  b ā(J_2 label, T_2 edge, GA source, GA target);

  /** Returns the parameter whose place comes closest to the given label box. */
  Object ā(N box, T_2 edge, GA source, GA target);
}

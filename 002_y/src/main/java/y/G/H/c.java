package y.G.H;

import y.A.J;

/**
 * Is told by a {@link F} when edges are subdivided or merged and when faces are split or merged,
 * so that data attached to the old elements can be moved to the new ones.
 */
public interface c {
  /** Called after the edge was replaced by the chain of new edges, from its source to its target. */
  void ā(J edge, J[] newEdges);

  /** Called after the chain of old edges was replaced by the single edge. */
  void ā(J[] oldEdges, J edge);

  /** Called after inserting the edge split the old faces into the new faces. */
  void ā(J edge, P[] oldFaces, P[] newFaces);

  /** Called after removing the edge merged the old faces into the new faces. */
  void Ă(J edge, P[] oldFaces, P[] newFaces);
}

package y.G.C.A;

/**
 * Is told when the search continues from a path, so it can update the state it keeps for that
 * path.
 */
interface X {
  /**
   * Called for the given path; <code>onBehalfOf</code> tells for whom the path is continued, 0
   * for the path itself.
   */
  void ā(a path, KA context, byte onBehalfOf);
}

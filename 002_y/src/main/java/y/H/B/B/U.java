package y.H.B.B;

/**
 * Offers readers of GraphML keys: for each key declaration of a read it is asked whether it has a
 * reader ({@link f}) for the key's data, and hands it to the query ({@link G}).
 */
public interface U {
  /** Offers a reader for the key declaration of the query, if this provider has one. */
  void ā(G query) throws b;
}

package y.H.B.A;

/**
 * Writes values of some types as XML.
 */
public interface T {
  /** Writes the value of the given data if this serializer handles it, and marks it as handled. */
  void ā(A_2 data) throws B_2;
}

package y.H.B.A;

/**
 * The data handed to a serializer for one value: the value, the writer and the write context. A
 * serializer that writes the value marks it as handled, so no other serializer writes it.
 */
public interface A_2 {
  /** Returns the value to write. */
  Object ą();

  /** Returns the XML writer. */
  K Ă();

  /** Returns the write context. */
  E ā();

  /** Marks whether the value has been written. */
  void ā(boolean handled);
}

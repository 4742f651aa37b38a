package y.A;

/**
 * A cursor over a sequence of objects. The cursor points at one position at a time; {@link #ă()}
 * tells whether that position holds an element.
 */
public interface I {
  /** Returns whether the cursor points at a valid element. */
  boolean ă();

  /** Moves the cursor to the next element. */
  void Ă();

  /** Moves the cursor to the previous element. */
  void ć();

  /** Moves the cursor to the first element. */
  void ą();

  /** Moves the cursor to the last element. */
  void ā();

  /** Returns the element at the current position. */
  Object Ą();

  /** Returns the number of elements of the underlying sequence. */
  int Ć();
}

package y.E;

/**
 * Converts values of a type to text and back.
 */
public interface n {
  /** Returns the text for the value, which is of the given type. */
  String ā(Object value, Class type);

  /** Returns the value of the given type that the text stands for. */
  Object ā(String text, Class type);
}

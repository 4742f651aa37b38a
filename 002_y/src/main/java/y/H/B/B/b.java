package y.H.B.B;

/**
 * Thrown when graph data being read is not valid: unexpected content, or a value that cannot be
 * converted.
 */
public class b extends RuntimeException {
  /**
   * Unchecked, so callers need not catch it even where methods declare it.
   */
  public b(String message) {
    super(message);
  }

  public b(String message, Throwable cause) {
    super(message, cause);
  }
}

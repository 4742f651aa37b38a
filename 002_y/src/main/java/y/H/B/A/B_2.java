package y.H.B.A;

/**
 * Thrown when graph data cannot be written: a value without a serializer, or a failing output.
 */
public class B_2 extends RuntimeException {
  /**
   * This exception is unchecked, so write methods can throw it without declaring it.
   */
  public B_2(String message) {
    super(message);
  }

  public B_2(String message, Throwable cause) {
    super(message, cause);
  }
}

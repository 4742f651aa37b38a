package y.H.B.A;

/**
 * Thrown by a serializer when the value it handles cannot be written as XML.
 */
public class U extends B_2 {
  /**
   * This extends B_2, so code that catches write failures also catches serializer failures.
   */
  public U(String message) {
    super(message);
  }

  public U(String message, Throwable cause) {
    super(message, cause);
  }
}

package y.A;

/**
 * Thrown when a graph does not have the structure an algorithm needs (for example when a tree is
 * expected).
 */
public class T extends RuntimeException {
  /**
   * Unchecked, so algorithms can throw it without declaring it.
   */
  public T() {
    super();
  }

  public T(String message) {
    super(message);
  }
}

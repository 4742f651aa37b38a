package y.E;

/**
 * Measures elapsed time in milliseconds from the moment it was (re)started.
 */
public class V {
  private long start;

  /** Creates a stopwatch that starts now. */
  public V() {
    ă();
  }

  /** Starts the measurement again from now. */
  public void ă() {
    start = System.currentTimeMillis();
  }

  /** Returns the milliseconds passed since the last start. */
  public long Ă() {
    // This is wall-clock time, so setting the system clock back can make the result negative.
    return System.currentTimeMillis() - start;
  }
}

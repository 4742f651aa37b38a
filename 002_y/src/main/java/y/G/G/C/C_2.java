package y.G.G.C;

/**
 * A step whose running time can be limited. Implementations use either the short or the
 * descriptive method names; each name forwards to the other, so an implementation must override
 * one of every pair.
 */
public interface C_2 {
  /** Returns the time the step may take, in milliseconds. */
  default long ĭ() {
    // If an implementation overrides neither name of a pair, the two defaults call each other
    // until a StackOverflowError.
    return getTimeLimit();
  }

  /** Returns the time the step may take, in milliseconds. */
  default long getTimeLimit() {
    return ĭ();
  }

  /** Sets the time the step may take, in milliseconds. */
  default void ā(long timeLimit) {
    setTimeLimit(timeLimit);
  }

  /** Sets the time the step may take, in milliseconds. */
  default void setTimeLimit(long timeLimit) {
    ā(timeLimit);
  }
}

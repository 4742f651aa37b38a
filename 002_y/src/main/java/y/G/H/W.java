package y.G.H;

/**
 * A step that routes edges of a planar information ({@link F}): it is given the planar
 * information and then runs. Implementations use either the short or the descriptive method
 * names; each name forwards to the other, so an implementation must override one of every pair.
 */
public interface W {
  /** Sets the planar information to work on. */
  default void ā(F context) {
    // Each default forwards to its partner. If neither of the two is overridden, they call each
    // other until the stack overflows.
    setContext(context);
  }

  /** Sets the planar information to work on. */
  default void setContext(F context) {
    ā(context);
  }

  /** Runs the step on the planar information set before. */
  default void Ă() {
    // This pair forwards the same way, so one of the two methods must be overridden.
    doLayout();
  }

  /** Runs the step on the planar information set before. */
  default void doLayout() {
    Ă();
  }
}

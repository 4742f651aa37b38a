package y.E;

/**
 * A predicate: decides for an object whether it is accepted.
 */
public interface G {
  /** Returns whether the object is accepted. */
  boolean ā(Object argument);
}

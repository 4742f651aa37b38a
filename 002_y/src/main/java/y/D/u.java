package y.D;

/**
 * An option item that knows its default value, which editors go back to when they are reset.
 */
public interface u {
  /** Returns the default value of the item. */
  Object ĭ();
}

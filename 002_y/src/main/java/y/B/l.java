package y.B;

/**
 * Listens to the events of a module run.
 */
public interface l {
  /** Called for each event of a module run. */
  void ā(a event);
}

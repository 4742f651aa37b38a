package y.C;

/**
 * Is told when the animations of a {@link K} begin and end.
 */
public interface F {
  /** Called for each event of the player. */
  void ā(H event);
}

package y.G.I.A;

/**
 * A base for helpers that work with the data of the controller they are attached to.
 */
public class T {
  /** The controller whose current data the helper uses. */
  protected z Ą;
}

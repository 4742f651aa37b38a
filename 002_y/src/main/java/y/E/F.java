package y.E;

/**
 * Something that changes with the progress of an animation.
 */
public interface F {
  /** Updates this object to the given progress, from 0 (start) to 1 (end). */
  void ă(double progress);
}

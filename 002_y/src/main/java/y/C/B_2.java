package y.C;

/**
 * An animation: it is prepared once, then asked to show a number of frames with rising progress,
 * and finally cleaned up.
 */
public interface B_2 {
  /** Prepares the animation before its first frame. */
  void ā();

  /** Shows the frame for the given progress, from 0 (start) to 1 (end). */
  void ā(double progress);

  /** Cleans up after the last frame. */
  void ă();

  /** Returns how long the animation should take, in milliseconds. */
  long Ă();
}

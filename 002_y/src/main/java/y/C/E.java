package y.C;

/**
 * Creates animations from other animations.
 */
public final class E {
  private E() {
  }

  /**
   * Returns an animation that shows the frames of the given one with a progress that starts and
   * ends slowly (ease in and out), over the same duration.
   */
  public static B_2 Ă(final B_2 animation) {
    return new B_2() {
      public void ā() {
        animation.ā();
      }

      public void ā(double progress) {
        // The smoothstep 3p² − 2p³ keeps 0, 0.5 and 1 in place, is flat at both ends, and maps
        // 0.25 to 0.15625.
        animation.ā(progress * progress * (3 - 2 * progress));
      }

      public void ă() {
        animation.ă();
      }

      public long Ă() {
        return animation.Ă();
      }
    };
  }
}

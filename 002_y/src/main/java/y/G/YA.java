package y.G;

/**
 * One of four directions. They form two axes: ā and its opposite ă lie on one axis, Ą and its
 * opposite Ă on the other. Instances are shared; compare them with ==.
 */
public final class YA {
  /** The first direction of the first axis. */
  public static final YA ā = new YA(0);
  /** The first direction of the second axis. */
  public static final YA Ą = new YA(1);
  /** The opposite of {@link #ā}. */
  public static final YA ă = new YA(2);
  /** The opposite of {@link #Ą}. */
  public static final YA Ă = new YA(3);

  private final int id;

  private YA(int id) {
    this.id = id;
  }

  /** Returns whether this direction lies on the first axis ({@link #ā} or {@link #ă}). */
  public boolean ā() {
    // The ids are chosen so that each direction and its opposite differ by 2 and therefore share
    // parity. Even ids (0 and 2) are ā and ă.
    return id % 2 == 0;
  }

  /** Returns whether this direction lies on the second axis ({@link #Ą} or {@link #Ă}). */
  public boolean Ą() {
    return id % 2 == 1;
  }

  /** Returns the number of this direction: 0 for {@link #ā}, 1 {@link #Ą}, 2 {@link #ă}, 3 {@link #Ă}. */
  public int ą() {
    return id;
  }

  /** Returns the opposite direction. */
  public YA Ć() {
    switch (id) {
      case 0:
        return ă;
      case 1:
        return Ă;
      case 2:
        return ā;
      // Only id 3 reaches here, because the private constructor is called just for the four
      // constants.
      default:
        return Ą;
    }
  }

  public String toString() {
    return "YA" + id;
  }
}

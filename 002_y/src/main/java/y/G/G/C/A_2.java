package y.G.G.C;

/**
 * One of four directions in cyclic order {@link #ć}, {@link #Ă}, {@link #Ą}, {@link #ā}. They form
 * two axes: ć and its opposite Ą lie on one axis, Ă and its opposite ā on the other. Instances are
 * shared; compare them with {@link #ā(A_2)} or ==.
 */
public final class A_2 {
  /** The first direction of the first axis. */
  public static final A_2 ć = new A_2(0);
  /** The first direction of the second axis. */
  public static final A_2 Ă = new A_2(1);
  /** The opposite of {@link #ć}. */
  public static final A_2 Ą = new A_2(2);
  /** The opposite of {@link #Ă}. */
  public static final A_2 ā = new A_2(3);

  /**
   * Index i must hold the direction with id i, since Ĉ, ą and Ă look their results up by id.
   */
  private static final A_2[] ALL = {ć, Ă, Ą, ā};

  private final int id;

  /**
   * The constructor is private, so these four are the only instances and == compares them.
   */
  private A_2(int id) {
    this.id = id;
  }

  /** Returns whether the given direction is this one. */
  public boolean ā(A_2 other) {
    // A null direction never matches.
    return other != null && other.id == id;
  }

  /** Returns whether this direction lies on the first axis ({@link #ć} or {@link #Ą}). */
  public boolean ā() {
    return id % 2 == 0;
  }

  /** Returns whether this direction lies on the second axis ({@link #Ă} or {@link #ā}). */
  public boolean Ć() {
    return id % 2 == 1;
  }

  /** Returns the position of this direction in the cyclic order, from 0 for {@link #ć} to 3. */
  public int ă() {
    return id;
  }

  /** Returns the next direction in the cyclic order. */
  public A_2 Ĉ() {
    return ALL[(id + 1) % 4];
  }

  /** Returns the previous direction in the cyclic order. */
  public A_2 ą() {
    // Adding 3 rather than subtracting 1 keeps the index non-negative: id 0 gives 3.
    return ALL[(id + 3) % 4];
  }

  /** Returns the opposite direction. */
  public A_2 Ă() {
    return ALL[(id + 2) % 4];
  }

  public String toString() {
    return "A_2" + id;
  }
}

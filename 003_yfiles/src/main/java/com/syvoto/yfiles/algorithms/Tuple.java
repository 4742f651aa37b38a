package com.syvoto.yfiles.algorithms;

/**
 * An immutable pair of objects. Tuples are equal if their elements are equal.
 */
public class Tuple {
  /**
   * The first element.
   */
  public final Object o1;
  /**
   * The second element.
   */
  public final Object o2;

  /**
   * Creates a tuple of the two objects.
   */
  public Tuple(Object o1, Object o2) {
    this.o1 = o1;
    this.o2 = o2;
  }

  /**
   * Creates a tuple of the two objects.
   */
  public static Tuple create(Object o1, Object o2) {
    return new Tuple(o1, o2);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Tuple)) {
      return false;
    }
    Tuple t = (Tuple) o;
    // A null element equals only null.
    return (o1 == null ? t.o1 == null : o1.equals(t.o1)) && (o2 == null ? t.o2 == null : o2.equals(t.o2));
  }

  @Override
  public int hashCode() {
    // Matches equals: equal elements give equal hashes, and null counts as 0.
    return 31 * (o1 == null ? 0 : o1.hashCode()) + (o2 == null ? 0 : o2.hashCode());
  }

  @Override
  public String toString() {
    return "(" + o1 + ", " + o2 + ")";
  }
}

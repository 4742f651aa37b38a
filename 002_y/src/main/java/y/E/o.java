package y.E;

/**
 * An immutable pair of objects that compares by its components, for use as a combined key. A
 * triple is a pair whose second component is the pair of the last two objects.
 */
public final class o {
  /** The first component. */
  public final Object first;

  /** The second component. */
  public final Object ā;

  private o(Object first, Object second) {
    this.first = first;
    this.ā = second;
  }

  /** Returns the pair of the two objects. */
  public static o ā(Object first, Object second) {
    return new o(first, second);
  }

  /** Returns the triple of the three objects. */
  public static o ā(Object first, Object second, Object third) {
    // Triples nest, so ā(a, b, c) equals ā(a, ā(b, c)) and both have the same hash.
    return new o(first, new o(second, third));
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof o)) {
      return false;
    }
    o other = (o) obj;
    // Null components equal only null components, so pairs with nulls still work as hash keys.
    return (first == null ? other.first == null : first.equals(other.first))
        && (ā == null ? other.ā == null : ā.equals(other.ā));
  }

  public int hashCode() {
    // A null component hashes as 0.
    return (first == null ? 0 : first.hashCode()) * 31 + (ā == null ? 0 : ā.hashCode());
  }

  public String toString() {
    return "(" + first + ", " + ā + ")";
  }
}

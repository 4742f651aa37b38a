/*
 * Holds two values, either of which may be null, as a value type. equals and hashCode compare both
 * fields through Objects, so pairs with equal contents act as the same map key.
 */
package com.syvoto.yfiles.graph.A;

/**
 * An immutable pair of two values.
 * @param <TFirst> The type of the first value.
 * @param <TSecond> The type of the second value.
 */
public final class G<TFirst, TSecond> {
  private final TFirst first;
  private final TSecond second;

  /**
   * Creates a pair of the two values.
   */
  public G(TFirst first, TSecond second) {
    this.first = first;
    this.second = second;
  }

  /**
   * Gets the first value.
   */
  public TFirst getFirst() {
    return first;
  }

  /**
   * Gets the second value.
   */
  public TSecond getSecond() {
    return second;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // instanceof ignores type arguments, so a G<String, String> and a G<Object, Object> with equal
    // contents compare equal.
    if (!(obj instanceof G)) {
      return false;
    }
    G<?, ?> other = (G<?, ?>) obj;
    return java.util.Objects.equals(first, other.first) && java.util.Objects.equals(second, other.second);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(first, second);
  }

  @Override
  public String toString() {
    // A null value prints as the word null, e.g. "(a, null)".
    return "(" + first + ", " + second + ")";
  }
}

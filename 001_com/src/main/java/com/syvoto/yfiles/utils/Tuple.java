package com.syvoto.yfiles.utils;

import java.util.Objects;

/**
 * An immutable pair of two values. Tuples are equal if both of their values are equal.
 * @param <T1> The type of the first value.
 * @param <T2> The type of the second value.
 */
public class Tuple<T1, T2>
{
  private final T1 first;
  private final T2 second;

  /**
   * Creates a tuple of the two values.
   */
  public Tuple(T1 first, T2 second) {
    this.first = first;
    this.second = second;
  }

  /**
   * Gets the first value.
   */
  public T1 getFirst() {
    return first;
  }

  /**
   * Gets the second value.
   */
  public T2 getSecond() {
    return second;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Any Tuple, including a subclass, with equal values compares equal whatever its exact class.
    if (!(obj instanceof Tuple)) {
      return false;
    }
    Tuple<?, ?> other = (Tuple<?, ?>) obj;
    return Objects.equals(first, other.first) && Objects.equals(second, other.second);
  }

  @Override
  public int hashCode() {
    // Hashes the same two values that equals compares, and allows nulls.
    return Objects.hash(first, second);
  }
}

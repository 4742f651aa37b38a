package com.syvoto.yfiles.algorithms;

import java.util.Random;

/**
 * A random number generator with a few convenience methods.
 */
public class YRandom extends Random {

  /**
   * Creates a generator with a seed that differs between instances.
   */
  public YRandom() {
  }

  /**
   * Creates a generator with the given seed; equal seeds give equal sequences.
   */
  public YRandom(long seed) {
    super(seed);
  }

  /**
   * Returns a random double in the range <code>[min, max)</code>.
   */
  public double nextDouble(double min, double max) {
    // If max < min, the result lies in (max, min] instead.
    return min + nextDouble() * (max - min);
  }

  /**
   * Shuffles the array in place; each permutation is equally likely.
   */
  public void permutate(Object[] array) {
    for (int i = array.length - 1; i > 0; i--) {
      // j may equal i, so an element can stay where it is. This is required for every permutation
      // to be equally likely.
      int j = nextInt(i + 1);
      Object tmp = array[i];
      array[i] = array[j];
      array[j] = tmp;
    }
  }
}

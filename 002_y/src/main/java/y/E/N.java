package y.E;

import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A random number generator with helpers for random choices.
 */
public class N extends Random {
  /** Creates a generator with a seed taken from the clock. */
  public N() {
    super();
  }

  /** Creates a generator with the given seed; equal seeds give equal sequences. */
  public N(long seed) {
    super(seed);
  }

  /** Returns a random int in the range from <code>min</code> (inclusive) to <code>max</code> (exclusive). */
  public int ă(int min, int max) {
    // max must be greater than min, or nextInt throws IllegalArgumentException. For example, ă(3,
    // 7) gives 3, 4, 5 or 6.
    return min + nextInt(max - min);
  }

  /**
   * Returns an array of <code>n</code> flags of which <code>k</code> randomly chosen ones are set
   * (all of them when k is at least n).
   */
  public boolean[] ā(int n, int k) {
    boolean[] result = new boolean[n];
    int set = 0;
    // The loop stops once k flags are set, and every set of k positions is equally likely. For
    // example, with n = 5 and k = 2 the first position is chosen with probability 2/5.
    for (int i = 0; i < n && set < k; i++) {
      // Each remaining position is chosen with probability (still needed) / (still left).
      if (nextInt(n - i) < k - set) {
        result[i] = true;
        set++;
      }
    }
    return result;
  }

  /** Puts the elements of the array into a random order. */
  public void ā(Object[] array) {
    for (int i = array.length - 1; i > 0; i--) {
      // j ranges over 0..i inclusive, so every order is equally likely.
      int j = nextInt(i + 1);
      Object t = array[i];
      array[i] = array[j];
      array[j] = t;
    }
  }

  /** Puts the elements of the list into a random order. */
  public void ā(List list) {
    // Passing this generator makes the order repeat for equal seeds.
    Collections.shuffle(list, this);
  }
}

package y.G;

/**
 * Rates the places ({@link Z}) a labeling may choose for its labels; a higher profit makes a
 * place more wanted.
 */
public interface b {
  /** Returns the profit of the given place. */
  double ā(Z candidate);
}

package A.A.A.A;

/**
 * Base of the modules of this package that select graph elements by criteria. It holds the
 * control flag of the package and the predicate used where a criterion cannot be applied.
 */
public abstract class O {
  /** Control flag of the modules of this package; they behave normally while it is false. */
  public static boolean Ĉ;

  /**
   * The predicate used where no criterion applies (an unsupported or unset criterion, a pattern
   * that cannot be compiled): it accepts nothing, so such a criterion selects no element.
   */
  public static final y.E.G Ⴍ = new Filters.ConstantFilter(false);
}

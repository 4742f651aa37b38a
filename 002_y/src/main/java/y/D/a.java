package y.D;

/**
 * A composite editor whose elements are shown as rows below it while it is expanded ({@link e}),
 * such as a group of options in an option table.
 */
abstract class a extends AbstractComposite implements e {
  /** Returns the number of elements. */
  int ŵ() {
    // This passes on the count kept by the composite base class.
    return countChildren();
  }
}

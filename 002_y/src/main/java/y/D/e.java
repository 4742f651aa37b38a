package y.D;

/**
 * A row of an option table that stands for a group of options and can be shown expanded (its
 * options as rows below it) or collapsed.
 */
interface e {
  /** Returns whether the group is shown expanded. */
  boolean ž();

  /** Shows the group expanded or collapsed. */
  void Đ(boolean expanded);
}

package D.B.A.A;

/**
 * Receives the structure of a GEDCOM file from {@link E}: the start and the end of the file, and
 * for each line the start of an element and, once all its sub-elements were reported, its end.
 */
public interface A_2 {
  /** Called before the first line. */
  void ā();

  /** Called after the last line. */
  void Ă();

  /**
   * Called for each line: its level, its cross-reference id (such as "@I1@", or null), its tag and
   * its value (or null).
   */
  void ā(int level, String id, String tag, String value);

  /** Called when the element of the given level and tag ends. */
  void ā(int level, String tag);
}

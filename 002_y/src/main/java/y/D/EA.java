package y.D;

import javax.swing.JComponent;

/**
 * A row of an option table: either a group of options or one option with its editor.
 */
interface EA {
  /** Returns the component that edits the value of this row. */
  JComponent ă();

  /** Returns whether this row is a group of options. */
  boolean Ć();

  /** Returns whether this row holds a single option. */
  boolean Ĉ();

  /** Returns whether the value of this row can be edited. */
  boolean ą();

  /** Returns the name shown for this row. */
  String ć();

  /** Returns the attribute stored under the given key, or null. */
  Object ă(String key);
}

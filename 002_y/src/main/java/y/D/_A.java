package y.D;

import javax.swing.Action;

/**
 * Supplies the texts and actions of the option dialogs by key: the localized names, tool tips and
 * messages of options and sections, and actions such as the online help of an option.
 */
public interface _A {
  /** Returns the text for the key; for a key without text, the key itself. */
  String ă(String key);

  /** Returns the action for the key, or null if there is none. */
  Action ā(String key);
}

package y.D;

import javax.swing.JComponent;

/**
 * An editor of options: it shows values of option items ({@link AA}) in a component, takes the
 * values of the items and writes its own values back to them.
 */
public interface p {
  /** Writes the values of this editor to the items. */
  void Ă();

  /** Takes the values of the items into this editor. */
  void Ą();

  /** Sets the values of this editor back to the default values of the items. */
  void ā();

  /** Returns the component that shows this editor. */
  JComponent ă();
}

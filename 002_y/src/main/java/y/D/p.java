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

  /**
   * An editor that is registered as a listener of an option item: while it takes the changes of
   * the item ({@link K#ċ()}), it is told of each new value, undefined state and enabled state.
   */
  interface B_2 extends K {
  }
}

/*
 * Ties one editor to one item in both directions. The constructor reads the two mode flags from
 * the item's attributes and registers the editor and a weakly held listener with the item. Item
 * changes come in through ItemListener, which calls the editor's setters only while auto adopt is
 * on. Editor changes go out through the fire methods, which notify the editor's own listeners
 * first and then, under auto commit, write the new state to the item. Ă() and Ą() copy the whole
 * state whatever the flags are.
 */
package y.D;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.lang.ref.WeakReference;

/**
 * Base of the editors of a single option item ({@link K}). It keeps the item, the attributes and
 * listeners of the editor, and whether the editor takes the changes of the item at once (auto
 * adopt, on by default unless the item's attribute "ItemEditor.autoAdopt" is false) and writes its
 * own changes to the item at once (auto commit, after the attribute "ItemEditor.autoCommit").
 * Subclasses keep the value, undefined and enabled states and report their changes through the
 * fire methods of this base.
 */
public abstract class U implements K, CB {
  /** Name of the value property of an editor. */
  static final String Ę = AA.ş;
  /** Name of the enabled property of an editor. */
  static final String ENABLED_PROPERTY = AA.ENABLED_PROPERTY;
  /** Name of the undefined property of an editor. */
  static final String UNDEFINED_PROPERTY = AA.UNDEFINED_PROPERTY;

  /** The item this editor edits. */
  protected final AA ě;
  /** The attributes and listeners of this editor. */
  final I ė;

  private boolean autoAdopt;
  private boolean autoCommit;

  /** Creates an editor of the item; it registers itself with the item. */
  protected U(final AA item) {
    this.ě = item;
    this.ė = new I(this);
    // Any attribute value other than Boolean.FALSE, a missing one included, leaves auto adopt on.
    // Auto commit, in contrast, needs Boolean.TRUE, so it is off unless it is asked for.
    autoAdopt = !Boolean.FALSE.equals(item.ā("ItemEditor.autoAdopt"));
    autoCommit = Boolean.TRUE.equals(item.ā("ItemEditor.autoCommit"));
    item.addEditor(this);
    item.addPropertyChangeListener(new ItemListener(this));
  }

  public AA Č() {
    return ě;
  }

  public boolean ċ() {
    return autoAdopt;
  }

  public void Ą(final boolean autoAdopt) {
    this.autoAdopt = autoAdopt;
  }

  public boolean č() {
    return autoCommit;
  }

  public void ā(final boolean autoCommit) {
    this.autoCommit = autoCommit;
  }

  /**
   * Writes the value, the undefined state and the enabled state of this editor to the item. The
   * value of an undefined editor is not written.
   */
  public void Ă() {
    // For an undefined editor the value is skipped and the item's previous value stays in place;
    // only the two flags below are written in that case.
    if (!ĉ()) {
      ě.ć(Ď());
    }
    ě.ć(ĉ());
    ě.Ċ(Ċ());
  }

  /** Takes the value, the undefined state and the enabled state of the item. */
  public void Ą() {
    // The value goes first, then the undefined and enabled states. Each setter may report its own
    // change, and with auto commit those reports write straight back to the item they were just
    // read from.
    ā(ě.Ĥ());
    Ă(ě.isValueUndefined());
    ă(ě.isEnabled());
  }

  /**
   * Sets this editor back: to the default value of an item that knows it ({@link u}), otherwise
   * to the state of the item.
   */
  public void ā() {
    // Only items of type u supply a default value; for any other item, resetting means adopting
    // the item's current state again.
    if (ě instanceof u) {
      ā(((u) ě).ĭ());
    } else {
      Ą();
    }
  }

  // ---- firing ----

  /**
   * Asks the vetoable change listeners whether the property may change; a veto is passed on to
   * the caller, who then keeps the old value.
   */
  void ā(final String property, final Object oldValue, final Object newValue)
      throws PropertyVetoException {
    // A thrown PropertyVetoException leaves this method before anything changes, so the caller
    // must ask here before it assigns its new value.
    ė.ą(property, oldValue, newValue);
  }

  /** Reports a change of the value; with auto commit the value is written to the item. */
  void ā(final Object oldValue, final Object newValue) {
    ė.Ć(Ę, oldValue, newValue);
    // Listeners hear of the change before it reaches the item. As in Ă(), an undefined editor does
    // not write its value through auto commit.
    if (autoCommit && !ĉ()) {
      ě.ć(newValue);
    }
  }

  /** Reports a change of the enabled state; with auto commit it is written to the item. */
  void ā(final boolean oldEnabled, final boolean newEnabled) {
    ė.Ć(ENABLED_PROPERTY, Boolean.valueOf(oldEnabled), Boolean.valueOf(newEnabled));
    // Unlike the value, the enabled and undefined states are written under auto commit without any
    // further condition.
    if (autoCommit) {
      ě.Ċ(newEnabled);
    }
  }

  /** Reports a change of the undefined state; with auto commit it is written to the item. */
  void Ă(final boolean oldUndefined, final boolean newUndefined) {
    ė.Ć(UNDEFINED_PROPERTY, Boolean.valueOf(oldUndefined), Boolean.valueOf(newUndefined));
    if (autoCommit) {
      ě.ć(newUndefined);
    }
  }

  /** Reports a change of another property of this editor. */
  void Ă(final String property, final Object oldValue, final Object newValue) {
    // No auto commit here: properties other than value, enabled and undefined are reported only to
    // the editor's own listeners.
    ė.Ć(property, oldValue, newValue);
  }

  // ---- listeners ----

  public void Ą(final PropertyChangeListener listener) {
    ė.ā(listener);
  }

  public void ă(final PropertyChangeListener listener) {
    ė.Ă(listener);
  }

  public void Ą(final String property, final PropertyChangeListener listener) {
    ė.ā(property, listener);
  }

  public void ă(final String property, final PropertyChangeListener listener) {
    ė.Ă(property, listener);
  }

  public void Ą(final VetoableChangeListener listener) {
    ė.ā(listener);
  }

  public void ă(final VetoableChangeListener listener) {
    ė.Ă(listener);
  }

  public void Ą(final String property, final VetoableChangeListener listener) {
    ė.ā(property, listener);
  }

  public void ă(final String property, final VetoableChangeListener listener) {
    ė.Ă(property, listener);
  }

  /**
   * Passes the changes of the item to an auto adopting editor. The editor is held weakly, so the
   * registration on the item does not keep it alive; once it is gone, the listener leaves the item.
   */
  private static final class ItemListener implements PropertyChangeListener {
    /**
     * get() returns the editor, or null once the editor was collected.
     */
    private final WeakReference ref;

    ItemListener(final U editor) {
      ref = new WeakReference(editor);
    }

    public void propertyChange(final PropertyChangeEvent event) {
      final U editor = (U) ref.get();
      // The editor is gone, so the listener removes itself, but only when the event source is an
      // AA; from any other source it stays registered.
      if (editor == null) {
        if (event.getSource() instanceof AA) {
          ((AA) event.getSource()).removePropertyChangeListener(this);
        }
        return;
      }
      // This is checked on every event, so turning auto adopt off later with Ą(false) stops
      // adoption without removing the listener.
      if (!editor.ċ()) {
        return;
      }
      final String name = event.getPropertyName();
      // The event's new value is not used; the editor reads the state from the item again.
      // Property names other than these three are ignored.
      if (Ę.equals(name)) {
        editor.ā(editor.ě.Ĥ());
      } else if (UNDEFINED_PROPERTY.equals(name)) {
        editor.Ă(editor.ě.isValueUndefined());
      } else if (ENABLED_PROPERTY.equals(name)) {
        editor.ă(editor.ě.isEnabled());
      }
    }
  }
}

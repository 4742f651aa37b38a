/*
 * Holds the shared state and event plumbing for option items: a name, a value type, tool tip text,
 * enabled and undefined flags, a property store and listener lists. Setters compare the old and
 * new values and, only on a real change, store the new value and notify PropertyChangeListeners
 * through changeSupport. The enabled and undefined setters also notify item listeners through the
 * listener list, which is built on first use. Values are turned into text and back through
 * y.E.l.Ă(), keyed by the item's type, and "<null/>" stands for a null value. Subclasses supply
 * the value itself, its type name and editor updates, and call fireValueChanged to report value
 * changes.
 */
package y.D;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

/**
 * Abstract base class for {@link O}
 * implementations.
 *
 */
public abstract class BaseOptionItem implements O, M, k {
  public static final Color DEFAULT_COLOR = Color.lightGray;

  /**
   * Special marker to indicate that a certain value is not defined or set.
   * <p>
   *   This value differs in its semantics from <code>null</code>,
   *   since <code>null</code> is also a valid value item.
   * </p>
   * @see y.D.BaseOptionItem#setValueUndefined
   * @see y.D.BaseOptionItem#setValue
   * @see y.D.BaseOptionItem#isValueUndefined
   * @see #getValue
   */
  public static final Object UNDEFINED = "y.option.OptionItem.UNDEFINED";
  public static final String CONTEXT_KEY = "OptionItem.context";
  public static final String GROUPS_KEY = "OptionItem.groups";
  public static final String LONG_DESCRIPTION_KEY = "OptionItem.longDescription";
  /**
   * ENABLED_KEY, VALUE_UNDEFINED_KEY, CLASS_TYPE_KEY and TIP_TEXT_KEY name the property-change
   * events that this class fires from its setters.
   */
  public static final String ENABLED_KEY = "enabled";
  public static final String VALUE_KEY = "value";
  public static final String VALUE_UNDEFINED_KEY = "valueUndefined";
  public static final String CLASS_TYPE_KEY = "classType";
  public static final String TIP_TEXT_KEY = "tipText";

  /**
   * One editor factory serves every item, and createDefaultEditor asks it to build an editor for
   * the calling item.
   */
  private static final PA EDITOR_FACTORY = new PA();
  protected String name;

  /**
   * Saves whether this item's current value is defined or not.
   *
   * @see BaseOptionItem#UNDEFINED
   */
  boolean valueUndefined;

  /**
   * Saves whether this item is enabled or not.
   */
  boolean enabled;

  /**
   * Created on the first addItemListener or addListener call. Every reader checks for null, so an
   * item that never had listeners allocates no list and fires nothing.
   */
  private N listeners;

  /**
   * Holds the key/value properties read by getProperty, together with the property-change and
   * vetoable listeners. Each item creates its own in the constructor.
   */
  private final I changeSupport;

  private String toolTipText;
  private Class type;

  protected BaseOptionItem() {
    this((Class) null);
  }

  protected BaseOptionItem(final Class type) {
    this(type, "");
  }

  protected BaseOptionItem(final String name) {
    this(null, name);
  }

  /**
   * All other constructors end here, and the no-argument form gives a null type and an empty name.
   * Items start enabled and, by the field default, with a defined value.
   */
  protected BaseOptionItem(final Class type, final String name) {
    this.type = type;
    this.name = name;
    this.enabled = true;
    listeners = null;
    changeSupport = new I(this);
    // This call goes to changeSupport, so it must stay after the assignment above or it would hit
    // a null field.
    setProperty("ItemEditor.autoAdopt", Boolean.TRUE);
  }

  protected void setType(final Class type){
    final Class oldClass = this.type;
    // The field is updated and CLASS_TYPE_KEY fired together, and only when DA.ā returns true for
    // the old and new classes; setToolTipText follows the same pattern.
    if (DA.ā(oldClass, type)) {
      this.type = type;
      firePropertyChange(CLASS_TYPE_KEY, oldClass, type);
    }
  }

  public Class getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public void setToolTipText(final String toolTipText) {
    final String oldTipText = this.toolTipText;
    if (DA.ā(oldTipText, toolTipText)) {
      this.toolTipText = toolTipText;
      firePropertyChange(TIP_TEXT_KEY, oldTipText, toolTipText);
    }
  }

  public String getToolTipText() {
    return toolTipText;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(final boolean enabled) {
    final boolean oldEnabled = this.enabled;
    // Passing the current state does nothing. On a change, property listeners hear of it first,
    // then item listeners through an EnabledEvent.
    if (oldEnabled != enabled) {
      this.enabled = enabled;
      firePropertyChange(ENABLED_KEY, DA.ā(oldEnabled), DA.ā(enabled));
      fireEnabledChanged(enabled);
    }
  }

  public boolean isEditable() {
    return true;
  }


  /**
   * Returns "<null/>" for a null value, which setValueFromString maps back to null. With no type
   * set, or when the conversion throws IllegalArgumentException, the result is null.
   */
  public String getValueAsString() {
    if (getValue() == null) {
      return "<null/>";
    }
    if (type != null) {
      try {
        return y.E.l.Ă().ā(getValue(), type);
      } catch (final IllegalArgumentException ex) {
        return null;
      }
    }
    return null;
  }


  /**
   * When type is null, any text other than the null marker is ignored. A failed conversion is
   * passed to y.E.R.ā and leaves the value unchanged.
   */
  public void setValueFromString(final String text) {
    if ("<null/>".equals(text)) {
      setValue(null);
    } else if (type != null) {
      try {
        setValue(y.E.l.Ă().ā(text, type));
      } catch (final IllegalArgumentException iae) {
        y.E.R.ā((Object) iae);
      }
    }
  }

  /**
   * Returns an appropriate default editor for this item.
   * <p>
   *   The implementation simply delegates to
   *   the shared {@link PA} instance.
   * </p>
   * @return an appropriate default editor.
   */
  public JComponent createDefaultEditor() {
    return EDITOR_FACTORY.ă(this).ă();
  }
  /**
   * Returns a <code>JComponent</code> to be used as editor of this item.
   * @param theLocationHint hint providing location information for a custom editor.
   * @param theId an identifier for the editor.
   * @return a <code>JComponent</code> to be used as editor of this item
   */
  public JComponent createEditor(final _A theLocationHint, final String theId) {
    // Both arguments are ignored, and the result is whatever createDefaultEditor returns.
    return createDefaultEditor();
  }

  public boolean hasLabel() {
    return true;
  }

  public abstract void updateEditor();

  public boolean isVisible() {
    return true;
  }

  public boolean isValueUndefined() {
    return valueUndefined;
  }

  public void setValueUndefined(final boolean undefined) {
    final boolean oldUndefined = valueUndefined;
    // Uses the same change guard as setEnabled: property listeners are told first, then item
    // listeners receive an UndefinedEvent.
    if (oldUndefined != undefined) {
      valueUndefined = undefined;
      firePropertyChange(VALUE_UNDEFINED_KEY, DA.ā(oldUndefined),
          DA.ā(undefined));
      fireValueUndefinedChanged(undefined);
    }
  }

  public Object getProperty(final String key) {
    return changeSupport.ā(key);
  }


  public void removeProperty(final String key) {
    changeSupport.Ă(key);
  }


  public void setProperty(final String key, final Object prop) {
    changeSupport.ā(key, prop);
  }

  public abstract String getTypeName();

  public abstract Object getValue();

  public abstract void setValue(Object value);

  // event dispatching

  protected void fireValueChanged(final Object value) {
    fireEvent(new ValueEvent(value));
  }

  protected void fireValueUndefinedChanged(final boolean undefined) {
    fireEvent(new UndefinedEvent(undefined));
  }

  /**
   * Dispatches an enabled changed event to all registered listeners.
   */
  protected void fireEnabledChanged(final boolean enabled) {
    fireEvent(new EnabledEvent(enabled));
  }

  /**
   * Returns its argument, so a caller can register a listener and keep the reference in one
   * expression.
   */
  public K addItemListener(final K l) {
    if (listeners == null) {
      listeners = new N(this, 1);
    }
    listeners.ā(l);
    return l;
  }

  public void removeItemListener(final K l) {
    if (listeners == null) {
      return;
    }
    listeners.Ą(l);
  }

  /**
   * Before any listener is added this returns Collections.EMPTY_LIST, which cannot be modified.
   */
  public List getItemListeners() {
    if (listeners == null) {
      return Collections.EMPTY_LIST;
    }
    return listeners.ā();
  }

  /**
   * Adds to the same list as addItemListener, so fireEvent walks both kinds of listener.
   */
  public void addListener(final p.B_2 l) {
    if (listeners == null) {
      listeners = new N(this, 1);
    }
    listeners.ā(l);
  }

  public void removeListener(final p.B_2 l) {
    if (listeners == null) {
      return;
    }
    listeners.Ă(l);
  }

  /**
   * Does nothing until a listener list exists. After that, the list calls the event's ā once for
   * each registered listener.
   */
  void fireEvent(final ItemEvent ie) {
    if (listeners != null) {
      listeners.ā(ie);
    }
  }

  public void addPropertyChangeListener(
      final PropertyChangeListener listener) {
    changeSupport.ā(listener);
  }

  public void removePropertyChangeListener(
      final PropertyChangeListener listener) {
    changeSupport.Ă(listener);
  }

  public void addPropertyChangeListener(final String propertyName,
                                        final PropertyChangeListener listener) {
    changeSupport.ā(propertyName, listener);
  }

  public void removePropertyChangeListener(final String propertyName,
                                           final PropertyChangeListener listener) {
    changeSupport.Ă(propertyName, listener);
  }

  protected void firePropertyChange(final String propertyName,
                                    final Object oldValue, final Object newValue) {
    changeSupport.Ć(propertyName, oldValue, newValue);
  }

  protected void firePropertyChangeEvent(final PropertyChangeEvent pce) {
    changeSupport.ą(pce);
  }

  public void addVetoableChangeListener(
      final VetoableChangeListener listener) {
    changeSupport.ā(listener);
  }

  public void removeVetoableChangeListener(
      final VetoableChangeListener listener) {
    changeSupport.Ă(listener);
  }

  public void removeVetoableChangeListener(final String propertyName,
                                           final VetoableChangeListener listener) {
    changeSupport.Ă(propertyName, listener);
  }

  public void addVetoableChangeListener(final String propertyName,
                                        final VetoableChangeListener listener) {
    changeSupport.ā(propertyName, listener);
  }

  /**
   * A PropertyVetoException thrown by a listener propagates to the caller of this method.
   */
  protected void fireVetoableChange(final String propertyName,
                                    final Object oldValue, final Object newValue)
      throws PropertyVetoException {
    changeSupport.ą(propertyName, oldValue, newValue);
  }

  protected void fireVetoableChangeEvent(final PropertyChangeEvent pce)
      throws PropertyVetoException {
    changeSupport.Ć(pce);
  }

  /**
   * Delivers a new value to a listener only when that listener's ċ() returns true. The undefined
   * and enabled events use the same check.
   */
  private static final class ValueEvent extends ItemEvent {
    private Object value;

    public ValueEvent(final Object value) {
      this.value = value;
    }


    public void dispatch(final K l) {
      if (l.ċ()) {
        l.ā(value);
      }
    }
  }

  private static final class UndefinedEvent extends ItemEvent {
    private boolean undefined;

    public UndefinedEvent(final boolean undefined) {
      this.undefined = undefined;
    }


    public void dispatch(final K l) {
      if (l.ċ()) {
        l.Ă(undefined);
      }
    }
  }

  private static final class EnabledEvent extends ItemEvent {
    private boolean enabled;

    public EnabledEvent(final boolean enabled) {
      this.enabled = enabled;
    }


    public void dispatch(final K l) {
      if (l.ċ()) {
        l.ă(enabled);
      }
    }
  }

  /**
   * Adapts the listener list's ā callback to the typed dispatch method by casting each listener to
   * K.
   */
  abstract static class ItemEvent implements N.A_2 {
    // called by the listener list for each registered listener
    public void ā(final p listener) {
      dispatch((K) listener);
    }

    public abstract void dispatch(final K l);
  }
}

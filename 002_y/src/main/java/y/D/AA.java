/*
 * Implements the state shared by option items: the value and its initial copy, the class used to
 * parse text into values, the flags, the attributes and the attached editors. Every change goes
 * through ć(Object), ć(boolean), Ċ or the attribute setter, so that listeners are told; only value
 * changes can be vetoed. Many public methods only pass on to one of these, so the behavior lives
 * in ć, ā and convert.
 */
package y.D;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A named option of an option handler ({@link sA}). An item holds a value, a value type, an
 * enabled state, a flag telling whether its value is undefined, and a map of attributes that
 * editors and renderers read. Value changes are reported to property change listeners under
 * {@link #ş} and may be vetoed by vetoable change listeners registered for that name.
 */
public abstract class AA implements M {
  /** Guard flag read by the editors and renderers of the option package; false is the normal path. */
  public static boolean Ř;

  /** Property name under which value changes are reported and vetoed. */
  public static final String ş = "value";

  /** Attribute key holding the collection of option groups ({@link NA}) this item belongs to. */
  public static final String Ś = "OptionItem.groups";

  /** Property name under which changes of the enabled state are reported. */
  static final String ENABLED_PROPERTY = "enabled";

  /** Property name under which changes of the undefined flag are reported. */
  static final String UNDEFINED_PROPERTY = "valueUndefined";

  /** The current value. */
  protected Object ť;

  private final String name;
  /**
   * Kept so that Ġ can bring the starting value back; it never changes.
   */
  private final Object initialValue;
  private final Map attributes = new HashMap();
  /**
   * The editors currently attached; addEditor keeps each of them at most once.
   */
  private final List editors = new ArrayList();
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
  private final VetoableChangeSupport vetoSupport = new VetoableChangeSupport(this);
  private boolean enabled = true;
  private boolean valueUndefined;
  private String toolTipText;
  private Class type;

  /** Creates an item with the given name and initial value. */
  protected AA(String name, Object value) {
    this.name = name;
    this.ť = value;
    this.initialValue = value;
    // The value type follows the initial value, so 5 gives Integer and Ć parses text into an
    // Integer; a null initial value gives Object, and text is then stored as it is.
    this.type = value != null ? value.getClass() : Object.class;
  }

  /** Returns the name of this item. */
  public String getName() {
    return name;
  }

  /** Returns a short name of the kind of this item, such as "Int" or "Enum". */
  public abstract String ħ();

  /** Returns the current value. */
  public Object Ĥ() {
    return ť;
  }

  /**
   * Sets the value. Vetoable listeners are asked first; a veto leaves the item unchanged. A value
   * that is set makes the value defined again.
   */
  public void ć(Object value) {
    Object old = ť;
    try {
      // The listeners are asked before anything changes; one that throws PropertyVetoException
      // stops the set silently, with no event.
      vetoSupport.fireVetoableChange(ş, old, value);
    } catch (PropertyVetoException e) {
      return;
    }
    ť = value;
    // A boolean literal selects the ć(boolean) overload, not ć(Object), since it matches without
    // boxing. The undefined flag is cleared, and its event fired, before the value event.
    ć(false);
    // PropertyChangeSupport fires nothing when old and new are equal and not null, so setting an
    // equal value again sends no value event.
    changeSupport.firePropertyChange(ş, old, value);
  }

  /** Marks the value as undefined (true) or defined (false). */
  public void ć(boolean undefined) {
    boolean old = valueUndefined;
    if (old != undefined) {
      valueUndefined = undefined;
      changeSupport.firePropertyChange(UNDEFINED_PROPERTY, Boolean.valueOf(old), Boolean.valueOf(undefined));
    }
  }

  /** Returns whether the value is undefined. */
  public boolean isValueUndefined() {
    return valueUndefined;
  }

  /** Puts the value back to the one the item was created with. */
  public void Ġ() {
    // Goes through ć(Object), so veto listeners can refuse the reset as well.
    ć(initialValue);
  }

  /** Returns the value as text, or null for a null value. */
  public String ğ() {
    return ť == null ? null : String.valueOf(ť);
  }

  /**
   * Sets the value from its text form. The text is converted to the value type of this item when
   * that type is a number, a boolean or a character; otherwise the text itself becomes the value.
   */
  public void Ć(String text) {
    ć(convert(text, type));
  }

  /**
   * The text is trimmed before parsing; text that is not a number makes valueOf throw
   * NumberFormatException, so Ć fails before any listener is asked. Boolean.valueOf gives true
   * only for "true" in any case, so "yes" becomes false.
   */
  static Object convert(String text, Class type) {
    if (text == null) {
      return null;
    }
    if (type == Integer.class || type == Integer.TYPE) {
      return Integer.valueOf(text.trim());
    } else if (type == Double.class || type == Double.TYPE) {
      return Double.valueOf(text.trim());
    } else if (type == Float.class || type == Float.TYPE) {
      return Float.valueOf(text.trim());
    } else if (type == Long.class || type == Long.TYPE) {
      return Long.valueOf(text.trim());
    } else if (type == Short.class || type == Short.TYPE) {
      return Short.valueOf(text.trim());
    } else if (type == Byte.class || type == Byte.TYPE) {
      return Byte.valueOf(text.trim());
    } else if (type == Boolean.class || type == Boolean.TYPE) {
      return Boolean.valueOf(text.trim());
    } else if ((type == Character.class || type == Character.TYPE) && text.length() > 0) {
      return Character.valueOf(text.charAt(0));
    }
    return text;
  }

  /** Returns whether the item is enabled. */
  public boolean isEnabled() {
    return enabled;
  }

  /** Enables or disables the item. */
  public void Ċ(boolean enabled) {
    boolean old = this.enabled;
    // Events only on a real change, so disabling a disabled item is silent.
    if (old != enabled) {
      this.enabled = enabled;
      changeSupport.firePropertyChange(ENABLED_PROPERTY, Boolean.valueOf(old), Boolean.valueOf(enabled));
    }
  }

  /** Returns whether an editor shows a label with the item name beside this item. */
  public boolean Ĭ() {
    return true;
  }

  /** Returns the tool tip text, or null. */
  public String getToolTipText() {
    return toolTipText;
  }

  public void setToolTipText(String text) {
    this.toolTipText = text;
  }

  /** Sets the value type of this item. */
  public void Ă(Class type) {
    this.type = type;
  }

  public Class getValueType() {
    return type;
  }

  /** Returns the value type of this item. */
  public Class getType() {
    return type;
  }

  /** Sets the value type of this item (same as {@link #Ă(Class)}). */
  protected void setType(Class type) {
    Ă(type);
  }

  /** Sets the value (same as {@link #ć(Object)}). */
  public void setValue(Object value) {
    ć(value);
  }

  /** Returns the attribute stored under the given key (same as {@link #ā(String)}). */
  public Object getProperty(String key) {
    return ā(key);
  }

  /** Stores an attribute (same as {@link #ā(String, Object)}). */
  public void setProperty(String key, Object value) {
    ā(key, value);
  }

  /** Returns the attribute stored under the given key, or null. */
  public Object ā(String key) {
    return attributes.get(key);
  }

  /** Stores an attribute; a null value removes it. Listeners hear of the change under the key. */
  public void ā(String key, Object value) {
    // remove or put returns the previous attribute, which becomes the old value of the event; the
    // event is named by the attribute key, so listeners registered under that key hear it.
    Object old = value == null ? attributes.remove(key) : attributes.put(key, value);
    changeSupport.firePropertyChange(key, old, value);
  }

  /** Registers a listener that may veto changes of the named property. */
  public void Ă(String property, VetoableChangeListener listener) {
    vetoSupport.addVetoableChangeListener(property, listener);
  }

  public void removeVetoableChangeListener(String property, VetoableChangeListener listener) {
    vetoSupport.removeVetoableChangeListener(property, listener);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(property, listener);
  }

  /** Reports a change of the named property to the property change listeners. */
  protected void firePropertyChange(String property, Object oldValue, Object newValue) {
    changeSupport.firePropertyChange(property, oldValue, newValue);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(property, listener);
  }

  /**
   * Returns the component of a new editor of this item ({@link PA}); texts come from the factory
   * (null for none). The key prefix names the section the item is shown in.
   */
  public javax.swing.JComponent ā(_A factory, String keyPrefix) {
    // A new editor on every call, so several editors may show one item at once.
    return new PA().ā(this, factory).ă();
  }

  /** Returns the editors that currently show this item. */
  public List ĩ() {
    // A copy, so callers may attach or remove editors while going through the result.
    return new ArrayList(editors);
  }

  public void addEditor(Object editor) {
    // Uses equals, so an editor equal to one already present is not added.
    if (!editors.contains(editor)) {
      editors.add(editor);
    }
  }

  public void removeEditor(Object editor) {
    editors.remove(editor);
  }

  public String toString() {
    return name + "=" + ť;
  }
}

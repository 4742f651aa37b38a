/*
 * Keeps an item's value within a private copy of a choice list. The constructors clamp the
 * starting index into range, and ć rejects any non-null value outside the list. The two methods
 * that replace the list first swap the array and fire Ʃ, then repair the selection. Every accessor
 * returns a copy, so the list changes only through the Ă overloads that take arrays.
 */
package y.D;

/**
 * An option item whose value is one of a fixed list of choices. The value is always an element of
 * the choice list (or null when the list is empty).
 */
public class aA extends AA implements v {
  /** Attribute key for the list cell renderer that shows the choices. */
  public static final String Ʀ = "EnumOptionItem.renderer";

  /** Property name under which changes of the choice list are reported. */
  public static final String Ʃ = "EnumOptionItem.items";

  /** Attribute key telling editors to draw the choices with the renderer stored under {@link #Ʀ}. */
  public static final String USE_RENDERER_KEY = "EnumOptionItem.useRenderer";

  private Object[] items;

  /** Creates the item with the given choices and the choice at the given index selected. */
  public aA(final String name, final Object[] items, final int index) {
    // The index is clamped into 0..length-1: with three choices, index 7 selects items[2] and -1
    // selects items[0]. An empty array gives null, and a null array throws NullPointerException
    // here.
    super(name, items.length > 0 ? items[Math.max(0, Math.min(index, items.length - 1))] : null);
    this.items = items.clone();
    // This passes the array's runtime component type, not the type of its elements: a String[]
    // gives String.class, and a new Object[] gives Object.class whatever it holds.
    Ă(items.getClass().getComponentType());
  }

  /** Creates the item with the given choices and the given choice selected. */
  public aA(final String name, final Object[] items, final Object value) {
    // An unknown value gives -1, which is raised to 0, so the first choice is selected instead of
    // the call failing.
    this(name, items, Math.max(0, indexIn(items, value)));
  }

  /**
   * Uses the same equality as the check in ć: null matches only a null entry, and otherwise the
   * entry's equals decides.
   */
  private static int indexIn(final Object[] items, final Object value) {
    for (int i = 0; i < items.length; i++) {
      if (items[i] == null ? value == null : items[i].equals(value)) {
        return i;
      }
    }
    return -1;
  }

  public String ħ() {
    return "Enum";
  }

  /** Sets whether editors draw the choices with the renderer stored under {@link #Ʀ}. */
  public void ċ(final boolean useRenderer) {
    ā(USE_RENDERER_KEY, Boolean.valueOf(useRenderer));
  }

  /** Returns a copy of the choices. */
  public Object[] Ğ() {
    return items.clone();
  }

  /** Returns a copy of the current choices. */
  public Object[] ň() {
    return Ğ();
  }

  /** Returns the index of the current value in the choice list, or -1 if it is not one of them. */
  public int getIndex() {
    return indexIn(items, Ĥ());
  }

  /** Selects the choice at the given index. */
  public void Ă(final int index) {
    if (index < 0 || index >= items.length) {
      throw new IndexOutOfBoundsException("index " + index + " outside 0.." + (items.length - 1));
    }
    // Goes through the overriding ć, which finds the element again, so the check passes.
    ć(items[index]);
  }

  /**
   * Replaces the choices. The current value stays when it is one of the new choices; otherwise the
   * first choice is selected.
   */
  public void Ă(final Object[] newItems) {
    // The value is read before the swap because afterwards getIndex already looks in the new list.
    final Object value = Ĥ();
    final Object[] oldItems = items;
    this.items = newItems.clone();
    // The event carries the old array itself and a copy of the new one. Listeners hear of the new
    // list before the value is repaired.
    firePropertyChange(Ʃ, oldItems, Ğ());
    // Example: value B and new list {C, D}: B is not found, so C is selected. With an empty new
    // list a non-null value is cleared through super.ć, which skips this class's check; a value
    // that is already null is left alone.
    if (getIndex() < 0 && items.length > 0) {
      ć(items[0]);
    } else if (items.length == 0 && value != null) {
      super.ć((Object) null);
    }
  }

  /** Replaces the choices and selects the given one. */
  public void Ă(final Object[] newItems, final Object value) {
    final Object[] oldItems = items;
    this.items = newItems.clone();
    firePropertyChange(Ʃ, oldItems, Ğ());
    // A null value selects the first choice. A non-null value that is not among the new choices
    // makes ć throw after the list has already been replaced and announced.
    ć(value != null ? value : items.length > 0 ? items[0] : null);
  }

  /** Accepts only values that are among the choices; null is accepted as "nothing selected". */
  public void ć(final Object value) {
    // null passes even when the list has choices, so getIndex can then return -1.
    if (value != null && indexIn(items, value) < 0) {
      throw new IllegalArgumentException(value + " is not a choice of " + getName());
    }
    super.ć(value);
  }

  /** Selects the choice whose text form equals the given text. */
  public void Ć(final String text) {
    for (int i = 0; i < items.length; i++) {
      // String.valueOf makes a null entry match the text "null". When two entries print the same
      // text, the first one wins.
      if (String.valueOf(items[i]).equals(text)) {
        Ă(i);
        return;
      }
    }
    throw new IllegalArgumentException(text + " is not a choice of " + getName());
  }
}

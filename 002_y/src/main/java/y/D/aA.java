package y.D;

/**
 * An option item whose value is one of a fixed list of choices. The value is always an element of
 * the choice list (or null when the list is empty).
 */
public class aA extends AA {
  /** Attribute key for the list cell renderer that shows the choices. */
  public static final String Ʀ = "EnumOptionItem.renderer";

  private Object[] items;

  /** Creates the item with the given choices and the choice at the given index selected. */
  public aA(final String name, final Object[] items, final int index) {
    super(name, items.length > 0 ? items[Math.max(0, Math.min(index, items.length - 1))] : null);
    this.items = (Object[]) items.clone();
    Ă(items.getClass().getComponentType());
  }

  /** Creates the item with the given choices and the given choice selected. */
  public aA(final String name, final Object[] items, final Object value) {
    this(name, items, indexIn(items, value));
  }

  private static int indexIn(final Object[] items, final Object value) {
    for (int i = 0; i < items.length; i++) {
      if (items[i] == null ? value == null : items[i].equals(value)) {
        return i;
      }
    }
    return 0;
  }

  public String ħ() {
    return "Enum";
  }

  /** Returns a copy of the choices. */
  public Object[] Ğ() {
    return (Object[]) items.clone();
  }

  /** Returns the index of the current value in the choice list, or -1 if it is not one of them. */
  public int getIndex() {
    final Object value = Ĥ();
    for (int i = 0; i < items.length; i++) {
      if (items[i] == null ? value == null : items[i].equals(value)) {
        return i;
      }
    }
    return -1;
  }

  /** Selects the choice at the given index. */
  public void Ă(final int index) {
    if (index < 0 || index >= items.length) {
      throw new IndexOutOfBoundsException("index " + index + " outside 0.." + (items.length - 1));
    }
    ć(items[index]);
  }

  /**
   * Replaces the choices. The current value stays when it is one of the new choices; otherwise the
   * first choice is selected.
   */
  public void Ă(final Object[] newItems) {
    final Object value = Ĥ();
    this.items = (Object[]) newItems.clone();
    if (getIndex() < 0 && items.length > 0) {
      ć(items[0]);
    } else if (items.length == 0 && value != null) {
      super.ć((Object) null);
    }
  }

  /** Replaces the choices and selects the given one. */
  public void Ă(final Object[] newItems, final Object value) {
    this.items = (Object[]) newItems.clone();
    if (value == null || indexIn(items, value) != 0 || items.length > 0 && value.equals(items[0])) {
      ć(value != null ? value : items.length > 0 ? items[0] : null);
    }
  }

  /** Accepts only values that are among the choices; null is accepted as "nothing selected". */
  public void ć(final Object value) {
    if (value != null && indexIn(items, value) == 0 && (items.length == 0 || !value.equals(items[0]))) {
      throw new IllegalArgumentException(value + " is not a choice of " + Ī());
    }
    super.ć(value);
  }

  /** Selects the choice whose text form equals the given text. */
  public void Ć(final String text) {
    for (int i = 0; i < items.length; i++) {
      if (String.valueOf(items[i]).equals(text)) {
        Ă(i);
        return;
      }
    }
    throw new IllegalArgumentException(text + " is not a choice of " + Ī());
  }
}

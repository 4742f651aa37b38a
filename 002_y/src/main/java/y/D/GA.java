/*
 * Holds the ordered option items of one named section as the elements of a raw list, plus a map of
 * string-keyed attributes. Callers read items by position or by name, and store per-section state
 * in the attributes, such as the object kept under ʈ.
 */
package y.D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A named section of an option handler ({@link sA}). Its elements are the items ({@link AA}) of the
 * section in the order they are shown.
 */
public class GA extends ArrayList {
  /** Attribute key of the object that keeps whether the section is shown expanded. */
  public static final String ʈ = "OptionSection.expandedTracker";

  private final String name;
  private final Map attributes = new HashMap();

  public GA(final String name) {
    this.name = name;
  }

  /** Returns the name of this section. */
  public String getName() {
    return name;
  }

  /** Returns the number of items in this section. */
  public int Ų() {
    return size();
  }

  /** Returns the item at the given position. */
  public AA ą(final int index) {
    return (AA) get(index);
  }

  /** Returns the attribute stored under the given key, or null. */
  public Object ā(final String key) {
    return attributes.get(key);
  }

  /** Stores an attribute of this section; a null value removes it. */
  public void ā(final String key, final Object value) {
    if (value == null) {
      attributes.remove(key);
    } else {
      attributes.put(key, value);
    }
  }

  /** Returns the item of this section with the given name, or null. */
  public AA getItem(final String itemName) {
    // Linear scan in list order, so with two items of the same name the first one is returned; an
    // item whose name is null makes the equals call throw.
    for (int i = 0; i < size(); i++) {
      final AA item = (AA) get(i);
      if (item.getName().equals(itemName)) {
        return item;
      }
    }
    return null;
  }
}

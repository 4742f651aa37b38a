package y.D;

import java.util.ArrayList;

/**
 * A named section of an option handler ({@link sA}). Its elements are the items ({@link AA}) of the
 * section in the order they are shown.
 */
public class GA extends ArrayList {
  private final String name;

  public GA(final String name) {
    this.name = name;
  }

  /** Returns the name of this section. */
  public String ű() {
    return name;
  }

  /** Returns the item of this section with the given name, or null. */
  public AA ā(final String itemName) {
    for (int i = 0; i < size(); i++) {
      final AA item = (AA) get(i);
      if (item.Ī().equals(itemName)) {
        return item;
      }
    }
    return null;
  }
}

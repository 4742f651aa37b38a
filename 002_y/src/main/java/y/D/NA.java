package y.D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A group of option items that belong together, for example to be shown under one title
 * (attribute "OptionGroup.title") or to be enabled together. Each item records the groups it
 * belongs to under {@link AA#Ś}.
 */
public class NA {
  private final List items = new ArrayList();
  private final Map attributes = new HashMap();

  public NA() {
  }

  /** Adds an item to this group and returns the item. */
  public AA č(final AA item) {
    // An item already in the group is not added again, so this group also appears only once among
    // the item's groups.
    if (!items.contains(item)) {
      items.add(item);
      Collection groups = (Collection) item.ā(AA.Ś);
      // The first group of an item creates the collection under AA.Ś. Later groups add to that
      // same collection.
      if (groups == null) {
        groups = new ArrayList();
        item.ā(AA.Ś, groups);
      }
      groups.add(this);
    }
    return item;
  }

  /** Returns the items of this group. */
  public List getItems() {
    return new ArrayList(items);
  }

  /** Stores an attribute of this group; a null value removes it. */
  public void ā(final String key, final Object value) {
    if (value == null) {
      attributes.remove(key);
    } else {
      attributes.put(key, value);
    }
  }

  /** Returns the attribute stored under the given key, or null. */
  public Object ā(final String key) {
    return attributes.get(key);
  }
}

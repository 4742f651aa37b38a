/*
 * Flattens a handler's items into a Properties object that the caller owns; it only adds or
 * replaces keys and never removes any.
 */
package y.D;

import java.util.Iterator;
import java.util.Properties;

/**
 * Writes the values of option handlers ({@link sA}) into properties: each item with a value gets
 * the key <code>handlerName.itemName</code> and its value as text.
 */
public class bA {
  private final Properties properties;

  /** Creates the writer for the given properties. */
  public bA(final Properties properties) {
    this.properties = properties;
  }

  /** Writes the values of the items of the given handler. */
  public void ā(final sA handler) {
    for (Iterator it = handler.getItems().iterator(); it.hasNext(); ) {
      final AA item = (AA) it.next();
      // Undefined items, and items whose text is null, are skipped, so an earlier entry stored for
      // them stays as it was. Items with the same name in different sections share one key, and
      // the later section wins.
      final String text = item.isValueUndefined() ? null : item.ğ();
      if (text != null) {
        properties.setProperty(handler.getName() + "." + item.getName(), text);
      }
    }
  }
}

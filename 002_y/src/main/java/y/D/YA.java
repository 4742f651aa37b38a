package y.D;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Supplies texts and actions ({@link _A}) from resource bundles. Bundles are added by base name
 * ({@link #Ć(String)}) and asked in the order they were added. The action for a key opens the
 * address the bundles give for that key in the browser.
 */
public class YA implements _A {
  private final List bundles = new ArrayList();

  /** Creates the supplier without bundles; every key then stands for itself. */
  public YA() {
  }

  /**
   * Adds the resource bundle with the given base name for the default locale.
   * @throws MissingResourceException if there is no such bundle
   */
  public void Ć(String baseName) {
    bundles.add(ResourceBundle.getBundle(baseName));
  }

  /** Returns the text the first bundle that knows the key gives, or null if none does. */
  private String lookup(String key) {
    // Bundles are asked in the order they were added, so an earlier bundle wins over a later one
    // for the same key.
    for (int i = 0; i < bundles.size(); i++) {
      ResourceBundle bundle = (ResourceBundle) bundles.get(i);
      if (bundle.containsKey(key)) {
        return bundle.getString(key);
      }
    }
    return null;
  }

  public String ă(String key) {
    String text = lookup(key);
    // A key without text comes back as it is, so a missing text still shows something.
    return text != null ? text : key;
  }

  /**
   * Returns an action that opens the address the bundles give for the key in the browser, or null
   * if they give none.
   */
  public Action ā(String key) {
    final String address = lookup(key);
    // A blank address gives no action rather than one that fails when used.
    if (address == null || address.trim().length() == 0) {
      return null;
    }
    return new AbstractAction(address) {
      public void actionPerformed(ActionEvent e) {
        try {
          // The address is trimmed because bundle values can carry spaces; the untrimmed text is
          // still the action's name.
          Desktop.getDesktop().browse(new URI(address.trim()));
        } catch (Exception ex) {
          // The address cannot be shown (no browser, or not a valid address); it is reported.
          System.err.println("Cannot open " + address + ": " + ex);
        }
      }
    };
  }
}

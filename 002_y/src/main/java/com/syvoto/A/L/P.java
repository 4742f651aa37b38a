package com.syvoto.A.L;

import com.syvoto.A.I_2;
import com.syvoto.A.a.O;

import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Localizes actions from resources. The resources of an action are found under its name (the
 * value of {@link Action#NAME} when it is configured) followed by a dot and the property, for
 * example "AddEntryAction.NAME", "AddEntryAction.SHORT_DESCRIPTION" or "AddEntryAction.SMALL_ICON".
 * A key that the resources resolve to itself counts as missing and leaves the property unchanged.
 * Icons are image resources found by the class loader of the context, or else by the one of this
 * class.
 */
public class P {
  /**
   * Returns the shared instance.
   */
  @NotNull
  public static P ā() {
    // The instance comes from com.syvoto.A.a.M.ĩ(), and every caller of this method gets it from
    // there.
    return com.syvoto.A.a.M.ĩ().ā(P.class);
  }

  /**
   * Sets the name, the description, the icon, the accelerator and the mnemonic of the action.
   */
  public void ā(@NotNull Action action, @NotNull O context, @NotNull I_2 resources) {
    // The current NAME is the resource key, so an action without a name is left untouched.
    final String key = keyOf(action);
    if (key == null) {
      return;
    }
    // the icon is looked up first, while the name still holds the key
    configureIcon(action, key, context, resources);
    final String description = lookup(resources, key, "SHORT_DESCRIPTION");
    if (description != null) {
      action.putValue(Action.SHORT_DESCRIPTION, description);
    }
    final String accelerator = lookup(resources, key, "ACCELERATOR_KEY");
    if (accelerator != null) {
      // KeyStroke.getKeyStroke returns null for text it cannot parse, and then no accelerator is
      // set.
      final KeyStroke stroke = KeyStroke.getKeyStroke(accelerator);
      if (stroke != null) {
        action.putValue(Action.ACCELERATOR_KEY, stroke);
      }
    }
    final String mnemonic = lookup(resources, key, "MNEMONIC_KEY");
    if (mnemonic != null && mnemonic.length() > 0) {
      // Only the first character of the value counts. An empty value leaves the mnemonic
      // unchanged.
      action.putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.getExtendedKeyCodeForChar(mnemonic.charAt(0))));
    }
    // Replacing NAME changes the key that a later call of this method or of Ă builds its lookups
    // from.
    final String name = lookup(resources, key, "NAME");
    if (name != null) {
      action.putValue(Action.NAME, name);
    }
  }

  /**
   * Sets only the icon of the action.
   */
  public void Ă(@NotNull Action action, @NotNull O context, @NotNull I_2 resources) {
    final String key = keyOf(action);
    if (key != null) {
      configureIcon(action, key, context, resources);
    }
  }

  private static String keyOf(Action action) {
    final Object name = action.getValue(Action.NAME);
    return name != null ? name.toString() : null;
  }

  private static void configureIcon(Action action, String key, O context, I_2 resources) {
    final String path = lookup(resources, key, "SMALL_ICON");
    if (path == null) {
      return;
    }
    ClassLoader loader = context.ā(ClassLoader.class);
    if (loader == null) {
      loader = P.class.getClassLoader();
    }
    // ClassLoader.getResource takes names without a leading slash, so "/icons/add.png" is looked
    // up as "icons/add.png".
    final URL url = loader.getResource(path.startsWith("/") ? path.substring(1) : path);
    if (url != null) {
      action.putValue(Action.SMALL_ICON, new ImageIcon(url));
    }
  }

  @Nullable
  private static String lookup(I_2 resources, String key, String property) {
    final String resourceKey = key + '.' + property;
    try {
      final String value = resources.ā(resourceKey);
      // Resources that answer a missing key with the key itself, as D_2 does, count as having no
      // value here.
      return value == null || value.equals(resourceKey) ? null : value;
    } catch (RuntimeException e) {
      // resources that throw for unknown keys count as missing
      return null;
    }
  }
}

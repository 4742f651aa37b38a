package com.syvoto.yfiles.view;

import java.util.ResourceBundle;

import javax.annotation.Nonnull;

/**
 * Looks up the texts of the view, e.g. the names of undo units: the bundle set on
 * {@link CanvasResourceBundle#INSTANCE} is asked first, then the built-in defaults.
 */
public final class _A {
  private _A() {
  }

  /**
   * Gets the text for <code>key</code>; a key that no bundle knows is returned as it is.
   */
  @Nonnull
  public static String ā(@Nonnull String key) {
    ResourceBundle resources = CanvasResourceBundle.INSTANCE.getResources();
    // The custom bundle is asked only for keys it has, so a partial bundle falls back to the
    // defaults key by key instead of throwing MissingResourceException.
    if (resources != null && resources.containsKey(key)) {
      return resources.getString(key);
    }
    ResourceBundle defaults = CanvasResourceBundle.INSTANCE.getDefaults();
    return defaults.containsKey(key) ? defaults.getString(key) : key;
  }
}

package com.syvoto.yfiles.view;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.KeyStroke;

/**
 * Holds the resources of the canvas code: strings, the key strokes of commands and templates or
 * other values, keyed by strings, {@link ResourceKey}s or template keys. The map starts empty;
 * whoever provides resources puts them into {@link #getResources()}, and every caller falls back to
 * its own default when an entry is missing.
 */
@Deprecated
@com.syvoto.yfiles.utils.Internal
public final class CanvasResources {
  /**
   * One static map, shared by every caller in the process.
   */
  private static final Map<Object, Object> resources = new HashMap<Object, Object>();

  private static final KeyStrokeParser keyStrokeParser = new KeyStrokeParser();

  private CanvasResources() {
  }

  /**
   * Gets the map of all resources. It is the live map, so entries put into it are seen by all
   * later lookups.
   */
  @Nonnull
  public static Map<Object, Object> getResources() {
    return resources;
  }

  /**
   * Gets the resource string with the given key.
   * @return the string, or <code>null</code> if there is no string entry with that key
   */
  @Nullable
  public static String getString(@Nonnull String key) {
    Object value = resources.get(key);
    // An entry that is not a String is treated as missing.
    return value instanceof String ? (String) value : null;
  }

  /**
   * Gets the key strokes of the command with the given name. They are read from the string entry
   * <code>name + "Key"</code>, which holds the key combinations separated by <code>;</code>, for
   * example <code>"Ctrl+Z;Alt+Back"</code>. Combinations that cannot be parsed are skipped.
   * @return the key strokes, or <code>null</code> if there are none
   */
  @Nullable
  public static List<KeyStroke> getGestures(@Nonnull String name) {
    // For example, the name "Undo" reads the entry "UndoKey".
    String keys = getString(name + "Key");
    if (keys == null || keys.isEmpty()) {
      return null;
    }
    List<KeyStroke> strokes = new java.util.ArrayList<KeyStroke>();
    // split drops trailing empty strings, so a trailing ";" adds nothing.
    for (String key : keys.split(";")) {
      try {
        Object stroke = keyStrokeParser.parse(key);
        // A parse result that is not a KeyStroke is skipped.
        if (stroke instanceof KeyStroke) {
          strokes.add((KeyStroke) stroke);
        }
      } catch (UnsupportedOperationException e) {
        // skip the combination that cannot be read, keep the others
      }
    }
    // An empty list becomes null, so an entry with nothing usable looks the same as a missing one.
    return strokes.isEmpty() ? null : strokes;
  }
}

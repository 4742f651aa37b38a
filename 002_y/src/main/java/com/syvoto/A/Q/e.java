package com.syvoto.A.Q;

import java.awt.Cursor;
import java.awt.Window;
import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the wait cursor on the windows of the application while a long operation runs, for example
 * an export. Calls of {@link #ā()} and {@link #Ă()} come in pairs and may be nested; the cursors
 * are restored when the outermost operation ends.
 */
public class e {
  private int depth;
  private final Map<Window, Cursor> savedCursors = new IdentityHashMap<Window, Cursor>();

  /**
   * Returns the shared instance.
   */
  @NotNull
  public static e ă() {
    // Nesting is counted per instance, so starts and ends have to go to this shared one.
    return com.syvoto.A.a.M.ĩ().ā(e.class);
  }

  /**
   * Starts an operation: the first one shows the wait cursor on all visible windows.
   */
  public synchronized void ā() {
    // Only the outermost start saves and replaces cursors; nested starts only count.
    if (depth++ == 0) {
      final Cursor wait = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
      for (final Window window : Window.getWindows()) {
        // Hidden windows are skipped, and windows shown later keep their own cursor.
        if (window.isShowing()) {
          savedCursors.put(window, window.getCursor());
          window.setCursor(wait);
        }
      }
    }
  }

  /**
   * Ends an operation: when the last one ends, the windows get their former cursors back.
   */
  public synchronized void Ă() {
    // An end without a start is ignored, so depth never drops below zero.
    if (depth == 0) {
      return;
    }
    if (--depth == 0) {
      for (final Map.Entry<Window, Cursor> entry : savedCursors.entrySet()) {
        entry.getKey().setCursor(entry.getValue());
      }
      // Clearing drops the windows, so closed ones are not held on to.
      savedCursors.clear();
    }
  }
}

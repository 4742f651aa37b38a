package com.syvoto.A.B.L;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.Nullable;

import y.J.hB;

/**
 * A view mode that shows a popup menu of actions when a button other than the left one is released
 * over the view. The actions are named by a comma separated list of keys of the action map of the
 * view's component; the key <code>-</code> stands for a separator, and keys without an action are
 * left out.
 */
public class G extends hB {
  private final List<String> keys = new ArrayList<String>();
  private JPopupMenu menu;

  /**
   * @param actions the comma separated keys of the actions, or <code>null</code> for none
   */
  public G(@Nullable final String actions) {
    if (actions != null) {
      // Blank keys and surrounding spaces are dropped, so "a, ,b" yields the two keys a and b.
      for (String key : actions.split(",")) {
        final String trimmed = key.trim();
        if (trimmed.length() > 0) {
          keys.add(trimmed);
        }
      }
    }
  }

  /**
   * Drops the menu built before, so that the next one shows the current names of the actions, for
   * example after the language was changed.
   */
  public void ė() {
    menu = null;
  }

  /** Release of another button: shows the menu at the point. */
  public void ď(final double x, final double y) {
    // Ď is dereferenced below, so while it is null a release does nothing.
    if (Ď == null) {
      return;
    }
    final JComponent component = Ď.ņ();
    // Built once on first use and then kept; actions added to the action map later appear only
    // after ė().
    if (menu == null) {
      menu = createMenu(component);
    }
    // If no key found an action, the menu stays empty and is not shown.
    if (menu.getComponentCount() > 0) {
      menu.show(component, Ď.toViewX(x), Ď.toViewY(y));
    }
  }

  private JPopupMenu createMenu(final JComponent component) {
    final JPopupMenu result = new JPopupMenu();
    boolean separatorPending = false;
    for (String key : keys) {
      if ("-".equals(key)) {
        // A separator is only remembered once something was added and is only written before the
        // next action, so leading, trailing and repeated separators never appear.
        separatorPending = result.getComponentCount() > 0;
        continue;
      }
      final Action action = component.getActionMap().get(key);
      if (action != null) {
        if (separatorPending) {
          result.addSeparator();
          separatorPending = false;
        }
        result.add(action);
      }
    }
    return result;
  }
}

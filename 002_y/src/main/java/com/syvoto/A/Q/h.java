package com.syvoto.A.Q;

import com.syvoto.A.X.X;

/**
 * Notified when an entry of a popup menu built by {@link PopupMenuBuilder} is chosen, or when the popup closes
 * without a choice.
 */
public interface h {
  /**
   * Called when the given entry is chosen.
   *
   * @param entry    the chosen entry
   * @param menuItem {@code true} if the entry was chosen through a menu item, {@code false} if
   *                 through a list
   */
  void ā(X entry, boolean menuItem);

  /**
   * Called when the popup is canceled without a choice.
   */
  void ā();
}

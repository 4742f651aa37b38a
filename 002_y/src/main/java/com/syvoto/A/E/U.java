/*
 * Turns the children of a tree node into Swing popup entries, and fill recurses into every child
 * whose ē() is true. ċ and Ċ differ only in the enabledOnly flag they pass to fill. fill and add
 * each write to exactly one of popup or submenu, and the other one is null. An action of type F
 * gets the popup's context before its enabled state is read, so the filtering in Ċ sees the state
 * for that context.
 */
package com.syvoto.A.E;

import com.syvoto.A.X.X;
import com.syvoto.A.a.O;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a popup menu from a node of the configuration tree: a child with children becomes a
 * submenu, a child named <code>-</code> a separator, and every other child the item of the action
 * it stands for. Actions that work in a context ({@link com.syvoto.A.L.A.F}) get the context of the
 * popup.
 */
public class U {
  private final X menu;

  /**
   * @param menu the node of the menu, or <code>null</code> for an empty menu
   */
  public U(@Nullable X menu) {
    this.menu = menu;
  }

  /**
   * Builds the popup menu with all its entries.
   */
  @NotNull
  public JPopupMenu ċ(@NotNull O context) {
    final JPopupMenu popup = new JPopupMenu();
    if (menu != null) {
      fill(popup, null, menu, context, false);
    }
    return popup;
  }

  /**
   * Builds the popup menu without the entries whose actions are disabled in the context.
   */
  @NotNull
  public JPopupMenu Ċ(@NotNull O context) {
    final JPopupMenu popup = new JPopupMenu();
    if (menu != null) {
      fill(popup, null, menu, context, true);
    }
    return popup;
  }

  /**
   * Exactly one of popup and submenu is non-null: the top call passes only the popup, and each
   * recursive call passes only the submenu it is filling.
   */
  private static void fill(@Nullable JPopupMenu popup, @Nullable JMenu submenu, @NotNull X node,
                           @NotNull O context, boolean enabledOnly) {
    for (X child : node.Ē()) {
      if ("-".equals(child.getName())) {
        if (popup != null) {
          popup.addSeparator();
        } else {
          submenu.addSeparator();
        }
      } else if (child.ē()) {
        final JMenu sub = new JMenu(child.getName());
        fill(null, sub, child, context, enabledOnly);
        // An empty submenu, for example one whose actions enabledOnly filtered out, is dropped
        // rather than shown.
        if (sub.getMenuComponentCount() > 0) {
          add(popup, submenu, sub);
        }
      } else {
        final Action action = child.ā(Action.class);
        // A child that carries no Action is skipped without notice.
        if (action == null) {
          continue;
        }
        // The context must be set before isEnabled is read below, because F brings its enabled
        // state up to date when it receives a context.
        if (action instanceof com.syvoto.A.L.A.F) {
          ((com.syvoto.A.L.A.F) action).ā(context);
        }
        if (!enabledOnly || action.isEnabled()) {
          if (popup != null) {
            popup.add(action);
          } else {
            submenu.add(action);
          }
        }
      }
    }
  }

  private static void add(@Nullable JPopupMenu popup, @Nullable JMenu submenu, @NotNull JMenu item) {
    if (popup != null) {
      popup.add(item);
    } else {
      submenu.add(item);
    }
  }
}

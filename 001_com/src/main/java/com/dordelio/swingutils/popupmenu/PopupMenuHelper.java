package com.dordelio.swingutils.popupmenu;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.JPopupMenu;

/**
 * <p>
 * Helper class that shows a popup menu on a component when a popup trigger
 * occurs. The menu items are supplied by a function of the triggering mouse
 * event; no menu is shown if that function returns no items.
 */
public class PopupMenuHelper extends MouseAdapter {

  private Function<MouseEvent, List<Component>> menuItemsProvider;
  /**
   * Run in insertion order on every accepted trigger, before the menu items are requested.
   */
  private List<Runnable> preShowRunnables = new ArrayList<>();

  /**
   * Creates a popup menu helper, adding the helper as a mouse listener to the
   * specified component.
   * 
   * @param component
   *          the component with which to register the helper
   * @param menuItemsProvider
   *          a function which returns the menu items to show in the popup menu
   */
  public PopupMenuHelper(Component component, Function<MouseEvent, List<Component>> menuItemsProvider) {
    this.menuItemsProvider = menuItemsProvider;
    component.addMouseListener(this);
  }

  @Override
  public void mousePressed(MouseEvent e) {
    maybeShowPopupMenu(e);
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    maybeShowPopupMenu(e);
  }

  public void addPreShowRunnable(Runnable runnable) {
    preShowRunnables.add(runnable);
  }

  protected void maybeShowPopupMenu(MouseEvent e) {
    // Both press and release are checked because platforms differ on which one reports
    // isPopupTrigger; pre-show runnables run before the items are built.
    if (e.isPopupTrigger() && preShowPopupMenu(e)) {
      List<Component> menuItems = menuItemsProvider.apply(e);
      // A null or empty item list shows no menu at all, rather than an empty popup.
      if (menuItems != null && !menuItems.isEmpty()) {
        JPopupMenu popupMenu = new JPopupMenu();
        menuItems.forEach(popupMenu::add);
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }

  /**
   * Subclasses may return false to cancel the popup; the runnables still run first.
   */
  protected boolean preShowPopupMenu(MouseEvent e) {
    preShowRunnables.forEach(Runnable::run);
    return true;
  }
}

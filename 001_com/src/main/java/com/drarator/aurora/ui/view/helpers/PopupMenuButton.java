/*
 * A button that opens a popup menu just below itself when the mouse is pressed on it. Every
 * constructor ends in the provider constructor, and the ones taking a fixed menu wrap it in a
 * constant function. The provider is called with null on every press, so it may return a new menu
 * each time. setPopupAlignment chooses whether the menu's left edge or right edge lines up with
 * the button.
 */
package com.drarator.aurora.ui.view.helpers;

import com.google.common.base.Function;
import com.google.common.base.Functions;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

public class PopupMenuButton extends JButton
{
  private static final long serialVersionUID = -5531850779021836079L;
  private int _alignment = SwingConstants.LEFT;

  public PopupMenuButton(String name, JPopupMenu menu)
  {
    this(name, null, Functions.constant(menu));
  }

  public PopupMenuButton(Icon icon, JPopupMenu menu)
  {
    this(null, icon, Functions.constant(menu));
  }

  public PopupMenuButton(String name, Icon icon, JPopupMenu menu)
  {
    this(name, icon, Functions.constant(menu));
  }

  public PopupMenuButton(String name, Function<Object, JPopupMenu> menuProvider)
  {
    this(name, null, menuProvider);
  }

  public PopupMenuButton(Icon icon, Function<Object, JPopupMenu> menuProvider)
  {
    this(null, icon, menuProvider);
  }

  public PopupMenuButton(String name, Icon icon, Function<Object, JPopupMenu> menuProvider)
  {
    super(name, icon);
    addMouseListener(new PopupMenuListener(menuProvider));
  }

  /**
   * Only LEFT or RIGHT is accepted; any other value throws IllegalArgumentException. The change
   * takes effect on the next press.
   */
  public void setPopupAlignment(int align)
  {
    if (align != SwingConstants.LEFT && align != SwingConstants.RIGHT)
    {
      throw new IllegalArgumentException();
    }
    this._alignment = align;
  }

  private class PopupMenuListener implements MouseListener
  {
    private final Function<Object, JPopupMenu> _menuProvider;
    private JPopupMenu _menu;

    public PopupMenuListener(Function<Object, JPopupMenu> menuProvider)
    {
      this._menuProvider = menuProvider;
    }

    @Override
    public void mousePressed(MouseEvent e)
    {

      // The provider is called on every press, even when the button is disabled, and the menu it
      // returns is kept for mouseReleased.
      _menu = _menuProvider.apply(null);
      // A press while the menu is already visible does nothing, so the menu is not shown a second
      // time.
      if (PopupMenuButton.this.isEnabled() && !_menu.isVisible())
      {
        Component component = (Component)e.getSource();
        // Example: for right alignment, a button 100 wide and a menu 160 wide give x = -60, so the
        // two right edges line up. y at the button's height places the menu just below it.
        int x = _alignment == SwingConstants.LEFT ? 0 : component.getWidth() - _menu.getPreferredSize().width;
        int y = component.getHeight();
        _menu.show(component, x, y);
      }
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
      if (_menu != null && _menu.isVisible())
      {
      }
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

  }
}

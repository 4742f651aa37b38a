/*
 * Builds the menu once per popup from the flags of the item, while the recent colors live in one
 * static list that all popups share. Before each showing, ā(Color) rebuilds the recent row from
 * that list; a choice moves its color to the front of the list and is then passed to every
 * listener, and a hidden or cancelled menu is passed on as ō().
 */
package y.D;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The popup menu of a color editor: "no color", the predefined colors and the recently chosen
 * colors, as the color item asks for. A choice is passed to the listener ({@link A_2}) together
 * with the menu, which the listener closes.
 */
final class BA {
  /** Told of the choices of the popup. */
  interface A_2 {
    /** Called with the chosen color (null for "no color") and the menu it was chosen in. */
    void ā(JPopupMenu menu, Object color);

    /** Called when the menu closes. */
    void ō();
  }

  /** The colors offered as predefined colors. */
  private static final Color[] PREDEFINED = {
      Color.BLACK, Color.DARK_GRAY, Color.GRAY, Color.LIGHT_GRAY, Color.WHITE,
      Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN,
      Color.BLUE, Color.MAGENTA, Color.PINK, new Color(128, 0, 0), new Color(0, 128, 0),
      new Color(0, 0, 128), new Color(128, 128, 0), new Color(128, 0, 128), new Color(0, 128, 128),
      new Color(255, 204, 153)};
  /** Number of recently chosen colors that are kept. */
  private static final int RECENT = 10;
  /** The recently chosen colors of all color editors, the latest first. */
  private static final List recentColors = new ArrayList();

  private final g item;
  private final _A factory;
  private final JPopupMenu menu = new JPopupMenu();
  private final List listeners = new ArrayList();
  /**
   * One row, with a cell for each recent color that is kept.
   */
  private final JPanel recentPanel = new JPanel(new GridLayout(1, RECENT, 1, 1));

  /** Creates the popup for the item; the button is the one it opens below. */
  BA(final g item, final AB button, final _A factory) {
    this.item = item;
    this.factory = factory;
    // Each of the three sections is added only when the item asks for it.
    if (item.Ļ()) {
      final JMenuItem none = new JMenuItem(text("ColorOptionItem.noColor", "No Color"));
      none.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          choose(null);
        }
      });
      menu.add(none);
    }
    if (item.ļ()) {
      // Zero rows means as many as needed: the 20 predefined colors fill 4 rows of 5.
      final JPanel panel = new JPanel(new GridLayout(0, 5, 1, 1));
      for (int i = 0; i < PREDEFINED.length; i++) {
        panel.add(colorButton(PREDEFINED[i]));
      }
      menu.add(panel);
    }
    if (item.Ĺ()) {
      menu.add(recentPanel);
    }
    menu.addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
      }

      // Both hiding and cancelling end in closed(), so listeners hear of the close either way.
      public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
        closed();
      }

      public void popupMenuCanceled(final PopupMenuEvent e) {
        closed();
      }
    });
  }

  /** Adds a listener of the choices. */
  void ā(final A_2 listener) {
    listeners.add(listener);
  }

  /** Prepares the popup for showing with the given current color: the recent colors are updated. */
  void ā(final Color current) {
    // Rebuilt from the shared list at every showing, so a color chosen in another editor appears
    // here too; the list is shared by all popups, so it is read under its own lock.
    if (!item.Ĺ()) {
      return;
    }
    recentPanel.removeAll();
    synchronized (recentColors) {
      for (int i = 0; i < recentColors.size(); i++) {
        recentPanel.add(colorButton((Color) recentColors.get(i)));
      }
    }
    // Hidden while no color has been chosen yet, so no empty row shows.
    recentPanel.setVisible(recentPanel.getComponentCount() > 0);
  }

  /** Returns the menu. */
  JPopupMenu getMenu() {
    return menu;
  }

  private JButton colorButton(final Color color) {
    final JButton button = new JButton(new C_2(color));
    button.setToolTipText(R.ā(color, true, true));
    button.setFocusable(false);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        choose(color);
      }
    });
    return button;
  }

  private void choose(final Color color) {
    if (color != null) {
      synchronized (recentColors) {
        // Removing first keeps a color from appearing twice: choosing blue with [red, blue] gives
        // [blue, red]. Color.equals compares RGB and alpha, so equal colors count as one. Past
        // ten, the oldest falls off the end.
        recentColors.remove(color);
        recentColors.add(0, color);
        while (recentColors.size() > RECENT) {
          recentColors.remove(recentColors.size() - 1);
        }
      }
    }
    // Listeners are told also of null, which is never recorded as recent.
    for (int i = 0; i < listeners.size(); i++) {
      ((A_2) listeners.get(i)).ā(menu, color);
    }
  }

  private void closed() {
    for (int i = 0; i < listeners.size(); i++) {
      ((A_2) listeners.get(i)).ō();
    }
  }

  private String text(final String key, final String fallback) {
    if (factory == null) {
      return fallback;
    }
    final String text = factory.ă(key);
    // A factory that returns null or the key itself counts as having no text.
    return text == null || text.equals(key) ? fallback : text;
  }
}

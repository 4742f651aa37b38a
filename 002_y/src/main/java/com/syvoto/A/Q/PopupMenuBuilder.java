package com.syvoto.A.Q;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.syvoto.A.X.X;
import y.E.G;
import y.J.LA;

/**
 * <p>
 *   Builder of popup menus,
 *   for specifying the criteria of the entries and different presentation variants.
 * </p>
 */
public class PopupMenuBuilder {

  private boolean flat = true;
  private boolean submenus = true;
  private boolean groupInLists = true;
  private y.E.G criteria = com.syvoto.A.B.A.N.ā;
  private Class<?> valueType;

  public PopupMenuBuilder() {
  }

  public boolean isFlat() {
    return flat;
  }

  /**
   * <code>true</code> if all entries are displayed on the first level (default),
   * or <code>false</code>, if there are additional submenus.
   */
  public void setFlat(boolean flat) {
    this.flat = flat;
  }

  public boolean isSubmenus() {
    return submenus;
  }

  /**
   * <code>true</code> if JMenu instances are used to display items with groups (default),
   * or <code>false</code>, if only JMenuItem instances are used.
   * When groups are used, and lists is disabled, menu items are generated for each entry.
   */
  public void setSubmenus(boolean submenus) {
    this.submenus = submenus;
  }

  public boolean isGroupInLists() {
    return groupInLists;
  }

  /**
   * This setting is only valid when submenus us activated.
   * If lists is enabled (default), entries with same group are displayed in a JList,
   * otherwise, entries are displayed as submenu items.
   */
  public void setGroupInLists(boolean groupInLists) {
    this.groupInLists = groupInLists;
  }

  @NotNull
  public G getCriteria() {
    return criteria;
  }

  /**
   * Optional criteria that filter the displayed menu entries.
   */
  public void setCriteria(@NotNull G criteria) {
    this.criteria = criteria;
  }

  /**
   * Builds a new PopupMenu.
   * @param valueType when specified, only entries that provide attributes with this type are displayed.
   * @param listener {@link h} listener / filter used to handled the selection.
   */
  @NotNull
  public JPopupMenu ā(@NotNull Class<?> valueType, @NotNull h listener) {
    // The value type is held in a field only for the length of this build, so that matches() can
    // read it. It is reset afterwards so a later build(listener) call is not filtered by it. The
    // builder is therefore not meant for concurrent builds.
    this.valueType = valueType;
    JPopupMenu menu = ā(listener);
    this.valueType = null;
    return menu;
  }

  /**
   * Builds a new PopupMenu.
   * @param listener {@link h} listener / filter used to handled the selection.
   */
  @NotNull
  public JPopupMenu ā(@NotNull final h listener) {
    final JPopupMenu popup = new JPopupMenu("Popup");
    popup.addPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
        listener.ā();
      }
    });
    // Each item gets this wrapper, so choosing an entry hides the popup before the caller's
    // listener runs. Its no-argument callback does nothing; cancellation reaches the caller only
    // through the popup listener above.
    h popupListener = new h() {
      @Override
      public void ā(X entry, boolean menuItem) {
        popup.setVisible(false);
        listener.ā(entry, menuItem);
      }
      @Override
      public void ā() {
      }
    };
    for (String key : menuKeys()) {
      X entry = HA.Ĉ(key);
      if (entry != null && (HA.ą(entry) || Y.I.ă)) {
        JMenuItem item = createItem(entry, popupListener);
        if (item != null) {
          popup.add(item);
        }
        if (Y.I.ă) {
          break;
        }
      }
    }

    return popup;
  }

  private Iterable<String> menuKeys() {
    // The flat setting only decides which key list is walked. Each key is then looked up, and keys
    // that resolve to nothing are skipped.
    return flat ?
            HA.ą().Ą() :
            HA.ą().Ć();
  }

  @Nullable
  private JMenuItem createItem(@NotNull final X entry, @NotNull final h listener) {
    String caption = T.ā(entry);

    if (submenus) {
      X parent = HA.ă(entry);

      final JMenu submenu = new JMenu(caption);

      DefaultListModel selectedItems = new DefaultListModel();
      for (X sub : parent.Ē()) {
        if (matches(sub)) {
          if (groupInLists) {
            selectedItems.addElement(sub);
            if (Y.I.ă) {
              JMenuItem menuItem = createLeafItem(sub, listener);
              submenu.add(menuItem);
            }
          } else {
            JMenuItem menuItem = createLeafItem(sub, listener);
            submenu.add(menuItem);
          }
        }
        if (Y.I.ă) {
          break;
        }
      }

      if (groupInLists && selectedItems.getSize() > 0) {
        JList list = createList(selectedItems, listener);
        submenu.add(list);
      }
      // A group with no matching entries yields no item at all, so it is left out of the popup
      // instead of showing as an empty submenu.
      return submenu.getMenuComponentCount() == 0 ? null : submenu;
    } else {

      return new JMenuItem(new AbstractAction(caption) {
        @Override
        public void actionPerformed(ActionEvent e) {
          listener.ā(entry, true);
        }
      });
    }
  }

  private boolean matches(@NotNull X entry) {
    // With a value type set, only the attribute of that type is checked against the criteria.
    // Without one, an LA attribute takes precedence over a style attribute, and an entry that has
    // neither never matches.
    if (valueType != null) {
      Object value = entry.ā(valueType);
      return getCriteria().ā(value);
    } else {
      LA isAttribute = entry.ā(LA.class);
      y.J.y_2 styleAttribute = entry.ā(y.J.y_2.class);
      if (isAttribute != null) {
        return getCriteria().ā(isAttribute);
      } else if (styleAttribute != null) {
        return getCriteria().ā(styleAttribute);
      }
    }

    return false;
  }

  private static JMenuItem createLeafItem(@NotNull final X entry, @NotNull final h listener) {
    return new JMenuItem(new AbstractAction(T.ā(entry)) {
      @Override
      public void actionPerformed(ActionEvent e) {
        listener.ā(entry, false);
      }
    });
  }

  private static JList createList(@NotNull final DefaultListModel model, @NotNull final h listener) {
    final JList list = new JList(model);
    N.ā(list, false);
    // Rows grow with the square root of the entry count. For 16 entries that gives 5 rows; 16 / 5
    // = 3 columns, so 5 stays. For 4 entries it gives 3 rows, but 4 / 3 = 1 is below 3, so the
    // count becomes max(2, 4 / 3) = 2.
    int visibleRowCount = (int) Math.sqrt(model.getSize()) + 1;
    // When the first guess would give fewer than 3 entries per row, the row count is recomputed
    // from the size and never drops below 2.
    if (model.getSize() / visibleRowCount < 3) {
      visibleRowCount = Math.max(2, model.getSize() / 3);
    }
    list.setVisibleRowCount(visibleRowCount);

    // The renderer also listens for mouse events on the list, so hover tracking and painting share
    // the one hoverIndex.
    HoverRenderer renderer = new HoverRenderer(list.getCellRenderer()) {
      @Override
      protected JList list() {
        return list;
      }
    };
    list.setCellRenderer(renderer);
    list.addMouseListener(renderer);
    list.addMouseMotionListener(renderer);
    list.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting()) {
          JList source = (JList) e.getSource();
          // Only the selected value is read once the selection settles. The entry is reported
          // with false, the same flag a leaf item passes.
          listener.ā((X) source.getSelectedValue(), false);
        }
      }
    });
    return list;
  }

  private static abstract class HoverRenderer extends MouseAdapter implements ListCellRenderer, MouseMotionListener {

    private final ListCellRenderer delegate;
    private int hoverIndex;

    private static final Color textColor;
    private static final Color hoverBackground;
    private static final Color borderColor;

    static {
      final UIDefaults defaults = UIManager.getLookAndFeel().getDefaults();
      borderColor = defaults.getColor("textHighlight");
      textColor = defaults.getColor("text");
      // The text and border colours follow the current look and feel, while the hover background
      // is a fixed colour. They are read once, when the class loads.
      hoverBackground = Color.decode("#d2e9ff");
    }

    private HoverRenderer(ListCellRenderer delegate) {
      this.delegate = delegate;
      // -1 means no row is hovered, and locationToIndex also returns it when the pointer is
      // outside every row.
      hoverIndex = -1;
    }

    protected abstract JList list();

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      if (index != hoverIndex) {
        // Rows that are not hovered are drawn as selected, and the hovered row is drawn as
        // unselected and then recoloured, so the list's own selection state is ignored.
        return delegate.getListCellRendererComponent(list, value, index, true, cellHasFocus);
      }

      Component component = delegate.getListCellRendererComponent(list, value, index, false, cellHasFocus);
      component.setForeground(textColor);
      component.setBackground(hoverBackground);
      if (component instanceof JComponent) {
        ((JComponent) component).setBorder(BorderFactory.createLineBorder(borderColor, 1));
      }
      if (component instanceof Container) {
        Component[] children = ((Container) component).getComponents();
        // The children are recoloured too, because a composite renderer would otherwise keep its
        // own colours over the hover background.
        for (int i = 0; children != null && i < children.length; i++) {
          children[i].setForeground(textColor);
          children[i].setBackground(hoverBackground);
          if (Y.I.ă) {
            break;
          }
        }
      }
      return component;
    }

    public void mouseDragged(MouseEvent e) {
      updateHover(e);
    }

    public void mouseMoved(MouseEvent e) {
      updateHover(e);
    }

    public void mouseExited(MouseEvent e) {
      // Leaving the list clears the hover so no row stays highlighted.
      hoverIndex = -1;
      list().repaint();
    }

    private void updateHover(MouseEvent event) {
      JList list = list();
      hoverIndex = list.locationToIndex(event.getPoint());
      list.repaint();
    }
  }
}

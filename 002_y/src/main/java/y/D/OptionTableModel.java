/*
 * Exposes a W root's options as the rows of a three-column table. Each top-level option is a row,
 * and an expanded group is followed directly by rows for its children. Row positions are not
 * cached; each lookup walks the root's iterator again, so collapsing or expanding a group shifts
 * every later row. A single property change listener stays on the current root; it refreshes the
 * root through Ż() and repaints the changed row.
 */
package y.D;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

final class OptionTableModel extends AbstractTableModel {
  /**
   * One listener instance is kept so it can be removed from the old root when setRoot swaps roots.
   */
  private final PropertyChangeListener listener;
  private W root;

  public OptionTableModel(final W root) {
    this.listener = new ChangeHandler();
    if (root == null) {
      throw new IllegalArgumentException("Invalid root: " + root);
    } else {
      this.root = root;
      this.root.Ą(this.listener);
    }
  }

  public void setRoot(final W root) {
    if (root == null) {
      throw new IllegalArgumentException("Invalid root: " + root);
    } else {
      // Detaching from the old root first keeps it from sending row updates that would apply to
      // the new root's rows.
      this.root.ă(this.listener);
      this.root = root;
      this.root.Ą(this.listener);
      this.fireTableDataChanged();
    }
  }

  public int getColumnCount() {
    return 3;
  }

  /**
   * A root holding option A, an expanded group with two children, and option B gives 1 + 1 + 2 + 1
   * = 5 rows; collapsing the group gives 3.
   */
  public int getRowCount() {
    int rowCount = 0;
    Iterator iterator = this.root.Ŵ();

    while(iterator.hasNext()) {
      EA option = (EA)iterator.next();
      ++rowCount;
      if (option.Ć()) {
        GroupItem group = (GroupItem)option;
        if (group.ž()) {
          rowCount += group.ŵ();
        }
      }
    }

    return rowCount;
  }

  /**
   * The column is ignored; every cell of a row yields the same option object. In the five-row
   * example, row 3 is the group's second child and row 4 is B. An index past the end yields null.
   */
  public Object getValueAt(final int rowIndex, final int columnIndex) {
    int index = 0;
    Iterator iterator = this.root.Ŵ();

    while(iterator.hasNext()) {
      EA option = (EA)iterator.next();
      if (index == rowIndex) {
        return option;
      }
      ++index;
      if (option.Ć()) {
        int i = 0;
        GroupItem group = (GroupItem)option;
        if (!group.ž()) {
          continue;
        }

        for(Iterator iter = group.Ŵ(); iter.hasNext(); ++i) {
          F item = (F)iter.next();
          if (index + i == rowIndex) {
            return item;
          }
        }

        // After a child search misses, the group's ŵ() value is added, placing index on the row
        // after its children.
        index += group.ŵ();
      }
    }

    return null;
  }

  public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
    EA option = (EA)this.getValueAt(rowIndex, columnIndex);
    switch (columnIndex) {
      // Column 0 toggles group expansion and fires a full data change, since rows below appear or
      // disappear. A Boolean equal to the current state changes nothing. The case falls through to
      // the break.
      case 0:
        GroupItem group = (GroupItem)option;
        if (group.ž() != (Boolean)value) {
          group.Đ((Boolean)value);
          this.fireTableDataChanged();
        }
      case 1:
      default:
        break;
      // Column 2 hands the edited value to the F option.
      case 2:
        ((F)option).ā(value);
    }

  }

  public boolean isCellEditable(final int rowIndex, final int columnIndex) {
    boolean editable = false;
    switch (columnIndex) {
      case 0:
        editable = false;
        break;
      case 1:
        editable = false;
        break;
      case 2:
        // Only column 2 can be edited, and only for non-group options whose ą() is true.
        EA option = (EA)this.getValueAt(rowIndex, 0);
        if (option.Ć()) {
          editable = false;
        } else if (option.ą()) {
          editable = true;
        } else {
          editable = false;
        }
    }

    return editable;
  }

  static Class cachedEAClass;
  public Class getColumnClass(final int column) {
    // Every column reports the EA class, so one renderer and editor type handles all cells.
    return cachedEAClass == null ? (cachedEAClass = classForName("y.D.EA")) : cachedEAClass;
  }

  boolean isGroupRow(final int row) {
    return ((EA)this.getValueAt(row, 0)).Ć();
  }

  W getRoot() {
    return this.root;
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  private final class ChangeHandler implements PropertyChangeListener {
    private ChangeHandler() {
    }

    public void propertyChange(final PropertyChangeEvent evt) {
      Object source = evt.getSource();
      if (source instanceof EA) {
        // Options that have no visible row, such as children of a collapsed group, give -1 and are
        // ignored.
        int rowIndex = this.rowIndexOf(source);
        if (rowIndex > -1) {
          // The root is refreshed through Ż() before the row update is fired.
          OptionTableModel.this.root.Ż();
          OptionTableModel.this.fireTableRowsUpdated(rowIndex, rowIndex);
        }
      }

    }

    /**
     * Uses the same walk as getValueAt, returning the row of the given option compared by
     * identity, or -1.
     */
    private int rowIndexOf(final Object option) {
      int index = 0;
      boolean found = false;
      Iterator iterator = OptionTableModel.this.root.Ŵ();

      nextOption:
      while(iterator.hasNext() && !found) {
        EA currentOption = (EA)iterator.next();
        if (currentOption == option) {
          found = true;
        } else {
          ++index;
          if (currentOption.Ć()) {
            int i = 0;
            GroupItem group = (GroupItem)currentOption;
            if (!group.ž()) {
              continue;
            }

            Iterator iter = group.Ŵ();

            do {
              if (!iter.hasNext()) {
                index += group.ŵ();
                continue nextOption;
              }

              currentOption = (F)iter.next();
              if (currentOption == option) {
                found = true;
                // i counts children already passed within this group, so index + i is the matched
                // child's row.
                index += i;
                break;
              }

              ++i;
            } while(!found);
          }
        }
      }

      return found ? index : -1;
    }
  }
}

/*
 * Turns a handler into a tree of editors and a table that shows it. Root builds one GroupItem per
 * section, holding what F.create returns for each of the section's items, and hands itself to a
 * ToggleTable through a cA. Every cell is drawn by RowRenderer and edited by RowEditor, both
 * registered for EA values; each picks its component per cell from the row's kind, value and
 * attributes. The commit mode is read once at build time, so changing the handler attribute later
 * does not affect an existing editor.
 */
package y.D;

import java.awt.Component;
import java.awt.Font;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Builds the table editor of an option handler ({@link sA}): a {@link ToggleTable} with one group
 * row per section, which can be expanded and collapsed, and below it one row per item with the
 * name of the item and its value. The value is edited in the table; an item may bring its own
 * renderer ({@link #ĝ}) and cell editor ({@link #č}). Names are looked up in the texts given with
 * {@link #setTexts(_A)}. The handler's attribute {@link #ę} tells when changes are written to the items.
 */
public class w {
  /** Attribute key of an option handler: when the table writes changes to the items ({@link L}). */
  public static final String ę = "TableEditorFactory.commitMode";
  /** Attribute key of an item: the TableCellRenderer that shows its value. */
  public static final String ĝ = "TableEditorFactory.itemRenderer";
  /** Attribute key of an item: the TableCellEditor that edits its value in the table. */
  public static final String č = "TableEditorFactory.itemEditor";

  /** The ways a table editor writes changes to the items. */
  public static final class L {
    /** Each change is written to the items at once. */
    public static final L Ą = new L("immediate");
    /** Changes are written when the editor is told to write its values ({@link p#Ă()}). */
    public static final L ā = new L("explicit");

    private final String name;

    /**
     * The constructor is private, so Ą and ā are the only instances and modes can be compared with
     * ==.
     */
    private L(final String name) {
      this.name = name;
    }

    public String toString() {
      return name;
    }
  }

  /** A renderer that is told which option editor it shows the values of. */
  public interface R {
    /** Sets the editor whose values are shown. */
    void Ą(K editor);

    /** Returns the editor whose values are shown, or null. */
    K Ŏ();
  }

  private _A texts;

  /** Creates a builder without texts: names are shown as they are. */
  public w() {
  }

  /** Sets the texts the names of sections and items are looked up in. */
  public void setTexts(final _A texts) {
    this.texts = texts;
  }

  /**
   * Builds the table editor of the option handler; its component is the scrolling table. The
   * editor is registered with the handler.
   */
  public p ā(final sA options) {
    final Root root = new Root(options, texts);
    options.addEditor(root);
    return root;
  }

  /** Returns the text for the key, or the key without texts. */
  static String text(final _A texts, final String key) {
    // Null texts or a null key return the key unchanged; otherwise texts.ă supplies the result.
    return texts != null && key != null ? texts.ă(key) : key;
  }

  /** The root of a table editor: the group rows of the sections. */
  static final class Root extends AbstractComposite implements W {
    private final boolean immediate;
    private final JComponent component;

    Root(final sA options, final _A texts) {
      // A reference comparison with L.Ą: a missing attribute or any other value means explicit
      // mode.
      immediate = L.Ą == options.ā(ę);
      for (int i = 0; i < options.ƕ(); i++) {
        final GA section = options.Ĉ(i);
        final GroupItem group = new GroupItem(section);
        for (int j = 0; j < section.Ų(); j++) {
          // Only the items present at build time get rows; items added to the handler later are
          // not shown by this editor.
          group.addChild(F.create(section.ą(j)));
        }
        addChild(group);
      }
      final ToggleTable table = new ToggleTable(new cA(this));
      // Both are registered for EA.class, so they apply only to columns whose model class is EA.
      table.setDefaultRenderer(EA.class, new RowRenderer(texts));
      table.setDefaultEditor(EA.class, new RowEditor());
      component = new JScrollPane(table);
    }

    /** Writes all values to the items at once if the handler asks for that. */
    public void Ż() {
      // In explicit mode nothing is written here; the caller must call Ă(), as sA.ā(Frame) does
      // after OK.
      if (immediate) {
        Ă();
      }
    }

    public JComponent ă() {
      return component;
    }
  }

  /**
   * Shows the rows: the expand mark of a group in column 0, the name in column 1, the value of an
   * item in column 2 (with the item's own renderer, if it has one).
   */
  static final class RowRenderer implements TableCellRenderer {
    private final _A texts;
    private final DefaultTableCellRenderer text = new DefaultTableCellRenderer();
    private final JCheckBox check = new JCheckBox();

    RowRenderer(final _A texts) {
      this.texts = texts;
      check.setHorizontalAlignment(JCheckBox.LEFT);
    }

    public Component getTableCellRendererComponent(final JTable table, final Object value,
        final boolean isSelected, final boolean hasFocus, final int row, final int column) {
      final EA entry = (EA) value;
      // A null cell is drawn as empty text.
      if (entry == null) {
        return text.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
      }
      if (column == 0) {
        // A group shows a minus sign when expanded and + when collapsed, and item rows get no
        // mark. The cast to e requires every group row to be an e.
        final String mark = entry.Ć() ? (((e) entry).ž() ? "\u2212" : "+") : "";
        return text.getTableCellRendererComponent(table, mark, isSelected, hasFocus, row, column);
      }
      // Group rows are blank in every column after 1. Names are bold for groups and plain for
      // items.
      if (column == 1 || entry.Ć()) {
        final Component c = text.getTableCellRendererComponent(table,
            column == 1 ? text(texts, entry.ć()) : "", isSelected, hasFocus, row, column);
        c.setFont(table.getFont().deriveFont(entry.Ć() ? Font.BOLD : Font.PLAIN));
        // A group's name is always drawn enabled, while an item's name follows the item's enabled
        // state.
        c.setEnabled(entry.Ć() || ((F) entry).Ċ());
        return c;
      }
      final F item = (F) entry;
      // An undefined item shows as empty, because null reaches the renderer instead of the stored
      // value.
      final Object shown = item.ĉ() ? null : item.Ď();
      final Object custom = item.ă(ĝ);
      final Component c;
      if (custom instanceof TableCellRenderer) {
        // A renderer that also implements R is told about the row first, so it can read more than
        // the cell value.
        if (custom instanceof R) {
          ((R) custom).Ą(item);
        }
        c = ((TableCellRenderer) custom).getTableCellRendererComponent(table, shown, isSelected,
            hasFocus, row, column);
      } else if (shown instanceof Boolean) {
        check.setSelected(((Boolean) shown).booleanValue());
        check.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        c = check;
      } else {
        c = text.getTableCellRendererComponent(table, shown == null ? "" : String.valueOf(shown),
            isSelected, hasFocus, row, column);
        c.setFont(table.getFont());
      }
      c.setEnabled(item.Ċ());
      return c;
    }
  }

  /**
   * Edits the value of an item row: with the item's own cell editor if it has one, otherwise with
   * a check box for a boolean, a combo box for a choice and a text field for anything else. The
   * text is converted to the value type by the row ({@link F#ā(Object)}).
   */
  static final class RowEditor extends AbstractCellEditor implements TableCellEditor {
    /**
     * Replaced on every call of getTableCellEditorComponent; getCellEditorValue, stop and cancel
     * all forward to the editor chosen for the last cell.
     */
    private TableCellEditor delegate;

    public Component getTableCellEditorComponent(final JTable table, final Object value,
        final boolean isSelected, final int row, final int column) {
      // The cell value is the row itself, not its item value; the current value is read from the
      // row.
      final F item = (F) value;
      final Object custom = item.ă(č);
      final Object current = item.ĉ() ? null : item.Ď();
      if (custom instanceof TableCellEditor) {
        delegate = (TableCellEditor) custom;
      } else if (current instanceof Boolean) {
        delegate = new DefaultCellEditor(new JCheckBox());
      } else if (item instanceof v) {
        // A choice item gets a combo box filled from its Ğ().
        delegate = new DefaultCellEditor(new JComboBox(((v) item).Ğ()));
      } else {
        delegate = new DefaultCellEditor(new JTextField());
      }
      // A text field gets String.valueOf of the value, so a Double 1.5 becomes "1.5". Null,
      // booleans, choice items and custom editors get the value itself.
      return delegate.getTableCellEditorComponent(table,
          current == null || current instanceof Boolean || item instanceof v
              || custom instanceof TableCellEditor ? current : String.valueOf(current),
          isSelected, row, column);
    }

    public Object getCellEditorValue() {
      // Before the first edit there is no delegate, so the value is null. A text field returns the
      // typed String, and the row converts it.
      return delegate != null ? delegate.getCellEditorValue() : null;
    }

    public boolean stopCellEditing() {
      // When the delegate refuses to stop, for example on input it does not accept, editing goes
      // on and nothing is fired.
      if (delegate != null && !delegate.stopCellEditing()) {
        return false;
      }
      fireEditingStopped();
      return true;
    }

    public void cancelCellEditing() {
      if (delegate != null) {
        // The end of editing is fired to the listeners of this editor rather than the delegate,
        // because the table listens to this editor.
        delegate.cancelCellEditing();
      }
      fireEditingCanceled();
    }
  }
}

/*
 * Supplies a table cell editor and a renderer for Color values of a g item, and registers both on
 * the item under w.č and w.ĝ. The editor, ColorCellEditor, is one panel reused for every cell:
 * getTableCellEditorComponent loads the cell's color and decides whether the "-" button is shown.
 * Both buttons end editing by setting the field color and calling stopCellEditing, and the table
 * then reads the value through getCellEditorValue. Swatch paints the color with a gray border at a
 * fixed 24 by 12 pixels, for both the renderer and the editor.
 */
package com.syvoto.A;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits and shows colors in table cells, as a color option item ({@link y.D.g}) describes them: the
 * editor is a button showing the color that opens a color chooser, with a button for "no color"
 * if the item offers it.
 */
public class M_2 {
  private static final int SWATCH_WIDTH = 24;
  private static final int SWATCH_HEIGHT = 12;

  /**
   * Gives the color item the editor and the renderer of this class, so table editors of option
   * handlers ({@link y.D.w}) edit and show its value with them.
   */
  public static void ā(@NotNull y.D.g item) {
    final M_2 handler = new M_2();
    item.ā(y.D.w.č, handler.Ă(item));
    // The item is cast to AA for the renderer, so a g that is not an AA throws ClassCastException
    // here.
    item.ā(y.D.w.ĝ, handler.ā((y.D.AA) item));
  }

  /**
   * Returns a cell editor of colors as the given item describes them.
   */
  @NotNull
  public TableCellEditor Ă(@NotNull y.D.g item) {
    return new ColorCellEditor(item);
  }

  /**
   * Returns a cell renderer that shows colors as swatches; the item's name is the tool tip.
   */
  @NotNull
  public TableCellRenderer ā(@NotNull final y.D.AA item) {
    return new DefaultTableCellRenderer() {
      @Override
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                     boolean hasFocus, int row, int column) {
        // The value goes to the superclass as null so that the label shows no text, only the
        // swatch; selection colors and the focus border still come from the superclass.
        final JLabel label = (JLabel) super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        // A value that is not a Color, including null, leaves the cell without an icon.
        label.setIcon(value instanceof Color ? new Swatch((Color) value) : null);
        label.setToolTipText(item.getName());
        return label;
      }
    };
  }

  private static final class ColorCellEditor extends AbstractCellEditor implements TableCellEditor {
    private final y.D.g item;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JButton colorButton = new JButton();
    private final JButton noColorButton = new JButton("-");
    @Nullable
    private Color color;

    ColorCellEditor(@NotNull y.D.g item) {
      this.item = item;
      colorButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          chooseColor();
        }
      });
      noColorButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Choosing "-" commits null as the cell's value.
          color = null;
          stopCellEditing();
        }
      });
      panel.add(colorButton, BorderLayout.CENTER);
    }

    public Object getCellEditorValue() {
      return color;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // A value that is not a Color counts as no color, and the button then shows no icon.
      color = value instanceof Color ? (Color) value : null;
      colorButton.setIcon(color != null ? new Swatch(color) : null);
      // The "-" button is removed first so that repeated edits never add it twice; it is added
      // again only when Ļ() is true.
      panel.remove(noColorButton);
      if (item.Ļ()) {
        panel.add(noColorButton, BorderLayout.LINE_END);
      }
      return panel;
    }

    private void chooseColor() {
      // Alpha is offered only when the attribute is exactly Boolean.TRUE; a missing or any other
      // value shows the chooser without alpha.
      final boolean alpha = Boolean.TRUE.equals(item.ā(y.D.g.ATTRIBUTE_SHOW_ALPHA));
      // The current color is preselected, and the dialog returns null when the user cancels.
      final Color chosen = JColorChooser.showDialog(colorButton, item.getName(), color, alpha);
      if (chosen == null) {
        // On cancel the cell keeps its old value, because cancelCellEditing does not commit color.
        cancelCellEditing();
      } else {
        color = chosen;
        stopCellEditing();
      }
    }
  }

  /**
   * A rectangle filled with a color.
   */
  private static final class Swatch implements Icon {
    private final Color color;

    Swatch(@NotNull Color color) {
      this.color = color;
    }

    public int getIconWidth() {
      return SWATCH_WIDTH;
    }

    public int getIconHeight() {
      return SWATCH_HEIGHT;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
      g.setColor(color);
      g.fillRect(x, y, SWATCH_WIDTH, SWATCH_HEIGHT);
      g.setColor(Color.GRAY);
      // The border is drawn one pixel smaller because drawRect covers width + 1 by height + 1
      // pixels, so it stays inside the 24 by 12 area.
      g.drawRect(x, y, SWATCH_WIDTH - 1, SWATCH_HEIGHT - 1);
    }
  }
}

/*
 * Draws each comparison table cell as a label whose background shows the difference type the
 * editor reports for that cell. The type is first adjusted for the side (left or right) this
 * renderer instance draws. Selected cells blend the type colour with the table's selection
 * background. The layout, repaint and property-change overrides keep the reused label from doing
 * extra work each time a cell is stamped.
 */
package com.drarator.boeing.ui.comparison.detail;

import com.drarator.boeing.ui.comparison.detail.ComparisonTableEditor.DifferenceType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class ComparisonTableCellRenderer extends JLabel implements TableCellRenderer {

    /**
     * Unfocused cells get this one-pixel empty border so their text sits in the same place as in a
     * focused cell, which gets a one-pixel white line border.
     */
    private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    private static final Color ELEMENTS_DIFFER_BG = new Color(255, 200, 200);
    private static final Color CELLS_DIFFER_BG = new Color(255, 100, 100);
    private static final Color SIDE_MISSING_BG = new Color(216, 216, 216);
    private static final Color NEW_CREATION_BG = new Color(0xD5, 0xFF, 0xC1);
    private static final Color NEW_EDIT_BG = new Color(0xC4, 0xFC, 0xED);
    private static final Color NEW_DELETION_BG = new Color(0x71, 0x70, 0xA2);


    /**
     * Asked for the difference type of every painted cell, by row and model column.
     */
    private ComparisonTableEditor editor;
    /**
     * Decides whether a "does not exist" type keeps its grey colour or is shown as differing
     * properties.
     */
    private ComparisonSide side;

    public ComparisonTableCellRenderer(ComparisonTableEditor editor, ComparisonSide side) {
        this.editor = editor;
        this.side = side;
        // Turns background painting on; the isOpaque override below can still report false for a
        // single cell.
        setOpaque(true);
    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {

        setFont(table.getFont());

        // The view column is converted to a model index, so the right property is compared even
        // after the user drags columns into a new order.
        DifferenceType type = editor.compareCells(row, table.convertColumnIndexToModel(column));
        // A missing element only counts as missing on its own side; elsewhere it is shown as differing properties
        if (type == DifferenceType.RIGHT_ELEMENT_DOES_NOT_EXIST && side != ComparisonSide.RIGHT
                || type == DifferenceType.LEFT_ELEMENT_DOES_NOT_EXIST && side != ComparisonSide.LEFT) {
            // For example, RIGHT_ELEMENT_DOES_NOT_EXIST on the LEFT renderer becomes
            // PROPERTIES_DIFFER, so the left cell turns strong red while the right cell stays
            // grey.
            type = DifferenceType.PROPERTIES_DIFFER;
        }
        Color bg;
        switch (type) {
            case PROPERTIES_DIFFER: bg = getStandardColorMixture(CELLS_DIFFER_BG, isSelected, table); break;
            case ELEMENTS_DIFFER: bg  = getStandardColorMixture(ELEMENTS_DIFFER_BG, isSelected, table); break;
            case RIGHT_ELEMENT_DOES_NOT_EXIST: bg = getStandardColorMixture(SIDE_MISSING_BG, isSelected, table); break;
            case LEFT_ELEMENT_DOES_NOT_EXIST:  bg = getStandardColorMixture(SIDE_MISSING_BG, isSelected, table); break;
            case LEFT_ELEMENT_NEW: bg = getStandardColorMixture(NEW_CREATION_BG, isSelected, table); break;
            case LEFT_ELEMENT_DELETED: bg = getStandardColorMixture(NEW_DELETION_BG, isSelected, table); break;
            case LEFT_ELEMENT_PROPERTY_UPDATED: bg = getStandardColorMixture(NEW_EDIT_BG, isSelected, table); break;
            // Any other type gets the table's plain colours.
            default: bg = isSelected ? table.getSelectionBackground() : table.getBackground();
        }
        // The foreground depends only on selection, never on the difference type.
        Color fg = isSelected ? table.getSelectionForeground()
                : table.getForeground();

        setBackground(bg);
        setForeground(fg);

        // Only the focused cell gets a visible white line.
        Border border = null;
        if (hasFocus) {
            border = BorderFactory.createLineBorder(Color.white);
        } else {
            border = EMPTY_BORDER;
        }
        setBorder(border);


        setValue(value);

        return this;
    }


    /**
     * Returns the colour unchanged when the cell is not selected, and otherwise blends it with the
     * selection colour. For example, CELLS_DIFFER_BG (255,100,100) with a selection colour of
     * (51,153,255) gives (153,126,177).
     */
    protected Color getStandardColorMixture(Color inColor, boolean isSelected, JTable table) {
        Color bg = null;
        if (isSelected) {
            bg = combineColors(inColor, table.getSelectionBackground());
        } else {
            bg = inColor;
        }
        return bg;
    }

    /**
     * Takes the integer average of each RGB channel, which always stays within 0–255. The result
     * is built without alpha, so it is fully opaque.
     */
    private static Color combineColors(Color color1, Color color2) {
        return new Color((color1.getRed()+color2.getRed())/2,
                (color1.getGreen()+color2.getGreen())/2, (color1.getBlue()+color2.getBlue())/2);
    }


    /**
     * A null value shows as empty text.
     */
    protected void setValue(Object value) {
        setText((value == null) ? "" : value.toString());
    }


    /**
     * Reports the cell as not opaque when its background equals the opaque background of its
     * grandparent, so that colour is not painted twice. In a table, the grandparent is normally
     * the table itself, reached through the renderer pane.
     */
    @Override
    public boolean isOpaque() {
        Color back = getBackground();
        Component p = getParent();
        if (p != null) {
            p = p.getParent();
        }

        boolean colorMatch = (back != null) && (p != null) &&
                back.equals(p.getBackground()) &&
                p.isOpaque();
        // In every other case the answer is JLabel's own opacity flag, which the constructor sets
        // to true.
        if (!colorMatch && super.isOpaque()) {
            return true;
        } else {
            return false;
        }
    }


    // Layout, repaint and most property change notifications are ignored for this renderer.
    @Override
    public void invalidate() {}

    @Override
    public void validate() {}

    @Override
    public void revalidate() {}

    @Override
    public void repaint(long tm, int x, int y, int width, int height) {}

    @Override
    public void repaint(Rectangle r) { }

    @Override
    public void repaint() {}

    // Only "text" changes are passed on.
    @Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        if ("text".equals(propertyName)) {
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    /**
     * Boolean-valued notifications are dropped for every property name.
     */
    @Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    }

    /**
     * Tells a renderer instance which half of the comparison it draws.
     */
    static enum ComparisonSide {
        LEFT,
        RIGHT
    }
}

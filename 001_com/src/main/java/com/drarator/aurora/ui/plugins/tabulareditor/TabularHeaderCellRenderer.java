/*
 * Wraps another header renderer: the wrapped renderer builds the header component, and if that
 * component is a JLabel, the text is placed left of the icon and a tooltip is set from the
 * column's definition, which is looked up through the TabularEditor. Abbreviated columns get their
 * full column name as the tooltip. Other columns get the property's composite icon and its
 * description, plus an editing hint for long-string columns. makeHeaderAsNarrowAsPossible uses the
 * same column definition to decide whether the header may shrink.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/*
 * a decorator for the table cell renderer that is responsible for the header titles  
 */
public class TabularHeaderCellRenderer implements TableCellRenderer {

    /**
     * HTML fragment appended to the property description for long-string columns before
     * GuiUtil.wrapToolTipText is applied; the two leading breaks set the note apart below the
     * description.
     */
    private static final String LONG_STRING_EDITING_HINT_HTML = "<br><br>" +
            "<i>Note: This column's cell editor allows text with multiple lines." +
            " To see more lines in each row, change the column's number of lines." +
            " To enter a new line, type Alt+Enter (as in Excel).</i>";

    private final TableCellRenderer _headerCellRenderer;
    private final TabularEditor _tabularEditor;

    public TabularHeaderCellRenderer(TabularEditor tabularEditor, TableCellRenderer headerCellRenderer) {
        _tabularEditor = tabularEditor;
        _headerCellRenderer = headerCellRenderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The wrapped renderer does the base setup; only a JLabel result is adjusted, and any
        // other component is returned unchanged.
        Component component = _headerCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (component instanceof JLabel) {
            JLabel label = (JLabel) component;
            // Keeps the title text on the left of the icon that may be set below.
            label.setHorizontalTextPosition(JLabel.LEFT);
            ColumnDefinition columnDefinition = _tabularEditor.getColumnDefinition(table, column);
            // With no definition for this column, the label keeps only the text-position change.
            if (columnDefinition == null) {
                return component;
            }
            // An abbreviated header shows a short title, so the full column name is offered as the
            // tooltip and no icon is set.
            if (columnDefinition.isUseAbbreviatedColumnName()) {
                label.setToolTipText(columnDefinition.getColumnName());
            } else {
                String propName = columnDefinition.getPropertyName();
                GuiUtil.CompositeIcon icon = _tabularEditor._propertyInfo.getCompositeIcon(propName);
                label.setIcon(icon);
                String tooltip = _tabularEditor._propertyInfo.getPropertyDescription(propName);
                if (_tabularEditor.isLongStringColumn(columnDefinition)) {
                    tooltip += LONG_STRING_EDITING_HINT_HTML;
                }
                label.setToolTipText(GuiUtil.wrapToolTipText(tooltip));
            }
        }
        return component;
    }

    /**
     * Returns true when the column has no definition, or when it is both abbreviated and has its
     * cell content hidden; otherwise false.
     */
    public boolean makeHeaderAsNarrowAsPossible(javax.swing.JTable table, int col) {
        ColumnDefinition columnDefinition = _tabularEditor.getColumnDefinition(table, col);
        if (columnDefinition == null) {
            return true;
        }
        if (columnDefinition.isUseAbbreviatedColumnName() && columnDefinition.isHideCellContent()) {
            return true;
        }
        return false;
    }

}

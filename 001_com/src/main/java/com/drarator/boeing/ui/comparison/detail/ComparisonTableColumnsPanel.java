/*
 * Column chooser for the comparison table. It turns off the second-order and expression buttons of
 * the standard columns panel, and greys out each column entry that the comparison editor's
 * inclusion criteria reject.
 */
package com.drarator.boeing.ui.comparison.detail;

import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.ConfigurableColumnTabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularColumnsPanel;

import java.awt.Component;

import javax.swing.JList;

public class ComparisonTableColumnsPanel extends TabularColumnsPanel {

    private static final long serialVersionUID = -8574508934847661558L;

    public ComparisonTableColumnsPanel(ConfigurableColumnTabularEditor editor) {
        super(editor, false, false);

        // Done after the superclass constructor, which is where these inherited buttons are set
        // up.
        _add2ndOrderButton.setEnabled(false);
        _addExpressionButton.setEnabled(false);
    }

    @Override
    protected ComparisonCheckListRenderer createListRenderer() {
        return new ComparisonCheckListRenderer();
    }

    /**
     * Requires the panel's editor to be a ComparisonTableEditor; the cast below throws otherwise.
     */
    protected class ComparisonCheckListRenderer extends CheckListRenderer {
        private static final long serialVersionUID = 6364886596130473870L;

        protected ComparisonCheckListRenderer() {
            super();
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            ColumnDefinition definition = (ColumnDefinition) value;

            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            ComparisonTableEditor editor = (ComparisonTableEditor) _editor;
            boolean includeColumn = editor.getColumnInclusionCriteria().include(definition);
            // Runs after the superclass has configured the component, so the enabled state is not
            // overwritten; a rejected column is still listed, just greyed out.
            setEnabled(includeColumn);

            return c;
        }
    }
}

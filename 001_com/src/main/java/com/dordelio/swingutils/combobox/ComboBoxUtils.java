/*
 * Returns the text the combo box's renderer would show for the current selection. It returns null
 * when nothing is selected, when the first accessible child is not a BasicComboPopup, or when the
 * renderer's component is not a JLabel.
 */
package com.dordelio.swingutils.combobox;

import java.awt.Component;

import javax.accessibility.AccessibleContext;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicComboPopup;

public class ComboBoxUtils {

    public static String getCurrentlyRenderedText(JComboBox<?> comboBox) {
        int index = comboBox.getSelectedIndex();
        if (index >= 0) {
            Object value = comboBox.getSelectedItem();

            // The popup's list is reached through the accessibility tree, because the renderer
            // call needs that JList as its first argument.
            AccessibleContext ac = comboBox.getAccessibleContext();
            int childrenCount = ac.getAccessibleChildrenCount();
            if (childrenCount > 0) {
                Object c = ac.getAccessibleChild(0);
                if (c instanceof BasicComboPopup) {
                    BasicComboPopup pop = (BasicComboPopup) c;
                    // raw type lets the renderer accept the untyped selected item
                    Component comp = ((JComboBox) comboBox).getRenderer().getListCellRendererComponent(
                        pop.getList(),
                        value,
                        index,
                        false,
                        false
                    );
                    // Only label-based renderers yield text here; any other renderer component
                    // falls through to null.
                    if (comp instanceof JLabel) {
                        return ((JLabel) comp).getText();
                    }
                }
            }
        }
        return null;
    }

}

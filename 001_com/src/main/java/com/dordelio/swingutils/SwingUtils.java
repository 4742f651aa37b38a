package com.dordelio.swingutils;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Miscellaneous utility methods for Swing components.
 */
public class SwingUtils {

    /**
     * Keeps the enabled state of the component equal to the selected state of the check box: it is
     * set now and every time the check box changes.
     */
    public static void syncEnabledStateWithCheckBox(AbstractButton checkBox, JComponent component) {
        // Set once now, because the listener only fires on later changes of the check box.
        component.setEnabled(checkBox.isSelected());
        checkBox.addItemListener(e -> component.setEnabled(checkBox.isSelected()));
    }

    /**
     * Sets the preferred height of the component, keeping its current preferred width.
     */
    public static void changePreferredHeight(JComponent component, int height) {
        Dimension preferredSize = component.getPreferredSize();
        // The width is fixed at its current value too, so later content changes no longer alter
        // it.
        component.setPreferredSize(new Dimension(preferredSize.width, height));
    }
}

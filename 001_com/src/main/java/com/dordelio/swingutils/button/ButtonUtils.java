/*
 * Puts the given buttons into one new ButtonGroup, so selecting one deselects the others; the two
 * overloads differ only in how the buttons are supplied.
 */
package com.dordelio.swingutils.button;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

public class ButtonUtils {
    
    public static ButtonGroup createButtonGroup(AbstractButton... buttons) {
        ButtonGroup buttonGroup = new ButtonGroup();
        for (AbstractButton button : buttons) {
            buttonGroup.add(button);
        }
        return buttonGroup;
    }
    
    public static <T extends AbstractButton> ButtonGroup createButtonGroup(Iterable<T> buttons) {
        ButtonGroup buttonGroup = new ButtonGroup();
        buttons.forEach(buttonGroup::add);
        return buttonGroup;
    }

}

/*
 * Supplies the list of dynamic buttons to display for a wrapped model element.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.ArrayList;
import java.util.List;

public class DisplayedButtonManager {
    public List<DynamicButton> getButtons(GuiModelElementWrapper el){
        // Each call returns a new, empty, mutable list, so callers may add to it; the element,
        // even null, is not read.
        return new ArrayList<>();
    }
}

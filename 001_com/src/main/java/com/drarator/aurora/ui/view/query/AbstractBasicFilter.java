package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

/**
 * Implementations return true when the wrapped element should be kept.
 */
public interface AbstractBasicFilter {
    /**
     * Determine relation to input. GuiModelElementWrapper can
     * be used to further lookup properties of the filtered object.
     * @param o
     * @return
     */
    public boolean passesFilter(GuiModelElementWrapper o);
}

package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

/**
 * One cell-value transform per column, kept in ColumnDefinition under a descriptor key.
 */
public interface ColumnManipulator {

    /**
     * Reinitalize the manipulator.
     */
    void reinit();

    /**
     * Apply the manipulator to the given value.
     *
     * @param element the element whose cell is manipulated
     * @param provided the original value of the cell
     * @param context the context of execution
     * @param applyChanges if <code>true</code>, the changes should be applied
     */
    Object apply(GuiModelElementWrapper element, Object provided, Object context, boolean applyChanges);
}

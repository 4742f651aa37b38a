/*
 * Provides a read-only integer column counting the constraints that a given
 * ConstraintPropertyHandler reports for an element. It reuses that handler's property name, so the
 * count lines up with the same "constraints" data. Edits are ignored, and the column is never
 * editable.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.ConstraintIdentifierHolder;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

import java.util.List;

public class ConstraintCountPropertyHandler implements TabularPropertyHandler<Integer> {
    public ConstraintCountPropertyHandler(ConstraintPropertyHandler constraintAnalysisHelper) {
        _constraintAnalysisHelper = constraintAnalysisHelper;
    }

    public String getHandledProperty() {
        return _constraintAnalysisHelper.getHandledProperty();
    }

    public TypeMultiplicity getValueType() {
        return new TypeMultiplicity("Integer", false);
    }

    public Integer getValue(final GuiModelElementWrapper element) {
        List<ConstraintIdentifierHolder> constraints = _constraintAnalysisHelper.getValue(element);
        // Both a null list and an empty list count as 0, so the cell never shows null.
        if (constraints == null || constraints.isEmpty()) {
            return 0;
        }
        return constraints.size();
    }

    /**
     * Counts are derived values, so any value entered here is dropped.
     */
    public void setValue(final GuiModelElementWrapper element, final Integer value) {
    }

    public boolean isEditable(final GuiModelElementWrapper guiModelElementWrapper) {
        return false;
    }

    public void beginBatchElementChange() {
    }

    public void completeBatchElementChange() {
    }

    ConstraintPropertyHandler _constraintAnalysisHelper;
}

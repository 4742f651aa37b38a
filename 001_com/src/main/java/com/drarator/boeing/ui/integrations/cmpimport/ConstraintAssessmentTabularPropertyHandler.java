/*
 * Serves the "problem" column of the prospective import table by returning, for each element, its
 * ActivityData from the model's ConstraintAssessmentData, looked up by unique name. The lookup
 * creates an empty entry for any element not yet assessed, so a value is always returned. The
 * column is read-only: isEditable answers false, setValue throws and the batch hooks do nothing.
 */
package com.drarator.boeing.ui.integrations.cmpimport;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

/**
 * ConstraintAssessmentTabularPropertyHandler exposes each activity's constraint assessment data as a read-only
 * tabular property.
 */
public class ConstraintAssessmentTabularPropertyHandler implements TabularPropertyHandler<ConstraintAssessmentData.ActivityData>, CmpImportProperties
{
    private final ProspectiveContentTabularModel _model;

    public ConstraintAssessmentTabularPropertyHandler(ProspectiveContentTabularModel model)
    {
        _model = model;
    }

    @Override
    public String getHandledProperty()
    {
        return CONSTRAINT_PROBLEM_PARAM;
    }

    @Override
    public TypeMultiplicity getValueType()
    {
        return new TypeMultiplicity("ConstraintAssessmentData.ActivityData", false);
    }

    @Override
    public ConstraintAssessmentData.ActivityData getValue(GuiModelElementWrapper element)
    {
        // Reading a cell can add an entry to the shared assessment data, with its problem starting
        // at NONE.
        return _model.getConstraintAssessmentData().getActivityData(element.getUniqueName());
    }

    @Override
    public void setValue(GuiModelElementWrapper element, ConstraintAssessmentData.ActivityData value)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isEditable(GuiModelElementWrapper element)
    {
        return false;
    }

    @Override
    public void beginBatchElementChange()
    {
    }

    @Override
    public void completeBatchElementChange()
    {
    }
}

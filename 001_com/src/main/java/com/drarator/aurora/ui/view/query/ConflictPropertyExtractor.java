/*
 * Builds the "conflict" property of an element from the conflicts that the current GUI data
 * model's ConflictManager lists under the element's unique name. The property holds the list as
 * its value when there are conflicts, and a null value otherwise.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.ui.logic.ConflictManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.Collections;
import java.util.List;

public class ConflictPropertyExtractor extends AbstractPropertyExtractor {

    @Override
    protected ElementProperty getTargetProperty(GuiModelElementWrapper element, String propertyName) {
        List<Conflict> candidate = this.getCandidateValue(element, propertyName);
        if (candidate.isEmpty())
            return new ElementProperty("conflict", "Conflict", false, null);
        else
            return new ElementProperty("conflict", "Conflict", true, candidate);
    }

    @Override
    public List<Conflict> getCandidateValue(GuiModelElementWrapper element, String propertyName) {
        // Checked only when assertions are enabled; otherwise any property name gets the conflict
        // lookup.
        assert (propertyName.equals("conflicts"));

        // With no data model or no conflict manager the result is an empty list, so
        // getTargetProperty builds the property with a null value.
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        if (dataModel != null) {
            ConflictManager conflictManager = dataModel.getConflictManager();
            if (conflictManager != null) {
                return conflictManager.lookupConflicts(element.getUniqueName());
            }
        }
        return Collections.emptyList();

    }
}

/*
 * Resource requirement property handler for the comparison table. For a
 * TemporaryResourceRequirement option element, the resource or set is read from the object itself
 * rather than through the superclass lookup. Every resource or set id is accepted for inclusion,
 * whatever the data model holds.
 */
package com.drarator.boeing.ui.comparison.detail.propertyhandlers;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ResourceRequirementPropertyHandler;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.TemporaryResourceRequirement;

public class AbstractResourceRequirementPropertyHandler extends ResourceRequirementPropertyHandler {

    public AbstractResourceRequirementPropertyHandler(TabularEditorModel editorModel) {
        super(editorModel);
    }

    /**
     * allowedType is handed to the superclass unchanged.
     */
    public AbstractResourceRequirementPropertyHandler(TabularEditorModel editorModel, String allowedType) {
        super(editorModel, allowedType);
    }
    
    @Override
    protected Identifier getResourceOrSet(Identifier optionElementID) {
        if (optionElementID instanceof TemporaryResourceRequirement) {
            return ((TemporaryResourceRequirement)optionElementID).getRsrcOrSet();
        }
        // Any id that is not a temporary requirement keeps the superclass lookup.
        return super.getResourceOrSet(optionElementID);
    }

    @Override
    protected boolean includeResourceId(Identifier resourceOrSetID, SchedulingGuiDataModel dataModel) {
        // Even things that are not in the data model are fine for the comparison GUI
        return true;
    }
    
}

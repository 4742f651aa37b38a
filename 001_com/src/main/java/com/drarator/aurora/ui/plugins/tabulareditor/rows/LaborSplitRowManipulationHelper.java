/*
 * Splits an element that has several resource assignments into one read-only detail row per labor
 * assignment, plus the element's own row. Each detail row is a synthetic element stored in the
 * inherited lookup map. Because of that, the base class reports the row as not editable and
 * returns it from getElementById.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.rows;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.RowInterpretationHelper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Arrays;
import java.util.List;

public class LaborSplitRowManipulationHelper extends RowManipulationHelper
{
    public LaborSplitRowManipulationHelper(SchedulingGuiDataModel dataModel)
    {
        super(dataModel);
    }

    @Override
    public void initRowTranslationForIdentifier(Identifier id)
    {
        // Assumes the id resolves to an element in the data model; it is used without a null
        // check.
        GuiModelElementWrapper el = _dataModel.getElement(id);
        
        /* handle only elements with assignment fields */
        if(!el.hasProperty("resource assignments"))
        {
            return;
        }
        
        List<ResourceAssignment> assignments = 
            (List<ResourceAssignment>)el.getPropertyValue("resource assignments");
        
        
        /* nothing to split unless there are several assignments */
        if(assignments == null || assignments.size() <= 1)
        {
            return;
        }
        
        for (ResourceAssignment assn : assignments) 
        {
            Identifier rsrcId = assn.getResourceId();
            GuiModelElementWrapper rsrc = _dataModel.getElement(rsrcId);
            // An assignment whose resource is unknown, has no resource type, or is not of type
            // Labor gets no detail row.
            if(rsrc != null && rsrc.hasProperty("resource type"))
            {
                String rsrcType = (String)rsrc.getPropertyValue("resource type");
                if(!"Labor".equals(rsrcType))
                {
                    continue;
                }
                RowInterpretationHelper.DetailRowIdentifier chunkId = new RowInterpretationHelper.DetailRowIdentifier(id, assn);
                this._idRowTranslation.put(id, chunkId);
                
                RowInterpretationHelper.DetailRowElement chunkEl = new RowInterpretationHelper.DetailRowElement(chunkId);
                this._fakeRowLookupMap.put(chunkId, chunkEl);
                // The detail row shows only this assignment's dates and lists this assignment
                // alone as its resource assignments.
                chunkEl.overrideProperty("start date", assn.getStartDate());
                chunkEl.overrideProperty("end date", assn.getEndDate());
                chunkEl.overrideProperty("resource assignments", Arrays.asList(assn));
                
            }
        }
        /* include the source row as well */
        _idRowTranslation.put(id, id);
    }
}

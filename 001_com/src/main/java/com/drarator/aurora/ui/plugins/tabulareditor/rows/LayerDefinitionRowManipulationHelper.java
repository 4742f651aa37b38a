/*
 * Groups activities under summary rows that follow their layer sequence from the hierarchy helper.
 * For an activity, getSummaryIds turns its layer list into one summary identifier per leading part
 * of that list. The inherited row translation then maps the activity to shared summary elements
 * for those identifiers. Each summary identifier keeps the element it is finalized with and marks
 * that element as an activity instance named after its unique summary id.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.rows;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.RowInterpretationHelper;
import com.drarator.aurora.ui.view.hierarchy.HierarchyHelper;
import com.drarator.aurora.ui.view.hierarchy.UiLayerNodeIdentifier;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LayerDefinitionRowManipulationHelper extends SummaryRowManipulationHelper 
{
    /**
     * Created from the same data model as the helper and used to get each activity's layer
     * sequence.
     */
    HierarchyHelper _helper;
    
    public LayerDefinitionRowManipulationHelper(SchedulingGuiDataModel dataModel)
    {
        super(dataModel);
        _helper = new HierarchyHelper(dataModel);
    }

    public HierarchyHelper getHierarchyHelper()
    {
        return _helper;
    }
    
    @Override
    public List<RowInterpretationHelper.SummaryRowIdentifier> getSummaryIds(Identifier inId)
    {
        GuiModelElementWrapper el = _dataModel.getElement(inId);
        
        // Elements that are not activities, and activities with no layers, get no summary rows, so
        // the base class leaves them as plain rows.
        if(!(el instanceof ActivityWrapper))
        {
            return null;
        }

        
        List<UiLayerNodeIdentifier> nodeLayers = _helper.getLayerSequence((ActivityWrapper)el);
        if(nodeLayers == null || nodeLayers.isEmpty())
        {
            return null;
        }
        
        List<RowInterpretationHelper.SummaryRowIdentifier> summaryRows = getSummaryRowList (nodeLayers);
        return summaryRows;
    }

    /**
     * Takes a list of layers and creates a chain of identifiers.
     * The element list should be given from the topmost to the 
     * lowermost layer.
     */
    protected List<RowInterpretationHelper.SummaryRowIdentifier> getSummaryRowList(List<UiLayerNodeIdentifier> nodeLayers)
    {
        // Identifiers are added at the front, so the final list runs from the shortest path to the
        // full path.
        LinkedList<RowInterpretationHelper.SummaryRowIdentifier> summaryLayers = new LinkedList<RowInterpretationHelper.SummaryRowIdentifier>();
        List<UiLayerNodeIdentifier> layer = nodeLayers;
        List<UiLayerNodeIdentifier> nextLayer = null;
        
        // Each pass wraps the current layer list and then drops its last layer. Layers [A,B,C]
        // give identifiers for [A], [A,B] and [A,B,C] in that order. The full path ends up last,
        // which is the one the base class uses as the hierarchy key.
        for(int ii=0; ii<nodeLayers.size(); ii++)
        {
            summaryLayers.addFirst(new LayerDefSummaryRowIdentifier(layer));
            // Copying before the removal leaves both the caller's list and the list already
            // wrapped by the previous identifier unchanged.
            nextLayer = new ArrayList<UiLayerNodeIdentifier>(layer);
            nextLayer.remove(nextLayer.size()-1);
            layer = nextLayer;
        }
        
        return summaryLayers;
    }
    
    public static class LayerDefSummaryRowIdentifier extends RowInterpretationHelper.SummaryRowIdentifier
    {
        RowInterpretationHelper.SummaryRowElement _element;
        public LayerDefSummaryRowIdentifier(List<UiLayerNodeIdentifier> nodeLayers)
        {
            super(nodeLayers);
        }
        
        
        public RowInterpretationHelper.SummaryRowElement getElement()
        {
            return _element;
        }

        /**
         * Keeps the element for getElement, which returns null until this runs. It also overrides
         * the type, instance flag and name so the summary row shows as an activity.
         */
        @Override
        public void finalizeElement(RowInterpretationHelper.SummaryRowElement element)
        {
            _element = element;
            
            element.overrideProperty("elem_type", "activity");
            element.overrideProperty("isInstance", Boolean.TRUE);
            element.overrideProperty("name", _uniqueSummaryId.toString());
        }
    }
}

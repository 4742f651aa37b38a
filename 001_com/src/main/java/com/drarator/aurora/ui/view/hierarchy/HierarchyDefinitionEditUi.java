/*
 * A layer-definition editor whose edits are stored in the data model as its UI hierarchy, and
 * which never opens the add-layer dialog by itself.
 */
package com.drarator.aurora.ui.view.hierarchy;

import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerDefinition;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.LayerDefinitionEditUi;

import java.util.List;

public class HierarchyDefinitionEditUi extends LayerDefinitionEditUi
{
   
   public HierarchyDefinitionEditUi(SchedulingGuiDataModel dataModel)
   {
      // Starts from the data model's global layer definitions; the second constructor lets a
      // caller start from another list.
      super(dataModel, dataModel.getLayerDefinitions());
   }
   
   public HierarchyDefinitionEditUi(SchedulingGuiDataModel dataModel,
                                    List<LayerDefinition> layerDefinitions)
   {
      super(dataModel, layerDefinitions);
   }
   
   @Override
   protected void sendFlexHierUpdate(List<LayerDefinition> layerDefinitions)
   {
      // Each update from the editor replaces the data model's UI hierarchy with the given list.
      _dataModel.setUiHierarchy(layerDefinitions);
   }
   
   @Override
   protected void maybeAutoShowAddLayerDialog()
   {
      // Don't display by default here!
   }

}

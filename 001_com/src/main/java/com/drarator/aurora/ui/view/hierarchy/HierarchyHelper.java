/*
 * Wraps an ordered list of layer definitions in LayerDefinitionUi objects and uses it to build,
 * for an activity, the chain of layer nodes it falls under: one node per layer from the top down,
 * each linked to the one above. It can also tell whether its layers match the data model's global
 * layer definitions position by position. The list comes either from raw definitions, which get
 * wrapped, or from a caller's already wrapped list. getLayerSequence and getLayerDefinitions read
 * whichever list is current.
 */
package com.drarator.aurora.ui.view.hierarchy;

import com.google.common.base.Objects;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerDefinition;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class HierarchyHelper
{
   /**
    * Supplies the global layer definitions for isGlobalHier and looks up an activity's flow by id.
    */
   SchedulingGuiDataModel _dataModel;
   /**
    * Top layer first; the position of a layer here becomes the layer index of its node in
    * getLayerSequence.
    */
   private List<LayerDefinitionUi> _layerDefinitions;

   public HierarchyHelper(SchedulingGuiDataModel dataModel)
   {
      _dataModel = dataModel;
      List<LayerDefinition> layerDefs = dataModel.getLayerDefinitions();
      setLayerDefinitions(layerDefs);
   }
   
   public HierarchyHelper(SchedulingGuiDataModel dataModel, 
         List<LayerDefinitionUi> layerDefinitions)
   {
      _dataModel = dataModel;
      // Unlike setLayerDefinitions, this keeps a null list as null instead of replacing it with an
      // empty one.
      _layerDefinitions = layerDefinitions;
   }


   public void setLayerDefinitions(List<LayerDefinition> layerDefinitions)
   {
      // A null list becomes an empty list, so the other methods can iterate without a null check.
      if (layerDefinitions != null) _layerDefinitions = getUiLayers(layerDefinitions);
      else _layerDefinitions = new ArrayList<>(0);
   }
   
   public List<LayerDefinition> getLayerDefinitions()
   {
      // Unwraps the definitions in the same order they are held.
      return _layerDefinitions.stream().map(layer -> layer._layerDefinition).collect(Collectors.toList());
   }
   
   protected List<LayerDefinitionUi> getUiLayers(List<LayerDefinition> layerDefinitions)
   {
      return layerDefinitions.stream().map(d -> new LayerDefinitionUi(d)).collect(Collectors.toList());
   }
   
   public boolean isGlobalHier()
   {
      // True only when both lists are non-empty, the same size and equal position by position; for
      // example, local [A, B] against global [B, A] gives false.
      boolean hasLayers = _layerDefinitions != null && _layerDefinitions.size() > 0;
      if (!hasLayers) return false;
      List<LayerDefinition> globalLayerDefs = _dataModel.getLayerDefinitions();
      if (globalLayerDefs == null || globalLayerDefs.size() == 0) return false;
      if (_layerDefinitions.size() != globalLayerDefs.size()) return false;
      // Wrapping the global definitions makes the comparison go through LayerDefinitionUi.equals,
      // which compares the wrapped definitions.
      List<LayerDefinitionUi> globalLayerUi = getUiLayers(globalLayerDefs);
      for (int ii = 0; ii < _layerDefinitions.size(); ii++)
      {
         LayerDefinitionUi local = _layerDefinitions.get(ii);
         LayerDefinitionUi global = globalLayerUi.get(ii);
         if (Objects.equal(local, global) == false) return false;
      }
      return true;
   }
   
   public boolean isIntermediateNode(GuiModelElementWrapper activity)
   {
      // A missing property reads as null and counts as not intermediate.
      Boolean isIntermediateNode = (Boolean)activity.getPropertyValue("is intermediate layer representative");
      if (isIntermediateNode == null) return false;
      return isIntermediateNode;
   }
   
   public List<UiLayerNodeIdentifier> getLayerSequence(ActivityWrapper activity)
   {
      return getLayerSequence(activity, true);
   }
   
   public List<UiLayerNodeIdentifier> getLayerSequence(ActivityWrapper activity, 
                                                       boolean includeFlow)
   {
      FlowWrapper flow = null;
      // Without the flow, every node id in the sequence gets a null flow id.
      if (includeFlow)
      {
         Identifier flowId = activity.getFlow();
         flow = _dataModel.getFlow(flowId);
      }
      
      return getLayerSequence(activity, flow);
   }
   
   public List<UiLayerNodeIdentifier> getLayerSequence(ActivityWrapper activity, FlowWrapper flow)
   {
      // A null activity gives null, not an empty list.
      if (activity == null) return null;
      
      boolean isIntermediateNode = isIntermediateNode(activity);
      // Names the layer property this representative stands for; ordinary activities have no
      // target and walk every layer.
      String targetProp = isIntermediateNode ? (String)activity.getPropertyValue("intermediate layer property") :
                                               null;
    
      List<UiLayerNodeIdentifier> layerIds = new ArrayList<>(_layerDefinitions.size());
      int layerCounter = 0;
      UiLayerNodeIdentifier parent = null;
      
      for (LayerDefinitionUi definition : _layerDefinitions)
      {
         // Each node gets the next layer index from 0 and the node just built as its parent. For
         // example, with layers A, B and C and an intermediate node whose target is B's property,
         // the result is [A at 0, B at 1 with parent A], and C is never reached.
         UiLayerNodeIdentifier layerNodeId = new UiLayerNodeIdentifier(definition, 
                                                                       flow, 
                                                                       layerCounter++, 
                                                                       definition.getNodeName(activity),
                                                                       parent);
         layerIds.add(layerNodeId);
         parent = layerNodeId;
         
         // An intermediate node stops at the layer it represents.
         if (isIntermediateNode && 
             definition.getLayerDefinition().getPropName().equals(targetProp))
         {
            break;
         }
      }
    
      return layerIds;
   }


}

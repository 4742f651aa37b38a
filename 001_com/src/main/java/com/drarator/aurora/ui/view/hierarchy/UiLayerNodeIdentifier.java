/*
 * An identifier for one node in the layer tree. It wraps a LayerNodeIdentifier built from the flow
 * id, layer index, node name and the parent's node id, and keeps the UI definition and flow for
 * display. Equality and hashing use only the wrapped node id, so two instances built from
 * different definition objects are equal when their node ids are.
 */
package com.drarator.aurora.ui.view.hierarchy;

import com.google.common.base.Objects;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerNodeIdentifier;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

public class UiLayerNodeIdentifier extends Identifier
{
   public final FlowWrapper _flow;
   public LayerNodeIdentifier _nodeId;
   protected LayerDefinitionUi _basisDefinition;
   
   public UiLayerNodeIdentifier(LayerDefinitionUi definition,
                                FlowWrapper flow,
                                Integer layer, 
                                String layerNodeName, 
                                UiLayerNodeIdentifier parentNode)
   {
      super(-10);
      _basisDefinition = definition;
      _flow = flow;
      // A null flow or null parent gives a null flow id or null parent id in the node id.
      _nodeId = new LayerNodeIdentifier(flow == null ? null : flow.getId(), layer, layerNodeName, 
            parentNode == null ? null : parentNode._nodeId);
   }
   
   public LayerDefinitionUi getBasisDefinition()
   {
      return _basisDefinition;
   }
   
   public LayerNodeIdentifier getNodeId()
   {
      return _nodeId;
   }
   
   @Override
   public int hashCode()
   {
      return _nodeId.hashCode();
   }
   
   @Override
   public boolean equals(Object o)
   {
      // Requires the exact same class, so an instance of a subclass never equals an instance of
      // this class.
      if (o == null || getClass().equals(o.getClass()) == false) return false;
      UiLayerNodeIdentifier i = (UiLayerNodeIdentifier) o;
      return Objects.equal(_nodeId, i._nodeId);
   }
   
   @Override
   public String toString()
   {
      String flowName = _flow == null ? "" : _flow.getDescriptiveName();
      // For example, flow "Main", node "Lab" and layer 1 give "Main_Lab_1"; with no flow the
      // result is "_Lab_1".
      return String.format("%s_%s_%d", flowName, _nodeId.getNodeName(), _nodeId.getLayer());
   }
   
   public String getRichString()
   {
      // For example, a layer displayed as "Resource" with node "Lab" gives "Resource - Lab".
      return _basisDefinition.getDisplayName() + " - " + _nodeId.getNodeName();
   }
}

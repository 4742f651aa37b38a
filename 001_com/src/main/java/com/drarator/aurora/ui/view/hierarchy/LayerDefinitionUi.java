/*
 * Wraps one layer definition for the UI. Two wrappers are equal when their definitions are equal.
 * The wrapper turns the layer's property name into a capitalised display name and gives an
 * activity's node name under this layer, using a placeholder for blank values. It can also tell
 * whether a change event touches this layer's property. addDefaultValue records the property value
 * that a node name implies, keeping user attribute layers in one shared list.
 */
package com.drarator.aurora.ui.view.hierarchy;

import com.google.common.base.Objects;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerDefinition;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.UserAttributeLayerDefinition;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.datachange.DataChangeEvent;

import java.util.List;

public class LayerDefinitionUi
{
   /**
    * Blank or null layer values all map to this one name, so such activities group under a single
    * node.
    */
   public final static String NO_LAYER_VALUE = "<not set>";
   
   /**
    * Public, and read directly by HierarchyHelper when unwrapping.
    */
   public LayerDefinition _layerDefinition;
   
   public LayerDefinitionUi(LayerDefinition layerDefinition)
   {
      _layerDefinition = layerDefinition;
   }
   
   public LayerDefinition getLayerDefinition()
   {
      return _layerDefinition;
   }
   
   @Override
   public boolean equals(Object obj)
   {
      // The instanceof test also turns away null.
      if ((obj instanceof LayerDefinitionUi) == false) return false;
      LayerDefinitionUi otherLayerDef = (LayerDefinitionUi)obj;
      if (Objects.equal(_layerDefinition, otherLayerDef._layerDefinition) == false) return false;
      return true;
   }
   
   public boolean isPropertyEdit(DataChangeEvent change)
   {
      String property = change.getPropertyName();
      // Matches against getPropToCheck, not getPropName, so a change counts only when it names the
      // property this layer checks.
      if (property == null ||
          Objects.equal(_layerDefinition.getPropToCheck(), property) == false)
      {
         return false;
      }
      return true;
   }
   
   public String getDisplayName()
   {
      String propName = _layerDefinition.getPropName();
      String displayName = GuiFacade.getTerminologyManager().getTranslator().getDisplay(propName);
      
      // Only the first character is upper-cased; for example, "resource group" becomes "Resource
      // group".
      return displayName.substring(0, 1).toUpperCase() + displayName.substring(1);
   }
   
   protected String getNodeName(ActivityWrapper activity)
   {
      String layerNodeName = _layerDefinition.getNodeValue(activity.getModelElement());
      if (layerNodeName == null ||
          "".equals(layerNodeName.trim())) {layerNodeName = NO_LAYER_VALUE;}
      return layerNodeName;
   }

   /**
    * Adds the default value of this layer's property. A user attribute layer
    * merges its value into the given user attribute list instead once one exists.
    */
   @SuppressWarnings("unchecked")
   public List<Pair<String, String>> addDefaultValue(List<AttributeValue> defaultPropVals,
                                                     String nodeVal,
                                                     List<Pair<String, String>> userAttributes)
   {
      if (_layerDefinition instanceof UserAttributeLayerDefinition)
      {
         // For the first user attribute layer, the list built for nodeVal is recorded as the
         // default value under the property to check. That same list is returned for later layers
         // to merge into.
         if (userAttributes == null)
         {
            userAttributes = (List<Pair<String, String>>)_layerDefinition.getPropertyForValue(nodeVal);
            defaultPropVals.add(new AttributeValue(_layerDefinition.getPropToCheck(), userAttributes));
            return userAttributes;
         }
         else
         {
            UserAttributeLayerDefinition userAttDef = (UserAttributeLayerDefinition)_layerDefinition;
            // Later user attribute layers add nothing to defaultPropVals and return the list
            // produced by merging nodeVal into the one passed in.
            return userAttDef.getUpdatedUserAttributes(userAttributes, nodeVal, false);
         }
      }
      // Any other layer adds its own property value and passes the user attribute list through
      // unchanged.
      defaultPropVals.add(new AttributeValue(_layerDefinition.getPropToCheck(), 
            _layerDefinition.getPropertyForValue(nodeVal)));
      return userAttributes;
   }


}

/*
 * Contract for reading a candidate value from a GUI element, and for describing the target values
 * and type that queries on a named property may use.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

import java.util.Set;

public interface PropertyExtractor
{
  Object getCandidateValue(GuiModelElementWrapper element, String propertyName);
  Set<ElementProperty> getTargetProperties(SimpleTreeData treeData,
                                           String propertyName);
  TypeMultiplicity getTargetType(TreePanelData treeData,
                                 String propertyName);
}

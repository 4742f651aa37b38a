/*
 * Comparator for layer definitions, keyed only on the text LayerDefinitionEditUi.getDisplayText
 * gives each one. compareToIgnoreCase folds case before comparing characters. For "Beta" and
 * "alpha", plain compareTo puts "Beta" first ('B' is 66, 'a' is 97), while this comparator puts
 * "alpha" first.
 */
package com.drarator.aurora.ui.view;

import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;

import java.util.Comparator;

class LayerDisplayTextComparator
  implements Comparator<IntermediateActivityLayerManager.LayerDefinition>
{
  /**
   * Orders layers by their display text ignoring case, so "alpha" and "Alpha" compare equal and
   * keep their relative order in a stable sort.
   */
  public int compare(IntermediateActivityLayerManager.LayerDefinition layerDef1, IntermediateActivityLayerManager.LayerDefinition layerDef2) { return LayerDefinitionEditUi.getDisplayText(layerDef1).compareToIgnoreCase(LayerDefinitionEditUi.getDisplayText(layerDef2));
  }
  /**
   * Held but never read by compare.
   */
  final LayerDefinitionEditUi.LayerSelectionPanel panel;
  LayerDisplayTextComparator(LayerDefinitionEditUi.LayerSelectionPanel panel) {
    this.panel = panel;
  }
}

/*
 * Deferred reordering step: building it changes nothing, and running it moves one layer definition
 * within the edit model's _layers to newIndex.
 */
package com.drarator.aurora.ui.view;

import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;

class LayerMove implements Runnable
{
  private final IntermediateActivityLayerManager.LayerDefinition layer;
  private final int newIndex;

  LayerMove(LayerDefinitionEditUi.FlexHierEditModel model, IntermediateActivityLayerManager.LayerDefinition layer, int newIndex) {
    this.model = model;
    this.layer = layer;
    this.newIndex = newIndex;
  }

  /**
   * Remove first so the insert index counts positions in the list without this layer. Moving to
   * index 3 in a list of five lands it at position 3 of the final list.
   */
  public void run() { model._layers.remove(this.layer);
    // newIndex counts positions after the removal, so for a list of five the valid targets are 0
    // to 4.
    model._layers.add(this.newIndex, this.layer); } 
  final LayerDefinitionEditUi.FlexHierEditModel model;
}

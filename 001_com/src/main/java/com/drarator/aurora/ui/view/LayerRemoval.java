/*
 * Deferred removal: the constructor only captures the edit model and a layer definition, and the
 * model's _layers list changes only when run is called.
 */
package com.drarator.aurora.ui.view;

import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;

class LayerRemoval implements Runnable
{
  private final IntermediateActivityLayerManager.LayerDefinition layer;

  LayerRemoval(LayerDefinitionEditUi.FlexHierEditModel model, IntermediateActivityLayerManager.LayerDefinition layer) {
    this.model = model;
    this.layer = layer;
  }
  /**
   * Removes only the first element equal to this layer; if the layer is absent the list is left
   * unchanged.
   */
  public void run() { model._layers.remove(this.layer); } 
  final LayerDefinitionEditUi.FlexHierEditModel model;
}

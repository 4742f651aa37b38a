package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.GraphDpKey;

/**
 * Keys under which the sequencing phase offers its layers to helpers.
 */
final class LayerKeys {

  /**
   * The {@link ILayers} of the graph while the sequencer runs, registered for the graph itself.
   */
  static final GraphDpKey<Object> LAYERS_DPKEY =
      new GraphDpKey<Object>(Object.class, LayerKeys.class, "LayersDpKey");

  /**
   * Holds only the key; the private constructor keeps the class from being instantiated.
   */
  private LayerKeys() {
  }
}

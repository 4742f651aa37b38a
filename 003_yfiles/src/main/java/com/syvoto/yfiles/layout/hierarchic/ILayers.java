package com.syvoto.yfiles.layout.hierarchic;

/**
 * The ordered layers of a hierarchic layout.
 */
public interface ILayers {

  /**
   * Returns the number of layers.
   */
  int size();

  /**
   * Returns the layer with the given index.
   */
  ILayer getLayer(int index);

  /**
   * Inserts a new layer of the given kind at the given index and returns it.
   */
  ILayer insert(LayerType type, int index);

  /**
   * Removes the layer with the given index.
   */
  void remove(int index);

  /**
   * Creates a new, empty instance of the same kind.
   */
  ILayers createInstance();
}

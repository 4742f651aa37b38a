package com.syvoto.yfiles.layout.hierarchic;

/**
 * How a subcomponent is placed relative to the rest of the graph.
 */
public enum SubcomponentPlacementPolicy
{
  /**
   * The subcomponent is always integrated into the layers of the rest of the graph, even where its layering
   * constraints speak against it.
   */
  ALWAYS_INTEGRATED(0);

  /**
   * Returns the integer value assigned to this enumeration constant.
   */
  public int value()
  {
    // ALWAYS_INTEGRATED, the only constant, has the value 0.
    return value;
  }

  private SubcomponentPlacementPolicy(int value) {
    this.value = value;
  }

  private final int value;
}

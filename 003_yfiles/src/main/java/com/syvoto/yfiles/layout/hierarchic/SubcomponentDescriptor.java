package com.syvoto.yfiles.layout.hierarchic;

/**
 * Describes a subcomponent of the graph that is laid out on its own: how it is placed relative to the rest of
 * the graph.
 */
public class SubcomponentDescriptor
{
  private final SubcomponentPlacementPolicy placementPolicy;

  /**
   * Creates a descriptor with the given placement policy.
   */
  public SubcomponentDescriptor(SubcomponentPlacementPolicy placementPolicy)
  {
    // The policy is stored as given; there is no null check.
    this.placementPolicy = placementPolicy;
  }

  /**
   * Returns how the subcomponent is placed relative to the rest of the graph.
   */
  public SubcomponentPlacementPolicy getPlacementPolicy()
  {
    return placementPolicy;
  }
}

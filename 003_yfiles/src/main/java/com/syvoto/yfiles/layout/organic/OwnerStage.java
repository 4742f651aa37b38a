package com.syvoto.yfiles.layout.organic;

/**
 * The step that makes the context of a starting run the active context of its pipeline.
 */
class OwnerStage implements ForceStep
{
  private final OrganicLayoutPipeline owner;

  OwnerStage(OrganicLayoutPipeline owner) {
    this.owner = owner;
  }

  @Override
  public void apply(ForceContext ctx, GraphInformationMutable mi) {
    // Replaces whatever context the pipeline held before. The mutable graph information is not
    // used.
    owner.setLayoutContext(ctx);
  }
}

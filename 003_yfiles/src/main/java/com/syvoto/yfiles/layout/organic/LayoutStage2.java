package com.syvoto.yfiles.layout.organic;

/**
 * A part of the configuration of an {@link OrganicLayoutPipeline} that belongs to one pipeline.
 */
abstract class LayoutStage2
{
  private OrganicLayoutPipeline owner;

  /**
   * Sets the pipeline this stage belongs to.
   */
  void setOwner(OrganicLayoutPipeline owner) {
    // A later call replaces the owner without any check.
    this.owner = owner;
  }

  /**
   * Returns the pipeline this stage belongs to, or <code>null</code> before it was added to one.
   */
  OrganicLayoutPipeline getOwner() {
    return owner;
  }
}

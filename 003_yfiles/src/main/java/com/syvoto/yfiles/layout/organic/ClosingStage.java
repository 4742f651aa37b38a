package com.syvoto.yfiles.layout.organic;

/**
 * The last stage of an {@link OrganicLayoutPipeline}; the pipeline adds it after the stages it creates itself, so
 * it marks the end of the default configuration.
 */
class ClosingStage extends LayoutStage2
{
}

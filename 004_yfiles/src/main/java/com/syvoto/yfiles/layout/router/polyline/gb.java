package com.syvoto.yfiles.layout.router.polyline;

/**
 * The path search extension of the {@link EdgeRouter} that sets up the edge grouping of a shared
 * {@link hb} at its own place among the extensions: the grouping reverses the edges grouped at
 * their targets, which the extensions registered after this one must already see. The shared
 * extension is registered again later for its search hooks.
 */
class gb extends PathSearchExtension {
  private final hb groupedEdges;

  gb(hb groupedEdges) {
    this.groupedEdges = groupedEdges;
  }

  @Override
  protected void initialize(PathSearchConfiguration configuration) {
    super.initialize(configuration);
    // The shared hb is set up here; its own registration then skips setup for the same
    // configuration.
    groupedEdges.initialize(configuration);
  }

  @Override
  protected void cleanUp() {
    // The grouping is released before this extension's own cleanup; hb only releases while it
    // still has a configuration.
    groupedEdges.cleanUp();
    super.cleanUp();
  }
}

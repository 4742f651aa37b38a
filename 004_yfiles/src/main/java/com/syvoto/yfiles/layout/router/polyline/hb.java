package com.syvoto.yfiles.layout.router.polyline;

/**
 * The path search extension of the {@link EdgeRouter} that routes the edges of an edge group
 * together, see {@link GroupedEdgeExtension}. The {@link EdgeRouter} registers it twice: inside a
 * {@link gb}, which sets the grouping up before the extensions that follow the wrapper, and on its
 * own for the search hooks. It is therefore set up and released only once per configuration.
 */
class hb extends GroupedEdgeExtension {
  @Override
  protected void initialize(PathSearchConfiguration configuration) {
    // A second call with the same configuration is skipped, so the grouping and its edge reversal
    // are not set up twice.
    if (getConfiguration() != configuration) {
      super.initialize(configuration);
    }
  }

  @Override
  protected void cleanUp() {
    // Nothing is released when it was never set up or is already released.
    if (getConfiguration() != null) {
      super.cleanUp();
    }
  }
}

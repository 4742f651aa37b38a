package com.syvoto.yfiles.layout.router.polyline;

/**
 * Searches single paths with the search of a {@link PathSearch}. With optimization the search goes
 * on until the cheapest path is certain; without it the first valid target cell reached ends the
 * search, which is faster but may give a more expensive path.
 */
public class PathFinder {
  private final PathSearch pathSearch;
  /**
   * On by default, so findPath keeps searching until the cheapest path is certain.
   */
  private boolean optimizationEnabled = true;

  /**
   * Created by PathSearch with itself as the argument, so the finder uses that search's
   * configuration and extensions.
   */
  PathFinder(PathSearch pathSearch) {
    this.pathSearch = pathSearch;
  }

  public boolean isOptimizationEnabled() {
    return optimizationEnabled;
  }

  public void setOptimizationEnabled(boolean optimizationEnabled) {
    this.optimizationEnabled = optimizationEnabled;
  }

  /**
   * Searches a path for the current edge of the context; <code>null</code> if there is none.
   */
  public Path findPath(PathSearchContext context) {
    // Searches for the context's current edge, which must already be set.
    return pathSearch.findPath(context, context.getCurrentEdge(), optimizationEnabled);
  }
}

package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;

/**
 * An edge routing algorithm as used by the partial layouts to route the affected edges.
 */
interface RouterStrategy {
  /**
   * Prepares the router for the settings of the given configuration.
   */
  void configure(RoutingConfig config);

  /**
   * Routes the edges of the graph of the configuration for which the filter holds.
   */
  void route(RoutingConfig config, IDataProvider edgeFilter);

  /**
   * Returns the layout algorithm that does the routing.
   */
  ILayoutAlgorithm getAlgorithm();
}

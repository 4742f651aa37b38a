package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * A layerer that ranks the nodes by a ranking policy and writes the layer of each node into a map.
 */
interface RankingPolicyHolder {

  /**
   * Stores the layer index of each node in the map; the edges reversed to make the graph acyclic
   * are added to the list.
   *
   * @return the number of layers
   */
  int assignNodeLayer(LayoutGraph graph, INodeMap layerIds, EdgeList reversedEdges);
}

package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * A layerer that takes the layers given by the user: the layer index of each node is read from
 * {@link #LAYER_ID_DPKEY}. The indices need not be consecutive; they are made consecutive in their
 * order.
 */
public class GivenLayersLayerer implements ILayerer {

  /**
   * The layer index of each node.
   */
  public static final NodeDpKey<Integer> LAYER_ID_DPKEY =
      new NodeDpKey<Integer>(Integer.class, GivenLayersLayerer.class, "LayerIdDpKey");

  public GivenLayersLayerer() {
  }

  public void assignLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutData) {
    IDataProvider layerIds = graph.getDataProvider(LAYER_ID_DPKEY);
    // Layering cannot proceed without given ids, so a missing provider fails at once.
    if (layerIds == null) {
      throw new IllegalStateException("No layer ids registered under GivenLayersLayerer.LAYER_ID_DPKEY");
    }
    INodeMap dense = graph.createNodeMap();
    try {
      int count = normalize(graph, layerIds, dense);
      // The new layers are appended after any that exist, so layer i of this graph lands at first
      // + i.
      int first = layers.size();
      for (int i = 0; i < count; i++) {
        layers.insert(LayerType.NORMAL, first + i);
      }
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        layers.getLayer(first + dense.getInt(nc.node())).add(nc.node());
      }
    } finally {
      // The node map is released even if reading the ids or adding the nodes throws.
      graph.disposeNodeMap(dense);
    }
  }

  /**
   * Turns the given layer indices into consecutive ones starting at 0, in their order, and stores
   * them per node.
   *
   * @return the number of layers
   */
  public int normalize(LayoutGraph graph, IDataProvider layerIds, IDataAcceptor result) {
    // The sorted set drops duplicates and orders the ids, so ids 5, -2, 5 and 9 become -2 -> 0, 5
    // -> 1 and 9 -> 2, giving 3 layers.
    TreeSet<Integer> indices = new TreeSet<Integer>();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      indices.add(layerIds.getInt(nc.node()));
    }
    Map<Integer, Integer> dense = new HashMap<Integer, Integer>();
    for (Integer index : indices) {
      // The size before each put is the next free consecutive index.
      dense.put(index, dense.size());
    }
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      result.setInt(nc.node(), dense.get(layerIds.getInt(nc.node())));
    }
    return dense.size();
  }
}

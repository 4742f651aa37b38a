package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Bfs;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Layers the nodes by a breadth first search that ignores the edge directions: the nodes without
 * incoming edges form the first layer (in a component without such nodes, its first node), and each
 * further layer holds the neighbors of the one before that are not yet layered.
 */
public class BFSLayerer implements ILayerer {

  public BFSLayerer() {
  }

  @Override
  public void assignLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutData) {
    final NodeList coreNodes = new NodeList();
    for (NodeList component : GraphConnectivity.connectedComponents(graph)) {
      // The size before this component tells whether it contributed any node.
      final int count = coreNodes.size();
      for (INodeCursor nc = component.nodes(); nc.ok(); nc.next()) {
        if (nc.node().inDegree() == 0) {
          coreNodes.add(nc.node());
        }
      }
      // A component in which every node has an incoming edge, such as a cycle, is seeded with its
      // first node so that the search reaches it.
      if (coreNodes.size() == count && !component.isEmpty()) {
        coreNodes.add(component.firstNode());
      }
    }
    final NodeList[] bfsLayers = Bfs.getLayers(graph, coreNodes);
    // Layers are appended after any layers already present.
    final int first = layers.size();
    for (int i = 0; i < bfsLayers.length; i++) {
      final ILayer layer = layers.insert(LayerType.NORMAL, first + i);
      for (INodeCursor nc = bfsLayers[i].nodes(); nc.ok(); nc.next()) {
        layer.add(nc.node());
      }
    }
  }
}

/*
 * Moves every node of each source layer into a target layer, shifting the source layers by an
 * offset that the policy picks, so both stacks line up by their first, middle or last layers.
 * Target layers are added first wherever the source layers reach beyond them; the emptied source
 * layers are not removed.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges layers by aligning the first, middle or last layers of both sides, as the
 * {@link MergingPolicy} says.
 */
public class DefaultLayeredComponentsMerger implements ILayeredComponentsMerger {

  private final MergingPolicy policy;

  public DefaultLayeredComponentsMerger(MergingPolicy policy) {
    this.policy = policy;
  }

  public MergingPolicy getPolicy() {
    return policy;
  }

  public void merge(LayoutGraph graph, ILayoutDataProvider layoutData, ILayers sourceLayers, ILayers targetLayers) {
    int sourceCount = sourceLayers.size();
    int targetCount = targetLayers.size();
    int offset;
    switch (policy) {
      case BOTTOM:
        offset = targetCount - sourceCount;
        break;
      case CENTER:
        // Integer division truncates toward zero: with 3 target and 6 source layers, -3/2 gives
        // -1, so one layer is added on top and two at the bottom.
        offset = (targetCount - sourceCount) / 2;
        break;
      default:
        offset = 0;
        break;
    }
    // missing target layers are added above (negative offset) and below
    while (offset < 0) {
      // Each insert at index 0 shifts every target layer down by one, which is why the offset
      // grows in step.
      targetLayers.insert(LayerType.NORMAL, 0);
      offset++;
    }
    while (targetLayers.size() < offset + sourceCount) {
      targetLayers.insert(LayerType.NORMAL, targetLayers.size());
    }
    for (int i = 0; i < sourceCount; i++) {
      ILayer source = sourceLayers.getLayer(i);
      ILayer target = targetLayers.getLayer(i + offset);
      // The nodes are copied first so that removing them from the source does not happen under the
      // cursor of that same list.
      List<Node> nodes = new ArrayList<Node>();
      NodeList list = source.getList();
      for (INodeCursor nc = list.nodes(); nc.ok(); nc.next()) {
        nodes.add(nc.node());
      }
      for (Node node : nodes) {
        source.remove(node);
        target.add(node);
      }
    }
  }
}

package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the nodes of each layer by a given comparator of nodes; without one, by the current
 * x-coordinates of the node centers. Nodes the comparator considers equal keep their order.
 */
public class GivenSequenceSequencer implements ISequencer {

  /**
   * The comparator is read at each sequencing call, so a setter change applies from the next
   * layout on.
   */
  private Comparator sequenceComparator;

  /**
   * Creates a sequencer that orders the nodes by the given comparator, or by their x-coordinates
   * for <code>null</code>.
   */
  public GivenSequenceSequencer(Comparator sequenceComparator) {
    this.sequenceComparator = sequenceComparator;
  }

  /** Sets the comparator of nodes, or null for ordering by x-coordinates. */
  public void setSequenceComparator(Comparator sequenceComparator) {
    this.sequenceComparator = sequenceComparator;
  }

  @Override
  public void sequenceNodeLayers(final LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutData,
                                 IItemFactory itemFactory) {
    Comparator comparator = sequenceComparator;
    if (comparator == null) {
      // The fallback orders nodes left to right by the x-coordinate of their centers.
      comparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
          return Double.compare(graph.getCenterX((Node) o1), graph.getCenterX((Node) o2));
        }
      };
    }
    for (int i = 0; i < layers.size(); i++) {
      ILayer layer = layers.getLayer(i);
      // The nodes are sorted in a copy, and the layer gets its new order only through
      // setNodeOrder.
      List<Object> nodes = new ArrayList<Object>(layer.getList());
      // List.sort is stable, so equal nodes keep their order
      nodes.sort(comparator);
      layer.setNodeOrder(new YList(nodes));
    }
  }
}

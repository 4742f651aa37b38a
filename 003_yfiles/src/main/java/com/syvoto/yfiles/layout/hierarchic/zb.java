package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

/**
 * An {@link IItemFactory} that can also lead edges through a newly inserted layer, and tells how
 * to undo that.
 */
interface zb extends IItemFactory {
  /**
   * Leads the edges between the given layer and its neighbor layer on the given side that the
   * selection marks through the new layer: each such edge is split by a node in the new layer.
   *
   * @param layer the layer whose edges are led through the new layer
   * @param below whether the new layer lies below the layer (otherwise above)
   * @param newLayer the inserted layer
   * @param selection marks the edges to lead through the new layer
   * @return the {@link _b} states of the changed edges
   */
  YList b(ILayer layer, boolean below, ILayer newLayer, IDataProvider selection);

  /**
   * The state of an edge before it was led through a new layer: its end nodes, the value it had
   * in a data map, and the node that split it.
   */
  final class _b {
    /**
     * All fields are final, so a state never changes after it is created.
     */
    private final Edge edge;
    private final Node source;
    private final Node target;
    private final IDataAcceptor data;
    private final Object value;
    private final Node splitNode;

    /**
     * Source and target are the ends before the split; the edge itself may end at splitNode
     * afterwards.
     */
    _b(Edge edge, Node source, Node target, IDataAcceptor data, Object value, Node splitNode) {
      this.edge = edge;
      this.source = source;
      this.target = target;
      this.data = data;
      this.value = value;
      this.splitNode = splitNode;
    }

    /** Returns the edge. */
    Edge c() {
      return edge;
    }

    /** Returns the former source of the edge. */
    Node e() {
      return source;
    }

    /** Returns the former target of the edge. */
    Node g() {
      return target;
    }

    /** Returns the data map that held a value for the edge. */
    IDataAcceptor f() {
      return data;
    }

    /** Returns the value the edge had in the data map. */
    Object b() {
      return value;
    }

    /** Returns the node that split the edge. */
    Node d() {
      return splitNode;
    }
  }
}

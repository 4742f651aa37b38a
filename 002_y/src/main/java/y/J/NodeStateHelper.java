/*
 * Works on a node together with the chain of nodes reached by repeatedly calling the model
 * factory's ā, and on edges. saveBounds fills savedBounds, which applyAutoBoundsInsets later reads
 * and clear drops, so saveBounds must run first for any insets to be applied. lowerLayers sets
 * layer 0 on the given nodes, their chains and the given edges.
 */
package y.J;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Utility class for node state changes.
 */
class NodeStateHelper {
  /**
   * Maps each chain node to its bounding box, in walk order; null when nothing was saved.
   */
  private Map savedBounds;

  void saveBounds(gA graph, y.A.V node) {
    savedBounds = null;
    y.J.A.A_2 manager = graph.getModelFactory();
    if (manager != null) {
      y.A.V n = manager.ā(node);
      while (n != null) {
        if (savedBounds == null) {
          // Created lazily, so an empty chain leaves the map null and applyAutoBoundsInsets then
          // does nothing.
          savedBounds = new LinkedHashMap();
        }
        savedBounds.put(n, graph.Ģ(n).getBoundingBox());
        n = manager.ā(n);
      }
    }
  }

  void applyAutoBoundsInsets(gA graph) {
    if (savedBounds != null) {
      for (Iterator it = savedBounds.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry) it.next();
        y.J.A.B_2 manager = graph.Ģ((y.A.V) entry.getKey()).getAutoBoundsFeature();
        if (manager != null) {
          Rectangle2D oldBB = (Rectangle2D) entry.getValue();
          Rectangle2D abb = manager.getMinimalAutoBounds();
          // Each inset is how far the saved box reaches past the minimal auto bounds on that side,
          // never negative; e.g. saved x 0..100 and auto bounds x 10..80 give left 10 and right
          // 20.
          double left = Math.max(0, abb.getX() - oldBB.getX());
          double top = Math.max(0, abb.getY() - oldBB.getY());
          double right = Math.max(0, oldBB.getMaxX() - abb.getMaxX());
          double bottom = Math.max(0, oldBB.getMaxY() - abb.getMaxY());
          manager.setAutoBoundsInsets(new y.I.S(top, left, bottom, right));
        }
      }
    }
  }

  void clear() {
    savedBounds = null;
  }

  void setAncestors(final gA graph, final y.A.V node) {
    y.A.W nodes = new y.A.W(node);
    y.J.A.A_2 manager = graph.getModelFactory();
    if(manager != null) {
      y.A.V n = manager.ā(node);
      while(n != null) {
        nodes.add(n);
        n = manager.ā(n);
      }
    }
    graph.ā(nodes.Ƙ());
  }

  void setEdges(final gA graph, final y.A.J edges) {
    graph.ā(new y.A.A_2(edges).ƕ());
  }

  void lowerLayer(U view, Y r) {
    if(r instanceof aB) {
      lowerNode(view, ((aB)r).getNode());
    }
    else if (r instanceof SA) {
      lowerEdge(view, ((SA)r).getEdge());
    }
  }

  void lowerNode(U editMode, y.A.V node) {
    lowerLayers(editMode, new y.A.W(node).Ƙ(), null);
  }

  void lowerEdge(U editMode, y.A.J edges) {
    lowerLayers(editMode, null, new y.A.A_2(edges).ƕ());
  }

  void lowerLayers(U editMode, y.A.F nodes, y.A.X edges) {
    gA graph = editMode.getGraph();
    graph.ă((byte)1);

    if (nodes != null && nodes.ă()) {
      y.J.A.A_2 manager = graph.getModelFactory();
      if (manager == null) {
        while (nodes.ă()) {
          graph.Ģ(nodes.ĉ()).setLayer((byte)0);
          nodes.Ă();
        }
      } else {
        HashSet done = new HashSet();
        // Holding null makes add return false when the chain ends, and a node already done also
        // stops the walk, so nodes shared by several chains get their layer set once.
        done.add(null);
        while (nodes.ă()) {
          y.A.V nd = nodes.ĉ();
          while (done.add(nd)) {
            graph.Ģ(nd).setLayer((byte) 0);
            nd = manager.ā(nd);
          }
          nodes.Ă();
        }
      }
    }

    if (edges != null && edges.ă()) {
      while (edges.ă()) {
        graph.ę(edges.ċ()).setLayer((byte)0);
        edges.Ă();
      }
    }
    editMode.Ĉ(3);
  }
}

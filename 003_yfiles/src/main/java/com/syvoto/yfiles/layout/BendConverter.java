package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A stage that turns the bends of the edges into small dummy nodes while the core layout runs, so
 * that the layout moves them like nodes; afterwards the original edges come back with their bends
 * at the new places of the dummy nodes.
 */
public class BendConverter extends AbstractLayoutStage {

  private double dummySize = 1;
  private List<Conversion> conversions = new ArrayList<Conversion>();
  private EdgeDpKey<Boolean> affectedEdgesDpKey;
  private boolean affectedEdgesAdoptionEnabled;

  public BendConverter() {
  }

  public BendConverter(ILayoutAlgorithm coreLayout) {
    super(coreLayout);
  }

  /**
   * The width and height of the dummy nodes.
   */
  public double getDummySize() {
    return dummySize;
  }

  public void setDummySize(double size) {
    this.dummySize = size;
  }

  /**
   * Sets the key of the data provider that marks the edges whose bends are converted. Without a key, or if the
   * graph has no provider for it, the bends of all edges are converted.
   */
  public void setAffectedEdgesDpKey(EdgeDpKey<Boolean> key) {
    this.affectedEdgesDpKey = key;
  }

  /**
   * Sets whether the edges that replace a converted edge get its mark in the provider of the affected edges key,
   * so that a following stage treats them like the original edge. The provider must accept data for this.
   */
  public void setAffectedEdgesAdoptionEnabled(boolean enabled) {
    this.affectedEdgesAdoptionEnabled = enabled;
  }

  public void applyLayout(LayoutGraph graph) {
    prepare(graph);
    // restore runs in finally, so the original edges come back and the dummies go even when the
    // core layout throws.
    try {
      applyLayoutCore(graph);
    } finally {
      restore(graph);
    }
  }

  /**
   * Replaces each edge with bends by a chain of dummy nodes at the bends; the edge is hidden.
   */
  protected void prepare(LayoutGraph graph) {
    // A new list for each run, so no conversion is restored twice.
    conversions = new ArrayList<Conversion>();
    IDataProvider affected = affectedEdgesDpKey != null ? graph.getDataProvider(affectedEdgesDpKey) : null;
    // Collected before the graph changes, so the parts created below are never converted in the
    // same run.
    List<Edge> edges = new ArrayList<Edge>();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      // Edges without bends stay as they are; with a provider, only the edges it marks true are
      // converted.
      if (graph.getLayout(ec.edge()).pointCount() > 0 && (affected == null || affected.getBool(ec.edge()))) {
        edges.add(ec.edge());
      }
    }
    for (Edge edge : edges) {
      Conversion c = new Conversion(edge);
      IEdgeLayout layout = graph.getLayout(edge);
      c.sourcePoint = layout.getSourcePoint();
      c.targetPoint = layout.getTargetPoint();
      Node previous = edge.source();
      for (int i = 0; i < layout.pointCount(); i++) {
        YPoint bend = layout.getPoint(i);
        Node dummy = graph.createNode();
        graph.setSize(dummy, dummySize, dummySize);
        graph.setCenter(dummy, bend.x, bend.y);
        c.dummies.add(dummy);
        Edge part = graph.createEdge(previous, dummy);
        c.parts.add(part);
        // Only the first part keeps the original source point, and only the last part keeps the
        // target point.
        if (previous == edge.source()) {
          graph.setSourcePointRel(part, c.sourcePoint);
        }
        previous = dummy;
      }
      Edge last = graph.createEdge(previous, edge.target());
      c.parts.add(last);
      graph.setTargetPointRel(last, c.targetPoint);
      if (affectedEdgesAdoptionEnabled && affected instanceof IDataAcceptor) {
        for (Edge part : c.parts) {
          ((IDataAcceptor) affected).setBool(part, affected.getBool(edge));
        }
      }
      // Hidden rather than removed, so restore can show this same edge again.
      graph.hide(edge);
      conversions.add(c);
    }
  }

  /**
   * Removes the dummy nodes and shows the original edges again, with bends at the dummy centers and at the bends
   * the replacing edges got in between.
   */
  protected void restore(LayoutGraph graph) {
    // Undone in the reverse order of preparation.
    for (int k = conversions.size() - 1; k >= 0; k--) {
      Conversion c = conversions.get(k);
      YList bends = new YList();
      // The bends alternate between the bends a part got from the core layout and the center of
      // the dummy at its end. Example: 2 bends give 2 dummies and 3 parts, read as part 0, dummy
      // 0, part 1, dummy 1, part 2.
      for (int i = 0; i < c.parts.size(); i++) {
        IEdgeLayout partLayout = graph.getLayout(c.parts.get(i));
        for (int j = 0; j < partLayout.pointCount(); j++) {
          bends.add(partLayout.getPoint(j));
        }
        if (i < c.dummies.size()) {
          bends.add(graph.getCenter(c.dummies.get(i)));
        }
      }
      for (Node dummy : c.dummies) {
        graph.removeNode(dummy);
      }
      graph.unhide(c.edge);
      graph.setPoints(c.edge, bends);
      // The saved end points are written back, so changes the core layout made to the ends of the
      // parts are not kept.
      graph.setSourcePointRel(c.edge, c.sourcePoint);
      graph.setTargetPointRel(c.edge, c.targetPoint);
    }
    conversions = new ArrayList<Conversion>();
  }

  private static final class Conversion {
    final Edge edge;
    final List<Node> dummies = new ArrayList<Node>();
    final List<Edge> parts = new ArrayList<Edge>();
    YPoint sourcePoint;
    YPoint targetPoint;

    Conversion(Edge edge) {
      this.edge = edge;
    }
  }
}

/*
 * Builds a small PERT-shaped graph: a start node, three parallel activities, an end node, and a
 * direct start→end edge. Every node is 120 by 40 and placed at the origin. A LayoutExecutor
 * applies the hierarchic settings from pertLayout to the component's graph without a separate
 * thread. The first test reads the resulting node boxes and edge paths. The second test cancels
 * the abort handler before starting and expects the run to fail with the abort as its cause.
 */
package com.syvoto.yfiles.layout.hierarchic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syvoto.yfiles.algorithms.AlgorithmAbortedException;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.layout.LayoutExecutor;
import com.syvoto.yfiles.layout.LayoutOrientation;
import com.syvoto.yfiles.view.GraphComponent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The PERT's arrangement: a hierarchic layout from left to right with octilinear edges and
 * automatic edge grouping, run by a layout executor on the graph of a component.
 */
public class PertArrangementTest {

  /**
   * Each edge leaves its source on the right and enters its target on the left, a layer distance or
   * more further right; its segments are octilinear and its end segments keep their minimum lengths.
   */
  @Test
  public void edgesRunToTheRightWithOctilinearSegmentsAndTheMinimumEndSegments() {
    GraphComponent component = new GraphComponent();
    IGraph graph = component.getGraph();
    // Every node starts at (0, 0), so any distance between them afterwards comes from the layout.
    INode start = graph.createNode(new RectD(0, 0, 120, 40)), end = graph.createNode(new RectD(0, 0, 120, 40));
    for (int i = 0; i < 3; i++) {
      INode activity = graph.createNode(new RectD(0, 0, 120, 40));
      graph.createEdge(start, activity);
      graph.createEdge(activity, end);
    }
    graph.createEdge(start, end);

    LayoutExecutor executor = new LayoutExecutor(component, pertLayout());
    // With threading off, the checks below read the node layouts and bends right after start()
    // returns.
    executor.setRunningInThread(false);
    executor.start();

    // This fresh descriptor only supplies the default minimum first and last segment lengths.
    // pertLayout changes only the routing style on its own descriptor, so those defaults are the
    // ones in force.
    EdgeLayoutDescriptor descriptor = new EdgeLayoutDescriptor();
    for (IEdge edge : graph.getEdges()) {
      RectD source = RectangleExtensions.toRectD(((INode) edge.getSourcePort().getOwner()).getLayout());
      RectD target = RectangleExtensions.toRectD(((INode) edge.getTargetPort().getOwner()).getLayout());
      // 50 is the minimum layer distance set in pertLayout. With a left-to-right orientation,
      // layers are columns, so the distance is measured horizontally from the source's right edge.
      assertTrue(target.getX() >= source.getMaxX() + 50);
      List<PointD> path = new ArrayList<>();
      path.add(edge.getSourcePort().getLocation());
      for (IBend bend : edge.getBends()) {
        path.add(new PointD(bend.getLocation()));
      }
      path.add(edge.getTargetPort().getLocation());
      // The source port sits on the source's right edge (maxX) and the target port on the target's
      // left edge (x).
      assertEquals(source.getMaxX(), path.get(0).getX(), 1e-6);
      assertEquals(target.getX(), path.get(path.size() - 1).getX(), 1e-6);
      for (int i = 1; i < path.size(); i++) {
        double dx = Math.abs(path.get(i).getX() - path.get(i - 1).getX());
        double dy = Math.abs(path.get(i).getY() - path.get(i - 1).getY());
        // A segment passes when it is horizontal, vertical, or diagonal with |dx| equal to |dy|,
        // as in a step from (120, 20) to (150, 50) where both are 30.
        assertTrue(edge.toString(), dx < 1e-6 || dy < 1e-6 || Math.abs(dx - dy) < 1e-6);
      }
      // Minimum lengths are only checked on paths with a bend, because a straight edge's single
      // segment is both its first and its last.
      if (path.size() > 2) {
        assertTrue(path.get(0).distanceTo(path.get(1)) >= descriptor.getMinimumFirstSegmentLength() - 1e-6);
        assertTrue(path.get(path.size() - 2).distanceTo(path.get(path.size() - 1))
            >= descriptor.getMinimumLastSegmentLength() - 1e-6);
      }
    }
  }

  /** Cancelling the executor's abort handler stops the layout, as the PERT's cancel does. */
  @Test
  public void aCancelledLayoutIsAborted() {
    GraphComponent component = new GraphComponent();
    IGraph graph = component.getGraph();
    graph.createEdge(graph.createNode(new RectD(0, 0, 120, 40)), graph.createNode(new RectD(0, 0, 120, 40)));
    LayoutExecutor executor = new LayoutExecutor(component, pertLayout());
    executor.setRunningInThread(false);
    // The handler is canceled before start(), so the layout aborts at once. The executor reports
    // this as a RuntimeException whose cause is an AlgorithmAbortedException.
    executor.getAbortHandler().cancel();
    try {
      executor.start();
      fail("the layout was not aborted");
    } catch (RuntimeException e) {
      assertTrue(e.getCause() instanceof AlgorithmAbortedException);
    }
  }

  /** The settings of the PERT's arrangement. */
  private static HierarchicLayout pertLayout() {
    HierarchicLayout layout = new HierarchicLayout();
    // From scratch, existing coordinates are ignored, and layers come from the
    // hierarchical-optimal layering strategy.
    layout.setLayoutMode(LayoutMode.FROM_SCRATCH);
    layout.setFromScratchLayeringStrategy(LayeringStrategy.HIERARCHICAL_OPTIMAL);
    EdgeLayoutDescriptor edgeLayout = new EdgeLayoutDescriptor();
    edgeLayout.setRoutingStyle(new RoutingStyle(EdgeRoutingStyle.OCTILINEAR));
    layout.setEdgeLayoutDescriptor(edgeLayout);
    // Left to right turns layers into columns, so each edge runs rightwards from its source's
    // column to its target's.
    layout.setLayoutOrientation(LayoutOrientation.LEFT_TO_RIGHT);
    // With automatic edge grouping, edges sharing an end node may be bundled into common segments.
    layout.setAutomaticEdgeGroupingEnabled(true);
    layout.setMinimumLayerDistance(50);
    return layout;
  }
}

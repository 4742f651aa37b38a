package com.syvoto.yfiles.view.input;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.view.GraphComponent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GraphSnapContextTest {
  /**
   * Dragging the left border of a node to within the snap distance of another node's right border
   * snaps it onto that border.
   */
  @Test
  public void aResizedBorderSnapsToTheBorderOfAnotherNode() {
    GraphComponent canvas = new GraphComponent();
    IGraph graph = canvas.getGraph();
    graph.createNode(new RectD(0, 0, 100, 50));
    INode resized = graph.createNode(new RectD(200, 0, 50, 50));
    GraphSnapContext snapContext = new GraphSnapContext();
    PointD start = new PointD(200, 25);
    snapContext.initializeDrag(canvas.getInputModeContext(), start);
    snapContext.dragInitialized();
    ReshapeRectangleContext reshape = new ReshapeRectangleContext(new RectD(200, 0, 50, 50), new SizeD(1, 1),
        new SizeD(1000, 1000), RectD.EMPTY, RectD.INFINITE, ReshapePolicy.NONE, HandlePositions.WEST, new PointD(1, 0),
        new PointD(0, 0), new SizeD(-1, 0), 1);
    List<SnapResult> results = new ArrayList<>();
    PointD dragged = new PointD(104, 25);
    NodeReshapeSnapResultProvider.INSTANCE.collectSnapResults(snapContext, new CollectSnapResultsEventArgs(
        canvas.getInputModeContext(), start, dragged, snapContext.getSnapDistance(), 0, results), resized, reshape);

    assertEquals(1, results.size());
    SnapState state = new SnapState(dragged);
    results.get(0).snap(dragged, state);
    assertEquals(100, state.getLocation().x, 1e-9);
  }
}

/*
 * Exercises the snapping of a graph snap context in two ways. The first test feeds a node reshape
 * straight into a snap result provider. The second test drives a bend drag through a move mode
 * with mouse events. In each test the drag is initialized on the snap context before results are
 * collected. The snapped coordinate is read back either from a SnapState or from the bend's final
 * location.
 */
package com.syvoto.yfiles.view.input;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.view.GraphComponent;

import java.awt.Component;
import java.awt.event.MouseEvent;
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
    // This node's right border lies at x = 100, which is the line the other node's left border
    // should snap onto.
    graph.createNode(new RectD(0, 0, 100, 50));
    INode resized = graph.createNode(new RectD(200, 0, 50, 50));
    GraphSnapContext snapContext = new GraphSnapContext();
    PointD start = new PointD(200, 25);
    // initializeDrag and then dragInitialized prepare the snap context before any results are
    // collected from it.
    snapContext.initializeDrag(canvas.getInputModeContext(), start);
    snapContext.dragInitialized();
    // The context describes a drag of the WEST handle of the 200,0,50,50 node with unconstrained
    // bounds.
    ReshapeRectangleContext reshape = new ReshapeRectangleContext(new RectD(200, 0, 50, 50), new SizeD(1, 1),
        new SizeD(1000, 1000), RectD.EMPTY, RectD.INFINITE, ReshapePolicy.NONE, HandlePositions.WEST, new PointD(1, 0),
        new PointD(0, 0), new SizeD(-1, 0), 1);
    List<SnapResult> results = new ArrayList<>();
    // The left border is dragged to x = 104, 4 units from the border at 100. The test relies on
    // the default snap distance being larger than that.
    PointD dragged = new PointD(104, 25);
    NodeReshapeSnapResultProvider.INSTANCE.collectSnapResults(snapContext, new CollectSnapResultsEventArgs(
        canvas.getInputModeContext(), start, dragged, snapContext.getSnapDistance(), 0, results), resized, reshape);

    assertEquals(1, results.size());
    SnapState state = new SnapState(dragged);
    // Applying the one result to a state that starts at the dragged point moves its x from 104 to
    // 100.
    results.get(0).snap(dragged, state);
    assertEquals(100, state.getLocation().x, 1e-9);
  }

  /**
   * A bend dragged with the mouse to within the snap distance of a horizontal edge segment snaps
   * onto the segment's line; the segments at the moved bend itself give no snap line.
   */
  @Test
  public void aDraggedBendSnapsOntoAHorizontalSegment() {
    GraphComponent canvas = new GraphComponent();
    canvas.setSize(400, 300);
    canvas.doLayout();
    IGraph graph = canvas.getGraph();
    // The centres 15,15 and 215,15 make this edge one horizontal segment at y = 15.
    graph.createEdge(graph.createNode(new RectD(0, 0, 30, 30)), graph.createNode(new RectD(200, 0, 30, 30)));
    IEdge edge = graph.createEdge(graph.createNode(new RectD(0, 200, 30, 30)),
        graph.createNode(new RectD(200, 200, 30, 30)));
    // The bend at 100,150 is where the mouse is pressed. This relies on view and world coordinates
    // matching on the freshly laid-out canvas.
    IBend bend = graph.addBend(edge, new PointD(100, 150));
    GraphSnapContext snapContext = new GraphSnapContext();
    MoveInputMode mode = new MoveInputMode();
    mode.setSnapContext(snapContext);
    // Only a press within 5 units of the bend's current location starts the move.
    mode.setHitTestable((context, location) -> location.distanceTo(new PointD(bend.getLocation())) < 5);
    mode.setPositionHandler(new IPositionHandler() {
      public IPoint getLocation() {
        return bend.getLocation();
      }

      public void initializeDrag(IInputModeContext context) {
        // The bend is registered with the snap context when the drag is initialized. The listener
        // computes the candidate location as the bend's start 100,150 plus the current drag delta
        // and asks the bend provider for results there.
        snapContext.addBendToBeMoved(new BendMovementInfo(bend, MoveTypes.LINEAR_MOVE));
        snapContext.addCollectSnapResultsListener((source, args) -> BendSnapResultProvider.INSTANCE.collectSnapResults(
            snapContext, args, PointD.add(new PointD(100, 150), args.getDelta()), bend));
      }

      public void handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
        graph.setBendLocation(bend, newLocation);
      }

      public void cancelDrag(IInputModeContext context, PointD originalLocation) {
        graph.setBendLocation(bend, originalLocation);
      }

      public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
        handleMove(context, originalLocation, newLocation);
      }
    });
    canvas.setInputMode(mode);

    Component area = canvas.getComponent(0);
    long time = System.currentTimeMillis();
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_MOVED, time, 0, 100, 150, 0, false, 0));
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, time, MouseEvent.BUTTON1_DOWN_MASK, 100, 150, 1,
        false, MouseEvent.BUTTON1));
    // Four steps of (+5, -33) take the pointer from 100,150 to 120,18.
    for (int i = 1; i <= 4; i++) {
      area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, time + i, MouseEvent.BUTTON1_DOWN_MASK,
          100 + 5 * i, 150 - 33 * i, 0, false, 0));
    }
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, time + 10, 0, 120, 18, 1, false,
        MouseEvent.BUTTON1));

    // y = 18 is 3 from the segment line at y = 15, so it snaps there; x stays at 120.
    assertEquals(new PointD(120, 15), new PointD(bend.getLocation()));
  }
}

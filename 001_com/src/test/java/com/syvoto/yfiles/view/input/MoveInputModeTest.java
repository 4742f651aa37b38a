/*
 * Drives a move input mode on a graph component with synthetic AWT mouse events and checks where a
 * node ends up. The hit test and the position handler are given inline. The hit test accepts
 * points inside the node's layout, and the handler sets the node's layout to the offset between
 * the drag's original location and its new one. Events go to the component's first child in this
 * order: moved, pressed, five drags, released.
 */
package com.syvoto.yfiles.view.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.view.GraphComponent;

import java.awt.Component;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class MoveInputModeTest {
  /**
   * A mouse drag that starts on a node, on the canvas of a graph component with a move mode
   * installed, moves the node by the distance dragged.
   */
  @Test
  public void draggingANodeMovesIt() {
    GraphComponent canvas = new GraphComponent();
    // Sizing and laying out the component gives its first child bounds that can receive the mouse
    // events sent below.
    canvas.setSize(400, 300);
    canvas.doLayout();
    IGraph graph = canvas.getGraph();
    INode node = graph.createNode(new RectD(0, 0, 30, 30));
    MoveInputMode mode = new MoveInputMode();
    // The hit test compares the location with the node's current bounds, 0 to 30 on each axis, so
    // a press at (15, 15) counts as a press on the node.
    mode.setHitTestable((context, location) -> RectangleExtensions.toRectD(node.getLayout()).contains(location));
    mode.setPositionHandler(new IPositionHandler() {
      // The handler never changes location; each move is computed from the original and new
      // locations passed in.
      private final MutablePoint location = new MutablePoint();

      public IPoint getLocation() {
        return location;
      }

      public void initializeDrag(IInputModeContext context) {
      }

      public void handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
        // The node is placed at the drag offset itself rather than offset from its old position,
        // which gives the right result only because the node starts at (0, 0).
        graph.setNodeLayout(node, new RectD(newLocation.getX() - originalLocation.getX(),
            newLocation.getY() - originalLocation.getY(), 30, 30));
      }

      public void cancelDrag(IInputModeContext context, PointD originalLocation) {
        // Cancelling puts the node back at its starting rectangle.
        graph.setNodeLayout(node, new RectD(0, 0, 30, 30));
      }

      public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
        // Finishing repeats the last move, so the final position equals the offset at release.
        handleMove(context, originalLocation, newLocation);
      }
    });
    canvas.setInputMode(mode);
    IInputModeContext context = mode.getInputModeContext();

    Component area = canvas.getComponent(0);
    long time = System.currentTimeMillis();
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_MOVED, time, 0, 15, 15, 0, false, 0));
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, time, MouseEvent.BUTTON1_DOWN_MASK, 15, 15, 1,
        false, MouseEvent.BUTTON1));
    // Each of the five drag steps moves the pointer by (10, 4), ending at (65, 35), the same point
    // as the release.
    for (int i = 1; i <= 5; i++) {
      area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, time + i, MouseEvent.BUTTON1_DOWN_MASK,
          15 + 10 * i, 15 + 4 * i, 0, false, 0));
    }
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, time + 10, 0, 65, 35, 1, false,
        MouseEvent.BUTTON1));

    // Release at (65, 35) minus press at (15, 15) gives an offset of (50, 20), the expected
    // top-left of the 30 by 30 node.
    assertEquals(new RectD(50, 20, 30, 30), RectangleExtensions.toRectD(node.getLayout()));
    // the context installed before the drag is in place again afterwards
    assertSame(context, mode.getInputModeContext());
  }
}

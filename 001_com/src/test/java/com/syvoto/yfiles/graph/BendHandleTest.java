/*
 * Drives a bend handle through one finished drag and one canceled drag. The handle changes the
 * bend only through the anonymous point adapter, whose setters write each new coordinate back into
 * the graph.
 */
package com.syvoto.yfiles.graph;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.view.input.HandleTypes;
import com.syvoto.yfiles.view.input.IInputModeContext;

import org.junit.Test;

public class BendHandleTest {
  /**
   * Dragging the handle of a bend moves the bend by the distance the mouse moved; a canceled drag
   * puts it back.
   */
  @Test
  public void draggingTheHandleMovesTheBendAndCancelingPutsItBack() {
    DefaultGraph graph = new DefaultGraph();
    INode a = graph.createNode(new RectD(0, 0, 30, 30));
    INode b = graph.createNode(new RectD(200, 0, 30, 30));
    IEdge edge = graph.createEdge(a, b);
    IBend bend = graph.addBend(edge, new PointD(50, 100), 0);
    // Each setter rebuilds the full location from the other coordinate's current value, so setting
    // x and then y moves the bend in two separate graph calls.
    IMutablePoint location = new IMutablePoint() {
      public double getX() { return bend.getLocation().getX(); }
      public double getY() { return bend.getLocation().getY(); }
      public void setX(double x) { graph.setBendLocation(bend, new PointD(x, getY())); }
      public void setY(double y) { graph.setBendLocation(bend, new PointD(getX(), y)); }
    };
    BendHandle handle = new BendHandle(location, null, HandleTypes.DEFAULT, bend);
    IInputModeContext context = IInputModeContext.EMPTY;

    handle.initializeDrag(context);
    // The drag goes from (50, 100) to (70, 70), so the bend moves by (+20, -30) and lands on (70,
    // 70).
    handle.handleMove(context, new PointD(50, 100), new PointD(70, 70));
    assertEquals(new PointD(70, 70), new PointD(bend.getLocation().getX(), bend.getLocation().getY()));
    handle.dragFinished(context, new PointD(50, 100), new PointD(70, 70));
    assertEquals(new PointD(70, 70), new PointD(bend.getLocation().getX(), bend.getLocation().getY()));

    // The second drag starts where the first one finished, so a cancel must restore (70, 70), not
    // the bend's very first location at (50, 100).
    handle.initializeDrag(context);
    handle.handleMove(context, new PointD(70, 70), new PointD(0, 0));
    handle.cancelDrag(context, new PointD(70, 70));
    assertEquals(new PointD(70, 70), new PointD(bend.getLocation().getX(), bend.getLocation().getY()));
  }
}

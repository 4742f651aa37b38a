/*
 * Checks that an overview component follows a client graph component. The overview zooms so that
 * the client's content fits inside its insets and centres it. A mouse drag on the viewport handle
 * pans the client by the dragged distance, scaled back to world units. The graph is filled only
 * after the overview is attached, and then updateContentRect is called, so the overview has to
 * react to later content changes.
 */
package com.syvoto.yfiles.view;

import static org.junit.Assert.assertEquals;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IGraph;

import java.awt.Component;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class GraphOverviewComponentTest {
  /**
   * The overview fits the client's content (insets of 5) and follows later content changes, and
   * dragging the viewport handle in it moves the client's viewport by the distance dragged.
   */
  @Test
  public void overviewFitsTheGraphAndDraggingItMovesTheClientViewport() throws Throwable {
    GraphComponent client = new GraphComponent();
    client.setSize(400, 300);
    client.doLayout();
    GraphOverviewComponent overview = new GraphOverviewComponent();
    overview.setSize(200, 150);
    overview.doLayout();
    overview.setGraphComponent(client);
    IGraph graph = client.getGraph();
    graph.createNode(new RectD(0, 0, 30, 30));
    graph.createNode(new RectD(770, 570, 30, 30));
    client.updateContentRect();

    // The overview is 200x150; with insets of 5 that leaves 190x140. The content is 800x600, so
    // the zoom is min(190/800, 140/600) = 140/600 and the height sets it.
    double zoom = 140.0 / 600;
    assertEquals(zoom, overview.getZoom(), 1e-9);
    RectD shown = overview.getViewport();
    assertEquals(400, shown.getX() + shown.getWidth() / 2, 1e-9);
    assertEquals(300, shown.getY() + shown.getHeight() / 2, 1e-9);

    RectD before = client.getViewport();
    // The drag starts over the centre of the client's viewport, converted into the overview's view
    // coordinates, which is where its handle is drawn.
    PointD handle = overview.toViewCoordinates(new PointD(before.getX() + before.getWidth() / 2,
        before.getY() + before.getHeight() / 2));
    // MouseEvent needs int coordinates. The rounding does not affect the result, because only the
    // integer offsets 20 and 10 enter the expected move.
    int x = (int) Math.round(handle.getX());
    int y = (int) Math.round(handle.getY());
    Component area = overview.getComponent(0);
    long time = System.currentTimeMillis();
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_MOVED, time, 0, x, y, 0, false, 0));
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, time, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1,
        false, MouseEvent.BUTTON1));
    for (int i = 1; i <= 5; i++) {
      area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, time + i, MouseEvent.BUTTON1_DOWN_MASK,
          x + 4 * i, y + 2 * i, 0, false, 0));
    }
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, time + 10, 0, x + 20, y + 10, 1, false,
        MouseEvent.BUTTON1));

    RectD after = client.getViewport();
    // 20 overview pixels at zoom 140/600 are 20 * 600 / 140 ≈ 85.71 world units, and 10 pixels are
    // about 42.86.
    assertEquals(before.getX() + 20 / zoom, after.getX(), 1e-6);
    assertEquals(before.getY() + 10 / zoom, after.getY(), 1e-6);
    // An unchanged width shows that the drag pans the client without zooming it.
    assertEquals(before.getWidth(), after.getWidth(), 1e-9);
  }
}

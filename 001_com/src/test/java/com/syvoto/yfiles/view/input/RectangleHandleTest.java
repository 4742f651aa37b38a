/*
 * Tests rectangle handles in a handle input mode on a graph component. Dragging with mouse events
 * resizes a shared MutableRectangle, and the rectangle is checked after each drag. Painting the
 * whole canvas is checked for a drawn handle. The drag helper sends a move, a press, four drags
 * and a release in that order.
 */
package com.syvoto.yfiles.view.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.view.GraphComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class RectangleHandleTest {
  /**
   * Dragging the corner handles of a rectangle with the handle mode of a canvas resizes it: the
   * opposite corner stays, and the size does not go below the minimum.
   */
  @Test
  public void draggingCornerHandlesResizesTheRectangle() {
    GraphComponent canvas = new GraphComponent();
    canvas.setSize(400, 300);
    canvas.doLayout();
    MutableRectangle rectangle = new MutableRectangle(50, 50, 100, 60);
    HandleInputMode mode = new HandleInputMode();
    // The two handles sit at opposite corners of the same rectangle, so a drag on one changes what
    // the other one sees.
    for (HandlePositions position : new HandlePositions[] {HandlePositions.SOUTH_EAST, HandlePositions.NORTH_WEST}) {
      RectangleHandle handle = new RectangleHandle(position, rectangle);
      handle.setMinimumSize(new SizeD(20, 20));
      mode.addHandle(handle);
    }
    canvas.setInputMode(mode);
    Component area = canvas.getComponent(0);

    // The SOUTH_EAST handle starts at 50+100, 50+60 = 150,110. Moving it to 200,150 keeps the
    // corner 50,50 and gives a size of 150x100.
    drag(area, 150, 110, 200, 150);
    assertEquals(new RectD(50, 50, 150, 100), new RectD(rectangle));
    // The NORTH_WEST drag to 190,100 would leave a width of 200 - 190 = 10. The minimum of 20
    // holds it at x = 180, while the height becomes 150 - 100 = 50.
    drag(area, 50, 50, 190, 100);
    assertEquals(new RectD(180, 100, 20, 50), new RectD(rectangle));
  }

  /**
   * The handles of the mode are painted at their locations with the default handle templates of
   * the canvas.
   */
  @Test
  public void theHandlesArePaintedAtTheirLocations() {
    GraphComponent canvas = new GraphComponent();
    canvas.setSize(400, 300);
    canvas.doLayout();
    canvas.setBackground(Color.WHITE);
    HandleInputMode mode = new HandleInputMode();
    mode.addHandle(new RectangleHandle(HandlePositions.SOUTH_EAST, new MutableRectangle(50, 50, 100, 60)));
    canvas.setInputMode(mode);

    BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = image.createGraphics();
    canvas.paint(graphics);
    graphics.dispose();

    // 100,80 is inside the rectangle but away from any handle, so it stays in the background
    // color; 150,110 is the handle's corner.
    assertEquals(Color.WHITE.getRGB(), image.getRGB(100, 80));
    assertNotEquals(Color.WHITE.getRGB(), image.getRGB(150, 110));
  }

  /**
   * Sends the event sequence of a left-button drag from x0,y0 to x1,y1 to the given component.
   */
  private static void drag(Component area, int x0, int y0, int x1, int y1) {
    long time = System.currentTimeMillis();
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_MOVED, time, 0, x0, y0, 0, false, 0));
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, time, MouseEvent.BUTTON1_DOWN_MASK, x0, y0, 1,
        false, MouseEvent.BUTTON1));
    for (int i = 1; i <= 4; i++) {
      // Integer division truncates the steps. For x from 50 to 190 they are 85, 120, 155 and 190,
      // and for y from 50 to 100 they are 62, 75, 87 and 100, so the last step always lands on
      // x1,y1.
      area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, time + i, MouseEvent.BUTTON1_DOWN_MASK,
          x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0, false, 0));
    }
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, time + 10, 0, x1, y1, 1, false,
        MouseEvent.BUTTON1));
  }
}

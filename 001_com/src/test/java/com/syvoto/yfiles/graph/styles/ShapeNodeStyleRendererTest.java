/*
 * Paints a graph component into an off-screen image before and after changing a node's shape. The
 * test samples pixels to check that the shape change shows up in the next paint.
 */
package com.syvoto.yfiles.graph.styles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.view.GraphComponent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class ShapeNodeStyleRendererTest {
  /**
   * A node whose shape is changed from ellipse to rectangle after it was painted is painted again
   * as a rectangle, which fills the corners the ellipse left empty.
   */
  @Test
  public void changingTheShapeOfAPaintedNodePaintsTheNewShape() {
    GraphComponent canvas = new GraphComponent();
    // The component is sized to match the 200×100 image that paint draws into.
    canvas.setSize(200, 100);
    canvas.doLayout();
    canvas.setBackground(Color.WHITE);
    ShapeNodeStyle style = new ShapeNodeStyle();
    style.setPaint(Color.BLACK);
    style.setShape(ShapeNodeShape.ELLIPSE);
    // The node covers x 50–150 and y 20–80, with its centre at (100, 50).
    canvas.getGraph().createNode(new RectD(50, 20, 100, 60), style);
    int background = canvas.getBackground().getRGB();
    // (55, 25) lies in the bounding box but outside the ellipse: with semi-axes 50 and 30,
    // (45/50)² + (25/30)² ≈ 1.5 > 1, so the pixel stays background.
    assertEquals(background, paint(canvas).getRGB(55, 25));

    // The same style instance is mutated in place; the node keeps it, and no new style is set.
    style.setShape(ShapeNodeShape.RECTANGLE);
    BufferedImage image = paint(canvas);
    assertNotEquals(background, image.getRGB(55, 25));
    // (100, 50) is the node's centre, which is filled for either shape.
    assertNotEquals(background, image.getRGB(100, 50));
  }

  /**
   * Paints the component's content into a fresh RGB image of the canvas size and disposes the
   * graphics so it is released before the image is returned.
   */
  private static BufferedImage paint(GraphComponent canvas) {
    BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = image.createGraphics();
    canvas.paintContent(graphics);
    graphics.dispose();
    return image;
  }
}

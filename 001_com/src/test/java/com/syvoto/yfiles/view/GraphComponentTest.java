package com.syvoto.yfiles.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class GraphComponentTest {
  /**
   * Fitting the graph bounds zooms so that the whole graph, with a margin of 10, fills the
   * component's smaller side, centred.
   */
  @Test
  public void fitGraphBoundsShowsTheWholeGraph() {
    GraphComponent canvas = new GraphComponent();
    canvas.setSize(400, 300);
    IGraph graph = canvas.getGraph();
    // The two nodes span (0, 0) to (800, 600).
    graph.createEdge(graph.createNode(new RectD(0, 0, 30, 30)), graph.createNode(new RectD(770, 570, 30, 30)));

    canvas.fitGraphBounds();

    // The 800 by 600 bounds grow by the margin of 10 on each side: 820 by 620 at (-10, -10).
    assertEquals(new RectD(-10, -10, 820, 620), canvas.getContentRect());
    // The height limits the zoom: 300 / 620 ≈ 0.4839 is less than 400 / 820 ≈ 0.4878.
    assertEquals(300.0 / 620, canvas.getZoom(), 1e-9);
    RectD viewport = canvas.getViewport();
    // The height fits exactly, so the top of the view is the top of the content.
    assertEquals(-10, viewport.getY(), 1e-9);
    // Horizontally the view is centred on the graph's middle, x = 400.
    assertEquals(400, viewport.getX() + viewport.getWidth() / 2, 1e-9);
  }

  /**
   * Painting the content into an image (the image export) draws a node where the viewport shows
   * it and leaves the rest in the background color.
   */
  @Test
  public void paintedContentShowsTheNodeAtItsViewLocation() {
    GraphComponent canvas = new GraphComponent();
    canvas.setSize(200, 100);
    // Lays out the child components so they have their size before painting.
    canvas.doLayout();
    canvas.setBackground(Color.WHITE);
    canvas.getGraph().createNode(new RectD(50, 20, 100, 60));
    BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = image.createGraphics();
    canvas.paintContent(graphics);
    graphics.dispose();

    int background = canvas.getBackground().getRGB();
    // (10, 10) lies outside the node, which spans x 50..150 and y 20..80.
    assertEquals(background, image.getRGB(10, 10));
    // (50, 50) is on the node's left border.
    assertNotEquals(background, image.getRGB(50, 50));
    // The test expects the node's interior at (100, 50) to match the background; only the outline
    // differs from it.
    assertEquals(background, image.getRGB(100, 50));
  }

  /**
   * Deleting a selected node removes its edges too and drops it from the selection.
   */
  @Test
  public void deletingASelectedNodeRemovesItsEdgesAndItsSelection() {
    GraphComponent canvas = new GraphComponent();
    IGraph graph = canvas.getGraph();
    INode node = graph.createNode(new RectD(0, 0, 30, 30));
    graph.createEdge(node, graph.createNode(new RectD(100, 0, 30, 30)));
    canvas.getSelection().setSelected(node, true);

    // Removing the node also removes its edge.
    graph.remove(node);

    // Only the edge's other end node is left.
    assertEquals(1, graph.getNodes().size());
    assertEquals(0, graph.getEdges().size());
    assertEquals(0, canvas.getSelection().size());
  }
}

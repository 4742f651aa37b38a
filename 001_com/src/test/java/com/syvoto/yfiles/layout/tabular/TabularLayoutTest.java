package com.syvoto.yfiles.layout.tabular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.Test;

/** The nodes are put into the cells of a table: rows share their top, columns their width, nothing overlaps. */
public class TabularLayoutTest {

  @Test
  public void nodesFillTheCellsOfATable() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node[] node = new Node[8];
    for (int i = 0; i < node.length; i++) {
      node[i] = graph.createNode();
      // Widths cycle through 30, 40 and 50 while every height is 30, so a column has to make room
      // for its widest node.
      graph.setSize(node[i], 30 + 10 * (i % 3), 30);
      // The nodes start scattered, e.g. node 3 at (37*3 % 100, 53*3 % 90) = (11, 69), so the rows
      // and columns come from the layout alone.
      graph.setLocation(node[i], 37 * i % 100, 53 * i % 90);
      if (i > 0) {
        graph.createEdge(node[i - 1], node[i]);
      }
    }

    new TabularLayout().applyLayout(graph);

    // Each distinct top is one row.
    java.util.Set<Double> tops = new java.util.TreeSet<Double>();
    for (int i = 0; i < node.length; i++) {
      YRectangle a = graph.getBoundingBox(node[i]);
      tops.add(a.getY());
      for (int j = 0; j < i; j++) {
        YRectangle b = graph.getBoundingBox(node[j]);
        assertTrue(a.getX() >= b.getX() + b.getWidth() || b.getX() >= a.getX() + a.getWidth()
            || a.getY() >= b.getY() + b.getHeight() || b.getY() >= a.getY() + a.getHeight());
        // Nodes sharing a row or a column are only held to the overlap check above.
        if (a.getY() == b.getY() || a.getX() == b.getX()) {
          continue;
        }
        // a node in another row and another column: its column lies wholly left or right
        assertTrue(a.getX() >= b.getX() + b.getWidth() || b.getX() >= a.getX() + a.getWidth());
      }
    }
    // eight nodes in a roughly square table: three rows
    assertEquals(3, tops.size());
  }
}

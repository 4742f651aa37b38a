package y.H;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import y.J.LA;
import y.J.TA;
import y.J.gA;
import y.J.y_2;

public class GraphMLFormatTest {
  /**
   * A graph written as GraphML and read into a new graph has the same nodes (geometry, fill,
   * label) and edges (bends, label, line color).
   */
  @Test
  public void graphReadBackEqualsGraphWritten() throws Exception {
    gA graph = new gA();
    graph.ā((LA) new TA());
    y.A.V first = graph.ā(10, 20, 60, 30, "first");
    y.A.V second = graph.ā(200, 100, 40, 40, "second");
    graph.Ģ(second).setFillColor(Color.RED);
    y_2 edge = graph.ę(graph.ā(first, second));
    edge.appendBend(50, 200);
    edge.setLabelText("edge");
    edge.setLineColor(Color.BLUE);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new Q().ā(graph, out);
    gA read = new gA();
    new Q().ā(read, new ByteArrayInputStream(out.toByteArray()));

    assertEquals(2, read.Ĝ());
    assertEquals(1, read.ė());
    LA node = read.Ģ(read.ğ()[1]);
    assertEquals(180, node.getX(), 0);
    assertEquals(80, node.getY(), 0);
    assertEquals(40, node.getWidth(), 0);
    assertEquals("second", node.getLabelText());
    assertEquals(Color.RED, node.getFillColor());
    y_2 readEdge = read.ę(read.Đ()[0]);
    assertEquals(1, readEdge.bendCount());
    assertEquals(200, readEdge.getBend(0).getY(), 0);
    assertEquals("edge", readEdge.getLabelText());
    assertEquals(Color.BLUE, readEdge.getLineColor());
  }
}

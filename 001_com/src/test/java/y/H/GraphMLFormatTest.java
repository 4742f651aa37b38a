/*
 * Round-trips graphs through Q: one Q writes a graph into a byte buffer, a second Q reads the
 * bytes into a fresh gA, and the read graph is compared with what was set. The first test styles
 * two nodes and an edge of a graph that uses TA node realizers. The second keeps the default
 * realizers and adds group nodes. The A_2 of the read graph is made before the read and asked for
 * the groups after it.
 */
package y.H;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import y.J.LA;
import y.J.TA;
import y.J.gA;
import y.J.vA;
import y.J.y_2;

public class GraphMLFormatTest {
  /**
   * A graph written as GraphML and read into a new graph has the same nodes (geometry, fill,
   * border line type, label) and edges (bends, label, line color and type).
   */
  @Test
  public void graphReadBackEqualsGraphWritten() throws Exception {
    gA graph = new gA();
    graph.setNodeRealizer((LA) new TA());
    y.A.V first = graph.ā(10, 20, 60, 30, "first");
    y.A.V second = graph.ā(200, 100, 40, 40, "second");
    graph.Ģ(second).setFillColor(Color.RED);
    graph.Ģ(second).setLineType(vA.ā(3, (byte) 1));
    y_2 edge = graph.ę(graph.ā(first, second));
    edge.appendBend(50, 200);
    edge.setLabelText("edge");
    edge.setLineColor(Color.BLUE);
    edge.setLineType(vA.ā(2, (byte) 0));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new Q().ā(graph, out);
    gA read = new gA();
    new Q().ā(read, new ByteArrayInputStream(out.toByteArray()));

    assertEquals(2, read.Ĝ());
    assertEquals(1, read.ė());
    // Index 1 is expected to be the second node made, so the read must keep the order of nodes.
    LA node = read.Ģ(read.ğ()[1]);
    // The node was made with 200, 100 and size 40 by 40, and getX reads 200 - 40 / 2 = 180 and
    // getY 100 - 40 / 2 = 80, so the first two numbers at creation are the center.
    assertEquals(180, node.getX(), 0);
    assertEquals(80, node.getY(), 0);
    assertEquals(40, node.getWidth(), 0);
    assertEquals("second", node.getLabelText());
    assertEquals(Color.RED, node.getFillColor());
    assertEquals(vA.ā(3, (byte) 1), node.getLineType());
    y_2 readEdge = read.ę(read.Đ()[0]);
    assertEquals(1, readEdge.bendCount());
    // The bend was appended at (50, 200), so its y must still be 200.
    assertEquals(200, readEdge.getBend(0).getY(), 0);
    assertEquals("edge", readEdge.getLabelText());
    assertEquals(Color.BLUE, readEdge.getLineColor());
    assertEquals(vA.ā(2, (byte) 0), readEdge.getLineType());
  }

  /**
   * A graph with the default realizers (shape nodes, polyline edges), a group node and an empty
   * group node is read back with the same realizer classes, shape type and group hierarchy.
   */
  @Test
  public void defaultRealizersAndGroupsAreReadBack() throws Exception {
    gA graph = new gA();
    y.J.A.A_2 hierarchy = new y.J.A.A_2(graph);
    y.A.V group = graph.ā(0, 0, 300, 300, "group");
    y.A.V child = graph.ā(10, 20, 60, 30, "child");
    // The node made here is the third, so it is ğ()[2] after reading; it never gets children, yet
    // it must still come back as a group.
    hierarchy.setGroupNode(graph.ā(400, 0, 50, 50, "empty"), true);
    ((y.J.f) graph.Ģ(child)).setShapeType((byte) 2);
    hierarchy.setGroupNode(group, true);
    hierarchy.setParentNode(child, group);
    graph.ā(group, child);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new Q().ā(graph, out);
    gA read = new gA();
    y.J.A.A_2 readHierarchy = new y.J.A.A_2(read);
    new Q().ā(read, new ByteArrayInputStream(out.toByteArray()));

    assertEquals(3, read.Ĝ());
    assertEquals(1, read.ė());
    y.A.V readGroup = read.ğ()[0];
    y.A.V readChild = read.ğ()[1];
    assertEquals(true, readHierarchy.Ę(readGroup));
    assertEquals(readGroup, readHierarchy.ā(readChild));
    assertEquals(true, readHierarchy.Ę(read.ğ()[2]));
    assertEquals(2, ((y.J.f) read.Ģ(readChild)).getShapeType());
    assertEquals("child", read.Ģ(readChild).getLabelText());
    // assertEquals on the class demands exactly y.J.AA, not a subclass, as the realizer of the one
    // edge.
    assertEquals(y.J.AA.class, read.ę(read.Đ()[0]).getClass());
  }
}

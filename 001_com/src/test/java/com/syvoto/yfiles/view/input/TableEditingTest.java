/*
 * Tests editing a table whose stripes belong to a table node. It resizes a column, moves the table
 * node, and drags a child node into a cell. The position handler leaves the child alone while the
 * mouse moves. Only dragFinished works out the cell under the pointer, centres the child there and
 * binds it to the table node again.
 */
package com.syvoto.yfiles.view.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.GraphQueries;
import com.syvoto.yfiles.graph.IColumn;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IRow;
import com.syvoto.yfiles.graph.StripeExtensions;
import com.syvoto.yfiles.graph.Table;
import com.syvoto.yfiles.graph.TableHelper;
import com.syvoto.yfiles.view.GraphComponent;

import java.awt.Component;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class TableEditingTest {
  /**
   * A table node with two columns and two rows and a node in its first cell: widening a column moves
   * the second column, the stripes follow the table node when it is moved, and a node dragged with
   * the mouse is dropped centred into the cell under the pointer and stays bound to the table node.
   */
  @Test
  public void columnsFollowResizeAndDraggedNodeLandsInCell() {
    GraphComponent canvas = new GraphComponent();
    canvas.setSize(400, 300);
    canvas.doLayout();
    IGraph graph = canvas.getGraph();
    Table table = new Table();
    // Two columns of 100 and two rows of 80 give a 200x160 table, the same size as the table node.
    IColumn first = TableHelper.addColumn(table, 100);
    IColumn second = TableHelper.addColumn(table, 100);
    TableHelper.addRow(table, 80);
    IRow bottom = TableHelper.addRow(table, 80);
    INode tableNode = graph.createNode(new RectD(0, 0, 200, 160));
    INode child = graph.createNode(new RectD(0, 0, 20, 20));
    // The 20x20 child is centred at 50,40, so its layout is 40,30,20,20, inside the first cell.
    GraphExtensions.setNodeLayout(graph, child, new PointD(50, 40));
    graph.bind(child, tableNode);
    assertEquals(new RectD(40, 30, 20, 20), RectangleExtensions.toRectD(child.getLayout()));

    // (1) a column border moved by 30: the second column starts 30 further right
    table.setSize(first, 130);
    // Widening the first column to 130 pushes the second one to x = 130 and the table to 230 wide.
    assertEquals(new RectD(130, 0, 100, 160), RectangleExtensions.toRectD(second.getLayout()));
    assertEquals(new RectD(0, 0, 230, 160), RectangleExtensions.toRectD(table.getLayout()));
    // (2) the table node takes the new size at another place: the stripes move with it
    graph.setNodeLayout(tableNode, new RectD(20, 10, 230, 160));
    // With the node at 20,10, the second column's absolute x is 20 + 130 = 150.
    assertEquals(new RectD(150, 10, 100, 160), StripeExtensions.getAbsoluteBounds(second, tableNode));

    // (3) the child dragged into the lower right cell
    MoveInputMode mode = new MoveInputMode();
    // A drag starts only on a press inside the child's current bounds, for example at 50,40.
    mode.setHitTestable((context, location) -> RectangleExtensions.toRectD(child.getLayout()).contains(location));
    mode.setPositionHandler(new IPositionHandler() {
      // The handler reports a fixed location and handleMove does nothing, so the child does not
      // move during the drag.
      private final MutablePoint location = new MutablePoint();

      public IPoint getLocation() {
        return location;
      }

      public void initializeDrag(IInputModeContext context) {
      }

      public void handleMove(IInputModeContext context, PointD originalLocation, PointD newLocation) {
      }

      public void cancelDrag(IInputModeContext context, PointD originalLocation) {
      }

      public void dragFinished(IInputModeContext context, PointD originalLocation, PointD newLocation) {
        // The pointer is the press point 50,40 plus the drag delta. For the drag to 200,160 that
        // gives 200,160.
        PointD pointer = new PointD(50 + newLocation.getX() - originalLocation.getX(),
            40 + newLocation.getY() - originalLocation.getY());
        // With the node at 20,10, x = 200 lies in the second column (150 to 250) and y = 160 in
        // the bottom row (90 to 170).
        IColumn column = TableHelper.findColumn(table, tableNode, pointer);
        IRow row = TableHelper.findRow(table, tableNode, pointer);
        // The cell bounds are relative to the table, so they are moved by the node's origin 20,10
        // before the child is centred on them.
        RectD cell = TableHelper.getCellBounds(table, column, row).getTranslated(new PointD(20, 10));
        GraphExtensions.setNodeLayout(graph, child, new PointD(cell.getCenterX(), cell.getCenterY()));
        graph.bind(child, tableNode);
      }
    });
    canvas.setInputMode(mode);
    Component area = canvas.getComponent(0);
    long time = System.currentTimeMillis();
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_MOVED, time, 0, 50, 40, 0, false, 0));
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, time, MouseEvent.BUTTON1_DOWN_MASK, 50, 40, 1,
        false, MouseEvent.BUTTON1));
    // Five steps of (+30, +24) take the pointer from 50,40 to 200,160, the same point as the
    // release.
    for (int i = 1; i <= 5; i++) {
      area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, time + i, MouseEvent.BUTTON1_DOWN_MASK,
          50 + 30 * i, 40 + 24 * i, 0, false, 0));
    }
    area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, time + 10, 0, 200, 160, 1, false,
        MouseEvent.BUTTON1));

    RectD cell = TableHelper.getCellBounds(table, second, bottom).getTranslated(new PointD(20, 10));
    // The bottom row runs from 80 to 160 relative to the table, 90 to 170 absolute, so the cell is
    // 150,90,100,80 and its centre is 200,130.
    assertEquals(new RectD(150, 90, 100, 80), cell);
    // The 20x20 child centred at 200,130 is at 190,120.
    assertEquals(new RectD(190, 120, 20, 20), RectangleExtensions.toRectD(child.getLayout()));
    assertTrue(cell.contains(RectangleExtensions.toRectD(child.getLayout()).getCenter()));
    assertSame(tableNode, graph.getParent(child));
    // dragFinished binds the child again, so after the drop it is both a child of the table node
    // and bound to it.
    assertTrue(GraphQueries.of(graph).isBound(child, tableNode));
  }
}

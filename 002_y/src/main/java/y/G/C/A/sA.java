/*
 * Registers the cells of the graph's grid layout as rectangles in the partition, each tagged with
 * its cell and two indices, and copies those tags onto an edge on request. ā sorts columns and
 * rows by original position and stacks them. Each column starts where the previous one's computed
 * position plus width ends, the first at its own original position, and rows stack the same way
 * vertically. Ă(edge) stores the first Position found for the edge under the T keys, and ă(edge)
 * removes them.
 */
package y.G.C.A;

import java.util.Comparator;
import java.util.List;

class sA extends Y {
  private static class Position {
    private final int cellIndex;
    private final int rowIndex;
    private final y.G.B.E cell;

    private Position(y.G.B.E cell, int rowIndex, int cellIndex) {
      this.cell = cell;
      this.rowIndex = rowIndex;
      this.cellIndex = cellIndex;
    }
  }

  public void ā(L graph, RoutingStage info) {
    super.ā(graph, info);
    y.G.B.A_2 layout = y.G.B.A_2.ā(graph.getGraph());
    if (layout != null) {
      y.A.b columns = layout.getColumns();
      y.A.b rows = layout.getRows();

      //sort columns and rows by their coordinates
      columns.sort(new Comparator() {
        // Ascending by original position; equal positions compare as 0, and rows use the same
        // order.
        public int compare(Object a, Object b) {
          double r0 = ((y.G.B.B_2) a).getOriginalPosition();
          double r1 = ((y.G.B.B_2) b).getOriginalPosition();
          if (r0 < r1) {
            return -1;
          } else if (r0 > r1) {
            return 1;
          }
          return 0;
        }
      });
      rows.sort(new Comparator() {
        public int compare(Object a, Object b) {
          double r0 = ((y.G.B.D_2) a).getOriginalPosition();
          double r1 = ((y.G.B.D_2) b).getOriginalPosition();
          if (r0 < r1) {
            return -1;
          } else if (r0 > r1) {
            return 1;
          }
          return 0;
        }
      });

      // rowIndex counts columns in the outer loop and columnIndex counts rows, reset per column.
      // So the cell in the second column and third row gets Position rowIndex 1 and cellIndex 2.
      int rowIndex = 0;
      int columnIndex = 0;
      y.G.B.B_2 prevColumn = null;

      for (Object o : columns) {
        // Example: a previous column computed at 100 with width 30 places this column at 130, with
        // its original width kept.
        y.G.B.B_2 column = (y.G.B.B_2) o;

        //compute new x-coordinate
        double x1 = prevColumn != null ? prevColumn.getComputedPosition() + prevColumn.getComputedWidth() : column.getOriginalPosition();
        double x2 = column.getOriginalWidth();

        y.G.B.D_2 prevRow = null;

        //register the area of each cell
        for (Object o1 : rows) {
          y.G.B.D_2 row = (y.G.B.D_2) o1;

          //compute new y-coordinate
          double y1 = prevRow != null ? prevRow.getComputedPosition() + prevRow.getComputedHeight() : row.getOriginalPosition();
          double y2 = row.getOriginalHeight();

          y.G.B.E cell = layout.ā(row, column);
          getPartition().ā(new y.I.M(x1, y1, x2, y2), new Position(cell, rowIndex, columnIndex));

          //store the computed coordinates in the row
          row.setComputedPosition(y1);
          row.setComputedHeight(y2);

          prevRow = row;
          ++columnIndex;
        }
        column.setComputedPosition(x1);
        column.setComputedWidth(x2);

        prevColumn = column;
        ++rowIndex;
        columnIndex = 0;
      }
    }
  }

  public void Ă(e edge) {
    for (bA entry : (List<bA>) getPartition().ć(edge)) {
      if (entry.getData() instanceof Position) {
        Position position = (Position) entry.getData();
        edge.ā(y.G.C.A.T.ă, position.cell);
        edge.ā(y.G.C.A.T.Ć, new Integer(position.cellIndex));
        edge.ā(y.G.C.A.T.Ą, new Integer(position.rowIndex));
        // Only the first Position entry of the edge is used.
        break;
      }
      if(r.flag) {
        break;
      }
    }
  }

  public void ă(e edge) {
    edge.Ă(y.G.C.A.T.ă);
    edge.Ă(y.G.C.A.T.Ć);
    edge.Ă(y.G.C.A.T.Ą);
  }
}

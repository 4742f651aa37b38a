/*
 * Builds a rows-by-columns grid in the graph returned by Č(). Each node is placed at a fixed
 * spacing and linked to its upper and left neighbours, and when crisscross is on, also across both
 * diagonals of each cell. Every edge direction comes from a coin flip on a Random, which is seeded
 * with a constant when deterministic is set. ĉ() copies the configured values into the fields that
 * doLayout() reads.
 */
package A.A.A.A.A;

import java.util.Random;

import y.A.V;
import y.B.j;
import y.D.sA;
import y.J.LA;
import y.J.gA;

/**
 * Generator that creates grid graphs with randomly directed edges.
 */
public class GridGenerator extends j {

  private int rows;
  private int columns;
  private int gridDistance;
  private boolean deterministic;
  private boolean crisscross = false;

  private final static String ROWS_KEY = "ROWS";
  private final static String COLUMNS_KEY = "COLUMNS";
  private final static String DETERMINISTIC_KEY = "DETERMINISTIC";
  private final static String CRISSCROSS_KEY = "CRISSCROSS";
  private static final String GRID_DISTANCE_KEY = "GRID_DISTANCE";

  public GridGenerator() {
    super("GRID");
  }

  public sA createSpecification() {
    final sA result = new sA("GRID");
    result.ā(ROWS_KEY, 5, 1, 30);
    result.ā(COLUMNS_KEY, 5, 1, 30);
    result.ā(GRID_DISTANCE_KEY, 40, 10, 200);
    result.ă(CRISSCROSS_KEY, false);
    result.ă(DETERMINISTIC_KEY, true);
    return result;
  }

  public void ĉ() {
    final sA config = ă();
    rows = config.Ĕ(ROWS_KEY);
    columns = config.Ĕ(COLUMNS_KEY);
    gridDistance = config.Ĕ(GRID_DISTANCE_KEY);
    deterministic = config.Ę(DETERMINISTIC_KEY);
    crisscross = config.Ę(CRISSCROSS_KEY);
  }

  public void ć() {
    Č().Ő();
    Č().Ř();
  }

  public void doLayout() {
    final gA graph = Č();
    graph.Ą();    
    // With the fixed seed, the directions depend on the number and order of nextFloat calls below,
    // so reordering the edge steps changes the result for the same settings.
    Random r = deterministic ? new Random(666) : new Random();
    V[] nodes = new V[rows * columns];
    LA prototype =  graph.getNodeRealizer();
    double nodeWidth = prototype.getWidth();
    double nodeHeight = prototype.getHeight();
    for (int row = 0; row < rows; row++) {
      for (int column = 0; column < columns; column++) {
        // A node's index is row * columns + column, and its label is that index plus one. With
        // columns 5, row 1 and column 2, the index is 7 and the label "8"; with gridDistance 40
        // and node width 30, x = 2 * 70 = 140.
        V v = graph.ā(column * (gridDistance +  nodeWidth), row * (gridDistance +  nodeHeight),"" + (row * columns + column + 1));
        nodes[row * columns + column] = v;
        if (row > 0) {
          V w = nodes[(row - 1) * columns + column];
          if (r.nextFloat() > 0.5) {
            graph.ā(w, v);
          } else {
            graph.ā(v, w);
          }
        }
        if (column > 0) {
          V w = nodes[row * columns + (column - 1)];
          if (r.nextFloat() > 0.5) {
            graph.ā(w, v);
          } else {
            graph.ā(v, w);
          }
        }
        // The upper-left, left and upper nodes already exist because rows and columns are visited
        // in increasing order. The second edge links the left node u with the upper node w.
        if (crisscross && row > 0 && column > 0) {
          V w = nodes[(row - 1) * columns + (column - 1)];
          if (r.nextFloat() > 0.5) {
            graph.ā(w, v);
          } else {
            graph.ā(v, w);
          }
          V u = nodes[row * columns + (column - 1)];
          w = nodes[(row - 1) * columns + column];
          if (r.nextFloat() > 0.5) {
            graph.ā(w, u);
          } else {
            graph.ā(u, w);
          }
        }
      }			
    }    
  }

}

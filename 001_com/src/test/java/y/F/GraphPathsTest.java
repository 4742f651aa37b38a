package y.F;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The shortest path is read back from the array of predecessor edges the search fills. */
public class GraphPathsTest {

  @Test
  public void returnsTheEdgesOfTheShortestPathInOrder() {
    y.A.E graph = new y.A.E();
    y.A.V a = graph.ć(), b = graph.ć(), c = graph.ć(), d = graph.ć();
    y.A.J ab = graph.ā(a, b), bd = graph.ā(b, d);
    graph.ā(a, c);
    graph.ā(c, d);
    double[] weights = new double[graph.Ć()];
    java.util.Arrays.fill(weights, 1);
    // Only the third weight is 5. The expected path is ab then bd, two edges of weight 1 each.
    weights[2] = 5;
    y.A.X path = GraphPaths.shortestPath(graph, a, d, true, weights).ƕ();
    assertEquals(ab, path.ċ());
    path.Ă();
    assertEquals(bd, path.ċ());
    path.Ă();
    // The path holds exactly two edges, so the check after the second step must give false.
    assertEquals(false, path.ă());
  }
}

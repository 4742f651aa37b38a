package y.F;

/**
 * A depth first search over a graph, edge directions ignored, that reports what it finds to the
 * methods of a subclass.
 */
abstract class t extends DfsTraversal
{
  /** Runs the search over all nodes of the graph. */
  public void ā( y.A.E g )
  {
    traverse( g );
  }

  /** Called when the search enters a new start node. */
  protected abstract void ā( y.A.V node );

  /** Called when the search discovers a node, with its discovery time. */
  protected abstract void ā( y.A.V node, int time );

  /**
   * Called when the search reaches an edge from the given node; <code>isTreeEdge</code> tells
   * whether it leads to a node that was not discovered yet.
   */
  protected abstract void ā( y.A.J edge, y.A.V source, boolean isTreeEdge );

  /** Called when the search returns over a tree edge from the given (child) node. */
  protected abstract void ā( y.A.J edge, y.A.V child );

  protected final void nodeStarted( y.A.V startNode )
  {
    ā( startNode );
  }

  protected final void nodeDiscovered( y.A.V node, int discoveryIndex )
  {
    ā( node, discoveryIndex );
  }

  protected final void edgeTraversed( y.A.J e, y.A.V x, boolean inTree )
  {
    ā( e, e.opposite( x ), inTree );
  }

  protected final void edgeFinished( y.A.J e, y.A.V x )
  {
    ā( e, x );
  }
}

package y.F;

/**
 * A depth first search over a graph, edge directions ignored, that reports what it finds to the
 * methods of a subclass.
 */
abstract class t extends DfsTraversal
{
  /** State of a node that was discovered and is not finished yet, so it lies on the current path. */
  protected static final int Ĉ = 1;

  /** State of a node that is finished. */
  protected static final int ĉ = 2;

  /** The states of the nodes while the search runs: 0 (not discovered), {@link #Ĉ} or {@link #ĉ}. */
  protected final States ć = new States();

  /** Reads the node states from the marks of the search. */
  final class States
  {
    /** Returns the state of the given node. */
    int Ą( Object node )
    {
      // Before a search has run there are no marks, and every node reads as not discovered.
      final Object mark = nodeMarks != null ? nodeMarks.Ą( node ) : UNVISITED;
      // A node that is discovered but not finished is still on the current search path.
      if( mark == VISITED ) return Ĉ;
      if( mark == FINISHED ) return ĉ;
      return 0;
    }
  }

  /** Sets whether the search follows edges only in their direction. */
  public void Ă( boolean directed )
  {
    setDirected( directed );
  }

  /** Stops the search; it ends once the current callback returns. */
  protected void ā()
  {
    // The search is not interrupted mid-callback; it ends only after the current callback returns.
    stop();
  }

  /** Runs the search over all nodes of the graph. */
  public void ā( y.A.E g )
  {
    traverse( g );
  }

  /** Called when the search enters a new start node; subclasses that care override it. */
  protected void ā( y.A.V node )
  {
    // no reaction by default
  }

  /** Called when the search discovers a node, with its discovery time; subclasses that care override it. */
  protected void ā( y.A.V node, int time )
  {
    // no reaction by default
  }

  /**
   * Called when the search goes over an edge to the given node; <code>isTreeEdge</code> tells
   * whether that node was not discovered yet.
   */
  protected abstract void ā( y.A.J edge, y.A.V source, boolean isTreeEdge );

  /** Called when the search returns over a tree edge from the given (child) node. */
  protected abstract void ā( y.A.J edge, y.A.V child );

  /**
   * These final methods forward the traversal events to the ā hooks, so subclasses override the
   * hooks and not these.
   */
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
    ā( e, x, inTree );
  }

  protected final void edgeFinished( y.A.J e, y.A.V x )
  {
    ā( e, x );
  }
}

/*
 * Static helpers for ordering the nodes of a directed graph, using two forms of an ordering: an
 * int array holding each node's position at the node's index, and a node list in position order.
 * isAcyclic and sortedNodes take out sources one at a time, DfsSorter numbers nodes in depth-first
 * finishing order, and the topologicalOrder methods take their list from R. fillIndices and
 * nodesByIndex convert between the two forms. Each call builds its own working arrays, so calls
 * share no state.
 */
package y.F;

public class TopologicalSort
  {
    private TopologicalSort( )
      {
      }

    /**
     * orderOut needs one slot per node index; nodes that checkAcyclic could not take out keep -1
     * there.
     */
    public static
    boolean isAcyclic( y.A.E graph, int[] orderOut )
      {
        return checkAcyclic( graph, orderOut );
      }

    public static
    y.A.W sortedNodes( y.A.E graph )
      {
        // The order array is sized by graph.Ĝ(); a graph with a cycle throws
        // IllegalArgumentException instead of returning a partial list.
        int[] order = new int[ graph.Ĝ() ];
        if( !isAcyclic( graph, order ) )
          {
            throw new IllegalArgumentException( "Graph is not acyclic" );
          }
        return nodesByIndex( graph, order );
      }

    public static
    void computeOrder( y.A.E graph, int[] orderOut )
      {
        // Positions are depth-first finishing numbers, so in an acyclic graph every edge runs from
        // a higher number to a lower one: for a→b→c, c gets 0, b gets 1 and a gets 2.
        new DfsSorter( ).computeOrder( graph, orderOut );
      }

    public static
    y.A.W dfsSortedNodes( y.A.E graph )
      {
        // Returns the nodes in the same finishing order that computeOrder numbers them, sinks
        // first.
        return new DfsSorter( ).computeSorted( graph );
      }

    public static
    void topologicalOrder( y.A.E graph, int[] orderOut )
      {
        R sorter = new R( graph );
        y.A.W sortedNodes = sorter.ā( );
        // Turns R's node list into positions stored by node index.
        fillIndices( sortedNodes, orderOut );
      }

    public static
    void topologicalOrder( y.A.E graph, int[] orderOut, y.A.J start )
      {
        R sorter = new R( graph );
        y.A.W sortedNodes =  sorter.ā( start );
        fillIndices( sortedNodes, orderOut );
      }

    public static
    y.A.W topologicalNodes( y.A.E graph )
      {
        R sorter = new R( graph );
        return sorter.ā( );
      }


    public static
    y.A.W nodesByIndex( y.A.E graph, int[] order )
      {
        // order must hold each position from 0 to Ć()-1 exactly once, since a -1 left by isAcyclic
        // would index outside the array; with order [2, 0, 1] for nodes n0, n1, n2 the list is n1,
        // n2, n0.
        y.A.V[] ordered = new y.A.V[ graph.Ć( ) ];
        for( y.A.F nc = graph.Ď(); nc.ă(); nc.Ă( ) )
          {
            y.A.V node = nc.ĉ( );
            ordered[ order[ node.index( ) ] ] = node;
          }
        return new y.A.W( ordered );
      }

    public static
    void forEachIndexed( y.A.E graph, int[] order, y.A.K visitor )
      {
        int i = 0;
        // The visitor gets order[i] for the i-th node of the iteration, picked by the loop counter
        // rather than by node.index().
        for( y.A.F nc = graph.Ď(); nc.ă(); nc.Ă( ), ++i )
          {
            visitor.ā( nc.ĉ( ), order[ i ] );
          }
      }

    public static
    void forEachIndexed( y.A.W ordering, y.A.K visitor )
      {
        int i = 0;
        // Passes each node with its position in the list, counting from 0.
        for( y.A.F nc = ordering.Ƙ(); nc.ă(); nc.Ă( ), ++i )
          {
            visitor.ā( nc.ĉ( ), i );
          }
      }

//stores each node's position in the ordering under the node's index
    private static
    void fillIndices( y.A.W ordering, int[] order )
      {
        // Slots of nodes that are not in the list are left as they were.
        int i = 0;
        for( y.A.F nc = ordering.Ƙ(); nc.ă(); nc.Ă( ), ++i )
          {
            order[ nc.ĉ( ).index( ) ] = i;
          }
      }

//repeatedly takes out nodes without remaining incoming edges; the graph is
//acyclic if every node gets taken out
    private static
    boolean checkAcyclic( y.A.E graph, int[] orderOut )
      {
        // Every orderOut slot is first set to -1 to mark nodes never dequeued; for a↔b plus a lone
        // c only c gets a position, cursor ends at 1 of 3 and the result is false.
        int[] inDegree = new int[ graph.Ć( ) ];
        y.E.s queue = new y.E.s( graph.Ć( ) );
        int cursor = 0;
        for( y.A.F nc = graph.Ď(); nc.ă(); nc.Ă( ) )
          {
            y.A.V node = nc.ĉ( );
            int index = node.index( );
            inDegree[ index ] = node.inDegree( );
            if( inDegree[ index ] == 0 )
              {
                queue.Ă( node );
              }
            orderOut[ index ] = -1;
          }
        while( !queue.ć( ) )
          {
            y.A.V current = (y.A.V)queue.ā( );
            orderOut[ current.index( ) ] = cursor++;
            for( y.A.J edge = current.firstOutEdge(); edge != null; edge = edge.nextOutEdge( ) )
              {
                int index = edge.target( ).index( );
                // A target is queued only once its last remaining incoming edge has been counted
                // off.
                if( --inDegree[ index ] == 0 )
                  {
                    queue.Ă( edge.target( ) );
                  }
              }
          }
        return cursor == graph.Ć( );
      }

///uses iterative version that can cope with really deep stacks
    private static
    class DfsSorter
      {
        /**
         * UNVISITED is 0, so a freshly allocated marks array starts with every node unvisited.
         */
        private static final byte UNVISITED = 0;
        private static final byte VISITING = -1;
        private static final byte FINISHED = -2;
        /**
         * UNSET and ON_STACK are negative so they never clash with finishing numbers, which start
         * at 0.
         */
        private static final int UNSET = -1;
        private static final int ON_STACK = -2;
        private static final int SPARE = -3;
        /**
         * Next finishing number; computeOrder resets it, and all visit calls of one run share it
         * so numbers keep rising from root to root.
         */
        private int nextIndex;

        private
        void computeOrder( y.A.E graph, int[] order )
          {
            for( int i = graph.Ĝ()-1; i>=0; --i )
              {
                order[ i ] = UNSET;
              }
            y.A.J[] edgeStack = new y.A.J[ graph.Ĝ() ];
            nextIndex = 0;
            y.A.F nc = graph.Ď();
            for( ;nc.ă( ); nc.Ă( ) )
              {
                y.A.V current = nc.ĉ( );
                // Nodes without incoming edges serve as roots first; the second loop then starts
                // from any node still unnumbered, such as nodes on a cycle that no source reaches.
                if( current.inDegree() == 0 )
                  {
                    visit( current, edgeStack, order );
                  }
              }
            for( nc = graph.Ď(); nc.ă( ); nc.Ă( ) )
              {
                y.A.V current = nc.ĉ( );
                if( order[ current.index( ) ] == UNSET )
                  {
                    visit( current, edgeStack, order );
                  }
              }
            return;
          }

        private
        y.A.W computeSorted( y.A.E graph )
          {
            y.A.W ordering = new y.A.W( );
            byte[] marks = new byte[ graph.Ĝ() ];
            y.A.J[] edgeStack = new y.A.J[ graph.Ĝ() ];
            for( y.A.F nc = graph.Ď(); nc.ă( ); nc.Ă( ) )
              {
                y.A.V current = nc.ĉ( );
                if( current.inDegree() == 0 )
                  {
                    visit( current, edgeStack, marks, ordering );
                  }
              }
            for( y.A.F nc = graph.Ď(); nc.ă( ); nc.Ă( ) )
              {
                y.A.V current = nc.ĉ( );
                if( marks[ current.index( ) ] == UNVISITED )
                  {
                    visit( current, edgeStack, marks, ordering );
                  }
              }
            return ordering;
          }

        private
        void visit( y.A.V root, y.A.J[] edgeStack, int[] order )
          {
            // A node without out-edges is numbered at once and never goes on the stack.
            if( root.outDegree() == 0 )
              {
                order[ root.index() ] = nextIndex++;
                return;
              }
            int stackSize = 0;
            order[ root.index() ] = ON_STACK;
            edgeStack[ stackSize ] = root.firstOutEdge();
            // edgeStack[k] holds the out-edge being followed at depth k; a node is marked ON_STACK
            // before its first out-edge is pushed, so the stack holds at most one entry per
            // distinct node.
            while( stackSize >= 0 )
              {
                y.A.J nextEdge = edgeStack[ stackSize ];
                y.A.V nextNode = nextEdge.target( );
                int index = nextNode.index( );
                if( order[ index ] == UNSET )
                  {
                    if( nextNode.outDegree() == 0 )
                      {
                        order[ index ] = nextIndex++;
                      }
                    else
                      {
                        order[ index ] = ON_STACK;
                        edgeStack[ ++stackSize ] = nextNode.firstOutEdge();
                      }
                  }
                else
                  {
                    // A target already numbered or still ON_STACK is not entered, so back edges of
                    // cycles are skipped; once the source's last out-edge is handled, the source
                    // gets its number and its frame is popped.
                    y.A.J followingEdge = nextEdge.nextOutEdge( );
                    if( followingEdge == null )
                      {
                        order[ nextEdge.source().index() ] = nextIndex++;
                        --stackSize;
                      }
                    else edgeStack[ stackSize ] = followingEdge;
                  }
              }
          }

        private
        void visit( y.A.V root, y.A.J[] edgeStack, byte[] marks, y.A.W sorted )
          {
            // Same walk as the int variant, but the finishing order is kept by appending each node
            // to sorted as it is marked FINISHED.
            if( root.outDegree() == 0 )
              {
                marks[ root.index() ] = FINISHED;
                sorted.add( root );
                return;
              }
            int stackSize = 0;
            marks[ root.index() ] = VISITING;
            edgeStack[ stackSize ] = root.firstOutEdge();
            while( stackSize >= 0 )
              {
                y.A.J nextEdge = edgeStack[ stackSize ];
                y.A.V nextNode = nextEdge.target( );
                int index = nextNode.index( );
                if( marks[ index ] == UNVISITED )
                  {
                    if( nextNode.outDegree() == 0 )
                      {
                        marks[ index ] = FINISHED;
                        sorted.add( nextNode );
                      }
                    else
                      {
                        marks[ index ] = VISITING;
                        edgeStack[ ++stackSize ] = nextNode.firstOutEdge();
                      }
                  }
                else
                  {
                    // VISITING targets count as visited here too, so a cycle ends the descent
                    // instead of looping.
                    y.A.J followingEdge = nextEdge.nextOutEdge( );
                    if( followingEdge == null )
                      {
                        marks[ nextEdge.source().index() ] = FINISHED;
                        sorted.add( nextEdge.source() );
                        --stackSize;
                      }
                    else edgeStack[ stackSize ] = followingEdge;
                  }
              }
          }

      }

  }

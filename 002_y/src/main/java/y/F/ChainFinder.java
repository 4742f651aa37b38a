/*
 * Searches a graph for paths whose two ends have degree one and wraps the nodes and edges of each
 * path found into a b object. Bridge nodes, edges whose end nodes carry different NODE_TYPE_KEY
 * values, and edges at degree-two nodes where directedness changes are first handed to cls. Each
 * subgraph from U.Ă is then scanned for two degree-one nodes and walked from one of them. The
 * helpers cls and sls and the undirected edge list are set up before the search and get their
 * closing calls after it, and only then are the collected chains passed to ā.
 */
package y.F;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

//finds chains of at least minSize nodes that run between two end nodes of
//degree one
class ChainFinder extends CA
  {
    /**
     * Smallest number of nodes a chain, and any subgraph scanned for one, must have; the setter
     * accepts any int without checks.
     */
    private int minSize = 3;

    public int getMinSize()
      {
        return minSize;
      }

    public void setMinSize( int minSize )
      {
        this.minSize = minSize;
      }

    List findChains( y.A.E graph )
      {
        ArrayList chains = new ArrayList( );
        // When graph.Ć() is below minSize the empty list is returned at once and no helper is
        // created.
        if( graph.Ć() < minSize ) return chains;
        y.A.L virtualNodes = graph.Ă(Substructures.IGNORE_NODE_KEY);
        y.A.W bridgeNodes = new y.A.W( );
        for( y.A.F nc = graph.Ď(); nc.ă(); nc.Ă( ) )
          {
            y.A.V curNode = nc.ĉ();
            // A node counts as a bridge node when it has more than two edges, or when the
            // IGNORE_NODE_KEY map exists and flags it.
            if( curNode.degree() > 2 ||
              (virtualNodes != null && virtualNodes.Ă( curNode )) )
              {
                bridgeNodes.add( curNode );
              }
          }
        y.E.a cls = new y.E.a( graph );
        cls.ā( bridgeNodes );
        y.A.L virtualEdges = graph.Ă(Substructures.NODE_TYPE_KEY);
        if( virtualEdges != null )
          {
            for( y.A.X ec = graph.ą(); ec.ă(); ec.Ă( ) )
              {
                y.A.J curEdge = ec.ċ();
                // This pass only runs when a NODE_TYPE_KEY map exists; an edge goes to cls when
                // its two end nodes hold different values in that map.
                if( differs( curEdge, virtualEdges ) )
                  {
                    cls.ă( curEdge );
                  }
              }
          }
        //a degree two node whose edges differ in directedness, or a directed
        //node that is not passed straight through, ends a chain
        y.A.L inPorts = graph.Ă(Substructures.EDGE_DIRECTEDNESS_KEY);
        y.A.A_2 undirected = new y.A.A_2( );
        boolean[] dirStatus = ā( graph, inPorts, undirected );
        // The whole directedness pass is skipped when the first flag returned by ā is true.
        if( dirStatus[ 0 ] == false )
          {
            for( y.A.F nc = graph.Ď(); nc.ă(); nc.Ă( ) )
              {
                y.A.V curNode = nc.ĉ();
                if( curNode.degree() == 2 )
                  {
                    y.A.X ec = curNode.edges();
                    boolean isDown = inPorts.ă( ec.ċ() ) != 0.0D;
                    ec.Ă();
                    // The second edge goes to cls when its directedness value differs from the
                    // first edge's, or when both are directed but the node is not exactly one-in,
                    // one-out; a node with in-degree 2 and two directed edges is such a case.
                    if( isDown != ((inPorts.ă( ec.ċ() ) != 0.0D ))||
                        (isDown && (curNode.outDegree() != 1 || curNode.inDegree() != 1) ) )
                      {
                        cls.ă( ec.ċ() );
                      }
                  }
              }
          }
        List components = Ă( graph );
        y.E.v sls = null;
        // sls is only created when there is more than one component, and then each component is
        // passed to it before its subgraphs are scanned.
        if( components.size() > 1 )
          {
            sls = new y.E.v( graph, virtualEdges);
          }
        for( Iterator it = components.iterator(); it.hasNext(); )
          {
            Object component = it.next();
            if( sls != null ) sls.ā( component );
            y.A.W[] subs = U.Ă( graph );
            for( int i = 0; i < subs.length; ++i )
              {
                y.A.W branchStack = subs[ i ];
                // Subgraphs with fewer than minSize nodes cannot hold a long enough chain and are
                // skipped.
                if( branchStack.size() < minSize ) continue;
                y.A.V termCand = null;
                y.A.V termCand2 = null;
                // Keeps the first two degree-one nodes found; a subgraph with fewer than two of
                // them yields no chain.
                for( y.A.F nc = branchStack.Ƙ(); nc.ă(); nc.Ă( ) )
                  {
                    y.A.V node = nc.ĉ();
                    if( node.degree() == 1 )
                      {
                        if( termCand != null )
                          {
                            termCand2 = node;
                            break;
                          }
                        else termCand = node;
                      }
                  }
                if( termCand != null && termCand2 != null )
                  {
                    //walk the chain from the first end node, collecting nodes
                    //and edges, until reaching a node whose degree is not two
                    y.A.W nodes = new y.A.W( );
                    y.A.A_2 edges = new y.A.A_2( );
                    nodes.add( termCand );
                    y.A.V curNode = termCand;
                    y.A.J curEdge = termCand.edges().ċ();
                    for( ;curEdge != null; ) {
                      edges.add( curEdge );
                      curNode = curEdge.opposite( curNode );
                      nodes.add( curNode );
                      // At a degree-two node the edge other than the one just used continues the
                      // walk, and any other degree stops it; for a path a-b-c-d the walk yields
                      // nodes a, b, c, d and edges ab, bc, cd.
                      if( curNode.degree() == 2 )
                        {
                          for( y.A.X ec = curNode.edges(); ec.ă(); ec.Ă( ) )
                            {
                              y.A.J overTest = ec.ċ();
                              if( curEdge != overTest )
                                {
                                  curEdge = overTest;
                                  break;
                                }
                            }
                        }
                      else curEdge = null;
                    }
                    chains.add( new b( (byte) 0, nodes, edges ) );
                  }
              }
          }
        // The closing calls on sls and cls and the call ā(graph, undirected) come after every
        // chain has been collected and before any chain is passed to ā.
        if( sls !=  null ) sls.Ĉ();
        cls.Ċ();
        ā( graph, undirected );
        for( Iterator it = chains.iterator(); it.hasNext(); )
          {
            b chain = (b)it.next();
            // Each chain's edges go into one hash set, shared by the two ā calls that receive the
            // nodes taken by Ɨ and Ɩ from the chain's node list.
            HashSet bag = new HashSet( chain.getEdges() );
            ā( chain.getNodes().Ɨ(), chain, bag );
            ā( chain.getNodes().Ɩ(), chain, bag );
          }
        return chains;
      }

    /**
     * Tells whether l gives e's source and target different values: null and "x" differ, "x" and
     * "y" differ, while two nulls or two equal values do not; a null map never reports a
     * difference.
     */
    private static
    boolean differs( y.A.J e, y.A.L l )
      {
        if( l == null ) return false;
        Object source = l.Ą( e.source() );
        Object target = l.Ą( e.target() );
        return (source == null && target != null) ||
               (source != null && !source.equals( target ));
      }

  }

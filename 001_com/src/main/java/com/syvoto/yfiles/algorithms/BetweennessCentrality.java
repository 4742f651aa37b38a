package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides methods for calculating betweenness centrality on nodes and edges of a graph.
 */
final class BetweennessCentrality {

  // a tiny value to avoid computation with zero edge weights
  static final double tolerance = 1e-4d;

  /**
   * This class holds only static methods and cannot be instantiated.
   */
  private BetweennessCentrality() {
  }

  /**
   * Calculates node betweenness centrality without edge weights, using a BFS from every node as source.
   *
   * @param g a given graph
   * @param valueMap the map to which the computed centrality values are added
   * @param directed flag specifying whether the graph is treated as directed
   */
  static final void computeUnweightedNodeCentrality( final Graph g, INodeMap valueMap, final boolean directed ) {
    // An edgeless graph is left untouched, so valueMap keeps whatever values it already had.
    if( g.edgeCount() == 0 ) {
      return;
    }
    final int nodeCount = g.nodeCount();
    INodeMap pathCounts = Maps.createIndexNodeMap( new double[ nodeCount ] );
    INodeMap distances  = Maps.createIndexNodeMap( new int[ nodeCount ] );
    // This holds one predecessor list per node. It is rebuilt for every source so lists from the
    // previous source never carry over.
    INodeMap PList      = Maps.createIndexNodeMap( new ArrayList[ nodeCount ] );
    INodeMap delta      = Maps.createIndexNodeMap( new double[ nodeCount ] );

    for( final INodeCursor sCursor = g.getNodeCursor(); sCursor.ok(); sCursor.next() ) {
        //compute betweenness centrality with every node as S
        final Node s = sCursor.node();
        final List S = new ArrayList();
        //set up node maps
        for( final INodeCursor cursor= g.getNodeCursor(); cursor.ok(); cursor.next() ) {
            //just like a normal bFS: Inits
            final Node temp = cursor.node();
            PList.set( temp, new ArrayList() );
            delta.setDouble( temp, 0 );

            if( temp != s ) {
                // A distance of -1 marks a node not yet reached. The distance test for the first
                // visit depends on it.
                pathCounts.setDouble( temp, 0d );
                distances.setInt( temp, -1 );
            } else {
                pathCounts.setDouble( temp, 1d );
                distances.setInt( temp, 0 );
            }
        }
        //now we need to calculate the single 'source' shortest path graph
        BoundedQueue Q = new BoundedQueue( nodeCount );
        Q.enqueue( s );
        while( !Q.isEmpty() ) {
            final Node v = ( Node ) Q.pop();
            S.add( v );
            //go through the neighbors
            for( Edge e= v.firstOutEdge(); e != null; e= e.nextOutEdge() ) { //only outgoing edges
                //are the neighbors found for the first time?
                final Node neighbor = e.target();
                // A negative distance means the node is not reached yet. It gets level d(v)+1 the
                // first time it is seen.
                if( distances.getInt( neighbor ) < 0 ) {
                    Q.enqueue( neighbor );
                    distances.setInt( neighbor, distances.getInt( v ) + 1 );
                }
                // This also holds when the neighbor was found just above. A second predecessor at
                // the same level only adds its path count, so sigma(neighbor) counts every
                // shortest path from s.
                if( distances.getInt(neighbor ) == distances.getInt( v ) + 1 ) {                                                 //neighbor found at shortest path?
                    // The sum is only checked against Double.MAX_VALUE. If it rounds up to
                    // infinity the comparison is true, so overflow shows as this exception and
                    // never as a stored infinity.
                    if(pathCounts.getDouble( neighbor ) + pathCounts.getDouble( v ) > Double.MAX_VALUE)
                      throw new ArithmeticException( "Number of Paths between " + s + " and " + neighbor + " overflows double");
                    pathCounts.setDouble( neighbor, pathCounts.getDouble( neighbor ) + pathCounts.getDouble( v ) );
                    ArrayList p= ( ArrayList ) PList.get( neighbor ); //look up predecessor array and track the shortest path
                    p.add( v );
                    PList.set( neighbor, p );
                }
            }
            // In undirected mode an in-edge is walked backwards as well, so each edge is usable in
            // both directions. A self-loop never passes the distance test because its end is not
            // one level deeper.
            if( !directed ) { //also go through incoming edges if we have an undirected graph
                for( Edge e= v.firstInEdge(); e != null; e= e.nextInEdge() ) { //only ingoing edges
                    //are the neighbors found for the first time?
                    final Node neighbor = e.source();
                    if( distances.getInt( neighbor ) < 0 ) {
                        Q.enqueue( neighbor );
                        distances.setInt( neighbor, distances.getInt( v ) + 1 );
                    }
                    if( distances.getInt( neighbor ) == distances.getInt( v ) + 1 ) {
                        if( pathCounts.getDouble( neighbor ) + pathCounts.getDouble( v ) > Double.MAX_VALUE)
                            throw new ArithmeticException( "Number of Paths between " + s + " and " + neighbor + " overflows double");
                        pathCounts.setDouble( neighbor, pathCounts.getDouble( neighbor ) + pathCounts.getDouble( v ) );
                        final ArrayList p = ( ArrayList ) PList.get( neighbor );
                        p.add( v );
                        PList.set( neighbor, p );
                    }
                }
            }
        }
        //back propagation
        while( !S.isEmpty() ) {
            // Predecessors are popped in reverse BFS order, so every node farther from s has
            // already added its share to delta(w) before w passes it on.
            final Node w = ( Node ) S.remove( S.size() - 1 );         //remove last element
            final ArrayList p = ( ArrayList ) PList.get( w );
            // The loop walks the list backwards. The order does not change the result because it
            // only sums terms.
            for( int i= p.size(); i-- != 0; ) { //loop through all elements
                final Node v = ( Node ) p.get( i );                   //v is predecessor
                // Brandes accumulation: delta(v) += sigma(v)/sigma(w) * (1 + delta(w)). For
                // example, sigma(v)=1, sigma(w)=2 and delta(w)=3 add 0.5 * 4 = 2 to delta(v).
                final double val = delta.getDouble( v ) + pathCounts.getDouble( v ) *
                                           ( 1 + delta.getDouble( w ) ) / pathCounts.getDouble( w );
                // Only positive infinity is checked, because every term is non-negative.
                if( val == Double.POSITIVE_INFINITY )
                    throw new ArithmeticException( "Centrality index of " + v + " too high");
                delta.setDouble( v, val );
            }
            // The source gets no credit for the paths that start at it. Each source adds delta(w)
            // to the running total in valueMap, so callers must start from zero values.
            if( w != s ) {
                final double value = valueMap.getDouble( w ) + delta.getDouble( w );
                if( value== Double.POSITIVE_INFINITY ) {
                    throw new ArithmeticException( "Centrality index of " + w + " too high");
                }
                valueMap.setDouble( w, value );
            }
        }
    }
    //dispose the maps
    g.disposeNodeMap( pathCounts );
    // Disposing hands the temporary maps back to the graph.
    g.disposeNodeMap( delta );
    g.disposeNodeMap( PList );
    g.disposeNodeMap( distances );
}

  /**
   * Calculates node betweenness centrality, taking edge weights into account. Shortest paths are computed
   * with Dijkstra's algorithm instead of a BFS.
   */
  static final void computeWeightedNodeCentrality( final Graph g, INodeMap valueMap, IDataProvider weights, final boolean directed ) {
    if( g.edgeCount() == 0 ) {
      return;
    }
    final int nodeCount = g.nodeCount();
    INodeMap pathCounts = Maps.createIndexNodeMap( new double[ nodeCount ] );
    //PList=predecessorList, delta=node dependencies
    INodeMap PList      = Maps.createIndexNodeMap( new ArrayList[ nodeCount ] );
    INodeMap delta      = Maps.createIndexNodeMap( new double[ nodeCount ] );
    // Double.MAX_VALUE stands for an unreached node. It is not infinity, so adding a weight to it
    // stays finite, while validateValue still catches a sum that reaches infinity.
    INodeMap distances  = Maps.createIndexNodeMap( new double[ nodeCount ] );
    INodeMap visited    = Maps.createIndexNodeMap( new boolean[ nodeCount ] );
    //Use a pq instead of a bounded queue
    DoubleNodePriorityQueue Q = new DoubleNodePriorityQueue( g );
    for( final INodeCursor sCursor = g.getNodeCursor(); sCursor.ok(); sCursor.next() ) {
        //compute betweenness centrality with every node as s = source node
        final Node s = sCursor.node();
        final List S = new ArrayList();
        //set up node maps
        for( final INodeCursor cursor = g.getNodeCursor(); cursor.ok(); cursor.next() ) {
            //just like a normal bFS: Inits
            final Node temp = cursor.node();
            PList.set( temp, new ArrayList() );
            delta.setDouble( temp, 0 );
            pathCounts.setDouble( temp, 0d );
            distances.setDouble( temp, Double.MAX_VALUE );
            visited.setBool( temp, false );
        }
        Q.clear();
        //now we need to calculate the single 'source' shortest path graph
        //in dijkstras algorithm this is done by choosing the node with the minimal path length
        distances.setDouble( s, 0 );
        pathCounts.setDouble( s, 1 );
        visited.setBool( s, true );
        //traverse all out edges of s
        for( Edge se= s.firstOutEdge(); se != null; se= se.nextOutEdge() ) { //only out edges
            final Node ans = se.target();
            //get the neighbor distances to source
            final double w = getEffectiveWeight( weights, se );
            validateValue( w, ans );
            distances.setDouble( ans, w );
            //in dijkstra we also need to append all neighbors or only changing the priority of nodes already in the queue
            addOrChangePriority( Q, ans, w );
            final ArrayList p = ( ArrayList ) PList.get( ans );
            p.add( s );
        }
        if( !directed ) { //also go through incoming edges if we have an undirected graph
            for( Edge se= s.firstInEdge(); se != null; se= se.nextInEdge() ) { //only ingoing edges
                final Node ans = se.source();
                final double w = getEffectiveWeight( weights, se );
                validateValue( w, ans );
                distances.setDouble( ans, w );
                addOrChangePriority( Q, ans, w );
                final ArrayList p = ( ArrayList ) PList.get( ans );
                p.add( s );
            }
        }
        // s is pushed first so it is popped last, after every dependency has flowed back to it.
        // Since s is skipped when values are added, it only acts as a predecessor.
        S.add( s );
        //Dijkstra from s
        while( !Q.isEmpty() ) {
            // Once a node is removed its distance is final. Its predecessor list is complete
            // because all predecessors are closer and have already been removed.
            final Node t = Q.removeMin();
            final double cumulativeDist = distances.getDouble( t ); //extract min distance from neighbor
            S.add( t );
            visited.setBool( t, true );
            //sum up the number of paths now we know that all predecessors know the correct number of paths.
            final ArrayList p = ( ArrayList ) PList.get( t );
            // sigma(t) is summed only now, at removal, not while relaxing. A predecessor that is
            // later replaced after a shorter path is found must not leave its count behind.
            for( int i= p.size(); i-- != 0; ) {
                pathCounts.setDouble( t, pathCounts.getDouble( t ) + pathCounts.getDouble((( Node ) p.get( i )) ) );
            }
            validateValue( pathCounts.getDouble( t ), t );
            for( Edge te= t.firstOutEdge(); te != null; te= te.nextOutEdge() ) { //outgoing edges
                final Node ans = te.target();
                if( !visited.getBool( ans ) ) {
                    final double oldDist=distances.getDouble( ans );
                    final double newDist=cumulativeDist + getEffectiveWeight( weights, te );
                    validateValue( newDist, t );
                    // Distances within tolerance (1e-4) count as equal, so round-off in the sums
                    // does not split one shortest-path class. For example, 0.30001 and 0.3 are
                    // equal here.
                    if( Math.abs( newDist - oldDist ) < tolerance ) {
                        final ArrayList pl = ( ArrayList ) PList.get( ans );
                        pl.add( t );
                    } else if( newDist < oldDist ) {
                        distances.setDouble( ans, newDist );
                        addOrChangePriority( Q, ans, newDist);
                        final ArrayList pl = ( ArrayList ) PList.get( ans );
                        pl.clear();
                        pl.add( t );
                    }
                }
            }
            if( !directed ) {
                for( Edge te= t.firstInEdge(); te != null; te= te.nextInEdge() ) { //ingoing edges
                    final Node ans = te.source();
                    if( !visited.getBool( ans ) ) {
                        //calc dist via t
                        final double oldDist=distances.getDouble( ans );
                        final double newDist = cumulativeDist + getEffectiveWeight( weights, te );
                        validateValue( newDist, t );
                        if( Math.abs( newDist - oldDist ) < tolerance ) {
                            //equal distance -> new predecessor
                            final ArrayList pl = ( ArrayList ) PList.get( ans );
                            pl.add( t );
                        } else if( newDist < oldDist ) {
                            distances.setDouble( ans, newDist );
                            addOrChangePriority( Q, ans, newDist );
                            final ArrayList pl = ( ArrayList ) PList.get( ans );
                            pl.clear();
                            pl.add( t );
                        }
                    }
                }
            }
        }
        //back propagation
        while( !S.isEmpty() ) {
            //w is last source node that has been visited
            final Node w = ( Node ) S.remove( S.size() - 1 );
            final List p = ( List ) PList.get( w );
            for( int i= p.size(); i-- != 0; ) {
                //get predecessors
                final Node predecessor = ( Node ) p.get( i );
                //aggregate dependencies
                final double val = delta.getDouble( predecessor ) + ( pathCounts.getDouble( predecessor ) *
                                           ( 1.0 + delta.getDouble( w ) ) ) / pathCounts.getDouble( w );
                validateValue( val, predecessor);
                delta.setDouble( predecessor, val);
            }
            if( w != s ) {
                // Only w != s is credited. This matches the unweighted variant and uses the same
                // accumulate-into-valueMap rule.
                final double value = valueMap.getDouble( w ) + delta.getDouble( w );
                validateValue( value, w );
                valueMap.setDouble( w, value );
            }
        }
    }
  }

  /**
   * Calculates edge betweenness centrality without edge weights, using a BFS from every node as source.
   */
  static final void computeUnweightedEdgeCentrality( final Graph g, IEdgeMap eValues, final boolean directed ) {
    if( g.edgeCount() == 0 ) {
      return; //works for directed as well as undirected graphs
    }
    //node maps
    final int nodeCount = g.nodeCount();
    INodeMap pathCounts = Maps.createIndexNodeMap( new double[ nodeCount ] );
    INodeMap distances  = Maps.createIndexNodeMap( new int[ nodeCount ] );
    //PList=predecessor list=now for all predecessors
    INodeMap PList      = Maps.createIndexNodeMap( new ArrayList[ nodeCount ] );
    //edge maps
    IEdgeMap EList      = Maps.createIndexEdgeMap( new double[ g.edgeCount() ] );
    //delta=dependencies
    INodeMap delta      = Maps.createIndexNodeMap( new double[ nodeCount ] );    //stores the pair dependencies of the nodes
    //iterate over all nodes as S
    for( final INodeCursor sCursor = g.getNodeCursor(); sCursor.ok(); sCursor.next() ) {
        //get next node as S
        final Node s = sCursor.node();
        // The list is used as a stack. Popping from the end gives reverse BFS order.
        final List Sstack = new ArrayList(); //the stack/list for backpropagation
        //reset edge values
        for( final IEdgeCursor ec= g.getEdgeCursor(); ec.ok(); ec.next() ) {
            final Edge e = ec.edge();
            EList.setDouble( e, 0 ); //edgevalues
        }
        //reset maps
        for( final INodeCursor cursor = g.getNodeCursor(); cursor.ok(); cursor.next() ) {
            final Node temp = cursor.node();
            PList.set( temp, new ArrayList() );
            delta.setDouble( temp, 0 );
            if( temp != s ) {
                pathCounts.setDouble( temp, 0 );
                distances.setInt( temp, -1 );
            } else {
                pathCounts.setDouble( temp, 1 );
                distances.setInt( temp, 0 );
            }
        }
        //forward propagation
        final BoundedQueue Q = new BoundedQueue( nodeCount );
        Q.enqueue( s );
        while( !Q.isEmpty() ) {
            final Node v = ( Node ) Q.pop();
            Sstack.add( v );
            //look for neighbors
            for( Edge te= v.firstOutEdge(); te != null; te= te.nextOutEdge() ) { //only outgoing edges
                final Node neighbor= te.target();
                if( distances.getInt( neighbor ) < 0 ) {
                    Q.enqueue( neighbor );
                    distances.setInt( neighbor, distances.getInt( v ) + 1 );
                }
                if( distances.getInt( neighbor ) == distances.getInt( v ) + 1 ) {
                    if( pathCounts.getDouble( neighbor ) + pathCounts.getDouble( v ) > Double.MAX_VALUE )
                        throw new ArithmeticException( "Number of Paths between " + s + " and " + neighbor + " overflows double");
                    pathCounts.setDouble( neighbor, pathCounts.getDouble( neighbor ) + pathCounts.getDouble( v ) );
                    //add neighbor to PList of node with one path up!
                    final ArrayList p = ( ArrayList ) PList.get( neighbor );
                    // Here predecessor lists store edges, not nodes. Each edge on a shortest path
                    // can then get its own share, and parallel edges are counted separately.
                    p.add( te );
                    PList.set( neighbor, p );
                }
            }
            if( !directed ) { //also go through incoming edges if we have an undirected graph
                for( Edge te= v.firstInEdge(); te != null; te= te.nextInEdge() ) { //only ingoing edges
                    final Node neighbor = te.source();
                    if( distances.getInt( neighbor ) < 0 ) {
                        Q.enqueue( neighbor );
                        distances.setInt( neighbor, distances.getInt( v )+ 1 );
                    }
                    if( distances.getInt( neighbor ) == distances.getInt( v ) + 1 ) {
                        if( pathCounts.getDouble( neighbor ) + pathCounts.getDouble( v ) > Double.MAX_VALUE )
                            throw new ArithmeticException( "Number of Paths between " + s + " and " + neighbor + " overflows double");
                        pathCounts.setDouble( neighbor, pathCounts.getDouble( neighbor ) + pathCounts.getDouble( v ) );
                        //add neighbor to PList of node with one path up!
                        final ArrayList p = ( ArrayList ) PList.get( neighbor );
                        p.add( te );
                        PList.set( neighbor, p );
                    }
                }
            }
        }
        //back propagation
        while( !Sstack.isEmpty() ) {
            //find predecessor paths and add up their deltas
            final Node w = ( Node ) Sstack.remove( Sstack.size() - 1 );
            final ArrayList p = ( ArrayList ) PList.get( w );
            //calculate edge dependency values
            for( int i= p.size() - 1; i>= 0; i-- ) {
                final Edge e = ( Edge ) p.get( i );
                // For an edge from the BFS, opposite(w) gives the predecessor no matter the edge
                // direction. This is needed in undirected mode, where in-edges are walked
                // backwards.
                final Node pEdge = e.opposite( w );
                //the calculation is different to the unweighted node centrality calculation as we need node
                //dependencies AND edge dependencies.
                delta.setDouble( pEdge, delta.getDouble( pEdge ) + pathCounts.getDouble( pEdge ) / pathCounts.getDouble( w ) * ( 1 + delta.getDouble( w ) ) );
                // An edge (v,w) gets sigma(v)/sigma(w) * (1 + delta(w)). For example, sigma(v)=2,
                // sigma(w)=4 and delta(w)=1 give 0.5 * 2 = 1. This is added to eValues for each
                // source.
                EList.setDouble( e, pathCounts.getDouble( pEdge ) / pathCounts.getDouble( w ) * ( 1 + delta.getDouble( w ) ) );
                eValues.setDouble( e, eValues.getDouble( e ) + EList.getDouble( e ) );
            }
        }
    }
  }


  /**
   * Calculates edge betweenness centrality, taking edge weights into account. Shortest paths are computed
   * with Dijkstra's algorithm instead of a BFS.
   */
  static final void computeWeightedEdgeCentrality( final Graph g, IEdgeMap valueMap, IDataProvider weights, final boolean directed ) {
      if( g.edgeCount() == 0 ) {
          return;
      }
      final int nodeCount = g.nodeCount();
      //node maps
      final double tolerance2 = 1e-2; //a tiny tolerance for finding equal distance paths
      INodeMap pathCounts      = Maps.createIndexNodeMap( new double[ nodeCount ] );
      INodeMap distances       = Maps.createIndexNodeMap( new double[ nodeCount ] );
      INodeMap PList           = Maps.createIndexNodeMap( new ArrayList[ nodeCount ] );
      // The oldDists map is only reset here and is never read again.
      INodeMap oldDists        = Maps.createIndexNodeMap( new double[ nodeCount ] );
      // This holds tentative distances while a node is in the queue. The value is copied into
      // distances only when the node is removed, which makes it final.
      INodeMap tempDist        = Maps.createIndexNodeMap( new double[ nodeCount ] );
      INodeMap visited         = Maps.createIndexNodeMap( new boolean[ nodeCount ] );
      INodeMap delta           = Maps.createIndexNodeMap( new double[ nodeCount ] );    //stores the pair dependencies of the nodes
      //edge maps
      IEdgeMap EList           = Maps.createIndexEdgeMap( new double[ g.edgeCount() ] );
      DoubleNodePriorityQueue Q = new DoubleNodePriorityQueue( g );
      for( final INodeCursor sCursor = g.getNodeCursor(); sCursor.ok(); sCursor.next() ) {
          //compute betweenness centrality with every node as S
          //get next source node
          final Node s = sCursor.node();
          final List Sstack = new ArrayList();
          //reset edge values
          for( final IEdgeCursor ec= g.getEdgeCursor(); ec.ok(); ec.next() ) {
              final Edge e = ec.edge();
              EList.setDouble( e, 0 );
          }
          //reset maps
          for( final INodeCursor cursor = g.getNodeCursor(); cursor.ok(); cursor.next() ) {
              final Node temp = cursor.node();
              PList.set( temp, new ArrayList() );
              oldDists.setDouble( temp, 0 );
              delta.setDouble( temp, 0 );
              if( temp != s ) {
                  visited.setBool( temp, false );
                  pathCounts.setDouble( temp, 0d );
                  distances.setDouble( temp, Double.MAX_VALUE );
                  tempDist.setDouble( temp, Double.MAX_VALUE );
              } else {
                  pathCounts.setDouble( temp, 1d );
                  distances.setDouble( temp, 0d );
                  visited.setBool( temp, true );
              }
          }
          //# part 1: forward propagation and dijkstra shortest path calculation
          Q.clear();
          //traverse all out edges of s
          for( Edge se= s.firstOutEdge(); se != null; se= se.nextOutEdge() ) { //only out edges
              final Node ans = se.target();
              // The raw weight is checked for infinity before it is replaced by the effective
              // weight. The in-edge seeding below has no such check.
              final double w = weights.getDouble( se );
              if( w== Double.POSITIVE_INFINITY ) {
                  throw new ArithmeticException( "Edge weight between " + s + " and " + ans + " overflows double");
              }
              // Seeding with parallel edges keeps the last weight seen, but every edge is added as
              // a predecessor edge, tied or not.
              tempDist.setDouble( ans, getEffectiveWeight( weights, se ) );   //note the effective distance
              if( !Q.contains( ans ) ) {
                  Q.add( ans, tempDist.getDouble( ans ) );
              } else {
                  Q.changePriority( ans, tempDist.getDouble( ans ) );
              }
              final ArrayList p = ( ArrayList ) PList.get( ans );
              p.add( se );
              PList.set( ans, p );
          }
          if( !directed ) {//also check for incoming edges if we have an undirected graph
              for( Edge se= s.firstInEdge(); se != null; se= se.nextInEdge() ) { //only ingoing edges
                  final Node ans = se.source();
                  tempDist.setDouble( ans, getEffectiveWeight( weights, se ) );
                  if( !Q.contains( ans ) ) {
                      Q.add( ans, tempDist.getDouble( ans ) );
                  } else {
                      Q.changePriority( ans, tempDist.getDouble( ans ) );
                  }
                  final ArrayList p = ( ArrayList ) PList.get( ans );
                  p.add( se );
                  PList.set( ans, p );
              }
          }
          Sstack.add( s );
          //Dijkstra starting from node s
          while( !Q.isEmpty() ) {
              final Node t = Q.removeMin();
              Sstack.add( t );
              // A removed node's tentative distance becomes final. Relaxing from t uses this final
              // value.
              distances.setDouble( t, tempDist.getDouble( t ) );
              visited.setBool( t, true );
              //now sum up the paths
              final ArrayList p = ( ArrayList ) PList.get( t );
              //go through the predecessor edges and sum up the pathCounts
              for( int i= p.size() - 1; i>= 0; i-- ) {
                  final Edge sEdge = ( Edge ) p.get( i );
                  final Node otherNode = sEdge.opposite( t );
                  // Path counts are summed over predecessor edges at removal time. Earlier
                  // predecessors that were replaced were cleared from the list when a shorter
                  // distance was found.
                  pathCounts.setDouble( t, pathCounts.getDouble( t ) + pathCounts.getDouble( otherNode ) );
              }
              //make sure that we did not get a path count of infinity for node t
              if( pathCounts.getDouble( t ) == Double.POSITIVE_INFINITY ) {
                  throw new ArithmeticException("Number of Paths between " + s + " and " + t + " overflows double");
              }
              //for paths: check all neighbors of t from s
              for( Edge te= t.firstOutEdge(); te != null; te= te.nextOutEdge() ) { //only out edges of t
                  final Node ans = te.target();
                  if( !visited.getBool( ans ) ) {
                      //if the node x has not been visited yet, look up the (s,x) distance
                      final double oldDist = tempDist.getDouble( ans );
                      //calculate the new distance (s,t) + dist (t,x)
                      final double newDist = distances.getDouble( t ) + getEffectiveWeight( weights, te ); //in dijkstra the shortest path is the one with the smallest weight
                      if( newDist== Double.POSITIVE_INFINITY ) {
                          throw new ArithmeticException("Distance between " + s + " and " + t + " overflows double");
                      }
                      // Any distance within 0.01 of the current one counts as a tie and adds the
                      // edge as another predecessor. It does not lower the distance.
                      if( Math.abs( newDist - oldDist ) < tolerance2 ) {
                          //equal distance: add the edge to the predecessor list
                          final ArrayList pl = ( ArrayList ) PList.get( ans );
                          pl.add( te ); //add the edge
                          PList.set( ans, pl );
                      } else if( newDist < oldDist ) {
                          //distance is the new shortest distance
                          tempDist.setDouble( ans, newDist );
                          if( !Q.contains( ans ) ) {
                              Q.add( ans, tempDist.getDouble( ans ) );
                          } else {
                              Q.changePriority( ans, tempDist.getDouble( ans ) );
                          }
                          //update the predecessor list
                          final ArrayList pl = ( ArrayList ) PList.get( ans );
                          pl.clear();
                          pl.add( te );
                          PList.set( ans, pl );
                      }
                  }
              }
              if( !directed ) {
                  //if we have an undirected graph
                  //go through incoming edges of t
                  for( Edge te= t.firstInEdge(); te != null; te= te.nextInEdge() ) {
                      final Node ans = te.source();
                      if( !visited.getBool( ans ) ) {
                          //if the node x has not been visited yet, look up the ( s,x ) distance
                          final double oldDist = tempDist.getDouble( ans );
                          //calculate the new distance (s,t)+dist (t,x)
                          final double newDist = distances.getDouble( t ) + getEffectiveWeight( weights, te );
                          if( newDist == Double.POSITIVE_INFINITY ) {
                              throw new ArithmeticException("Distance between " + s + " and " + t + " overflows double");
                          }
                          if( Math.abs( newDist - oldDist ) < tolerance2 ) {
                              //equal distance -> new predecessor
                              final ArrayList pl = ( ArrayList ) PList.get( ans );
                              pl.add( te ); //add the edge as Predecessor-edge
                              PList.set( ans, pl );
                          } else if( newDist < oldDist ) {
                              //new smaller distance -> reset pList of x to t
                              tempDist.setDouble( ans, newDist );
                              if( !Q.contains( ans ) ) {
                                  Q.add( ans, tempDist.getDouble( ans ) );
                              } else {
                                  Q.changePriority( ans, tempDist.getDouble( ans ) );
                              }
                              final ArrayList pl = ( ArrayList ) PList.get( ans );
                              pl.clear();
                              pl.add( te );
                              PList.set( ans, pl );
                          }
                      }
                  }
              }
          }
          //##part 2: back propagation
          while( !Sstack.isEmpty() ) {
              //find predecessor paths and add up their deltas
              final Node w = ( Node ) Sstack.remove( Sstack.size() - 1 );
              final ArrayList p = ( ArrayList ) PList.get( w );
              for( int i= p.size()-1; i>= 0; i-- ) {
                  final Edge e = ( Edge ) p.get( i );
                  final Node pNode = e.opposite( w );
                  //calculate delta as normal
                  delta.setDouble( pNode, delta.getDouble( pNode ) + pathCounts.getDouble( pNode ) / pathCounts.getDouble( w ) * ( 1 + delta.getDouble( w ) ) );
                  EList.setDouble( e, pathCounts.getDouble( pNode ) / pathCounts.getDouble( w ) * ( 1 + delta.getDouble( w ) ) );
                  valueMap.setDouble( e, valueMap.getDouble( e ) + EList.getDouble( e ) );
              }
          }
      }
  }

  /**
   * Calculates node and edge betweenness centrality without edge weights in one pass. The predecessor lists
   * store the edges to the predecessors instead of the predecessor nodes, so that node and edge dependencies
   * can be collected in the same back propagation loop.
   */
  static final void computeUnweightedNodeAndEdgeCentrality( final Graph g, INodeMap nodeValues, IEdgeMap edgeValues, final boolean directed ) {
      if( g.edgeCount() == 0 ) {
          return;
      }
      //node maps
      final int nodeCount = g.nodeCount();
      INodeMap pathCounts    = Maps.createIndexNodeMap( new double[ nodeCount ] );
      INodeMap distances     = Maps.createIndexNodeMap( new int[ nodeCount ] );
      INodeMap PList         = Maps.createIndexNodeMap( new ArrayList[ nodeCount ] );
      INodeMap delta         = Maps.createIndexNodeMap( new double[ nodeCount ] );
      //edge maps
      IEdgeMap EList            = Maps.createIndexEdgeMap( new double[ g.edgeCount() ] );
      //dependencies used for the edge values
      INodeMap deltaST          = Maps.createIndexNodeMap( new double[ nodeCount ] );    //stores the pair dependencies of the nodes
      for( final INodeCursor sCursor= g.getNodeCursor(); sCursor.ok(); sCursor.next() ) {
          //compute betweenness centrality with every node as S
          //get next source node
          final Node s = sCursor.node();
          final List Sstack= new ArrayList();
          //reset edge values
          for( final IEdgeCursor ec= g.getEdgeCursor(); ec.ok(); ec.next() ) {
              final Edge e = ec.edge();
              EList.setDouble( e, 0 );
          }
          //reset maps
          for( final INodeCursor cursor= g.getNodeCursor(); cursor.ok(); cursor.next() ) {
              final Node temp = cursor.node();
              PList.set( temp, new ArrayList() );
              delta.setDouble( temp, 0 );
              deltaST.setDouble( temp, 0 );
              if( temp != s ) {
                  pathCounts.setDouble( temp, 0 );
                  distances.setInt( temp, -1 );
              } else {
                  pathCounts.setDouble( temp, 1 );
                  distances.setInt( temp, 0 );
              }
          }
          //# part 1: forward propagation (BFS)
          final BoundedQueue Q= new BoundedQueue( nodeCount );
          Q.enqueue( s );
          while( !Q.isEmpty() ) {
              final Node v = ( Node ) Q.pop();
              Sstack.add( v );
              //look for neighbors
              for( Edge te= v.firstOutEdge(); te != null; te= te.nextOutEdge() ) { // only outgoing edges
                  final Node neighbor = te.target();
                  if( distances.getInt( neighbor ) < 0 ) {
                      Q.enqueue( neighbor );
                      distances.setInt( neighbor, distances.getInt( v ) + 1 );
                  }
                  if( distances.getInt( neighbor ) == distances.getInt( v ) + 1 ) {
                      if( pathCounts.getDouble( neighbor ) + pathCounts.getDouble( v ) > Double.MAX_VALUE )
                          throw new ArithmeticException( "Number of Paths between " + s + " and " + neighbor + " overflows double");
                      pathCounts.setDouble( neighbor, pathCounts.getDouble( neighbor ) + pathCounts.getDouble( v ) );
                      //the difference now is that we append the edge to the predecessor-list, not the predecessor Node
                      final ArrayList p = ( ArrayList ) PList.get( neighbor );
                      // Edges are stored as predecessors so one back-propagation pass can update
                      // both node and edge values.
                      p.add( te );
                      PList.set( neighbor, p );
                  }
              }
              if( !directed ) { //also go through incoming edges if we have an undirected graph
                  for( Edge te= v.firstInEdge(); te != null; te=te.nextInEdge() ) { //only ingoing edges
                      //are the neighbors found for the first time?
                      final Node neighbor = te.source();
                      if( distances.getInt( neighbor ) < 0 ) {
                          Q.enqueue( neighbor );
                          distances.setInt( neighbor, distances.getInt( v ) + 1 );
                      }
                      if( distances.getInt( neighbor ) == distances.getInt( v ) + 1 ) {
                          if( pathCounts.getDouble( neighbor ) + pathCounts.getDouble( v ) > Double.MAX_VALUE )
                              throw new ArithmeticException( "Number of Paths between " + s + " and " + neighbor + " overflows double");
                          pathCounts.setDouble( neighbor, pathCounts.getDouble( neighbor ) + pathCounts.getDouble( v ) );
                          final ArrayList p = ( ArrayList ) PList.get( neighbor );
                          p.add( te );
                          PList.set( neighbor, p );
                      }
                  }
              }
          }
          //##part 2: back propagation->collect delta and eDelta values in one loop
          while( !Sstack.isEmpty() ) {
              //find predecessor paths and add up their deltas
              final Node w = ( Node ) Sstack.remove( Sstack.size() - 1 );
              final ArrayList p= ( ArrayList ) PList.get( w );
              for( int i= p.size() - 1; i>= 0; i-- ) {
                  final Edge e = ( Edge ) p.get( i );
                  final Node pNode = e.opposite( w );
                  // This node update matches the node-only variant, using opposite(w) to find the
                  // predecessor node.
                  final double val = delta.getDouble( pNode ) + pathCounts.getDouble( pNode ) * ( 1 + delta.getDouble( w ) ) / pathCounts.getDouble( w );
                  if( val == Double.POSITIVE_INFINITY ) {
                      throw new ArithmeticException("Centrality index of " + pNode + " too high");
                  }
                  delta.setDouble( pNode, val );
                  //eDelta
                  deltaST.setDouble( pNode, deltaST.getDouble( pNode ) + pathCounts.getDouble( pNode ) / pathCounts.getDouble( w ) * ( 1+ deltaST.getDouble(w) ) );
                  // The edge share uses deltaST(w). That value is final because w's successors
                  // were all popped before w.
                  EList.setDouble( e, pathCounts.getDouble( pNode ) / pathCounts.getDouble( w ) * ( 1 + deltaST.getDouble(w) ) );
                  edgeValues.setDouble( e, edgeValues.getDouble( e ) + EList.getDouble( e ) );
              }
              // The source gets no node credit, but its outgoing edges still got their edge shares
              // in the loop above.
              if( w != s ) {
                  final double value = nodeValues.getDouble( w ) + delta.getDouble( w );
                  if( value == Double.POSITIVE_INFINITY ) {
                      throw new ArithmeticException( "Centrality index of " + w + " too high");
                  }
                  nodeValues.setDouble( w, value );
              }
          }
      } //we have found all shortest paths now
  }

  /**
   * Weighted variant of the combined node and edge centrality computation; shortest paths are computed with
   * Dijkstra's algorithm.
   */
  static final void computeWeightedNodeAndEdgeCentrality( final Graph g, INodeMap nodeValues, IEdgeMap edgeValues, final IDataProvider weights, final boolean directed ) {
      if( g.edgeCount() == 0 ) {
          return;
      }
      //node maps
      final int nodeCount = g.nodeCount();
      // Ties are detected with the same 0.01 tolerance as the weighted edge variant, not the 1e-4
      // used by the weighted node variant.
      final double tolerance2 = 1e-2;
      INodeMap pathCounts         = Maps.createIndexNodeMap( new double[ nodeCount ] );
      INodeMap distances          = Maps.createIndexNodeMap( new double[ nodeCount ] );
      INodeMap PList              = Maps.createIndexNodeMap( new ArrayList[ nodeCount ] );
      // This holds tentative distances. distances gets a node's value only once that node is
      // removed from the queue.
      INodeMap DistCopy           = Maps.createIndexNodeMap( new double[ nodeCount ] );
      INodeMap visited            = Maps.createIndexNodeMap( new boolean[ nodeCount ] );
      INodeMap delta              = Maps.createIndexNodeMap( new double[ nodeCount ] );
      //edge maps
      IEdgeMap EList              = Maps.createIndexEdgeMap( new double[ g.edgeCount() ] );
      //dependencies used for the edge values
      INodeMap deltaST            = Maps.createIndexNodeMap( new double[ nodeCount ] );    //stores the pair dependencies of the nodes

      //we need the PQ
      final DoubleNodePriorityQueue Q = new DoubleNodePriorityQueue( g );
      for( final INodeCursor sCursor= g.getNodeCursor(); sCursor.ok(); sCursor.next() ) {
          //compute betweenness centrality with every node as s
          //get next node as s
          final Node s= sCursor.node();
          final List Sstack= new ArrayList(); //list used instead of stack in order to have access to last element
          //reset edge values
          for( final IEdgeCursor ec= g.getEdgeCursor(); ec.ok(); ec.next() ) {
              final Edge e= ec.edge();
              EList.setDouble( e, 0 );
          }
          //reset maps
          for(final INodeCursor cursor= g.getNodeCursor(); cursor.ok(); cursor.next() ) {
              final Node temp= cursor.node();
              PList.set( temp, new ArrayList() );
              delta.setDouble( temp, 0 );
              deltaST.setDouble( temp, 0 );
              if( temp!= s ) {
                  visited.setBool( temp, false );
                  pathCounts.setDouble( temp, 0d );
                  distances.setDouble( temp, Double.MAX_VALUE );
                  DistCopy.setDouble( temp, Double.MAX_VALUE );
              } else {
                  pathCounts.setDouble( temp, 1d );
                  distances.setDouble( temp, 0d );
                  visited.setBool( temp, true );
              }
          }
          //# part 1: forward propagation ---> Dijkstra-alike
          Q.clear();
          //s already visited
          for( Edge se= s.firstOutEdge(); se != null; se= se.nextOutEdge() ) { //only out edges
              final Node ans = se.target();
              // Only the raw out-edge weight is checked for infinity. Its effective weight, never
              // below the tolerance, is what gets stored.
              final double w = weights.getDouble( se );
              if( w == Double.POSITIVE_INFINITY ) {
                  throw new ArithmeticException( "Edge weight between " + s + " and " + ans + " overflows double");
              }
              DistCopy.setDouble( ans, getEffectiveWeight( weights, se ) );
              if( !Q.contains( ans ) ) {
                Q.add( ans, DistCopy.getDouble( ans ) );
              } else {
                Q.changePriority( ans, DistCopy.getDouble( ans ) );
              }
              final ArrayList p = ( ArrayList ) PList.get( ans );
              p.add( se );
              PList.set( ans, p );
          }
          if( !directed ) {//also check for incoming edges if we have an undirected graph
              for( Edge se= s.firstInEdge(); se!= null; se= se.nextInEdge() ) { //only ingoing edges
                  final Node ans = se.source();
                  // The effective weight is always at least the tolerance, because smaller values
                  // are replaced by 1.
                  DistCopy.setDouble( ans, getEffectiveWeight( weights, se ) ); //t>0
                  if( !Q.contains( ans ) ) {
                      Q.add( ans, DistCopy.getDouble( ans ) );
                  } else {
                      Q.changePriority( ans, DistCopy.getDouble( ans ) );
                  }
                  final ArrayList p = ( ArrayList ) PList.get( ans );
                  p.add( se );
                  PList.set( ans, p );
              }
          }
          Sstack.add( s );
          //Dijkstra from s
          while( !Q.isEmpty() ) {
              // The source was pushed first and each removed node is pushed after it, so popping
              // gives non-increasing distance order for back propagation.
              final Node t = Q.removeMin();
              Sstack.add( t );
              distances.setDouble( t, DistCopy.getDouble( t ) );
              visited.setBool( t, true );
              //now sum up the paths
              final ArrayList p= ( ArrayList ) PList.get( t );
              for( int i= p.size() - 1; i>= 0; i-- ) {
                  final Edge sEdge= ( Edge ) p.get( i );
                  final Node otherNode = sEdge.opposite( t );
                  pathCounts.setDouble( t, pathCounts.getDouble( t ) + pathCounts.getDouble( otherNode ) );
              }
              //make sure that we did not get a path count of infinity
              if( pathCounts.getDouble( t ) == Double.POSITIVE_INFINITY ) {
                  throw new ArithmeticException("Number of Paths between " + s + " and " + t + " overflows double");
              }
              //check all neighbors of t from s
              for( Edge te= t.firstOutEdge(); te != null; te= te.nextOutEdge() ) { //only out edges of t
                  final Node ans = te.target();
                  if( !visited.getBool( ans ) ) {
                      //if the node x has not been visited, look up ( s,x ) distance
                      final double oldDist = DistCopy.getDouble( ans );
                      //compute new distance (s,t)+dist (t,x)
                      final double newDist = distances.getDouble( t ) + getEffectiveWeight( weights, te );
                      if( newDist== Double.POSITIVE_INFINITY ) {
                          throw new ArithmeticException( "Distance between " + s + " and " + t + " overflows double");
                      }
                      if( Math.abs( newDist - oldDist ) < tolerance2 ) {
                          //equal distance since it is within tolerance --> add x to list
                          final ArrayList pl = ( ArrayList ) PList.get( ans );
                          pl.add( te );
                          PList.set( ans, pl );
                      } else if( newDist < oldDist ) {
                          DistCopy.setDouble( ans, newDist );
                          if( !Q.contains( ans ) ) {
                              Q.add( ans , DistCopy.getDouble( ans ) );
                          } else {
                              Q.changePriority( ans , DistCopy.getDouble( ans ) );
                          }
                          //update the predecessor list
                          final ArrayList pl = ( ArrayList ) PList.get( ans );
                          pl.clear();
                          pl.add( te );
                          PList.set( ans, pl );
                      }
                  }
              }
              if( !directed ) {
                  //if we have an undirected graph also check the ingoing edges
                  for( Edge te= t.firstInEdge(); te != null; te= te.nextInEdge() ) {
                      final Node ans = te.source();
                      if( !visited.getBool( ans ) ) {
                          //if the node x has not been visited yet, look up the ( s,x ) distance
                          final double oldDist = DistCopy.getDouble( ans );
                          //calculate the new distance (s,t)+dist (t,x)
                          final double newDist = distances.getDouble( t ) + getEffectiveWeight( weights, te );
                          if( newDist == Double.POSITIVE_INFINITY ) {
                              throw new ArithmeticException("Distance between " + s + " and " + t + " overflows double");
                          }
                          if( Math.abs( newDist - oldDist ) < tolerance2 ) {
                              //equal distance -> new predecessor
                              final ArrayList pl = ( ArrayList ) PList.get( ans );
                              pl.add( te );
                              PList.set( ans, pl );
                          } else if( newDist < oldDist ) {
                              //new smaller distance -> reset pList of x to t
                              DistCopy.setDouble( ans, newDist );
                              if( !Q.contains( ans ) ) {
                                  Q.add( ans, DistCopy.getDouble( ans ) );
                              } else {
                                  Q.changePriority( ans, DistCopy.getDouble( ans ) );
                              }
                              final ArrayList pl = ( ArrayList ) PList.get( ans );
                              pl.clear();
                              pl.add( te );
                              PList.set( ans, pl );
                          }
                      }
                  }
              }
          }
          //##part 2: back propagation->collect delta values
          while( !Sstack.isEmpty() ) {
              //find predecessor paths and add up their deltas
              final Node w = ( Node ) Sstack.remove( Sstack.size() - 1 );
              final ArrayList p = ( ArrayList ) PList.get( w );
              for( int i= p.size()-1; i>= 0; i-- ) {
                  final Edge e = ( Edge )p.get(i);
                  final Node pNode = e.opposite( w );
                  //delta
                  final double val = delta.getDouble( pNode ) + pathCounts.getDouble(pNode) * ( 1 + delta.getDouble( w ) ) / pathCounts.getDouble( w );
                  if( val == Double.POSITIVE_INFINITY ) {
                      throw new ArithmeticException( "Centrality index of " + pNode + " too high");
                  }
                  delta.setDouble( pNode, val );
                  //eDelta
                  deltaST.setDouble( pNode, deltaST.getDouble( pNode ) + pathCounts.getDouble( pNode ) / pathCounts.getDouble( w ) * ( 1 + deltaST.getDouble( w ) ) );
                  EList.setDouble( e, pathCounts.getDouble( pNode ) / pathCounts.getDouble( w ) * ( 1+ deltaST.getDouble( w ) ) );
                  edgeValues.setDouble( e, edgeValues.getDouble( e ) + EList.getDouble( e ) );
              }
              if( w != s ) {
                  final double value = nodeValues.getDouble( w ) + delta.getDouble( w );
                  if( value == Double.POSITIVE_INFINITY ) {
                    throw new ArithmeticException( "Centrality index of " + w + " too high");
                  }
                  nodeValues.setDouble( w, value );
              }
          }
      } //we have found all shortest paths now
  }

  /**
   * Throws an {@link ArithmeticException} if the given value is infinite or NaN.
   */
  private static void validateValue( final double val, Object elem ) {
    // Negative infinity is not caught. In the weighted paths that call this, distances and path
    // counts are never negative.
    if( val== Double.POSITIVE_INFINITY || Double.isNaN( val ) ) {
      throw new ArithmeticException( "Value of element '" + elem + "' is too large.");
    }
  }

  /**
   * Adds the node to the queue or changes its priority if it is already contained.
   */
  private static void addOrChangePriority( final DoubleNodePriorityQueue queue, Node node, double newDist) {
    // DoubleNodePriorityQueue must not get a node twice, so contains() chooses between add and
    // changePriority.
    if( queue.contains( node ) ) {
      queue.changePriority( node, newDist );
    } else {
      queue.add( node, newDist );
    }
  }

  /**
   * Determines the effective weight for an edge.
   */
  private static double getEffectiveWeight( IDataProvider weights, Edge e ) {
    double w = weights.getDouble( e );
    // Zero, negative and tiny weights all become 1, not the tolerance value itself. For example, 0
    // and 5e-5 both become 1, while 2e-4 is kept. NaN passes through unchanged, because
    // comparisons with NaN are false.
    if( w< tolerance ) {
      //weights below the tolerance count as 1
      w = 1;
    }
    return w;
  }
}

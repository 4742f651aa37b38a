/*
 * Wraps another aggregation algorithm so that it treats chains, stars, cycles and, when enabled,
 * cliques as single nodes. acceptsGraph searches the multigraph for each enabled kind with at
 * least minSize nodes. Each substructure found is collapsed at once by an AggregationGroup, which
 * reroutes or hides its members' edges onto one representative and hides the other members, so
 * later searches see the reduced graph. The core algorithm then runs on that reduced graph, after
 * which every group undoes its changes and gives each member a copy of the representative's
 * AggregationInfo.
 */
package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

class SubstructureAggregationAlgorithm implements AggregationAlgorithm
{
  /**
   * Key under which the multigraph may supply a boolean per node; nodes for which it is true get
   * their own type key from IgnoreAwareDataProvider.
   */
  static final Object IGNORE_NODES_DPKEY =
      "SubstructureAggregationAlgorithm.IGNORE_NODES_DPKEY";
  private final AggregationAlgorithm core;
  /**
   * Cliques are the only kind off by default; chains, stars and cycles start enabled.
   */
  private boolean includeCliques;
  private boolean includeCycles = true;
  private boolean includeChains = true;
  private boolean includeStars = true;

  /**
   * Node type source passed to the substructure searches. An ignored node gets a key made of
   * "ignore-" and its string form, so nodes with different string forms get different keys. Any
   * other node gets its value from nodeTypeProvider, or null when there is none.
   */
  private static class IgnoreAwareDataProvider extends DataProviderAdapter
  {
    private final IDataProvider nodeTypeProvider;
    private final IDataProvider ignoreProvider;

    IgnoreAwareDataProvider( IDataProvider nodeTypeProvider, IDataProvider ignoreProvider )
    {
      this.nodeTypeProvider = nodeTypeProvider;
      this.ignoreProvider = ignoreProvider;
    }

    @Override
    public Object get( Object node )
    {
      if( ignoreProvider != null && ignoreProvider.getBool( node ) )
      {
        return "ignore-" + node;
      }
      else
      {
        if( nodeTypeProvider != null )
        {
          return nodeTypeProvider.get( node );
        }
        else
        {
          return null;
        }
      }
    }
  }

  SubstructureAggregationAlgorithm( AggregationAlgorithm core )
  {
    this.core = core;
  }

  public boolean getIncludeCliques()
  {
    return includeCliques;
  }


  public void setIncludeCliques( boolean includeCliques )
  {
    this.includeCliques = includeCliques;
  }

  public boolean getIncludeChains()
  {
    return includeChains;
  }


  public void setIncludeChains( boolean includeChains )
  {
    this.includeChains = includeChains;
  }


  public boolean getIncludeStars()
  {
    return includeStars;
  }


  public void setIncludeStars( boolean includeStars )
  {
    this.includeStars = includeStars;
  }

  public boolean getIncludeCycles()
  {
    return includeCycles;
  }


  public void setIncludeCycles( boolean includeCycles )
  {
    this.includeCycles = includeCycles;
  }

  @Override
  public boolean accepts( AggregationContext context )
  {
    return core.accepts( context );
  }

  @Override
  public boolean acceptsGraph( Graph multigraph, INodeMap markedEdgesMap, AggregationContext context )
  {

    YList aggregationGroups = new YList();

    // Node types are left out when the policy is IGNORE, so every node not marked as ignored then
    // reports null.
    IDataProvider nodeTypes =
        context.getNodeTypePolicy() != (byte) NodeTypeHandlingPolicy.IGNORE.value() ?
        multigraph.getDataProvider( NodeAggregation.NODE_TYPE_DPKEY ) :
        null;

    IDataProvider ignoreProvider = multigraph.getDataProvider( IGNORE_NODES_DPKEY );
    IgnoreAwareDataProvider ignoreAwareProvider =
        new IgnoreAwareDataProvider( nodeTypes, ignoreProvider );

    IDataProvider edgeDirectedness =
        multigraph.getDataProvider( NodeAggregation.EDGE_DIRECTEDNESS_DPKEY );


    // Substructures smaller than 3 nodes are never collected: a minimum cluster size of 2 still gives 3, one of 5
    // gives 5.
    int minSize = Math.max( 3, context.getMinimumClusterSize() );

    if( includeChains )
    {
      for( Iterator iter = Substructures.getChains( multigraph, minSize, ignoreAwareProvider, edgeDirectedness ).iterator(); iter.hasNext(); )
      {
        Substructure subst = (Substructure) iter.next();
        AggregationGroup chain = new AggregationGroup( this, subst, multigraph, AggregationGroup.CHAIN_TYPE );
        aggregationGroups.addFirst( chain );

      }
    }


    if( includeStars )
    {
      for( Iterator iter = Substructures.getStars( multigraph, minSize, ignoreAwareProvider, edgeDirectedness ).iterator(); iter.hasNext(); )
      {
        Substructure subst = (Substructure) iter.next();
        AggregationGroup chain = new AggregationGroup( this, subst, multigraph, AggregationGroup.STAR_TYPE );
        aggregationGroups.addFirst( chain );

      }
    }

    if( includeCycles )
    {
      for( Iterator iter = Substructures.getCycles( multigraph, minSize, ignoreAwareProvider, edgeDirectedness ).iterator(); iter.hasNext(); )
      {
        Substructure subst = (Substructure) iter.next();
        AggregationGroup chain = new AggregationGroup( this, subst, multigraph, AggregationGroup.CYCLE_TYPE );
        aggregationGroups.addFirst( chain );

      }
    }


    if( includeCliques )
    {
      // Clique search takes no edge directedness, unlike the other three searches.
      for( Iterator iter = Substructures.getCliques( multigraph, minSize, ignoreAwareProvider ).iterator(); iter.hasNext(); )
      {
        Substructure subst = (Substructure) iter.next();
        AggregationGroup chain = new AggregationGroup( this, subst, multigraph, AggregationGroup.CLIQUE_TYPE );
        aggregationGroups.addFirst( chain );

      }
    }

    // collapsing the other substructures may have produced further chains
    if( includeChains )
    {
      for( Iterator iter = Substructures.getChains( multigraph, minSize, ignoreAwareProvider, edgeDirectedness ).iterator(); iter.hasNext(); )
      {
        Substructure subst = (Substructure) iter.next();
        AggregationGroup chain = new AggregationGroup( this, subst, multigraph, AggregationGroup.CHAIN_TYPE );
        aggregationGroups.addFirst( chain );

      }
    }


    // Runs while all groups are still collapsed, so the core sees each substructure only as its
    // representative node.
    boolean result = core.acceptsGraph( multigraph, markedEdgesMap, context );

    // Groups were added with addFirst, so the last collapsed is restored first. A representative
    // that is a member of a later group thus gets its AggregationInfo before its own group copies
    // it to its members.
    for( Iterator iter = aggregationGroups.iterator(); iter.hasNext(); )
    {
      AggregationGroup group = (AggregationGroup) iter.next();
      group.apply( multigraph, markedEdgesMap, context );
    }


    return result;
  }

  @Override
  public String toString()
  {
    return "SubstructureAggregationAlgorithm{" + "core=" + core + '}';
  }

  /**
   * Records one collapsed substructure and what is needed to undo it; the constructor changes the
   * graph at once, and apply restores it afterwards.
   */
  private static class AggregationGroup
  {

    /**
     * Only STAR_TYPE changes what apply does.
     */
    static final byte CLIQUE_TYPE = 1;
    static final byte STAR_TYPE = 2;
    static final byte CHAIN_TYPE = 3;
    static final byte CYCLE_TYPE = 4;

    private final NodeList nodes;
    private final Node representative;
    private final byte type;
    private final ArrayList restorers;
    private final SubstructureAggregationAlgorithm owner;

    AggregationGroup(
        SubstructureAggregationAlgorithm owner,
        Substructure substructure,
        Graph graph,
        byte type )
    {
      this( owner, substructure.getNodes(), null, graph, type );
    }


    /**
     * Without a representative the first node of the list is used. For every other member, each
     * incident edge is saved in an EdgeRestorer before it changes. A self-loop is moved onto the
     * representative, an edge to another member (the representative included) is hidden, and an
     * edge to an outside node is redirected to the representative. Then the member itself is
     * hidden.
     */
    AggregationGroup(
        SubstructureAggregationAlgorithm owner,
        NodeList nodes,
        Node representative,
        Graph graph,
        byte type )
    {
      this.owner = owner;
      this.nodes = nodes;
      this.type = type;
      Node repr = representative == null ? nodes.firstNode() : representative;
      this.representative = repr;
      this.restorers = new ArrayList( );
      HashSet nodeSet = new HashSet( nodes );
      for( INodeCursor nc = nodes.nodes(); nc.ok(); nc.next() )
      {
        Node node = nc.node();
        if( node != repr )
        {
          // The edges are copied into an EdgeList first because changeEdge and hide alter the
          // node's edges while they are being walked.
          for( IEdgeCursor nec = new EdgeList( node.getEdgeCursor() ).edges(); nec.ok(); nec.next() )
          {
            final Edge edge = nec.edge();
            restorers.add( new EdgeRestorer( edge ) );
            if( edge.isSelfLoop() )
            {
              graph.changeEdge( edge, repr, repr );
            }
            else
            {
              if( nodeSet.contains( edge.opposite( node ) ) )
              {
                graph.hide( edge );
              }
              else
              {
                graph.changeEdge(
                    edge,
                    edge.source() == node ? repr : edge.source(),
                    edge.target() == node ? repr : edge.target() );
              }
            }
          }

          graph.hide( node );
        }
      }
    }

    /**
     * Restores the members and their edges and passes the representative's result to all of them.
     * Nodes are unhidden before the edges so that both endpoints of each edge are back in the
     * graph when it is restored.
     */
    void apply( Graph graph, INodeMap markedEdgesMap, AggregationContext context )
    {
      AggregationInfo representativeInfo =
          ( (AggregationInfo) markedEdgesMap.get( representative ) );


      for( INodeCursor nc = nodes.nodes(); nc.ok(); nc.next() )
      {
        Node node = nc.node();
        if( !graph.contains( node ) )
        {
          graph.unhide( node );
        }
        // Each member, the representative included, gets a new AggregationInfo built from the
        // representative's, not the same object.
        markedEdgesMap.set( node, new AggregationInfo( representativeInfo ) );
      }

      for( Iterator i = restorers.iterator(); i.hasNext(); )
      {
        EdgeRestorer restorer = (EdgeRestorer) i.next();
        restorer.restore( graph );
      }

      // With inner nodes allowed, the first star member whose degree exceeds 1 after restoring is
      // taken as the centre. It gets the representative's original AggregationInfo object instead
      // of a copy.
      if( context.isInnerNodesAllowed() )
      {
        if( type == STAR_TYPE )
        {
          Node centerNode = null;
          for( INodeCursor nc = nodes.nodes(); nc.ok(); nc.next() )
          {
            Node node = nc.node();
            if( node.degree() > 1 )
            {
              centerNode = node;
              break;
            }
          }
          if( centerNode != null )
          {
            markedEdgesMap.set( centerNode, representativeInfo );
          }
        }
      }
    }


    /**
     * Remembers an edge's original endpoints; restore unhides the edge if needed and moves it back
     * only when an endpoint differs.
     */
    private static class EdgeRestorer
    {
      private final Edge edge;
      private final Node sourceNode;
      private final Node targetNode;

      EdgeRestorer( Edge edge )
      {
        this.edge = edge;
        this.sourceNode = edge.source();
        this.targetNode = edge.target();
      }

      void restore( Graph graph )
      {
        if( !graph.contains( edge ) )
        {
          graph.unhide( edge );
        }

        if( edge.source() != sourceNode || edge.target() != targetNode )
        {
          graph.changeEdge( edge, sourceNode, targetNode );
        }
      }
    }
  }


}

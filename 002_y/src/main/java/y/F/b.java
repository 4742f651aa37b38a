/*
 * Bundles a kind byte with a node list and an edge list, kept as given, so edges added with ā go
 * into the very list the creator passed in. The graph constructor gives kind GRAPH, with lists
 * built from the graph's Ď() and ą().
 */
package y.F;

/**
 * A substructure found in a graph: its kind, its nodes and the edges between them.
 */
class b
{
  /** Kind of a whole graph. */
  static final byte GRAPH = 5;

  private final byte kind;
  private final y.A.W nodes;
  private final y.A.A_2 edges;

  /** Creates the substructure of the given kind with the given nodes and edges. */
  b( byte kind, y.A.W nodes, y.A.A_2 edges )
  {
    this.kind = kind;
    this.nodes = nodes;
    this.edges = edges;
  }

  /** Creates the substructure of the given kind with the given nodes and no edges yet. */
  b( byte kind, y.A.W nodes )
  {
    // Starts with an empty edge list that ā can fill.
    this( kind, nodes, new y.A.A_2() );
  }

  /** Creates the substructure that consists of all nodes and edges of the graph. */
  b( y.A.E graph )
  {
    this( GRAPH, new y.A.W( graph.Ď() ), new y.A.A_2( graph.ą() ) );
  }

  /** Returns the kind of this substructure. */
  byte getKind()
  {
    return kind;
  }

  /** Returns the nodes of this substructure. */
  y.A.W getNodes()
  {
    return nodes;
  }

  /** Returns the edges of this substructure. */
  y.A.A_2 getEdges()
  {
    return edges;
  }

  /** Adds an edge to this substructure. */
  void ā( y.A.J edge )
  {
    edges.add( edge );
  }
}

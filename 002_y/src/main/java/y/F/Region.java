/*
 * Holds a set of graph nodes with its edges, split into inner edges (other end in the set) and
 * outer edges (other end outside). One constructor takes prepared edge containers. The other
 * derives both by scanning every node's edges, skipping self-loops and handling each edge once.
 */
package y.F;

import java.util.HashSet;

/**
 * A part of a graph given by its node set, its inner edges (both end nodes
 * in the node set) and its outer edges (leading to a node outside the set).
 */
public class Region {


  static final byte KIND_0 = 0;
  static final byte KIND_1 = 1;
  static final byte KIND_2 = 2;
  static final byte KIND_3 = 3;
  static final byte KIND_4 = 4;

  private final byte kind;
  private final y.A.W nodes;
  private final HashSet nodeSet;
  private final y.A.A_2 innerEdges;
  private final y.A.A_2 outerEdges;

  Region(byte t, y.A.W nodes, y.A.A_2 inner, y.A.A_2 outer)
  {
    this.kind = t;
    this.nodes = nodes;
    // Copied into a hash set so the scanning constructor can test membership in constant time.
    this.nodeSet = new HashSet(nodes);
    this.innerEdges = inner == null ? new y.A.A_2() : inner;
    outerEdges = new y.A.A_2();
    // outer must be non-null; its edges are copied one at a time through addOuterEdge.
    for (y.A.X nc = outer.ƕ(); nc.ă(); nc.Ă())
    {
      addOuterEdge(nc.ċ());
    }
  }
  
  Region(byte t, y.A.W nodes, y.A.A_2 inner)
  {
    this(t, nodes, inner, new y.A.A_2());
  }

  Region(y.A.E g)
  {
    this(KIND_3, new y.A.W(g.Ď()));
  }

  Region(byte t, y.A.W nodes)
  {
    this.kind = t;
    this.nodes = nodes;
    this.nodeSet = new HashSet(nodes);
    this.innerEdges = new y.A.A_2();
    this.outerEdges = new y.A.A_2();
    
    // An inner edge is reached from both of its end nodes; without this set it would be added
    // twice.
    HashSet seen = new HashSet();
    for (y.A.F nc = nodes.Ƙ(); nc.ă(); nc.Ă())
    {
      y.A.V n = nc.ĉ();

      for (y.A.X ec = n.edges(); ec.ă(); ec.Ă())
      {
        y.A.J e = ec.ċ();
        if (e.isSelfLoop())
        {
          continue;
        }
        if (seen.add(e))
        {
          y.A.V m = e.opposite(n);

          if (nodeSet.contains(m))
          {
            innerEdges.add(e);
          }
          else
          {
            addOuterEdge(e);
          }
        }
      }
    }
  }
  
  void addOuterEdge(y.A.J e)
  {
    outerEdges.add(e);
  }
  
  public y.A.W getNodes()
  {
    return this.nodes;
  }

  public y.A.A_2 getInnerEdges()
  {
    return this.innerEdges;
  }

  public y.A.A_2 getOuterEdges()
  {
    return this.outerEdges;
  }

}

/*
 * Holds the desired length between a chain's end points. When ā is called, it builds an E whose
 * angle comes from offsets between the outside ends of the two edges taken from Ď, and whose
 * centre is the given direction.
 */
package y.G.I.B;

import java.util.HashSet;

import y.A.J;
import y.A.V;
import y.A.W;
import y.E.a;
import y.G.mA;
import y.I.H;
import y.I.O;

/**
 * A filter that realizes edge length constraints for nodes that are adjacent to
 * a chain. 
 */
class EdgeLengthFilter extends Z {
  /**
   * The desired edge length between the end points of the chain.
   */
  private final double length;
  
  private O anchor;
  

  /**
   * Creates a new instance of EdgeLengthFilter
   */
  EdgeLengthFilter(final W simpleChain, final mA graph,
                   final double length, final boolean redundant) {
    super(simpleChain, graph);
    this.length = length;
    
    Ć = redundant;
  }

  i Ć() {
    final U result = new U();
    result.setLength(length);
    return result;
  }

  public void ą(a defaultContext) {
    // Keeps the value ď.đ gives for Ċ before the superclass runs, so that ā can use it later.
    anchor = ď.đ(Ċ);
    super.ą(defaultContext);
  }

  protected void ā(final a dataHolder, final O direction) {
    if (Ď == null) {
      return;
    }
    
    final HashSet nodeSet = new HashSet(Č);
    final J e1 = Ď.Ɣ();
    // Takes the end of e1 that lies outside Č; when the source is not in Č, the source is used.
    final V startNodeASide = nodeSet.contains(e1.source()) ? e1.target() : e1.source();
    final J e2 = Ď.Ɠ();
    final V startNodeBSide = nodeSet.contains(e2.source()) ? e2.target() : e2.source();

    // If both edges reach the same outside node, the offset would collapse to the default, so the
    // stored anchor replaces the B side.
    final boolean sameSide = startNodeASide == startNodeBSide;

    H offset =
      LayoutUtils.offsetBetween(ď.đ(startNodeASide), sameSide ? anchor 
                                : ď.đ(startNodeBSide));
    double alpha = H.Ą(LayoutUtils.offsetBetween(ď.đ(e1.opposite(startNodeASide)),
                                                  sameSide ? anchor : ď.đ(e2.opposite(startNodeBSide))),
                                                   offset);

    final E n = new E();
    n.setAngle(alpha);
    n.setCenter(direction);
    n.ā(this);
  }

}

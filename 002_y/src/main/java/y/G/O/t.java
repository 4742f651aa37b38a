/*
 * Computes the layout shape of a tree node whose children are placed in pairs. The first child is
 * placed alone; then each pair puts one child in a column that starts after its neighbours and the
 * other child beside it. Three shapes are shared by all children: childBeginPos, nextChildBeginPos
 * and nextChildCenterPos. Each child's edge shape is built, and its connector x widens a running
 * min/max span. After all children are placed, the root is aligned and the node's extent is
 * stretched over that span, and port constraints chosen by node type and side are applied last.
 */
package y.G.O;

import y.A.J;
import y.A.V;
import y.G.w;
import y.I.P;

public class t
  extends c
{
  /**
   * Scales Ĩ into the gap before an in-column child; with the default 0.33 and Ĩ = 20 the gap is
   * 6.6.
   */
  private double relativeSpacing = 0.33D;
  /**
   * Kept non-null by Ą, since it is dereferenced unchecked when the root is aligned.
   */
  private C_2 rootAlignment = C_2.Ĉ;
  
  public t()
  {
    this(B_2.Ą);
  }
  
  public t(B_2 preferredChildPlacement)
  {
    super(preferredChildPlacement);
  }
  
  /**
   * Always 0 in this class, so applyPortConstraints takes its case 0 branch unless a subclass
   * returns another type.
   */
  protected byte ą(V node)
  {
    return 0;
  }
  
  protected E Ă(V node, byte node_type)
  {
    E ni = Ĉ(node);
    if (node.outDegree() == 0)
    {
      applyPortConstraints(node, node_type, ni);
      return ni;
    }
    Object childBeginPos = new P(0.0D);
    Object nextChildBeginPos = new P(0.0D);
    Object nextChildCenterPos = new P(((P)childBeginPos).ą());
    ni.ā((P)childBeginPos, 0.0D);
    ni.ć();
    
    // The two bounds start at the extreme doubles so the first connector x replaces both.
    double min_x_of_e = Double.MAX_VALUE;
    double max_x_of_e = -1.7976931348623157E308D;
    
    J outEdge = node.firstOutEdge();
    E firstChild = ć(outEdge.target());
    firstChild.ď();
    firstChild.ă((P)childBeginPos, Ĩ);
    firstChild.Ă((P)nextChildBeginPos, Ĩ / 2.0D);
    x.A_2 e_lps = ā(outEdge, firstChild);
    e_lps.ć(0);
    e_lps.ą();
    min_x_of_e = Math.min(min_x_of_e, firstChild.getConnectorX());
    max_x_of_e = Math.max(max_x_of_e, firstChild.getConnectorX());
    // Taken only from the first child's edge shape, and later used as the y of the extent added to
    // the node.
    double min_y_of_e = e_lps.ć().Ă();
    
    firstChild.ď();
    firstChild.Ć((P)nextChildBeginPos);
    firstChild.Č((P)nextChildCenterPos);
    E prev_nci = firstChild;
    
    double child_sep = Ĩ * getRelativeSpacing();
    
    // the remaining children are handled in pairs: one placed in the column, the next one beside it
    outEdge = node.firstOutEdge();
    // With children c1..c4, the first pass places c2 in a column and c3 beside it, and the second
    // pass places c4 using c3 as prev_nci. prev_nci becomes null only when nextNextEdge is null,
    // so the loop ends before it is read.
    while (outEdge != null) {
      J nextEdge = outEdge.nextOutEdge();
      if (nextEdge == null) break;
      J nextNextEdge = nextEdge.nextOutEdge();
      
      E child = ć(nextEdge.target());
      E next_nci = null;
      if (nextNextEdge != null) next_nci = ć(nextNextEdge.target());
      P column_begin;
      if (next_nci != null)
      {
        next_nci.ă((P)childBeginPos, Ĩ);
        // The column starts at the larger Ď() of the two neighbours, so it clears both of them.
        column_begin = new P(Math.max(prev_nci.Ď(), next_nci.Ď()));
      } else {
        column_begin = new P(prev_nci.Ď());
      }
      child.ă(column_begin, child_sep);
      
      double min_pos_y = ((P)nextChildBeginPos).Ă(child.ā(3));
      double min_front_y = ((P)nextChildBeginPos).Ă(new P(((P)childBeginPos).ą(), column_begin.ą(), child.getConnectorX()));
      
      // Shifts the child by the smaller of the two queries, minus half of Ĩ.
      child.ą(Math.min(min_pos_y, min_front_y) - Ĩ / 2.0D);
      
      ((P)nextChildBeginPos).Ă(((P)childBeginPos).ą(), column_begin.ą(), child.getConnectorX());
      if (next_nci != null)
      {
        next_nci.Ă((P)nextChildBeginPos, Ĩ / 2.0D);
        x.A_2 next_lps = ā(nextNextEdge, next_nci);
        next_lps.ć(0);
        next_lps.ą();
        min_x_of_e = Math.min(min_x_of_e, next_nci.getConnectorX());
        max_x_of_e = Math.max(max_x_of_e, next_nci.getConnectorX());
        
        next_nci.ď();
        next_nci.Ć((P)nextChildBeginPos);
        next_nci.Č((P)nextChildCenterPos);
        
        firstChild.ā(next_nci);
      }
      x.A_2 child_lps = ā(nextEdge, child);
      child_lps.ć(0);
      child_lps.ą();
      min_x_of_e = Math.min(min_x_of_e, child.getConnectorX());
      max_x_of_e = Math.max(max_x_of_e, child.getConnectorX());
      
      child.ď();
      child.Č((P)nextChildCenterPos);
      child.Ć((P)nextChildBeginPos);
      
      firstChild.ā(child);
      
      outEdge = nextNextEdge;
      prev_nci = next_nci;
    }
    // When Y.Ĉ holds, the fixed C_2.Ą alignment is used with the full Ĩ. Otherwise the configured
    // alignment is used with half of Ĩ and the port alignment flag.
    if (Y.Ĉ(node, Ĥ)) {
      C_2.Ą.ā(ni, ħ, Ĩ);
    } else {
      rootAlignment.ā(ni, ħ, Ĩ / 2.0D, isPortAlignment(), Ĥ);
    }
    // The node's own x range is widened to include every child's connector. For example,
    // connectors at 5 and 40 with a node range of 10..30 give 5..40.
    double min_ni_x = Math.min(min_x_of_e, ni.Ă());
    double max_ni_x = Math.max(max_x_of_e, ni.ą());
    ni.ą(new P(min_ni_x, max_ni_x, min_y_of_e));
    
    ni.ā(firstChild);
    applyPortConstraints(node, node_type, ni);
    return ni;
  }
  
  private void applyPortConstraints(V node, byte node_type, E ni)
  {
    x.B_2 pc = ā(node, ni);
    ni.ď();
    // pc has already been created for every node, but a node with no incoming edge gets no
    // constraint set on it.
    if (node.firstInEdge() == null) return;
    w layout = Ć(node);
    switch (node_type) {
    case 0: 
      switch (layout.getSide()) {
      case 2: 
        pc.ą(0, true);
        pc.ă(0, true);
        break;
      case 4: 
        pc.ă(0, true);
        break;
      case 8: 
        pc.ā(0, true);
      }
      pc.ć(1);
      break;
    case 1: 
      switch (layout.getSide()) {
      case 2: 
        pc.ą(0, true);
        pc.ă(0, true);
        pc.Ą(0, true);
        break;
      case 4: 
        pc.ă(0, true);
        pc.Ą(0, true);
        break;
      case 8: 
        pc.ā(0, true);
        pc.Ą(0, true);
        break;
      default: 
        pc.Ą(0, true);
      }
      pc.ā(1);
      break;
    case 2: 
      switch (layout.getSide()) {
      case 2: 
        pc.ą(0, true);
        pc.ă(0, true);
        pc.Ą(0, true);
        pc.ă(1, true);
        break;
      case 4: 
        pc.ă(0, true);
        pc.Ą(0, true);
        pc.ă(1, true);
        break;
      case 8: 
        pc.ā(0, true);
        pc.Ą(0, true);
        pc.ā(1, true);
        break;
      default: 
        pc.Ą(0, true);
        pc.ā(1, true);
      }
      pc.ă(1);
      break;
    case 3: 
      switch (layout.getSide()) {
      case 1: 
        pc.Ą(0, true);
        break;
      case 2: 
        pc.ą(0, true);
        pc.ā(0, true);
        pc.Ą(0, true);
        break;
      case 4: 
        pc.ă(0, true);
        pc.Ą(0, true);
        break;
      default: 
        pc.ā(0, true);
        pc.Ą(0, true);
      }
      pc.Ć(1);
    }
    ni.ď();
  }
  
  public C_2 getRootAlignment()
  {
    return rootAlignment;
  }
  
  /**
   * Rejects null so that rootAlignment always stays usable.
   */
  public void Ą(C_2 rootAlignment)
  {
    if (rootAlignment == null) {
      throw new IllegalArgumentException("Root alignment must not be null!");
    }
    this.rootAlignment = rootAlignment;
  }
  
  public double getRelativeSpacing()
  {
    return relativeSpacing;
  }
  
  public void setRelativeSpacing(double relativeSpacing)
  {
    this.relativeSpacing = relativeSpacing;
  }
}

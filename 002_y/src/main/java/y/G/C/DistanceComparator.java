package y.G.C;

import java.util.Comparator;

/**
 * <code>Comparator</code> used when sorting a list of
 * <code>Edge</code> objects according to their distance from a
 * certain node of the graph.
 * The node value has to be set with <code>setNode</code> before each sorting
 */
class DistanceComparator implements Comparator {
  /**
   * The node for which distance has to be calculated.
   */
  private y.A.V node;


  private y.I.O point;

  private y.A.L map;

  public DistanceComparator(y.I.O ip, y.A.L map) {
    point = ip;
    this.map = map;
  }
  /**
   * Modifies the point on which this comparator sorts
   * the objects passed in the compare method.
   */
  public void setPoint(y.I.O ip) {
    point = ip;
  }
  /**
   * Sets the node for which distance has to be calculated.
   * @param node the node.
   */
  public void setNode(y.A.V node) {
    this.node = node;
  }


  public void setMap(y.A.L map) {
    this.map = map;
  }

  /**
   * Compares two edges according to their distance to the
   * the node assigned to this comparator. Note that the
   * {@link #setNode setNode} method has to be invoked
   * with some node value first.
   * @param x1 the first item (a {@link y.A.J Edge}).
   * @param x2 the second item (a {@link y.A.J Edge}).
   * @return <ul>
   *          <li>0 ... if x1 == x2 </li>
   *          <li>negative number ... if x1 < x2 </li>
   *          <li>positive number ... if x1 > x2 </li>
   *         </ul>
   */
  public int compare(Object x1, Object x2) {
    final boolean debug = Z.ჳ;
    y.A.J e1 = ((y.A.J)x1);
    y.A.J e2 = ((y.A.J)x2);
    
    // Each edge is keyed by its endpoint opposite node, so setNode must be called before sorting;
    // a null node or an edge not touching it reaches opposite unchecked.
    J ed1 = (J)map.Ą(e1.opposite(node));
    J ed2 = (J)map.Ą(e2.opposite(node));
  
    // Edges whose opposite endpoint has no entry in map sort before all mapped ones and tie with
    // each other.
    if ((ed1 == null) && (ed2 == null)) { 
      return 0;
    
    } else if (ed1 == null) {
      return -1;
    } else if (ed2 == null) {
      return 1;
    }
    
    double distance1;
    // The flag picks the coordinate pair: when set, Ċ is measured against point.ā, otherwise Ą
    // against point.Ą; the debug switch overrides this with the Ą pair.
    if (ed1.isVertical()) {
      distance1 = Math.abs(ed1.Ċ() - point.ā);
      if (debug)
        distance1 = Math.abs(ed1.Ą() - point.Ą);
    } else {
      distance1 = Math.abs(ed1.Ą() - point.Ą);
    }
    double distance2;
    if (ed2.isVertical()) {
      distance2 = Math.abs(ed2.Ċ() - point.ā);
      if (debug)
        distance2 = Math.abs(ed2.Ą() - point.Ą);
    } else {
      distance2 = Math.abs(ed2.Ą() - point.Ą);
    }

    // Explicit comparisons keep the result in -1, 0, 1; equal distances tie, so a stable sort
    // keeps their input order.
    if (distance1 < distance2) {
      return -1;
    } else if (distance1 > distance2) {
      return 1;
    } else {
      return 0;
    }    
  }
}

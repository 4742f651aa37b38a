package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;

import java.util.Comparator;

/**
 *  Comparator implementation to compare edges by the route elements
 * associated with their opposite nodes. 
 */
class EdgeDistanceComparator implements Comparator<Object>
{
  /**
   * compare() resolves each edge's opposite end against node, so node must be set first.
   */
  private YPoint point;
  private Node node;
  private IDataProvider dataProvider;
  /**
   *  Constructs a new EdgeDistanceComparator. 
   * @param aPoint The reference point, used to determine the
   * distance.
   * @param aDP The data Provider for data association.
   */
  public EdgeDistanceComparator(YPoint aPoint, IDataProvider aDP)
  {
    this.point = aPoint;
    this.dataProvider = aDP;
  }
  /**
   *  Setter for the property. 
   * @param aPoint The property value.
   */
  public void setPoint(YPoint aPoint)
  {
    point = aPoint;
  }
  /**
   *  Setter for the property. 
   * @param aNode The property value.
   */
  public void setNode(Node aNode)
  {
    node = aNode;
  }
  /**
   *  Setter for the property. 
   * @param aDP The property value.
   */
  public void setDataProvider(IDataProvider aDP)
  {
    dataProvider = aDP;
  }
  /**
   *  Compare two Edges according to the distance of their segments to
   * <code>point</code> . 
   */
  @Override
  public int compare(Object o1, Object o2)
  {
    Edge e1 = (Edge)o1;
    Edge e2 = (Edge)o2;
    // The data provider maps nodes to RouteElement. An edge whose opposite node has no element
    // gets null here.
    RouteElement elem1 = (RouteElement)dataProvider.get(e1.opposite(node));
    RouteElement elem2 = (RouteElement)dataProvider.get(e2.opposite(node));
    // if both elements don't exist consider them equal
    if ((elem1 == null) && (elem2 == null)) {
      return 0;
    }
    // Edges without an element sort before those that have one.
    if (elem1 == null) {
      return -1;
    }
    if (elem2 == null) {
      return 1;
    }
    // compute the distance of the element to the point
    double l1, l2;
    // A vertical element is measured by x and a horizontal one by y. Example: a vertical element
    // at x 30 and point x 10 give distance 20.
    if (elem1.isVertical()) {
      l1 = Math.abs(elem1.getX() - point.x);
    } else {
      l1 = Math.abs(elem1.getY() - point.y);
    }
    if (elem2.isVertical()) {
      l2 = Math.abs(elem2.getX() - point.x);
    } else {
      l2 = Math.abs(elem2.getY() - point.y);
    }
    // Equal distances compare as 0, so the order among them depends on the sort used.
    if (l1 < l2) {
      return -1;
    }
    if (l1 > l2) {
      return 1;
    }
    return 0;
  }
}

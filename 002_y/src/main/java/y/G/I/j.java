package y.G.I;

import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import y.A.F;
import y.A.V;
import y.A.W;
import y.G.GA;
import y.G.mA;
import y.I.O;

/**
 * Calculator that computes elliptical group bounds for the organic style.
 * The default {@link y.G.S.K} call is used to compute the center of the group
 * contents. From this center an elliptical figure is expanded until it contains all node
 * corner points, or the points given by a registered {@link B_2}.
 * This may result in group bounds that are better adapted to the layout.
 * @see y.G.S.K
 */
public class j extends y.G.S.K {

  /**
   * Data provider key for {@link B_2} instances.
   */
  public static final Object ē = "y.layout.organic.EllipticalGroupBoundsCalculator#SHAPE_POINT_PROVIDER_DPKEY";


  /**
   * Organic specific method to compute the bounds of a group.
   *
   * @param graph the currently processed graph
   * @param groupNode the group node for which to calculate bounds
   * @param contentNodes the nodes contained in the group
   * @return the group node bounds
   */
  public Rectangle2D ā(mA graph, V groupNode, W contentNodes) {

    y.A.L scpProvider = graph.Ă(ē);

    // The ellipse starts as a 1x1 frame whose corner is at the content center, and only grows from
    // there.
    Rectangle2D bounds = super.ā(graph, groupNode, contentNodes);
    //bounds are now the union rectangle of all children

    Ellipse2D.Double ellipse = new Ellipse2D.Double(bounds.getCenterX(), bounds.getCenterY(), 1, 1);

    //now expand the ellipse to fit all nodes present in the content
    for (F it = contentNodes.Ƙ(); it.ă(); it.Ă()) {
      // Nodes with a provider that returns points use those points only; all other nodes use their
      // four corners.
      if (scpProvider != null) {
        B_2 pp = (B_2) scpProvider.Ą(it.ĉ());
        if (pp != null) {
          List points = pp.ā(graph, it.ĉ());
          if (points != null && !points.isEmpty()) {
            for (int i = 0; i < points.size(); i++) {
              O current = (O) points.get(i);
              expandEllipse(ellipse, current.ā, current.Ą);
            }
            continue;
          }
        }
      }

      GA rc = graph.ć((Object) it.ĉ());
      expandEllipse(ellipse, rc.getX(), rc.getY());
      expandEllipse(ellipse, rc.getX() + rc.getWidth(), rc.getY());
      expandEllipse(ellipse, rc.getX(), rc.getY() + rc.getHeight());
      expandEllipse(ellipse, rc.getX() + rc.getWidth(), rc.getY() + rc.getHeight());
    }


    return ā(graph, groupNode, contentNodes, ellipse.getBounds2D());
  }

  /**
   * Expands the given ellipse to contain the given point.
   * <br>
   * The expansion is done on the least covering ellipse, which is not necessarily a circle.
   * @param e ellipse
   * @param x point x
   * @param y point y
   */
  void expandEllipse(Ellipse2D.Double e, double x, double y) {
    // Points already inside leave the ellipse unchanged.
    if (!e.contains(x, y)) {
      //find closest point on current ellipse. this is the intersection between a line that goes from the center of the ellipse
      //to the point to expand and the ellipse
      //the ellipse is expanded with a linear transformation in the direction of closest point to the expanding point.
      double a = e.getWidth() / 2d;
      double b = e.getHeight() / 2d;
      double centerX = e.getCenterX();
      double centerY = e.getCenterY();

      // Normalized coordinates put the point outside the unit circle. The ray from the center
      // through it meets the ellipse at (xc, yc).
      double xn = (x - centerX) / a;
      double yn = (y - centerY) / b;
      double norm = Math.sqrt(xn * xn + yn * yn);
      double xc = xn * (a / norm);
      double yc = yn * (b / norm);

      //now calculate scale factor in x and y
      double xs = (x - centerX) / xc;
      double sx = (xs - 1) * a;
      double ys = (y - centerY) / yc;
      double sy = (ys - 1) * b;

      // Grows both sides equally so the center stays fixed.
      e.setFrame(e.getX() - sx, e.getY() - sy, e.getWidth() + 2d * sx, e.getHeight() + 2d * sy);
    }
  }

  /**
   * Interface for a provider of points that describe the shape of a node.
   * <br>
   * The points are used to fit the elliptical group bounds.
   * <br>
   * A provider instance may be registered for a correspondent node by using the key {@link #ē}.
   */
  public interface B_2 {

    /**
     * Returns the points for the given input node.
     * <br>
     * The returned points correspond to the boundary of the node, but do not need to be exactly on the boundary.
     * @param graph the currently processed graph
     * @param gNode the node to get the points for
     * @return a list of {@link O} points. the result may be <code>null</code> or an empty list.
     */
    List ā(mA graph, V gNode);
  }


  /**
   * Default implementation of {@link B_2}.
   */
  public final static class A_2 implements B_2 {

    /**
     * Returns the points of the ellipse that surrounds the node.
     */
    public List ā(mA graph, V gNode) {
      GA rc = graph.ć((Object) gNode);

      // The margin serves both as the outward offset of the node ellipse and as the flattening
      // tolerance, so the sampled points lie outside the node bounds.
      float out = 3; //margin, so that we get points outside the node bounds

      Ellipse2D.Double e = new Ellipse2D.Double(rc.getX() - out, rc.getY() - out, rc.getWidth() + 2 * out, rc.getHeight() + 2 * out);
      PathIterator pi = e.getPathIterator(null, out);
      List l = new ArrayList(32);
      double[] coords = new double[6];
      while (!pi.isDone()) {
        // A flattened path gives only MOVETO, LINETO and CLOSE; CLOSE carries no new point.
        switch (pi.currentSegment(coords)) {
          case PathIterator.SEG_MOVETO:
          case PathIterator.SEG_LINETO:
            l.add(new O(coords[0], coords[1]));
            break;
          default:
        }
        pi.next();
      }

      return l;
    }
  }

}

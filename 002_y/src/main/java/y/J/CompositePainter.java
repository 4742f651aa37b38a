/*
 * Keeps an ordered list of PA children, paints them in insertion order and merges their bounds
 * into one rectangle.
 */
package y.J;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Composite of several painters that are painted in insertion order.
 */
public class CompositePainter
  implements PA
{
  private List children = new ArrayList(5);

  public void add(PA p)
  {
    children.add(p);
  }

  public boolean remove(PA p)
  {
    return children.remove(p);
  }

  public Rectangle getBounds()
  {
    if (children.size() == 0) {
      // With no children a rectangle of width and height -1 is returned, which Rectangle treats as
      // empty.
      return new Rectangle(0, 0, -1, -1);
    }
    // r starts as the first child's rectangle and is passed as the output argument of each
    // y.I.Q.union call with every later child.
    Rectangle r = ((PA)children.get(0)).getBounds();
    for (int i = 1; i < children.size(); i++) {
      y.I.Q.union(r, ((PA)children.get(i)).getBounds(), r);
    }
    return r;
  }

  public void paint(Graphics2D gfx)
  {
    for (int i = 0; i < children.size(); i++) {
      ((PA)children.get(i)).paint(gfx);
    }
  }
}

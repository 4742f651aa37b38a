package y.J;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.List;

import y.I.O;

/**
 * An edge realizer that draws the edge as a Bezier curve whose control points are its bends: every
 * two bends control one cubic piece, the pieces meet halfway between the bends of neighboring
 * pieces, and a single remaining bend controls a quadratic piece.
 */
public class CB extends y_2 {
  /** Creates a realizer with default settings. */
  public CB() {
  }

  /** Creates a realizer with the settings of the given one. */
  public CB(y_2 prototype) {
    super(prototype);
  }

  public y_2 createCopy(y_2 prototype) {
    return new CB(prototype);
  }

  public GeneralPath getPath() {
    List pts = points();
    O s = (O) pts.get(0);
    O t = (O) pts.get(pts.size() - 1);
    GeneralPath path = new GeneralPath();
    path.moveTo((float) s.x, (float) s.y);
    int last = pts.size() - 1;
    int i = 1;
    // Indices 1 to last-1 are bends. Each pass takes two of them while at least two remain.
    while (last - i >= 2) {
      O c1 = (O) pts.get(i);
      O c2 = (O) pts.get(i + 1);
      O end;
      // With four bends (last=5), the first piece ends halfway between bends 2 and 3. The second
      // piece ends at the target.
      if (last - (i + 2) >= 2) {
        O next = (O) pts.get(i + 2);
        end = new O((c2.x + next.x) / 2, (c2.y + next.y) / 2);
      } else {
        // When exactly one bend is left after this pair, the piece ends halfway to it, and the
        // quadratic piece below starts there. When none is left, the piece ends at the target.
        end = last - (i + 2) == 1 ? new O((c2.x + ((O) pts.get(i + 2)).x) / 2, (c2.y + ((O) pts.get(i + 2)).y) / 2) : t;
      }
      path.curveTo((float) c1.x, (float) c1.y, (float) c2.x, (float) c2.y, (float) end.x, (float) end.y);
      i += 2;
    }
    // With three bends, this handles bend 3. With a single bend, the loop never runs and the whole
    // edge is one quadratic piece.
    if (last - i == 1) {
      O c = (O) pts.get(i);
      path.quadTo((float) c.x, (float) c.y, (float) t.x, (float) t.y);
    } else if (i == 1) {
      path.lineTo((float) t.x, (float) t.y);
    }
    return path;
  }

  protected void ă(Graphics2D g) {
    FA.paintCurve(this, g, getPath());
  }
}

package B.A.B;

import java.awt.Graphics2D;
import java.net.URL;

import y.J.LA;
import y.J.TA;

/**
 * A node realizer that displays vector graphics (scalable vector graphics (SVG)).
 */
public class SvgNodeRealizer extends y.J.G implements TA.K {

    private F model;
    private boolean visualBounds;

    public SvgNodeRealizer(final URL url) {
      this.model = new F(url);
    }

    public SvgNodeRealizer(final F model) {
        this.model = model;
    }

    protected void ā(final LA node, final Graphics2D gfx,
            final boolean onlyVisible) {
        // Hidden nodes draw nothing; the model gets the node's current bounds.
        if (node.isVisible()) {
            model.ā(gfx, node.getX(), node.getY(), node.getWidth(), node.getHeight());
        }
    }

    public boolean ā(final LA node, final double px, final double py) {
        // With visual bounds on and Ą true, hit testing is left to the model; otherwise the node's
        // rectangle is used.
        if (isVisualBounds() && model.Ą()) {
            return model.ā(px, py, node.getX(), node.getY(), node
                    .getWidth(), node.getHeight());
        } else {
            final double nx = node.getX();
            final double ny = node.getY();
            // Borders count as inside, so a point exactly on the right or bottom edge hits.
            return (px >= nx) && (px <= nx + node.getWidth()) && (py >= ny)
                    && (py <= ny + node.getHeight());
        }
    }

  /**
   * Returns the current image model.
   */
  public F getModel() {
        return model;
    }

  /**
   * Sets a new image model.
   */
  public void setModel(final F model) {
        this.model = model;
    }

  /**
   * Returns whether the realizers shape should be the bounding box of vector graphic.
   * @see #setVisualBounds(boolean)
   */
  public boolean isVisualBounds() {
        return visualBounds;
    }

  /**
   * Specifies whether the realizers shape should be the bounding box of vector graphic.
   */
  public void setVisualBounds(final boolean v) {
        visualBounds = v;
    }

}

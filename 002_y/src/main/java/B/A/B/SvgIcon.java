package B.A.B;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.net.URL;

import javax.swing.Icon;

/**
 * Icon implementation that encapsulates a scalable SVG image.
 */
public class SvgIcon implements Icon {

    F model;

    /**
     * Creates a new icon instance using the given URL.
     */
    public SvgIcon(final URL url) {
        this.model = new F(url);
    }

    public SvgIcon(final F model) {
        this.model = model;
    }

    /**
     * Creates a new icon instance without a model.
     */
    public SvgIcon() {
    }

    /**
     * Returns the icon height. This is specified as the height in the SVG image dimension.
     */
    public int getIconHeight() {
        final Rectangle2D dim = model.Ċ();
        // Math.rint rounds halves to even: 10.5 gives 10 and 11.5 gives 12. A null dimension gives
        // 0.
        return dim == null ? 0 : (int) Math.rint(dim.getHeight());
    }

    /**
     * Returns the icon width. This is specified as the width in the SVG image dimension.
     */
    public int getIconWidth() {
        final Rectangle2D dim = model.Ċ();
        return dim == null ? 0 : (int) Math.rint(dim.getWidth());
    }

    /**
     * Renders this icon at the given location using the given graphics context.
     * This method passes the call directly to the encapsulated image model.
     */
    public void paintIcon(Component c, final Graphics g, final int x,
            final int y) {
        // Requires a Graphics2D and paints at the rounded icon size.
        model.ā((Graphics2D) g, x, y, getIconWidth(), getIconHeight());
    }

    /**
     * Returns the underlying image model.
     */
    public F getModel() {
        return model;
    }

    /**
     * Replaces the underlying image model used to store the SVG data.
     */
    public void setModel(final F model) {
        this.model = model;
    }

}

package jpdf.gui.preview;

import java.awt.Graphics2D;

/**
 * A printable that adapts the graphics its pages are previewed with, before it paints a page.
 */
public interface PreviewGraphicsCustomizer {

    /**
     * Adapts the preview graphics.
     * @param theGraphics the graphics of the preview image.
     * @return the graphics to paint the page preview with.
     */
    public Graphics2D customizePreviewGraphics(Graphics2D theGraphics);
}

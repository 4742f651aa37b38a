/*
 * Draws one AWT image scaled from its pixel size to a stored size and placed at a stored location,
 * with bilinear interpolation. The graphics' previous interpolation hint is put back after
 * drawing.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.view.IRenderContext;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * A visual for an image.
 */
class ImageVisual implements com.syvoto.yfiles.view.IVisual {
    private Image image;
    private PointD location = PointD.ORIGIN;
    private SizeD size = SizeD.EMPTY;
    /**
     * Reused by every paint call, which overwrites all six matrix entries, so nothing carries over
     * between calls.
     */
    private final AffineTransform transform = new AffineTransform();

    public ImageVisual(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(@Nonnull Image image) {
        this.image = image;
    }

    public PointD getLocation() {
        return location;
    }

    public void setLocation(@Nonnull PointD location) {
        this.location = location;
    }

    @Nonnull
    public SizeD getSize() {
        return size;
    }

    public void setSize(@Nonnull SizeD size) {
        this.size = size;
    }

    /*
     * Paints the image at the stored location and size.
     */
    @Override
    public void paint(IRenderContext context, Graphics2D g) {
        final Image img = getImage();
        if (img == null) return;
        final int iw = img.getWidth(null);
        final int ih = img.getHeight(null);
        // A zero pixel width or height would divide by zero in the scale factors below, so nothing
        // is drawn.
        if (iw == 0 || ih == 0) return;

        final Object hint = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            // Scales pixels to the target size, then translates: a 100×50 image with size 200×100
            // at (10, 20) gets scale 2, 2 and offset 10, 20.
            transform.setTransform(size.width / iw, 0, 0, size.height / ih, location.x, location.y);
            g.drawImage(img, transform, null);
        } finally {
            // With no hint set before, the key is removed from a copy of all hints, so the
            // graphics ends without an interpolation hint instead of keeping bilinear.
            if (hint == null) {
                final RenderingHints hints = new RenderingHints((Map) g.getRenderingHints());
                hints.remove(RenderingHints.KEY_INTERPOLATION);
                g.setRenderingHints(hints);
            } else {
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
            }
        }
    }
}

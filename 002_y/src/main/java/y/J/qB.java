/*
 * Paints a view background in three layers on a private graphics copy: fill, image, then the
 * overlay hook. The image layer needs both an image and a known positive size. For modes 3 and 4
 * the image position stays in world coordinates and is mapped to the view on every paint, so the
 * image follows scrolling.
 */
package y.J;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The usual background of a view ({@link _A}): a fill color and, optionally, an image. The mode
 * tells how the image is placed: 0 centered in the view, 1 tiled over the view, 2 stretched to the
 * view, 3 at its world position in its own size, 4 at its world position and scaled with the zoom.
 */
public class qB implements _A {
  private final U view;
  private Color color = Color.WHITE;
  private Image image;
  private double imageX;
  private double imageY;
  /**
   * Starts at 4; any value other than 0 to 3 is painted like 4.
   */
  private byte mode = 4;

  /** Creates a background for the given view. */
  public qB(final U view) {
    this.view = view;
  }

  /** Returns the fill color. */
  public Color getColor() {
    return color;
  }

  public void setColor(final Color color) {
    this.color = color;
  }

  /** Returns the image, or null. */
  public Image getImage() {
    return image;
  }

  public void setImage(final Image image) {
    this.image = image;
  }

  /** Returns the world position of the image used by the modes 3 and 4. */
  public Point Ć() {
    return new Point((int) Math.round(imageX), (int) Math.round(imageY));
  }

  /** Sets the world position of the image used by the modes 3 and 4. */
  public void ā(final double x, final double y) {
    imageX = x;
    imageY = y;
  }

  /** Returns how the image is placed (see the class description). */
  public byte getMode() {
    return mode;
  }

  public void setMode(final byte mode) {
    this.mode = mode;
  }

  /** Paints the fill color, then the image, then {@link #Ă(Graphics2D)}. */
  public void ā(final Graphics2D gfx, final int x, final int y, final int width, final int height) {
    // Works on a copy so the clip and color set here never reach the caller's graphics; the copy
    // is disposed in finally even if painting throws.
    final Graphics2D g = (Graphics2D) gfx.create();
    try {
      g.clip(new Rectangle(x, y, width, height));
      Ć(g);
      if (image != null) {
        ă(g);
      }
      Ă(g);
    } finally {
      g.dispose();
    }
  }

  /** Fills the visible part of the view with the fill color. */
  protected void Ć(final Graphics2D cgfx) {
    if (color != null) {
      cgfx.setColor(color);
      // After ā the clip is the given rectangle, so only that part is filled; the whole view is
      // the fallback when no clip is set.
      final Rectangle clip = cgfx.getClipBounds();
      if (clip != null) {
        cgfx.fill(clip);
      } else {
        cgfx.fillRect(0, 0, view.getWidth(), view.getHeight());
      }
    }
  }

  /** Paints over the image; by default the border of the view area in the fill color's shade. */
  protected void Ă(final Graphics2D cgfx) {
    if (color != null && view != null) {
      cgfx.setColor(color.darker());
      cgfx.drawRect(0, 0, view.getWidth() - 1, view.getHeight() - 1);
    }
  }

  /** Paints the image as the mode tells. */
  void ă(final Graphics2D gfx) {
    final int iw = image.getWidth(null);
    final int ih = image.getHeight(null);
    // With a null observer these return -1 while the size is unknown, so an image that is still
    // loading is skipped.
    if (iw <= 0 || ih <= 0) {
      return;
    }
    final int vw = view.getWidth();
    final int vh = view.getHeight();
    switch (mode) {
      case 0:
        // An 800x600 view and a 200x100 image put the corner at (300, 250); a larger image gets a
        // negative corner and is clipped.
        gfx.drawImage(image, (vw - iw) / 2, (vh - ih) / 2, null);
        break;
      case 1:
        // Tiles start at the view corner: an 800 wide view and a 300 wide image give columns at 0,
        // 300 and 600, the last one clipped.
        for (int ty = 0; ty < vh; ty += ih) {
          for (int tx = 0; tx < vw; tx += iw) {
            gfx.drawImage(image, tx, ty, null);
          }
        }
        break;
      case 2:
        gfx.drawImage(image, 0, 0, vw, vh, null);
        break;
      case 3:
        gfx.drawImage(image, view.toViewX(imageX), view.toViewY(imageY), null);
        break;
      default:
        final double zoom = view.getZoom();
        // At zoom 2 a 200x100 image is drawn 400x200, starting from its world position mapped to
        // the view.
        gfx.drawImage(image, view.toViewX(imageX), view.toViewY(imageY), (int) Math.round(iw * zoom), (int) Math.round(ih * zoom), null);
        break;
    }
  }
}

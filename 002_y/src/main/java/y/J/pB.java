package y.J;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

/**
 * A node realizer that draws the node as an image scaled to the node bounds. The image can be set
 * directly or loaded from a URL, which is then kept so that writers can store it. An image that is
 * not marked as using its alpha channel is drawn over the fill color of the node.
 */
public class pB extends LA {
  private Image image;
  private URL imageURL;
  private boolean alphaImageUsed;

  /** Creates a realizer without image. */
  public pB() {
  }

  /** Creates a realizer with the settings of the given one (and its image, if it is a pB). */
  public pB(LA prototype) {
    super(prototype);
    if (prototype instanceof pB) {
      pB other = (pB) prototype;
      // The same Image object is shared with the prototype, not loaded again.
      image = other.image;
      imageURL = other.imageURL;
      alphaImageUsed = other.alphaImageUsed;
    }
  }

  public LA createCopy(LA prototype) {
    return new pB(prototype);
  }

  /** Returns the image, or null. */
  public Image getImage() {
    return image;
  }

  /** Sets the image; the URL it came from is forgotten. */
  public void setImage(Image image) {
    // Clearing the URL keeps a writer from storing a URL that no longer matches the image.
    this.image = image;
    this.imageURL = null;
  }

  /** Returns the URL the image was loaded from, or null. */
  public URL getImageURL() {
    return imageURL;
  }

  /** Loads the image from the given URL and keeps the URL; null removes the image. */
  public void setImageURL(URL url) {
    // Toolkit.getImage returns at once and may load in the background, so early paints can draw
    // nothing. With a null observer, no repaint follows the loading.
    this.image = url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
    this.imageURL = url;
  }

  /** Returns whether the transparency of the image shows what lies beneath the node. */
  public boolean isAlphaImageUsed() {
    return alphaImageUsed;
  }

  /** Sets whether the transparency of the image shows what lies beneath the node. */
  public void setAlphaImageUsed(boolean used) {
    this.alphaImageUsed = used;
  }

  protected void paintNode(Graphics2D g) {
    if (image == null) {
      return;
    }
    // Bounds are rounded to whole pixels: x 10.5 becomes 11 and width 20.4 becomes 20.
    int x = (int) Math.round(getX());
    int y = (int) Math.round(getY());
    int w = (int) Math.round(getWidth());
    int h = (int) Math.round(getHeight());
    // When alpha is not used, the fill color shows through transparent pixels; with no fill color
    // the image is drawn plain.
    if (alphaImageUsed || getFillColor() == null) {
      g.drawImage(image, x, y, w, h, null);
    } else {
      g.drawImage(image, x, y, w, h, getFillColor(), null);
    }
  }
}

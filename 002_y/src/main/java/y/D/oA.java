/*
 * Pairs an image with the URL it came from; the URL is the inherited field ā. Equality prefers the
 * URL: two values that both have URLs are compared by the URLs' text forms. The images are
 * compared only when at least one of the two has no URL.
 */
package y.D;

import java.awt.Image;
import java.net.URL;

/**
 * A value of an image option item: an image and the URL it was loaded from (either may be null).
 */
public class oA extends z.B_2 {
  private final Image image;

  /** Creates a value for an image that was loaded from the URL. */
  public oA(final Image image, final URL url) {
    super(url);
    this.image = image;
  }

  /** Returns the image, or null. */
  public Image getImage() {
    return image;
  }

  /** Returns whether the value has neither an image nor a URL. */
  public boolean Ą() {
    return ā == null && image == null;
  }

  Object ă() {
    return getImage();
  }

  boolean ā() {
    return Ą();
  }

  /** Values with URLs are equal when the URLs are; otherwise the images are compared. */
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final oA that = (oA) o;
    if (ā != null && that.ā != null) {
      // Comparing text forms avoids URL.equals, which may resolve host names.
      return ā.toExternalForm().equals(that.ā.toExternalForm());
    }
    // Reached when one or both URLs are null: both must be null (a reference check), and then the
    // images decide.
    return ā == that.ā && (image == null ? that.image == null : image.equals(that.image));
  }

  public int hashCode() {
    // Mirrors equals: values whose URL texts are equal get equal hashes, whatever their images
    // are.
    return ā != null ? ā.toExternalForm().hashCode() : (image != null ? image.hashCode() : 0);
  }
}

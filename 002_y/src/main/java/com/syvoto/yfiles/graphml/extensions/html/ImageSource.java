package com.syvoto.yfiles.graphml.extensions.html;

import com.syvoto.yfiles.graphml.XamlHelper;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

/**
 * The source of an image in markup: the path (a URL or a file path) the image is read from.
 */
@XamlHelper
public final class ImageSource {
  /**
   * Null or empty gives no image; getImage reads a path at most once until setPath is called
   * again.
   */
  @Nullable
  private String path;
  @Nullable
  private Image image;
  /**
   * Set before the read, so a path that gives no image is not read again on every call.
   */
  private boolean loaded;

  @XamlHelper
  public ImageSource() {
  }

  /**
   * Gets the path of the image: a URL, or a file path.
   */
  @Nullable
  @XamlHelper
  public final String getPath() {
    return path;
  }

  @XamlHelper
  public final void setPath(@Nullable String value) {
    // A new path drops the cached image, so the next getImage reads from the new path.
    this.path = value;
    this.image = null;
    this.loaded = false;
  }

  /**
   * Gets the image read from the path; it is read once, on the first call. An image that cannot be
   * read (or a missing path) gives <code>null</code>.
   */
  @Nullable
  public final Image getImage() {
    if (!loaded) {
      // Marked first: a failed read leaves image null and is not retried.
      loaded = true;
      image = read(path);
    }
    return image;
  }

  @Nullable
  private static Image read(@Nullable String path) {
    // Nothing to read; null rather than an exception.
    if (path == null || path.isEmpty()) {
      return null;
    }
    try {
      URL url;
      try {
        // The path is taken as a URL first; only a string that does not parse as one is treated as
        // a file.
        url = new URL(path);
      } catch (MalformedURLException e) {
        // Not a URL: the path names a file.
        url = new File(path).toURI().toURL();
      }
      // ImageIO.read may also give null when no reader knows the format; a failed read gives null
      // as well.
      return ImageIO.read(url);
    } catch (IOException e) {
      return null;
    }
  }
}

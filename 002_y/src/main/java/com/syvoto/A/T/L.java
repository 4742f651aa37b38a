/*
 * Immutable record of where a document came from: an optional URL and the type name it was read
 * as. Its file name and title are derived from the last segment of the URL's path, and the type
 * name stands in when there is no URL.
 */
package com.syvoto.A.T;

import java.net.URL;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a document comes from: its URL and the name of the type it was read as.
 */
public final class L {
  private final URL url;
  private final String typeName;

  public L(@Nullable URL url, @NonNls @NotNull String typeName) {
    this.url = url;
    this.typeName = typeName;
  }

  /**
   * Returns the URL the document was read from, or <code>null</code> for a new document.
   */
  @Nullable
  public URL getUrl() {
    return url;
  }

  /**
   * Returns the name of the type the document was read as.
   */
  @NotNull
  public String getTypeName() {
    return typeName;
  }

  /**
   * Returns the file name of the URL, without the path, or the type name if there is no URL.
   */
  @NotNull
  public String ă() {
    if (url == null) {
      return typeName;
    }
    // Example: for a path of "/data/net.graphml" the last slash is at index 5 and the name is
    // "net.graphml".
    final String path = url.getPath();
    final int slash = path.lastIndexOf('/');
    final String name = slash >= 0 ? path.substring(slash + 1) : path;
    // A path ending in a slash, or an empty path, gives an empty name, so the whole external form
    // is used instead.
    return name.length() > 0 ? name : url.toExternalForm();
  }

  /**
   * Returns the title of the document: its file name.
   */
  @NotNull
  public String Ą() {
    return ă();
  }
}

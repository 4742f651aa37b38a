/*
 * Wraps an SVG model as an icon value: the superclass receives an icon built from the model
 * together with a URL, and this class keeps the model itself. Ĉ derives the storage key through
 * the static key method.
 */
package com.syvoto.A.B.F;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import B.A.B.SvgIcon;
import B.A.B.F;

/**
 * An SVG icon as the value of an icon item: the SVG model, shown by an icon, and the URL it was read
 * from.
 */
public class GA extends y.D.$B {
  private final F model;

  /**
   * Creates the value of the model read from the given URL.
   */
  public GA(@NotNull F model, @Nullable URL url) {
    super(new SvgIcon(model), url);
    this.model = model;
  }

  /**
   * Creates the value of the model, with the URL the model was read from.
   */
  public GA(@NotNull F model) {
    this(model, model.getUrl());
  }

  /**
   * Returns the SVG model.
   */
  @NotNull
  public F getModel() {
    return model;
  }

  /**
   * Returns the key under which the model is stored: the file name of its URL, or the text of the
   * icon if it has no URL.
   */
  @NotNull
  public String Ĉ() {
    return key(Ă(), getIcon());
  }

  /**
   * Returns the last segment of the path of the URL, or the text of the fallback if there is no URL
   * or it has no path.
   */
  @NotNull
  static String key(@Nullable URL url, @Nullable Object fallback) {
    if (url != null) {
      final String path = url.getPath();
      // lastIndexOf gives -1 when there is no slash, so the whole path is kept; for /icons/a.svg
      // the name is a.svg.
      final String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
      // A path that ends in a slash gives an empty name, and then the full URL text is used
      // instead.
      return name.length() > 0 ? name : url.toExternalForm();
    }
    // String.valueOf turns a null fallback into the text null, so the result is never null.
    return String.valueOf(fallback);
  }
}

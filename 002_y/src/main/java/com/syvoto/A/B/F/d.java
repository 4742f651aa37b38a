package com.syvoto.A.B.F;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.A.F;
import y.J.LA;
import y.J.gA;

/**
 * Loads the resources that node and label properties refer to by URL: node templates and icons.
 */
public final class d {

  /**
   * Only static loaders are offered; no instances are made.
   */
  private d() {
  }

  /**
   * Reads the graph stored at the given URL and returns a copy of the realizer of its first node,
   * or <code>null</code> if the graph cannot be read or has no node. Files ending in
   * <code>.gml</code> are read as GML, all others as GraphML.
   */
  @Nullable
  public static LA ā(@NotNull final URL url) {
    // The path is lowercased with a fixed locale, so the ".gml" check does not depend on the
    // default locale. The query part of the URL is not in getPath and does not affect the choice.
    final String path = url.getPath().toLowerCase(Locale.ENGLISH);
    final y.H.G handler = path.endsWith(".gml") ? new y.H.H() : new y.H.E();
    final gA template = new gA();
    // The stream is closed both when reading succeeds and when it fails.
    try (InputStream in = url.openStream()) {
      handler.ā(template, in);
    } catch (IOException e) {
      return null;
    }
    final F nodes = template.Ď();
    // An empty graph gives null instead of failing. Only the first node counts; any further nodes
    // in the file are ignored.
    return nodes.ă() ? template.Ģ(nodes.ĉ()).createCopy() : null;
  }

  /**
   * Reads the SVG image at the given URL into the given model.
   *
   * @throws IOException if the image cannot be read
   */
  public static void ā(@NotNull final B.A.B.F model, @NotNull final URL url) throws IOException {
    model.ą(url);
    // The read result is checked afterwards, and a failed read becomes the declared IOException.
    if (!model.Ą()) {
      throw new IOException("Cannot read SVG image " + url);
    }
  }

  /**
   * Reads the image at the given URL as an icon, or returns <code>null</code> if it cannot be read.
   */
  @Nullable
  public static Icon ă(@NotNull final URL url) {
    try {
      final BufferedImage image = ImageIO.read(url);
      // ImageIO.read returns null when no installed reader knows the format, so an unknown format
      // also gives null.
      return image == null ? null : new ImageIcon(image);
    } catch (IOException e) {
      return null;
    }
  }
}

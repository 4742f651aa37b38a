/*
 * Reads the product's title and version once, at construction, from the manifest attributes of
 * this class's package. The settings directory is derived from the title. The main window is found
 * by scanning the open AWT frames each time it is asked for.
 */
package com.syvoto.A;

import java.awt.Frame;
import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells the name and version of the running product, as given in the manifest of the package
 * that holds this class, and where the product keeps the files of the current user.
 */
public class g_2 {
  private final String name;
  private final String version;

  public g_2() {
    // getPackage may return null when no package is defined for the class, so both reads are
    // guarded.
    final Package p = g_2.class.getPackage();
    final String title = p != null ? p.getImplementationTitle() : null;
    final String implVersion = p != null ? p.getImplementationVersion() : null;
    // without a manifest the product is unnamed and unversioned
    name = title != null ? title : "";
    version = implVersion != null ? implVersion : "";
  }

  /**
   * Returns the shared instance.
   */
  @NotNull
  public static g_2 ā() {
    return com.syvoto.A.a.M.ĩ().ā(g_2.class);
  }

  /**
   * Returns the product name; empty if unknown.
   */
  @NotNull
  public String getName() {
    return name;
  }

  /**
   * Returns the product version; empty if unknown.
   */
  @NotNull
  public String getVersion() {
    return version;
  }

  /**
   * Returns the directory of the current user's settings: a directory named after the product,
   * with a leading dot, in the user's home directory.
   *
   * @throws SecurityException if the home directory may not be read
   */
  @NotNull
  public File ĉ() {
    // A product named "Tool" with home "/home/u" gives "/home/u/.Tool". The directory is neither
    // created nor checked here.
    return new File(System.getProperty("user.home"), "." + name);
  }

  /**
   * Returns the main window of the product, the parent of its dialogs: the first visible frame, or
   * <code>null</code> if no frame is shown.
   */
  @Nullable
  public Frame Ă() {
    // Frames are tried in the order getFrames returns them, and the first visible one is returned.
    // With several windows open, the result depends on that order.
    for (Frame frame : Frame.getFrames()) {
      if (frame.isVisible()) {
        return frame;
      }
    }
    return null;
  }
}

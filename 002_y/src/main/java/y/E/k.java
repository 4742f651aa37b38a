/*
 * Gathers option values from up to three sources into one Properties store shared through Ĉ, and
 * writes them back to the settings file with Ą. Every read goes through fill, which copies only
 * keys not present yet, so the order of calls decides which source wins. Read the settings file
 * first, then the home directory file, then the class path defaults. Read errors are reported
 * through R.ā and otherwise ignored.
 */
package y.E;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The shared store of the values of option handlers, as properties: the values saved in the
 * settings file of the application ({@link #ā(File)}), completed by the values of the same file of
 * an earlier installation in the user's home directory ({@link #ā(String)}) and by defaults shipped
 * as a class path resource ({@link #ă(String)}). Values read first win.
 */
public class k extends Properties {
  private static k shared;

  private File file;
  private String profile;

  /** Returns the shared store, creating it on first use. */
  public static synchronized k Ĉ() {
    // Lazy creation under the class lock, so concurrent first calls still get one store.
    if (shared == null) {
      shared = new k();
    }
    return shared;
  }

  /** Sets the settings file of the store and reads the values it holds, if it exists. */
  public void ā(final File file) {
    // The file is kept even when it does not exist yet, so Ą can create it later.
    this.file = file;
    if (file != null && file.isFile()) {
      try (InputStream in = new FileInputStream(file)) {
        fill(in);
      } catch (IOException e) {
        R.ā((Object) ("Cannot read option values from " + file + ": " + e.getMessage()));
      }
    }
  }

  /** Sets the name of the profile the values belong to, written as the comment of the settings file. */
  public void setProfile(final String profile) {
    this.profile = profile;
  }

  /**
   * Adds the values of the class path resource with the given name that the store does not hold
   * yet; a missing resource adds nothing.
   */
  public void ă(final String resource) {
    // Class.getResourceAsStream resolves a name without a leading slash relative to the package of
    // k, so the slash makes the name absolute.
    final String name = resource.startsWith("/") ? resource : "/" + resource;
    try (InputStream in = k.class.getResourceAsStream(name)) {
      if (in != null) {
        fill(in);
      }
    } catch (IOException e) {
      R.ā((Object) ("Cannot read option values from " + resource + ": " + e.getMessage()));
    }
  }

  /**
   * Adds the values of the file at the given path below the user's home directory that the store
   * does not hold yet; a missing file adds nothing.
   */
  public void ā(final String path) {
    // Falls back to the working directory when user.home is not set.
    final File home = new File(System.getProperty("user.home", "."));
    final File source = new File(home, path);
    if (source.isFile()) {
      try (InputStream in = new FileInputStream(source)) {
        fill(in);
      } catch (IOException e) {
        R.ā((Object) ("Cannot read option values from " + source + ": " + e.getMessage()));
      }
    }
  }

  /** Adds the values read from the stream whose keys the store does not hold yet. */
  private void fill(final InputStream in) throws IOException {
    // Loading into a separate object means a stream that fails midway adds nothing, because the
    // copy below runs only after load returns.
    final Properties read = new Properties();
    read.load(in);
    // Only keys and values that are strings are copied.
    for (final String key : read.stringPropertyNames()) {
      if (!containsKey(key)) {
        setProperty(key, read.getProperty(key));
      }
    }
  }

  /** Writes the values to the settings file, with the profile name as comment. */
  public void Ą() throws IOException {
    if (file == null) {
      return;
    }
    final File dir = file.getParentFile();
    // Missing parent directories are created on the first save; if they cannot be made, nothing is
    // written.
    if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("Cannot create " + dir);
    }
    try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
      // A null profile writes no comment line, only the timestamp line that store always adds.
      store(out, profile);
    }
  }
}

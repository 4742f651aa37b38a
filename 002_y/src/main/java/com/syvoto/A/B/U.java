package com.syvoto.A.B;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.UUID;

/**
 * Central data management inside yEd.
 *
 */
public final class U {

  public static final U INSTANCE = new U();

  private boolean modified;
  /**
   * Access to these properties is not synchronized, unlike access to modified.
   */
  private final Properties properties = new Properties();

  private U() {
  }

  public synchronized boolean isModified() {
    return modified;
  }

  public synchronized void setModified(final boolean modified) {
    this.modified = modified;
  }

  public String getProperty(final String key) {
    return properties.getProperty(key);
  }

  public void setProperty(final String key, final String value) {
    properties.setProperty(key, value);
  }

  /**
   * Returns whether the {@link a#Č marker flag key} is set to <code>true</code>.
   * @return <code>true</code> if the flag is set.
   */
  public boolean isFlagSet() {
    // The comparison is case-insensitive, and an absent key counts as false.
    return "true".equalsIgnoreCase(getProperty(a.Č));
  }

  /**
   * Ensures that an identifier is set - and sets it if not.
   */
  public void ensureIdentifier() {
    if (getProperty(a.Ď) == null) {
      // A random UUID is assigned only once. An existing identifier is never replaced.
      setProperty(a.Ď, UUID.randomUUID().toString());
    }
  }

  void load(final InputStream input) throws IOException {
    // The input is read as UTF-8 rather than the ISO-8859-1 that Properties.load uses for raw
    // streams, so files must be written with store to read back correctly.
    properties.load(new InputStreamReader(input, "UTF-8"));
  }

  void store(final OutputStream output) throws IOException {
    store(output, false);
  }

  /**
   * Stores the environment into the stream.
   * @param output the stream to store in
   * @param excludeIdentifier <code>true</code> if the identifier should not be written
   * @throws IOException
   */
  void store(final OutputStream output, final boolean excludeIdentifier) throws IOException {
    if (excludeIdentifier) {
      // Properties are removed from a copy, so the identifier stays in memory while it is left out
      // of the output.
      final Properties clone = new Properties();
      clone.putAll(properties);
      clone.remove(a.Ď);
      // The writer is not closed, so the caller keeps ownership of the output stream.
      clone.store(new OutputStreamWriter(output, "UTF-8"), "");
    } else {
      properties.store(new OutputStreamWriter(output, "UTF-8"), "");
    }
  }
}

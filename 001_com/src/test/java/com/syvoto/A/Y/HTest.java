/*
 * Writes the root store of settings to a byte buffer with H, changes a stored value, reads the
 * buffer back with H, and expects the value from before the change.
 */
package com.syvoto.A.Y;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Settings written by H are read back by H. */
public class HTest {

  /** Entries of the root store are written directly below the settings element and read back. */
  @Test
  public void rootStoreEntriesAreReadBack() throws Exception {
    final F factory = F.Ă();
    final E root = factory.ā();
    root.ā("HTest.title", "written");

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The root is written to memory, so nothing touches the file system.
    new H().write(factory.getRoot(), out);
    // Changing the value after writing makes the later assertion show that the read restored it.
    root.ā("HTest.title", "changed");

    // A fresh H instance reads the bytes, so no state carries over from the writer.
    new H().read(new ByteArrayInputStream(out.toByteArray()));
    assertEquals("written", root.ā("HTest.title"));
  }
}

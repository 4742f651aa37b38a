package com.syvoto.B.B;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Reports problems found while a document is read. Messages are tagged with the master that is
 * being handled when they are reported.
 */
public class b {
  private static final Logger LOGGER = Logger.getLogger(b.class.getName());

  /** The masters entered and not left yet, innermost last. */
  private final List masters = new ArrayList();

  /** Reports the given message. */
  public void ā(String message) {
    if (masters.isEmpty()) {
      LOGGER.info(message);
    } else {
      // Only the innermost master tags the message, by its element type name.
      LOGGER.info("[" + ((I)masters.get(masters.size() - 1)).Ą() + "] " + message);
    }
  }

  /** Enters the given master; messages are tagged with it until ă() is called. */
  public void ā(I master) {
    // Each call must be matched by one call of ă().
    masters.add(master);
  }

  /** Leaves the master entered last. */
  public void ă() {
    // Leaving with nothing entered is ignored, so an extra call does not throw.
    if (!masters.isEmpty()) {
      masters.remove(masters.size() - 1);
    }
  }
}

package y.J.A;

import y.J.LA;

/**
 * The open/closed state, the sizes and the insets of a group realizer ({@link K}, {@link T}).
 */
final class GroupSettings {
  boolean groupClosed;
  boolean autoResize = true;
  /**
   * Until a first opening records a closed size, closing takes 80 by 40.
   */
  double closedWidth = 80;
  double closedHeight = 40;
  /** The open size, kept while the group is closed. */
  double openWidth;
  double openHeight;
  y.I.S minimalInsets = new y.I.S(15, 15, 15, 15);
  y.I.S borderInsets = new y.I.S(0, 0, 0, 0);
  y.I.S autoBoundsInsets = new y.I.S(0, 0, 0, 0);

  /** Takes over the settings of the given one. */
  void copy(final GroupSettings other) {
    groupClosed = other.groupClosed;
    autoResize = other.autoResize;
    closedWidth = other.closedWidth;
    closedHeight = other.closedHeight;
    openWidth = other.openWidth;
    openHeight = other.openHeight;
    // The insets are shared with other; S never changes, so sharing is enough.
    minimalInsets = other.minimalInsets;
    borderInsets = other.borderInsets;
    autoBoundsInsets = other.autoBoundsInsets;
  }

  /**
   * Closing keeps the open size and takes the closed size; opening takes the kept open size back
   * and keeps the closed size for the next time.
   */
  void setGroupClosed(final LA realizer, final boolean closed) {
    // Nothing happens when the state does not change, so the kept sizes are not overwritten.
    if (closed == groupClosed) {
      return;
    }
    if (closed) {
      openWidth = realizer.getWidth();
      openHeight = realizer.getHeight();
      realizer.setSize(closedWidth, closedHeight);
    } else {
      closedWidth = realizer.getWidth();
      closedHeight = realizer.getHeight();
      // openWidth and openHeight start at 0; until a closing has recorded them, opening keeps the
      // current size.
      if (openWidth > 0 && openHeight > 0) {
        realizer.setSize(openWidth, openHeight);
      }
    }
    groupClosed = closed;
  }

  boolean isAutoBoundsEnabled() {
    // A closed group never adjusts its bounds, whatever autoResize says.
    return autoResize && !groupClosed;
  }

  void setAutoBoundsInsets(final y.I.S insets) {
    // Null means no extra space.
    autoBoundsInsets = insets != null ? insets : new y.I.S(0, 0, 0, 0);
  }
}

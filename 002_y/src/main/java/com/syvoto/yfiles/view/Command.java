package com.syvoto.yfiles.view;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.KeyStroke;

/**
 * A command as the resources describe it: the text shown for it, the name it is known by and the
 * key strokes that trigger it.
 */
final class Command {
  private final String text;
  private final String name;
  private final List<KeyStroke> keyStrokes;

  /**
   * Creates a command.
   * @param text the text shown for the command
   * @param name the name of the command
   * @param keyStrokes the key strokes that trigger it, or <code>null</code> for none
   */
  Command(@Nullable String text, @Nonnull String name, @Nullable List<KeyStroke> keyStrokes) {
    // The text may be null; getText passes null through unchanged.
    this.text = text;
    // The name is not checked here, so a null passed in despite the annotation is returned by
    // getName.
    this.name = name;
    // unmodifiableList wraps the caller's list rather than copying it, so later changes to that
    // list show through. A null list becomes the shared empty list, so getKeyStrokes never returns
    // null.
    this.keyStrokes = keyStrokes != null ? Collections.unmodifiableList(keyStrokes) : Collections.<KeyStroke>emptyList();
  }

  /**
   * Gets the text shown for the command.
   */
  @Nullable
  String getText() {
    return text;
  }

  /**
   * Gets the name of the command.
   */
  @Nonnull
  String getName() {
    return name;
  }

  /**
   * Gets the key strokes that trigger the command; empty if there are none.
   */
  @Nonnull
  List<KeyStroke> getKeyStrokes() {
    return keyStrokes;
  }
}

package com.syvoto.A.B.G.A;

import java.net.URL;

import javax.swing.text.html.HTML;

import org.jetbrains.annotations.NotNull;

/**
 * The state of the conversion of labels to label realizers: the label converted at the moment and
 * the location that relative image paths of the labels are resolved against.
 */
final class O {
  /**
   * The label converted at the moment.
   */
  com.syvoto.yfiles.graph.ILabel ā;

  /**
   * The location relative image paths are resolved against, or null.
   */
  URL Ă;

  /**
   * Makes the given label the one converted and returns this state.
   */
  @NotNull
  O ā(@NotNull com.syvoto.yfiles.graph.ILabel label) {
    this.ā = label;
    // Returning this lets a caller set the label and pass the state on in one expression.
    return this;
  }

  /**
   * Returns whether the HTML renderer of label texts knows a tag of the given lowercase name.
   */
  boolean ā(@NotNull String tagName) {
    // HTML.getTag gives null for unknown names, so an unknown tag gives false; names must be
    // lowercase to match.
    return HTML.getTag(tagName) != null;
  }
}

package com.syvoto.A.K;

import com.syvoto.A.I_2;

import java.awt.KeyboardFocusManager;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.Nullable;

/**
 * Asks the user for the URL of a document to open. The URL entered last is offered again.
 */
class D_2 {
  /**
   * Starts with the scheme, so the user only has to type the rest.
   */
  private String last = "http://";

  /**
   * Returns the URL the user entered, or <code>null</code> if the user cancelled.
   *
   * @throws com.syvoto.A.c_2 if the text entered is no URL
   */
  @Nullable
  URL ā() {
    final I_2 texts = X.ĉ();
    final Object input = JOptionPane.showInputDialog(
        KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
        texts.ā("open.url.description"), texts.ā("open.url.title"),
        JOptionPane.QUESTION_MESSAGE, null, null, last);
    // Cancelled, empty and blank input are all treated as a cancel.
    if (input == null || input.toString().trim().length() == 0) {
      return null;
    }
    final String text = input.toString().trim();
    try {
      final URL url = new URL(text);
      // Only text that parses is kept, so a malformed entry is not offered again.
      last = text;
      return url;
    } catch (MalformedURLException e) {
      throw new com.syvoto.A.c_2(texts, e, "opening.url.failed", text);
    }
  }
}

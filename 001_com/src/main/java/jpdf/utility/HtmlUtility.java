package jpdf.utility;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import priritec.gui.component.html.SynchronousLoadEditorPane;
import priritec.system.utility.ColorUtility;

/**
 * Utility class providing common methods for handling objects to be transferred or displayed
 * as HTML.
 *
 * @see ColorUtility
 */
public class HtmlUtility {
  /**
   * Only static methods are provided.
   */
  private HtmlUtility() {
  }

  /**
   * Returns an HTML-compatible {@link String} version of the specified {@link Color}: a '#'
   * followed by the color's hex string.
   *
   * @param theColor a {@link Color} to convert.
   *
   * @return a '#'-prefixed hex string equivalent.
   */
  public static String toColorString(Color theColor) {
    // The hex digits come from ColorUtility; only the '#' prefix is added here.
    return new StringBuilder(String.valueOf('#')).append(ColorUtility.toHexString(theColor)).toString();
  }

  /**
   * Creates a CSS style string for the specified font.
   *
   * @param theFont a {@link Font} that specifies the desired text style.
   *
   * @return the style text for the font.
   *
   * @see SynchronousLoadEditorPane#buildCssForFont(Font)
   */
  public static String toCssStyleString(Font theFont) {
    return SynchronousLoadEditorPane.buildCssForFont(theFont);
  }

  /**
   * Converts the file's system dependent path reference to a URL {@link String} suitable for
   * use when rendering with HTML.
   *
   * @param theFileReference a {@link String} that must resolve to an existing file.
   *
   * @return a {@link String} instance that represents a URL for the specified file.
   *
   * @throws IOException if the specified file does not exist.
   */
  public static String toUrlString(String theFileReference) throws IOException {
    File theFile = new File(theFileReference);
    String theMsg = null;

    // The canonical path is preferred in the message; the absolute path is used if resolving the
    // canonical path fails.
    if (theFile.exists() == false) {
      try {
        theMsg = theFile.getCanonicalPath();
      } catch (Throwable theEx) {
        theMsg = theFile.getAbsolutePath();
      }
      throw new FileNotFoundException(theMsg);
    }
    // File.toURL does not escape characters such as spaces in the path.
    return theFile.toURL().toString();
  }
}

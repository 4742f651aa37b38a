package y.D;

import java.net.URL;

/**
 * Values of option items that come from a URL, such as an icon or an image.
 */
public final class z {
  private z() {
  }

  /**
   * A value that was loaded from a URL (or made without one). Subclasses hold what was loaded.
   */
  public abstract static class B_2 {
    /** The URL the value comes from, or null. */
    protected final URL ā;

    protected B_2(final URL url) {
      this.ā = url;
    }

    /** Returns the URL the value comes from, or null. */
    public URL Ă() {
      return ā;
    }

    /** Returns what was loaded from the URL, or null. */
    abstract Object ă();

    /** Returns whether the value holds nothing. */
    abstract boolean ā();

    public String toString() {
      // With a URL the text is its external form. Without one it is the loaded object's text, or
      // "null" when nothing was loaded.
      return ā != null ? ā.toExternalForm() : String.valueOf(ă());
    }
  }
}

package y.D;

public class CommentOptionItem extends E {
  public static final String FONT_SIZE_KEY;

  int fontSize;

  static {
  	FONT_SIZE_KEY = "CommentOptionItem.fontSize";
  }

  /**
   * Creates a new instance.
   * @param name the name of the label.
   */
  public CommentOptionItem(final String name, final int fontSize) {
    super("_COMMENT", name);
    this.fontSize = fontSize;

    // A non-positive size leaves FONT_SIZE_KEY unset, though the field still keeps it.
    if (fontSize > 0) {
      this.ā(FONT_SIZE_KEY, new Integer(fontSize));
    }
  }

  public String ħ() {
    return "Comment";
  }

  public void Ġ() {
    /* do nothing */
  }

  /**
   * Values are ignored, so this item never holds one.
   */
  public void ć(final Object value) {
    /* do nothing */
  }

  public boolean Ĭ() {
    return false;
  }
}

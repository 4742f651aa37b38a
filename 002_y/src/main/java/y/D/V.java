package y.D;

/**
 * An option item that shows a message: a text that is read, not edited. Its editor is a label
 * ({@link PA#į}) unless the item's editor factory picks another one.
 */
public class V extends E implements u {
  /** Attribute key (Integer): the number of lines the message takes at least. */
  public static final String ů = "MessageOptionItem.rows";

  private final String defaultMessage;

  /** Creates the item with the given message, which is also its default. */
  public V(final String name, final String message) {
    super(name, message);
    // The default is kept apart from the value, so it stays the creation message whatever value
    // the item later holds.
    this.defaultMessage = message;
    ā(PA.Ĥ, PA.į);
  }

  public String ħ() {
    return "Message";
  }

  /** Returns the default message: the one the item was created with. */
  public Object ĭ() {
    return defaultMessage;
  }
}

package y.D;

/**
 * An option item holding a text of several lines. Its editor is a text area, which takes the
 * spare height of the section it is shown in.
 */
public class dA extends E {
  /** Attribute key (Integer): the number of lines the text area shows at least. */
  public static final String ROWS_KEY = "TextAreaOptionItem.rows";

  /** Creates the item with the given text. */
  public dA(final String name, final String value) {
    // The text may hold line breaks; it is stored as given, and no row count is set.
    super(name, value);
  }

  public String ħ() {
    return "Text";
  }
}

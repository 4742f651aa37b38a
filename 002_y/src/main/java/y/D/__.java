package y.D;

/**
 * An option item whose value is the path of a file or directory, held as text. Editors read the
 * file chooser to use from the attribute "FileOptionItem.fileChoose".
 */
public class __ extends yA {
  public __(final String name, final String path) {
    super(name, path);
    // The value type is String, so the path is kept as text.
    Ă(String.class);
  }

  public String ħ() {
    return "File";
  }
}

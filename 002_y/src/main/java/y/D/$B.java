package y.D;

import java.net.URL;

import javax.swing.Icon;

/**
 * A value of an icon item ({@link $A}): an {@link IconURLValue} by its short name.
 */
public class $B extends IconURLValue {
  /** Creates the value of the icon loaded from the URL (either may be null). */
  public $B(final Icon icon, final URL url) {
    // Both arguments go to IconURLValue unchanged; this class adds no state.
    super(icon, url);
  }
}

package y.D;

import java.net.URL;
import java.util.Collection;

import javax.swing.Icon;

/**
 * An icon item: a {@link URLIconItem} whose handler ({@link A_2}) is written with the short
 * names.
 */
public class $A extends URLIconItem {
  /** Creates the item with the given handler and initial value. */
  public $A(final String name, final A_2 handler, final Object initialValue) {
    super(name, handler, initialValue);
  }

  /**
   * The handler of an icon item by the short names of its operations; the readable operations of
   * {@link URLIconItem.Handler} are passed on to them.
   */
  public interface A_2 extends URLIconItem.Handler {
    /** Returns the icons managed by this handler. */
    Collection ā();

    /** Adds an icon. */
    void ā(Icon icon);

    /** Adds the icon at the URL. */
    void Ă(URL url);

    /** Adds a value. */
    void ā($B value);

    /** Returns the value for the icon at the URL. */
    $B ā(URL url);

    /**
     * The readable operations of URLIconItem.Handler all forward to the short-named ones, so an
     * implementation only has to supply the five short-named methods.
     */
    default Collection getIcons() {
      return ā();
    }

    default void addIcon(final Icon icon) {
      ā(icon);
    }

    default void addUrl(final URL url) {
      Ă(url);
    }

    /** A value that is no {@link $B} is added as a $B with the same icon and URL. */
    default void addValue(final IconURLValue value) {
      // A $B is passed on as it is; any other value is copied into a new $B, so the short-named
      // method only ever receives $B values.
      ā(value instanceof $B ? ($B) value : new $B(value.getIcon(), value.Ă()));
    }

    default IconURLValue createValue(final URL url) {
      return ā(url);
    }
  }
}

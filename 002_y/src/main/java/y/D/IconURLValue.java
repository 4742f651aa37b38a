/*
 * Pairs an optional icon with an optional URL, which goes to the superclass and is read back as
 * the inherited field ā. Two values that both have URLs are equal when the URLs' external forms
 * match, whatever their icons; otherwise the icons decide, and two null icons count as equal.
 * hashCode uses the URL's external form when one is present, else the icon.
 */
package y.D;

import java.net.URL;

import javax.swing.Icon;

/**
 * Represents a value for {@link y.D.URLIconItem}.
 * 
 */
public class IconURLValue extends z.B_2 {
  private final Icon icon;

  public IconURLValue(final Icon theIcon, final URL theUrl) {
    super(theUrl);
    icon = theIcon;
  }

  public Icon getIcon() {
    return icon;
  }

  /**
   * A value is empty only when both the URL and the icon are null.
   */
  public boolean isEmpty() {
    return ā == null && icon == null;
  }

  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final IconURLValue that = (IconURLValue) o;

    if (ā != null && that.ā != null) {
      return ā.toExternalForm().equals(that.ā.toExternalForm());
    } else{
      if (icon != null ? !icon.equals(that.icon) : that.icon != null) {
        return false;
      }
    }

    return true;
  }

  public int hashCode() {
    if (ā != null) {
      return ā.toExternalForm().hashCode();
    }
    return icon != null ? icon.hashCode() : 0;
  }

  Object ă(){
    return getIcon();
  }

  boolean ā(){
    return isEmpty();
  }

}

package y.D;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;

import javax.swing.Icon;

/**
 * Option item whose value is kept as an IconURLValue. Plain icons and URLs handed to setValue are
 * converted first, and a Handler keeps the pool of known icons.
 */
public class URLIconItem extends yA {

  public static final String ATTRIBUTE_FILE_CHOOSER = "IconOptionItem.ATTRIBUTE_FILE_CHOOSER";
  public static final String ATTRIBUTE_LISTCELL_RENDERER = "IconOptionItem.ATTRIBUTE_LISTCELL_RENDERER";
  public static final String ATTRIBUTE_SHOW_URL = "IconOptionItem.ATTRIBUTE_SHOW_URL";


  /**
   * ATTRIBUTE_KEY to indicate if there should be a file chooser that provides
   * access to the file system. The value is <code>Boolean</code> and the default
   * is <code>true</code>.
   * 
   * @see #setProperty(String, Object)
   * @see #getProperty(String)
   */
  public static final String ALLOW_BROWSE = "IconOptionItem.ALLOW_BROWSE";

  /**
   * ATTRIBUTE_KEY to indicate if <code>null</code> is a valid value for this item.
   * The value type is <code>Boolean</code> and the default is
   * <code>true</code>.
   * 
   * @see #setProperty(String, Object)
   * @see #getProperty(String)
   */
  public static final String ALLOW_EMPTY_ICON = "IconOptionItem.ALLOW_EMPTY_ICON";
  /**
   * ATTRIBUTE_KEY to set the value that should be used if the item is set to an
   * empty value. The default is an empty <code>IconURLValue</code>.
   * 
   * @see #setProperty(String, Object)
   * @see #getProperty(String)
   */
  public static final String EMPTY_ICON_VALUE = "IconOptionItem.EMPTY_ICON_VALUE";

  /**
   * ATTRIBUTE_KEY to indicate that this IconOptionItem should pass every new
   * value to its handler. The default is <code>false</code>.
   * 
   * @see #setProperty(String, Object)
   * @see #getProperty(String)
   */
  public static final String AUTOUPDATE_ICONLIST = "IconOptionItem.AUTOUPDATE_ICONLIST";
  
  /**
   * ATTRIBUTE_KEY for a custom file filter.
   *
   * @see #setProperty(String,Object)
   * @see #getProperty(String)
   */
	public static final String CUSTOM_FILE_FILTER = "IconOptionItem.CUSTOM_FILE_FILTER";
	/**
   * ATTRIBUTE_KEY for a custom file chooser method.
   *
   * @see #setProperty(String,Object)
   * @see #getProperty(String)
   */
	public static final String CUSTOM_FILE_CHOOSER_METHOD = "IconOptionItem.CUSTOM_FILE_CHOOSER_METHOD";

  private Handler handler;

  public void setHandler(final Handler handler) {
    this.handler = handler;
  }

  public String getTypeName() {
    return "URLIcon";
  }

  public interface Handler {


    /**
     * Returns the icons managed by this handler.
     *
     * @return the icons
     */
    Collection getIcons();

    /**
     * Adds a new Icon to the manager
     *
     * @param theImage the new Icon
     */
    void addIcon(final Icon theImage);

    /**
     * Adds a URL to the manager
     *
     * @param theUrl the new URL
     */
    void addUrl(final URL theUrl);

    /**
     * Adds an IconURLValue to the manager
     *
     * @param value the new IconURLValue
     */
    void addValue(final IconURLValue value);

    /**
     * Creates an IconURLValue for a URL
     *
     * @param url the URL
     * @return the IconURLValue
     */
    IconURLValue createValue(URL url);
  }

  public Handler getHandler() {
    return handler;
  }

  /**
   * Registers the pair with the handler only, leaving the item's own value unchanged. This needs a
   * non-null handler.
   */
  public void setIconAndUrl(final Icon theIcon, final URL theUrl) {
    final IconURLValue value = new IconURLValue(theIcon, theUrl);
    addValue(value);
  }

  private void addValue(final IconURLValue value) {
    handler.addValue(value);
  }

  /**
   * Constructs a new item with the specified <code>name</code> and the
   * specified <code>initialValue</code>.
   * 
   * @param name
   *          the name of this option
   * @param handler
   *          configures this item
   * @param initialValue
   *          the initial item value
   */
  public URLIconItem(final String name, final Handler handler, final Object initialValue) {
    super(name, initialValue);
    // The declared type is IconURLValue, which is what setValue converts Icons and URLs into.
    setType(IconURLValue.class);
    this.handler = handler;
    setProperty(ALLOW_BROWSE, Boolean.TRUE);
    setProperty(ALLOW_EMPTY_ICON, Boolean.TRUE);
    setProperty(EMPTY_ICON_VALUE, new IconURLValue(null, null));
    setProperty(AUTOUPDATE_ICONLIST, Boolean.FALSE);
    setProperty(ATTRIBUTE_SHOW_URL,Boolean.TRUE);


    // One 24 by 24 renderer instance is shared by both renderer properties set below.
    final y_2 renderer = new y_2(null, 24, 24);
    setProperty(ATTRIBUTE_LISTCELL_RENDERER,renderer);
    setProperty(w.ĝ,renderer);
    setProperty(w.č, WA.ā(this));
  }

  /**
   * An Icon is wrapped with no URL. A URL is turned into a value by the handler, so a handler must
   * be set before a URL is passed. Other objects, including null, pass through unchanged.
   */
  public void setValue(final Object value) {

    Object v = value;
    if (v instanceof Icon) {
      v = new IconURLValue((Icon) v, null);
    }
    if (v instanceof URL) {
      v = getHandler().createValue((URL)v);
    }

    super.setValue(v);

    // AUTOUPDATE_ICONLIST must hold a Boolean. Only IconURLValue instances reach the handler, so
    // null is never added.
    if (((Boolean) getProperty(AUTOUPDATE_ICONLIST)).booleanValue() && v instanceof IconURLValue) {
      addValue((IconURLValue) v);
    }
  }

  public Object getValue() {
    return super.Ĥ();
  }

  /**
   * Returns null when the value is null or of any other type.
   */
  public Icon getIcon() {
    final Object value = getValue();
    if (value instanceof Icon) {
      return (Icon) value;
    }
    if (value instanceof IconURLValue) {
      return ((IconURLValue) value).getIcon();
    }
    return null;
  }

  /**
   * Both "<NONE>" and "<null/>" clear the value. So a value with an icon but no URL, which is
   * written as "<null/>", reads back as null. A malformed URL is printed and leaves the value
   * unchanged.
   */
  public void setValueFromString(final String theValue) {
    if ("<NONE>".equals(theValue)) {
      setValue(null);
    } else if ("<null/>".equals(theValue)) {
      setValue(null);
    } else {
      try {
        setValue(new URL(theValue));
      } catch (final MalformedURLException e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * Reads the field ť directly rather than calling getValue(). Null gives "<NONE>" and a value
   * with a URL gives the URL text. A value without a URL gives "<null/>", and any other type gives
   * an empty string.
   */
  public String getValueAsString() {
    final Object obj = ť;
    if (obj == null) {
      return "<NONE>";
    } else if (obj instanceof IconURLValue) {
      final URL url = ((IconURLValue) obj).Ă();
      if (url != null) {
        return url.toString();
      } else {
        return "<null/>";
      }
    } else {
      return "";
    }
  }

  /**
   * Values of any other type count as non-empty.
   */
  public boolean isEmptyIcon() {
  	Object obj = ť;
  	return obj == null || (obj instanceof IconURLValue && ((IconURLValue) obj).isEmpty());
  }
}

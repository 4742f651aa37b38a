/*
 * Checks that an item fed a URL as text builds its value through the handler's createValue, then
 * shows that value's icon and gives the same text back. It also checks that the text <NONE> leaves
 * the item with no icon.
 */
package y.D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.junit.Test;

/** A URL read from text is turned into an icon value by the handler and shown by the item. */
public class URLIconItemTest {

  @Test
  public void readsTheIconOfAUrlGivenAsText() {
    // A 4 by 3 icon that only createValue hands out, so assertSame proves the item's icon came
    // from that call rather than from getIcons, which is empty.
    final Icon icon = new ImageIcon(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_ARGB));
    URLIconItem.Handler handler = new URLIconItem.Handler() {
      public Collection getIcons() { return Collections.EMPTY_LIST; }
      public void addIcon(Icon theImage) { }
      public void addUrl(URL theUrl) { }
      public void addValue(IconURLValue value) { }
      public IconURLValue createValue(URL url) { return new IconURLValue(icon, url); }
    };
    URLIconItem item = new URLIconItem("icon", handler, null);
    item.setValueFromString("file:/icons/star.png");
    assertSame(icon, item.getIcon());
    assertEquals("file:/icons/star.png", item.getValueAsString());
    // <NONE> is given as text rather than as a URL, and the item must then report a null icon.
    item.setValueFromString("<NONE>");
    assertEquals(null, item.getIcon());
  }
}

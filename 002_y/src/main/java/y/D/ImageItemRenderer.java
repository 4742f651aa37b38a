/*
 * Shows images as scaled icons inside both lists and tables, taking an oA, an Image or a URL and
 * falling back to a localized no-image text. One instance acts as renderer and as the Icon it
 * installs. So image, iconWidth and iconHeight are shared state that the most recent
 * getListCellRendererComponent or getTableCellRendererComponent call sets, and paintIcon,
 * getIconWidth and getIconHeight read. A render call must come before painting each cell.
 */
package y.D;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ImageItemRenderer implements Icon, ListCellRenderer, TableCellRenderer {

  /**
   * Bounds for the longer image side in list cells; table cells use a fixed 48 instead.
   */
  int width;
  int height;

  /**
   * Image and scaled size of the cell rendered last, read back when this object paints as the
   * icon.
   */
  private Image image;
  private int iconWidth;
  private int iconHeight;

  private DefaultListCellRenderer listRenderer = new DefaultListCellRenderer();
  private DefaultTableCellRenderer tableRenderer = new DefaultTableCellRenderer();

  private _A resources;
  private String noImageText;

  public ImageItemRenderer(final _A resources, final int maxWidth, final int maxHeight) {
    this.resources = resources;
    if (resources == null) {
      // Without a resource bundle the no-image text comes from the shared sA.Ɔ() resources.
      noImageText = sA.Ɔ().ă("IMAGE_OPTION_ITEM.NO_IMAGE");
    } else {
      noImageText = resources.ă("IMAGE_OPTION_ITEM.NO_IMAGE");
    }

    width = maxWidth;
    height = maxHeight;
  }

  public Component getListCellRendererComponent( JList list, Object value,
                                                 int index, boolean isSelected, boolean cellHasFocus ) {

    // The delegate is prepared with empty text so it applies selection and focus styling; its text
    // and icon are then overridden below.
    listRenderer.getListCellRendererComponent( list, "", index, isSelected, cellHasFocus );
    if (value == null) {
      listRenderer.setIcon( null );
      listRenderer.setText( " " );
      image = null;
    } else {
      image = null;
      if (value instanceof oA) {
        image = ((oA)value).getImage();
      } else if (value instanceof Image) {
        image = (Image) value;
      } else if(value instanceof URL){
        try {
          // A URL is read synchronously on each render; an I/O failure is treated like having no
          // image.
          image = ImageIO.read((URL) value);
        } catch(IOException ex) {
          image = null;
        }
      }

      if (image != null) {
        // The list delegate serves as ImageObserver for the size queries.
        iconWidth = image.getWidth(listRenderer);
        iconHeight = image.getHeight(listRenderer);

        // The longer side is scaled to its bound, keeping the aspect ratio and enlarging small
        // images too. A 200x100 image with width 64 gives ratio 3.125 and a 64x32 icon; a 50x100
        // image with height 32 gives a 16x32 icon.
        if (iconWidth > iconHeight) {
          double ratio = (double)iconWidth / width;
          iconWidth = width;
          iconHeight = (int)(iconHeight / ratio);
        } else {
          double ratio = (double)iconHeight / height;
          iconWidth = (int)(iconWidth / ratio);
          iconHeight = height;
        }

        // Installing this object as the icon makes the delegate call back into paintIcon with the
        // size computed just above.
        listRenderer.setIcon( this );
      } else {
        listRenderer.setIcon( null );
        listRenderer.setText( "" );
      }
    }

    return listRenderer;
  }

  public void paintIcon( Component c, Graphics g, int x, int y ) {
    if (image != null) {
      // If the cell is shorter than the icon, the image is shrunk uniformly and centred
      // vertically. An icon height of 48 in a 24 pixel cell gives ratio 0.5, so it is drawn at
      // half size offset by 0.5*48*(1-0.5) = 12 pixels.
      if (c.getHeight() < iconHeight) {
        float ratio = (float)c.getHeight() / (float)iconHeight;
        g.drawImage( image, x, (int)(y + .5f * iconHeight * (1f - ratio)),
                     (int)(ratio * iconWidth), (int)(ratio * iconHeight), c );
      } else {
        g.drawImage( image, x, y, iconWidth, iconHeight, c );
      }
    }
  }

  public int getIconWidth() {
    return iconWidth;
  }

  public int getIconHeight() {
    return iconHeight;
  }

  public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column ) {
    JComponent component = null;

    // Null shows the no-image text with no tooltip.
    if (value == null) {
      tableRenderer.setIcon( null );
      component = (JComponent)tableRenderer.getTableCellRendererComponent( table, noImageText,
                                                                           isSelected,
                                                                           hasFocus,
                                                                           row, column );
      component.setToolTipText(null);

    } else {
      image = null;
      // By default the tooltip is the value's string form; an oA replaces it with its URL, or with
      // none.
      String tip = value.toString();

      if (value instanceof oA) {
        oA custom = (oA)value;

        // When the oA's Ą() reports true, the cell renders like a null value and returns early,
        // leaving image unread.
        if (custom.Ą()) {
          tableRenderer.setIcon( null );
          component = (JComponent)tableRenderer.getTableCellRendererComponent( table, noImageText ,
                                                                               isSelected,
                                                                               hasFocus,
                                                                               row, column );
          component.setToolTipText(null);
          return component;
        }

        image = custom.getImage();
        URL url = custom.Ă();
        tip = url == null ? null : url.toString();
      } else if (value instanceof Image) {
        image = (Image) value;
      } else if(value instanceof URL){
        try {
          image = ImageIO.read((URL) value);
        } catch(IOException ex) {
          image = null;
        }
      }

      // The delegate is styled with empty text first; the icon is attached afterwards, and it
      // stays null when no image could be obtained.
      component = (JComponent)tableRenderer.getTableCellRendererComponent( table, "", isSelected,
                                                                           hasFocus,
                                                                           row, column );
      if (image != null) {
        iconWidth = image.getWidth(listRenderer);
        iconHeight = image.getHeight(listRenderer);

        // Table icons use a fixed 48 pixel bound: a 96x48 image becomes 48x24 and a 30x60 image
        // becomes 24x48.
        if (iconWidth > iconHeight) {
          double ratio = (double)iconWidth / 48;
          iconWidth = 48;
          iconHeight = (int)(iconHeight / ratio);
        } else {
          double ratio = (double)iconHeight / 48;
          iconWidth = (int)(iconWidth / ratio);
          iconHeight = 48;
        }

        tableRenderer.setIcon( this );
        tableRenderer.setText( "" );
      } else {
        tableRenderer.setIcon( null );
      }
      component.setToolTipText( tip );
    }

    return component;
  }

}

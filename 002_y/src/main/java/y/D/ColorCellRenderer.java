package y.D;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * A list cell renderer that renders <code>Color</code> values by means of
 * a color icon.
 */
public class ColorCellRenderer extends DefaultListCellRenderer {

  /**
   * Creates a new renderer to be used for the <code>JList</code>.
   */
  public ColorCellRenderer() {
    // Goes through super because this class's own setIcon ignores every call.
    super.setIcon( new C_2(null) );
  }

  /**
   * Being a no-op stops the superclass renderer from overwriting the text with the value's
   * toString().
   */
  public void setText(String text) {
    // the text is derived from the color icon
  }

  /**
   * Ignored, so the superclass renderer cannot replace the shared icon.
   */
  public void setIcon(Icon icon) {
    // the color icon is fixed at construction
  }

  public Component getListCellRendererComponent( JList list, Object value, int index,
                                         boolean isSelected, boolean cellHasFocus ) {
    Component component = super.getListCellRendererComponent( list, value, index,
                                                              isSelected, cellHasFocus );
    // One icon instance serves every cell. It takes each cell's color before the text is read from
    // it.
    C_2 icon = (C_2)getIcon();
    icon.setColor( (Color)value );

    super.setText( icon.toString() );
    return component;
  }
}

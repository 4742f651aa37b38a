package jpdf.report.form.icon;

import java.awt.BasicStroke;
import java.awt.Color;

import javax.swing.Icon;

/**
 *
 * Abstract class for basic selection field icon.
 *
 */
public abstract class AbstractSelectionIcon implements Icon {
    /**
     * One shared default stroke for all icons, set before drawing so a stroke left by earlier
     * painting has no effect.
     */
    static final BasicStroke STROKE = new BasicStroke();
    private static final Color DEFAULT_SELECTION_MARK_COLOR
            = new Color(0, 128, 0);

    final Color SELECTION_MARK_COLOR;
    final int SIZE;

    /**
     * Default constructor with a default size of 12 pixels.
     */
    public AbstractSelectionIcon() {
        // The default icon is 12 pixels with a dark green mark.
        this(12, DEFAULT_SELECTION_MARK_COLOR);
        return;
    }


    /**
     * Construct an icon of the given size.
     *
     * @param theSize Size of the icon in pixels.
     */
    public AbstractSelectionIcon(int theSize) {
        this(theSize, DEFAULT_SELECTION_MARK_COLOR);
        return;
    }


    public AbstractSelectionIcon(int theSize, Color theSelectionMarkColor) {
        SIZE = theSize;
        SELECTION_MARK_COLOR = theSelectionMarkColor;
        return;
    }


    /**
     * Gets the width of this icon.
     *
     * @return The width of the icon in pixels.
     */
    public int getIconWidth() {
        // Two pixels beyond SIZE: the outline drawn at offset 1 with width SIZE spans SIZE plus 1
        // pixels, plus a one-pixel margin.
        return SIZE + 2;
    }


    /**
     * Gets the height of this icon.
     *
     * @return The height of the icon in pixels.
     */
    public int getIconHeight() {
        return SIZE + 2;
    }
}

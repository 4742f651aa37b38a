package jpdf.report.form.label;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.border.Border;

import jpdf.printer.swing.PrintLabel;

/**
 * FormLabel is derived from PrintLabel so that it can be used with reports.
 * Please see the PrintLabel class for more details. 
 */
public class FormLabel extends PrintLabel {
    
    /** The default font for the FormLabel */
    private static Font defaultFont = null;
    
    
    
    /**
     * Creates a <code>FormLabel</code> instance with the specified
     * text. The label is aligned to the top of its display area. 
     * The text is leading edge aligned. No icon is used.
     */
    public FormLabel(String theText) {
        // Each constructor hands the text to the parent first and then calls initializeContents,
        // so the top alignment, font, background and border always override whatever the parent
        // constructor set.
        super(theText);
        // The default font is read at construction time, so a later call to setDefaultFont does
        // not change labels that already exist. If no default has been set, null is passed to
        // setFont.
        initializeContents(null, null, getDefaultFont());
    }



    /**
     * Creates a <code>FormLabel</code> instance with the 
     * specified text and border. The label is aligned to the top of 
     * its display area. The text is leading edge aligned. No icon 
     * is used.
     */
    public FormLabel(String theText, Border theBorder) {
        super(theText);
        initializeContents(theBorder, null, getDefaultFont());
    }



    /**
     * Creates a <code>FormLabel</code> instance with the 
     * specified text, border, and font. The label is aligned to the 
     * top of its display area. The text is leading edge 
     * aligned. No icon is used.
     */
    public FormLabel(String theText, Border theBorder, Font theFont) {
        super(theText);
        initializeContents(theBorder, null, theFont);
    }



    /**
     * Creates a <code>FormLabel</code> instance with the 
     * specified text, border, and background color. The label is 
     * aligned to the top of its display area. The text is leading 
     * edge aligned. No icon is used.
     */
    public FormLabel(String theText, Border theBorder, Color backgroundColor) {
        super(theText);
        initializeContents(theBorder, backgroundColor, getDefaultFont());
    }



    /**
     * Creates a <code>FormLabel</code> instance with the 
     * specified text, border, background color, and font. The label 
     * is aligned to the top of its display area. The text is 
     * leading edge aligned. No icon is used.
     */
    public FormLabel(String theText, Border theBorder, Color backgroundColor, 
                                                                  Font theFont) {
        super(theText);
        initializeContents(theBorder, backgroundColor, theFont);
    }



    /**
     * Creates a <code>FormLabel</code> instance with the 
     * specified text and background color. The label is aligned to 
     * the top of its display area. The text is leading edge 
     * aligned. No icon is used.
     */
    public FormLabel(String theText, Color backgroundColor) {
        super(theText);
        initializeContents(null, backgroundColor, getDefaultFont());
    }



    /**
     * Creates a <code>FormLabel</code> instance with the 
     * specified text and font. The label is aligned to the top 
     * of its display area. The text is leading edge aligned.
     * No icon is used.
     */
    public FormLabel(String theText, Font theFont) {
        super(theText);
        initializeContents(null, null, theFont);
    }



    /**
     * Creates a <code>FormLabel</code> instance with the 
     * specified text and horizontal alignment. The label is aligned 
     * to the top of its display area. No icon is used.
     */
    public FormLabel(String theText, int theHorizontalAlignment) {
        // The horizontal alignment is set by the parent constructor; initializeContents only
        // changes the vertical alignment.
        super(theText, theHorizontalAlignment);
        initializeContents(null, null, getDefaultFont());
    }



    /**
     * Creates a <code>FormLabel</code> instance with the 
     * specified text, font, background color, and horizontal 
     * alignment. The label is aligned to the top of its display 
     * area. No icon is used.
     */
    public FormLabel(String theText, Font theFont, Color backgroundColor, 
                                                 int theHorizontalAlignment) {
        super(theText, theHorizontalAlignment);
        initializeContents(null, backgroundColor, theFont);
    }



    /** 
     * Creates a <code>FormLabel</code> instance with the 
     * specified text, font, and horizontal alignment. The label is 
     * aligned to the top of its display area. No icon is used.
     */
    public FormLabel(String theText, Font theFont, int theHorizontalAlignment) {
        super(theText, theHorizontalAlignment);
        initializeContents(null, null, theFont);
    }



    /**
     * Creates a <code>FormLabel</code> instance with the 
     * specified text, font, and icon. The label is aligned to the top 
     * of its display area. The text is placed at the trailing edge 
     * of the icon. The contents are aligned to the left edge of 
     * the label.
     */
    public FormLabel(String theText, Font theFont, Icon theIcon) {
        // Icon labels pass LEFT explicitly, so their contents sit at the left edge rather than the
        // leading edge.
        super(theText, theIcon, LEFT);
        initializeContents(null, null, theFont);
    }



    /**
     * Creates a <code>FormLabel</code> instance with the 
     * specified text and icon. The label is aligned to the top 
     * of its display area. The text is placed at the trailing edge 
     * of the icon. The contents are aligned to the left edge of 
     * the label.
     */
    public FormLabel(String theText, Icon theIcon) {
        super(theText, theIcon, LEFT);
        initializeContents(null, null, getDefaultFont());
    }



    /**
     * Creates a <code>FormLabel</code> instance with the 
     * specified image. The label is aligned to the top of its 
     * display area. The contents are centered horizontally in 
     * the label.
     */
    public FormLabel(Icon theIcon) {
        // An icon-only label is centered horizontally, unlike the text constructors, which keep
        // the leading edge.
        super(theIcon, CENTER);
        initializeContents(null, null, getDefaultFont());
    }



    /**
     * Creates a <code>FormLabel</code> instance with the 
     * specified image and alignment. The label is aligned to the 
     * top of its display area. The text is absent. The 
     * contents are aligned according to the alignment value.
     */
    public FormLabel(Icon theIcon, int theHorizontalAlignment) {
        super(theIcon, theHorizontalAlignment);
        initializeContents(null, null, getDefaultFont());
    }



    /**
     * Add to the preferred width of the FormLabel.
     *
     * @param  theIncrement The amount of width to add to the FormLabel's
     *                      preferred width.
     * 
     * @see    #getPreferredSize()
     * @see    #setPreferredSize(Dimension)
     */
    public void addToPreferredWidth(int theIncrement) {
        // The current preferred size is read and then set back explicitly. After this call the
        // preferred width stays fixed and no longer follows later text or font changes. A negative
        // increment shrinks the width.
        Dimension theSize = getPreferredSize();
        theSize.width += theIncrement;
        setPreferredSize(theSize);
        
        return;
    }
    
    
    /**
     * Returns the default font of the FormLabel when a font is not supplied.
     *
     * @return  The font that will be used as the default startup font
     *          for a FormLabel instance.
     *
     * @see     #getFont
     * @see     #setFont
     * @see     #setDefaultFont
     */
    public static Font getDefaultFont() {
        // This returns null until setDefaultFont is called.
        return defaultFont;
    }
    
    
    /**
     * Set the default font of the FormLabel when a font is not supplied.
     */
    public static void setDefaultFont(Font theFont) {
        // The default is shared by every FormLabel in the program and affects only labels
        // constructed after this call.
        defaultFont = theFont;
        
        return;
    }
    
    
    
    /**
     * Initialize the contents of the FormLabel.
     */
    private void initializeContents(Border theBorder, Color theBackgroundColor, 
                                                      Font theFont) {
        // Labels always sit at the top of their display area, whatever the constructor chose.
        setVerticalAlignment(TOP);
        setFont(theFont);
        
        // A background color makes the label opaque, so the color is actually painted. With a null
        // color the opacity is left as the parent set it.
        if (theBackgroundColor != null) {
            setBackground(theBackgroundColor);
            setOpaque(true);
        }
        
        // A null border leaves the parent's border unchanged instead of clearing it.
        if (theBorder != null) {
            setBorder(theBorder);
        }
        
        return;
    }
    
}

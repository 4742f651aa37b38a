/*
 * Static helpers that build Swing borders: a shared empty border, an etched group border, empty
 * margin borders and titled borders in a bold dialog font. The variants that take a margin wrap
 * the group or titled border in a compound border whose outer part is an empty margin, so the
 * spacing sits outside the drawn line.
 */
package priritec.gui.component;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import priritec.gui.constant.FontConstant;
import priritec.gui.constant.UserInterfaceConstant;

/** Fabriquant de bordures standards.
  */

public class StandardBorderFactory {

public static Border buildEmptyBorder () {
    // Returns the shared constant instance rather than building a new border on each call.
    return UserInterfaceConstant.EMPTY_BORDER;
}
//.........................................................................
public static Border buildGroupBorder () {
    return BorderFactory.createEtchedBorder();
}
//.........................................................................
public static Border buildGroupBorder (final int theMarginWidth) {
    Border theBorder = null;
    // Only a positive width adds the margin; zero or a negative width returns the bare etched
    // border. For example, 5 gives 5 pixels of empty space on every side outside the etched line.
    if (theMarginWidth > 0) 
        theBorder =
        BorderFactory.createCompoundBorder (buildMarginBorder(theMarginWidth),
                                            buildGroupBorder());
    else
        theBorder = buildGroupBorder();
    return theBorder;    
}    
//.........................................................................
public static Border buildMarginBorder (final int theMarginWidth) {
    // Uses the same width on all four sides, so 8 gives top, left, bottom and right insets of 8.
    return BorderFactory.createEmptyBorder (theMarginWidth, theMarginWidth,
                                            theMarginWidth, theMarginWidth);  
}
//.........................................................................
public static Border buildMarginBorder (final int theTopMargin,
                                        final int theLeftMargin,
                                        final int theBottomMargin,
                                        final int theRightMargin) {
    return BorderFactory.createEmptyBorder (theTopMargin, theLeftMargin,
                                            theBottomMargin, theRightMargin);  
}
//.........................................................................
public static TitledBorder buildTitledBorder (String theTitle) {
    TitledBorder theBorder = null;
    // A null title is replaced by an empty string before the border is built.
    if (theTitle == null) theTitle = "";
    theBorder = BorderFactory.createTitledBorder (theTitle);
    // Sets the bold dialog font from FontConstant in place of the default title font.
    theBorder.setTitleFont (FontConstant.BOLD_DIALOG_FONT);
    return theBorder;
}
//.........................................................................
public static Border buildTitledBorder (String theTitle, 
                                        final int theMarginWidth) {
    Border theBorder = null;
    // The margin is the outer border of the compound. A width of zero or less returns just the
    // titled border, typed here as Border, while the one-argument version returns a TitledBorder.
    if (theMarginWidth > 0) 
        theBorder =
        BorderFactory.createCompoundBorder (buildMarginBorder(theMarginWidth),
                                            buildTitledBorder (theTitle));
    else
        theBorder = buildTitledBorder (theTitle);
    return theBorder;    
}
}

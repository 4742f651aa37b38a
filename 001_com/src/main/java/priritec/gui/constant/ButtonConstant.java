package priritec.gui.constant;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * This class defines the standard contants for button size dimensions, icon
 * size, and related classes.  There is somewhat of a hack for the Motif
 * plaf, since plaf properties are not retrievable at this point.
 */
public class ButtonConstant
{
  /**
   * Width and height of the small icon image in pixels; SMALL_ICON_BUTTON_SIZE adds the button's
   * vertical insets to both.
   */
  public static final int SMALL_ICON_WIDTH = 21;
  public static final int SMALL_ICON_HEIGHT = 20;
  public static final int STANDARD_TEXT_BUTTON_HEIGHT;
  
  /**
   * These two are set once in the static block and are mutable; changing them later does not
   * resize the button dimensions already built.
   */
  public static int PLAF_ADJUST_X = 0;
  public static int PLAF_ADJUST_Y = 0;
  public static final Dimension BIG_BUTTON_SIZE; 
  public static final Dimension MEDIUM_BUTTON_SIZE;
  public static final Dimension SMALL_BUTTON_SIZE;
  public static Dimension SMALL_ICON_BUTTON_SIZE = null;

  public static final String OK_BUTTON_LABEL = StringConstant.OK;
  public static final String CANCEL_BUTTON_LABEL = StringConstant.CANCEL;
  public static final String APPLY_BUTTON_LABEL = StringConstant.APPLY;
  
  static
  {
    Dimension theMinimumSize = null;
    
    JButton theTextButton = new JButton("Text");
      
    Insets theButtonInsets = theTextButton.getInsets();
    int    theVerticalInsets =
           theButtonInsets.top + theButtonInsets.bottom;
    int    theHorizontalInsets =
           theButtonInsets.left + theButtonInsets.right;
    boolean isMotif = false;    
    int     theAdjustment = 0;
    
      // Motif detection is disabled; always use the non-Motif sizes.
    isMotif = false;

      // For the standard JButton width, go ahead and initialize to the 
      // minimum size.
    theMinimumSize = theTextButton.getMinimumSize();
    // Never below 25 pixels, so a look and feel with a shorter minimum button still gets 25-pixel
    // text buttons.
    STANDARD_TEXT_BUTTON_HEIGHT = (theMinimumSize.height < 25) ? 25 :
                                                                 theMinimumSize.height;
    if ( isMotif )
    {
      SMALL_ICON_BUTTON_SIZE = new Dimension(
                       SMALL_ICON_WIDTH+theVerticalInsets+5,
                       SMALL_ICON_HEIGHT+theVerticalInsets);
    }
    else
    {
      // The vertical insets are added to the width as well as the height, so the padding is the
      // same on all sides.
      SMALL_ICON_BUTTON_SIZE = new Dimension(
                       SMALL_ICON_WIDTH+theVerticalInsets,
                       SMALL_ICON_HEIGHT+theVerticalInsets);
    }
      
      // Set up adjustment values to use for Motif vs. other plafs.
    if ( isMotif )
    {
        // Note that this is a Motif hack.
      PLAF_ADJUST_X = 13;           
      PLAF_ADJUST_Y = 15;
    }
    else
    {
      // Only insets above 10 pixels widen buttons: insets of 14 give an adjustment of 4, so
      // BIG_BUTTON_SIZE is 104 wide.
      theAdjustment = (theVerticalInsets <= 10) ? 0 : theVerticalInsets-10;
      PLAF_ADJUST_X = theAdjustment;
      PLAF_ADJUST_Y = theAdjustment;
    }
      // Big buttons are 100 wide plus the PLAF adjustment.
    BIG_BUTTON_SIZE = new Dimension(100+PLAF_ADJUST_X,STANDARD_TEXT_BUTTON_HEIGHT); 
      // Medium buttons are 75 wide plus the PLAF adjustment.
    MEDIUM_BUTTON_SIZE = new Dimension(75+PLAF_ADJUST_X,STANDARD_TEXT_BUTTON_HEIGHT);
      // Small buttons are 50 wide plus the PLAF adjustment.
    SMALL_BUTTON_SIZE = new Dimension(50+PLAF_ADJUST_X,STANDARD_TEXT_BUTTON_HEIGHT);
  }
}

/*
 * Holds shared Font objects, created once when the class loads, so dialogs and other components
 * reuse the same plain, bold and monospaced faces at sizes 10, 12 and 14.
 */
package priritec.gui.constant;

import java.awt.Font;

/**
 * This class supports font constants, especially for dialogs.
 */
public class FontConstant
{
    //--- Some common fonts that can be reused ------------------

  public static final Font DIALOG_LABEL_FONT = new Font("Ariel", Font.PLAIN, 12);  
  public static final Font BOLD_DIALOG_FONT = new Font("Dialog", Font.BOLD, 12);  
  public static final Font BIG_BOLD_FONT = new Font("System", Font.BOLD, 14);
  public static final Font SMALL_FONT = new Font("System", Font.PLAIN, 10);  
  public static final Font DEFAULT_FIXED_FONT = new Font("Monospaced", Font.PLAIN, 12);  
  public static final Font BOLD_FIXED_FONT = new Font("Monospaced", Font.BOLD, 12);  
  public static final Font BIG_BOLD_FIXED_FONT = new Font("Monospaced", Font.BOLD, 14);
  /**
   * This names the same object as BOLD_DIALOG_FONT rather than a copy, and must stay declared
   * after it because Java rejects that forward reference.
   */
  public static final Font TITLE_FONT = BOLD_DIALOG_FONT;
}

package jpdf.utility;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import javax.swing.SwingConstants;

import jpdf.manage.PrintParameterHolder;

import priritec.gui.constant.FontConstant;

/**
 *  Paints a String on the page at a pre-determined location.
 */

public class StringDecorationPainter
implements PageDecorationPainter {

  /***************************** CONSTANTS ******************************/

  private final int MARGIN_BELOW;
  /**
   * MARGIN_BELOW and INDENT are fixed per instance; INDENT applies only to left and right
   * alignment, never to centering.
   */
  private final int INDENT;

  /*************************** INSTANCE VARIABLES *****************************/

  private String stringText = null;
  private Color stringColor = null;
  private Font stringFont = null;
  private int horizontalAlignment = SwingConstants.LEFT;

  /******************************* CONSTRUCTORS *******************************/

  /**
   *  This constructor assumes that you want BIG BLACK BOLD text with
   *  a margin below of 3 and an indent of 6.
   */

  public StringDecorationPainter() {
    // The default text is null, so this painter reserves and paints nothing until setStringText is
    // given non-empty text.
    this(3, 6, null, Color.BLACK, FontConstant.BIG_BOLD_FONT);
  } // StringDecorationPainter()

  /**
   *  This constructor assumes that you want BIG BLACK BOLD text.
   *
   * @param theIndent Indent to use when left or right justifying.
   */

  public StringDecorationPainter(int theMarginBelow, int theIndent) {
    this(theMarginBelow, theIndent, null, Color.BLACK, FontConstant.BIG_BOLD_FONT);
  } // StringDecorationPainter(int, int)

  /** This constructor assumes that you want BLACK text. */

  public StringDecorationPainter(int theMarginBelow, int theIndent, Font theStringFont) {
    this(theMarginBelow, theIndent, null, Color.BLACK, theStringFont);
  } // StringDecorationPainter(int, int, Font)

  /** This constructor assumes that you want BIG BLACK BOLD text. */

  public StringDecorationPainter(String theStringText) {
    this(3, 6, theStringText, Color.BLACK, FontConstant.BIG_BOLD_FONT);
  } // StringDecorationPainter(String)

  /**
   * The color and font are stored as given; a null font fails only later, in getRequiredHeight or
   * print, when text is present.
   */
  public StringDecorationPainter(
    int theMarginBelow, int theIndent, String theStringText, Color theStringColor, Font theStringFont) {

    MARGIN_BELOW = theMarginBelow;
    INDENT = theIndent;

    setStringText(theStringText);
    setStringColor(theStringColor);
    setStringFont(theStringFont);

  } // StringDecorationPainter(int, int, String, Color, Font)

  /****************************** PUBLIC METHODS ******************************/

  /** Returns the required height. */

  public int getRequiredHeight(int theAvailableWidth, PrintParameterHolder thePrintParamHolder) {

    String theStringText = getStringText();
    int theRequiredHeight = 0;

    // Empty or null text reserves zero height, so an empty painter takes no space in a layout.
    if (theStringText != null && theStringText.length() > 0) {

      // Reserve space for the text plus a margin below.
      theRequiredHeight = getStringFont().getSize() + MARGIN_BELOW;
    } // IF

    return theRequiredHeight;
  } // getRequiredHeight(int, PrintParameterHolder)

  /** Returns this page decoration's Color. */

  public Color getStringColor() {
    return stringColor;
  } // getStringColor()

  /** Returns this page decoration's Font. */

  public Font getStringFont() {
    return stringFont;
  } // getStringFont()

  /** Returns this page decoration's String Text. */

  public String getStringText() {
    return stringText;
  } // getStringText()

  /**
   *  Returns this page decoration's horizontal alignment.  Must be one of: SwingConstants.LEFT,
   *  SwingConstants.CENTER, or SwingConstants.RIGHT.
   */

  public int getHorizontalAlignment() {
    return horizontalAlignment;
  } // getHorizontalAlignment()


  /**
   *  Paints the String at the pre-determined location.
   */

  public int print(
    Graphics2D the2DGraphics, int theAvailableWidth, int theXShift, int theYShift, PrintParameterHolder thePrintParamHolder) {

    FontMetrics theFontMetrics = null;
    String theStringText = getStringText();
    Font theStringFont = getStringFont();
    int theHorizontalAlignment = getHorizontalAlignment();
    int theStringWidth = 0;
    int theXPos = 0;
    int theYPos = 0;

    if (theStringText == null || theStringText.length() == 0) {
      return 0;
    } // IF

    // Set the Font.
    the2DGraphics.setFont(theStringFont);

    // Set the Color.
    the2DGraphics.setColor(getStringColor());

    theFontMetrics = the2DGraphics.getFontMetrics();
    // Text is drawn on the baseline, so a Y of maxAscent puts the glyph tops at the top of the
    // decoration area.
    theYPos = theFontMetrics.getMaxAscent();

    // Fonts larger than 10 points are nudged up one pixel.
    if (theStringFont.getSize() > 10) {
      theYPos--;
    } // IF

    if (theHorizontalAlignment == SwingConstants.LEFT) {
      theXPos = INDENT;

    } else {
      // Either center or right justified, so calculate how much we have left.
      theStringWidth = theFontMetrics.stringWidth(theStringText);

      if (theHorizontalAlignment == SwingConstants.RIGHT) {
        // Indent from the right side.
        theXPos = (theAvailableWidth - (theStringWidth + INDENT));

      } else {
        // Center
        theXPos = ((theAvailableWidth - theStringWidth) / 2);

      } // IF
    } // IF

    // Shift the Graphics as instructed.
    the2DGraphics.translate(theXShift, theYShift);

    // Print the String.
    the2DGraphics.drawString(theStringText, theXPos, theYPos);

    // Unshift the Graphics.
    the2DGraphics.translate(-theXShift, -theYShift);

    // Returns the reserved height, not the drawn extent, so that print and getRequiredHeight stay
    // in agreement.
    return getRequiredHeight(theAvailableWidth, thePrintParamHolder);
  } // print(Graphics2D, int, int, int, PrintParameterHolder)

  /**
   *  Sets this page decoration's horizontal alignment.  Must be one of: SwingConstants.LEFT,
   *  SwingConstants.CENTER, or SwingConstants.RIGHT.
   */

  public void setHorizontalAlignment(int theAlignment) {

    if ((theAlignment != SwingConstants.LEFT) && (theAlignment != SwingConstants.CENTER) && (theAlignment != SwingConstants.RIGHT)) {
      String theMsg = "Invalid Alignment.  Must be one of: SwingConstants.LEFT, SwingConstants.CENTER, or SwingConstants.RIGHT";
      throw new IllegalArgumentException(theMsg);
    } // IF

    horizontalAlignment = theAlignment;
  } // setHorizontalAlignment(int)

  /** Sets the String's Color. */

  public void setStringColor(Color theColor) {
    stringColor = theColor;
  } // setStringColor(Color)

  /** Sets the String's Font. */

  public void setStringFont(Font theFont) {
    stringFont = theFont;
  } // setStringFont(Font)

  /** Sets the String's Text.  If the String is null, it is set as is (left null).  Otherwise, it is trimmed. */

  public void setStringText(String theText) {

    if (theText != null) {
      theText = theText.trim();
    } // IF

    stringText = theText;
  } // setStringText(String)

} // class StringDecorationPainter

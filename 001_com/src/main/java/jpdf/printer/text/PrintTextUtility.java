package jpdf.printer.text;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Point2D;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;

public final class PrintTextUtility {

  /** Font Renderer Context constants*/
  protected static final FontRenderContext FONT_RENDERER_CONTEXT = new FontRenderContext(null, false, true);

  /**
   * Calculates a text offset where line breaking should occur.
   * E.g. if the available width does not allow to show the entire
   * text string passed in theSegment, this function calculates the
   * offset where the text should be broken to fit on the first line 
   * (in the available width).
   *
   * @param theSegment contains the text string to be checked
   * @param theGlyphVector contains the glyph vector (should be updated
   *        for text segment)
   * @param theAvailableWidth is the available space to draw the text string
   * @return the breaking offset
   */  
  public static int calculateBreakOffset (Segment          theSegment, 
                                          GlyphVector      theGlyphVector, 
                                          int              theAvailableWidth) {
    
    boolean isBlankFound             = false;
    double thePosition               = 0;
    int theGlyphVectorLength         = theGlyphVector.getNumGlyphs();
    int theOffset                    = -1;

    // Trivial case; text length minor or equal to one char
    if (theSegment.count <= 1) {
      return 0;
  }    
    
    // If whole text fits in theAvailableWidth, return end of text
    thePosition = getLastGlyphEndX(theGlyphVector);
    // Compared with the rounded-up end x, so a line fitting by a fraction of a pixel is still
    // treated as fitting. The returned count - 1 is the offset of the last char, keeping the same
    // convention as the other results.
    if (thePosition <= theAvailableWidth) {
      // Return text length - 1 (last char excluded)
      return theSegment.count - 1; 
    }    
  
    // Find the position where a line break should occur,
    // searching from start of line
    for (int ii = 1; ii < theGlyphVectorLength; ii++) {
      thePosition = theGlyphVector.getGlyphPosition(ii).getX(); 

      if (thePosition > theAvailableWidth) {
        // The position is in the middle of the text and is located
        // on the following line.
         theOffset = theGlyphVector.getGlyphCharIndex(ii-1);

        // Exit for
        break;

      }
    }
    
    // No glyph after the first starts past the width, yet the total end x exceeded it, so only the
    // last glyph overflows. The break then falls on the second to last char. Example: count 5
    // gives offset 3.
    if (theOffset < 0) {
      // The text is not fitting because no glyph position were 
      // found greater than theAvailableWidth. In this case
      // a line break is performed on the second to last char
      theOffset = (theSegment.count - 2);
    }

    // Check if previous char is a space, and if not offset back.
    // Check should start from first preceding character.
    for (int ii = theSegment.offset + theOffset; ii >= theSegment.offset; ii--) {
      // If the char checked is a space char (also tabs) return offset
      if (theSegment.array[ii] == ' ' || theSegment.array[ii] == '\t') {
        // On a blank the offset points at the blank itself, so the blank stays on the current
        // line.
        theOffset = ii - theSegment.offset;
        isBlankFound = true;
        
        // Exit for
        break;
      }
    }
    
    // If no place was found where to do line breaking, 
    // break the word.
    if (!isBlankFound) {     
      // Without any blank the offset is moved back one char from the glyph-based position. If that
      // position was 0, the result is -1.
      theOffset--;
    }
    
    return theOffset;
  }

  /**
   * Calculates the text offset of the last glyph fitting in theAvailableWidth.
   * If the char following that offset is a tab, it is included.<p>
   * The returned value is always <= theSegment length.
   *
   * @param theSegment contains the text string to be checked
   * @param theGlyphVector contains the calculated glyph vector for the
   *        text segment
   * @param theAvailableWidth is intended to be a positive or null number
   * @return the fit offset, always <= theSegment length
   */
  public static int calculateFitOffset (Segment      theSegment,
                                        GlyphVector  theGlyphVector,
                                        int          theAvailableWidth) {

    double theGlyphX           = 0;
    int theGlyphVectorLength   = theGlyphVector.getNumGlyphs();
    int theFitGlyphIndex       = theGlyphVectorLength - 1;
    int theFitCharOffset       = 0;

    // Trivial case; availableWidth is negative o zero
    if (theAvailableWidth <= 0) return 0;
    
    // theAvailableWidth is greater than glyph vector length
    if (theAvailableWidth >= getLastGlyphEndX(theGlyphVector))
        return theSegment.count;

    // Search fit glyph index
    for (int ii = 1; ii < theGlyphVectorLength; ii++) {
      theGlyphX = theGlyphVector.getGlyphPosition(ii).getX();

      // If no later glyph starts past the width, the index stays on the last glyph and the last
      // char is reported as the fit.
      if (theGlyphX > theAvailableWidth) {
        // The position is in the middle of the text and is located
        // on the following line.
        theFitGlyphIndex = ii - 1;
        break;
      }
    }

    // Get char offset from glyph index
    theFitCharOffset = theGlyphVector.getGlyphCharIndex(theFitGlyphIndex);

    // Include following tab char in the fit offset.
    if (theFitCharOffset < theSegment.count - 1)
        if (theSegment.array[theSegment.offset + theFitCharOffset + 1] == '\t')
            theFitCharOffset++;
    
    return theFitCharOffset;
  }


  /**
   * Used to get the text offset at requested coordinate.
   * Do not check input parameters to achieve good performance. Checks 
   * should be done (if requested) before this method is invoked
   *
   * @param theSegment the text
   * @param theGlyphVector the pre-calculated GlyphVector
   * @param theTargetX the requested x position
   * @param isToRound if true, the glyph nearest to the requested x
   *        is chosen; otherwise the glyph starting before it
   *
   * @return the text offset at x position
   *
   */
  public static int calculateTextOffsetAtX (Segment     theSegment,
                                            GlyphVector theGlyphVector,
                                            int         theTargetX,
                                            boolean     isToRound) {

    double theGlyphX           = 0;
    double theLastX            = 0;
    int theGlyphVectorLength   = theGlyphVector.getNumGlyphs();
    int theTargetGlyphIndex    = theGlyphVectorLength - 1;

    // Trivial case: offset <= 0 or offset > text len
    if (theTargetX <=  0) return 0;

    // Check if offset exceeds text length
    if (theTargetX >= getLastGlyphEndX(theGlyphVector))
      return theSegment.count;

    // Search the glyph vector to find closest x value to the one
    // requested, starting iteration from second glyph.

    for (int ii = 1; ii < theGlyphVectorLength; ii++) {
      theGlyphX = theGlyphVector.getGlyphPosition(ii).getX();

      // xpos found in range theLastX->theGlyphX
      if (theTargetX >= theLastX && theTargetX < theGlyphX) {

        if (isToRound) {
          // An exact tie goes to the later glyph. Example: target 15 between 10 and 20 picks glyph
          // ii.
          if (theTargetX - theLastX < theGlyphX - theTargetX) {
            // We are closer to min
            theTargetGlyphIndex = ii - 1;
          } else {
            // We are closer to max
            theTargetGlyphIndex = ii;
          }
        } else {
          theTargetGlyphIndex = ii - 1;
        }

        // Exit for
        break;
      }

      // Not found in current range; store offset and take next
      theLastX = theGlyphX;
    }

    // Convert glyph index to character index, because due to text shaping
    // there is no 1:1 relation between chars and glyphs
    return theGlyphVector.getGlyphCharIndex(theTargetGlyphIndex);
  }


  /**
   * Used to get text string width
   *
   * @param theFont the font to use
   * @param theString the string
   * @return the text string width
   *
   */
  public static int computeStringWidth (Font theFont, String theString) {
    GlyphVector theGlyphVector = theFont.createGlyphVector(FONT_RENDERER_CONTEXT, theString);

    return getGlyphVectorLogicalWidth (theGlyphVector);
  }

  /**
   * Used to create a glyph vector from a string.<p>
   * Note: this method does not check / correct glyph layout in rapport
   * with tab char positions.
   *
   * @param theFont the font to be used
   * @param theString the source string
   * @return the calculated glyph vector, which can be saved for
   *         later use (as long as it refers to the same
   *         font)
   */
  public static GlyphVector createGlyphVector (Font theFont, String theString) {

    GlyphVector theGlyphVector = null;

    // Create glyph vector
    theGlyphVector = theFont.createGlyphVector(FONT_RENDERER_CONTEXT, theString);
    // Default layout places glyphs by their advances only, so tabs stay at zero width until
    // updateGlyphVectorPositions runs.
    theGlyphVector.performDefaultLayout();

    return theGlyphVector;
  }

  /**
   * Used to create a glyph vector from a text segment.<p>
   * Note: this method does not check / correct glyph layout in rapport
   * with tab char positions.
   *
   * @param theFont the font to be used
   * @param theSegment the source string segment
   * @return the calculated glyph vector, which can be saved for
   *         later use (as long as it refers to the same
   *         font)
   */
  public static GlyphVector createGlyphVector (Font    theFont, Segment theSegment) {

    GlyphVector theGlyphVector = null;

    // Create glyph vector
    theGlyphVector = theFont.createGlyphVector(FONT_RENDERER_CONTEXT, theSegment);
    theGlyphVector.performDefaultLayout();

    return theGlyphVector;
  }

  /**
   * Used to draw a GlyphVector on screen.
   * Do not check input parameters to achieve good performance. Checks
   * should be done (if requested) before this method is invoked
   *
   * @param theGlyphVector contains the glyph vector to be drawn
   * @param theX is the x position from where to start drawing
   * @param theY is the y position from where to start drawing
   * @param theGraphics is the graphic context to draw in
   * @return the X value where next printable element should be
   *         drawn
   */
  public static int drawGlyphVector (GlyphVector   theGlyphVector,
                                     int           theX,
                                     int           theY,
                                     Graphics      theGraphics) {

    ((Graphics2D)theGraphics).drawGlyphVector (theGlyphVector, theX, theY);

    // Return next x
    return theX + getLastGlyphEndX(theGlyphVector);
  }

  /**
   * Used to draw a Segment on screen, using a previously built
   * GlyphVector to compute the end position.
   * Do not check input parameters to achieve good performance. Checks
   * should be done (if requested) before this method is invoked
   *
   * @param theSegment contains the text string to be drawn
   * @param theGlyphVector contains the glyph vector used to compute the end x
   * @param theX theX is the x position from where to start drawing
   * @param theY theY is the y position from where to start drawing
   * @param theGraphics theGraphics is the graphic context to draw in
   * @param theTabExpander is the tab expander to use
   * @param theStartOffset indicates the start offset of the segment compared to the entire
   *        text line (to allow tab calculations)
   * @return the X value where next printable element should be
   *         drawn
   */
  public static int drawSegment (Segment        theSegment,
                                 GlyphVector    theGlyphVector,
                                 int            theX,
                                 int            theY,
                                 Graphics       theGraphics,
                                 TabExpander    theTabExpander,
                                 int            theStartOffset) {


     // Drawing goes through Swing's tabbed text routine, while the returned x comes from the glyph
     // vector. The two only agree if the vector was tab-adjusted with the same expander and start
     // offset.
     Utilities.drawTabbedText (theSegment, theX, theY, theGraphics, theTabExpander, theStartOffset);

     // Return next x
     return theX + getLastGlyphEndX (theGlyphVector);
  }

  /**
   * Used to get x end value of last glyph.<p>
   * If LastGlyph coordinates are not used repeatedly, method getGlyphVectorLogicalWidth
   * can be used to get Glyph Vector total width.
   *
   * @param theGlyphVector the glyph vector to be used
   * @return the last glyph end x value rounded to the next integer
   */
  public static int getLastGlyphEndX (GlyphVector theGlyphVector) {
    int theLastGlyphIndex = theGlyphVector.getNumGlyphs() - 1;
    int theEndX = 0;

    // Return 0 in case glyph vector does not contain glyphs
    if (theLastGlyphIndex >= 0) {
      // Add 0.99 to value prior to convert to int (to round up)
      theEndX = (int)(theGlyphVector.getGlyphPosition(theLastGlyphIndex).getX() +
        theGlyphVector.getGlyphMetrics(theLastGlyphIndex).getAdvance() + 0.99f);
    }

    return theEndX;
  }

  /**
   * Used to get the logical width of a glyph vector (size of the rectangle
   * containing the entire text string, including spaces). This is the amount
   * of space one should reserve to entirely print a text string.
   * Note that the returned value is not the best to be used to apply
   * justification effect.
   *
   * @param theGlyphVector the glyph vector to use
   * @return the logical width of the glyph vector
   */
  public static int getGlyphVectorLogicalWidth (GlyphVector theGlyphVector) {

    // Get logical bounds (size of the rectangle containing the text, potentially
    // including preceding and ending spaces) rounded to
    // the next integer to avoid truncating 
    return (int)(theGlyphVector.getLogicalBounds().getWidth() + 0.99f);
  }

  /**
   * Used to get the visible width of a glyph vector (not including spaces).
   * This is mostly used to apply text justification, to know the real size
   * occupied by visible characters.
   *
   * @param theGlyphVector the glyph vector to use
   * @return the visible width of the glyph vector
   */
  public static int getGlyphVectorVisibleWidth (GlyphVector theGlyphVector) {
    // Execute conversion rounding to the next integer to avoid truncating number
    int theVisibleWidth = (int)(theGlyphVector.getVisualBounds().getWidth() + 0.99f);

    // Check if return value is negative and if so set length to 0.
    if (theVisibleWidth < 0) theVisibleWidth = 0;
    
    return theVisibleWidth;
  }

  /**
   * Checks if into a given range of the input segment there is at least one
   * space char.<p>
   * Method does not perform input checks, which should be done before
   * method call.
   *
   * @param theSegment the Segment to be checked
   * @param theCharCount the length to be checked; if input value is exceeding
   *         segment length, only segment length is checked
   * @return true if segment contains a space char in the specified range
   */
  public static boolean isSpaceCharPresent (Segment theSegment,
                                            int     theCharCount) {
    int theLastOffset = 0;
    boolean isSpacePresent = false;

    // If input length is >= text length set last offset to text end
    if (theCharCount >= theSegment.count)
      theCharCount = theSegment.count;

    // A count of 0 or less gives a last offset before the start, so the loop does not run and
    // false is returned. Only spaces and tabs count, never other whitespace.
    theLastOffset = theSegment.offset + theCharCount - 1;

    for (int ii = theSegment.offset; ii <= theLastOffset; ii++) {
      // Test if char is a space
      if (theSegment.array[ii] == ' ' || theSegment.array[ii] == '\t') {
        // Set flag and exit for
        isSpacePresent = true;
        break;
      }
    }

    return isSpacePresent;
  }

  /**
   * Loads text and returns its glyph vector. The segment's offset is a
   * position in the document's backing array, not a document offset, so the
   * text is always loaded again.<p>
   * If text cannot be retrieved a BadRangeError is thrown.<p>
   * Note: this method checks glyph layout in rapport with tab char positions
   * adapting positions to the required tab offset.
   *
   * @param theSegment the text string segment
   * @param theDocument the document from where to load text
   * @param theStartOffset the start offset (1st included char)
   * @param theEndOffset the end offset (1st not included char)
   * @param theFont the font to use
   * @param theTabExpander the tab expander to be used
   * @param theStartXPos the start XPos where line is printed (used for
   *        tab expansion)
   * @param theGlyphVector not used, a new glyph vector is always built
   * @return the text glyph vector, containing glyph positions and attibutes
   */
  public static GlyphVector loadText (Segment        theSegment,
                                      Document       theDocument,
                                      int            theStartOffset,
                                      int            theEndOffset,
                                      Font           theFont,
                                      TabExpander    theTabExpander,
                                      int            theStartXPos,
                                      GlyphVector    theGlyphVector) {

    int theTextLength = theEndOffset - theStartOffset;

    try {
      // Get entire line
      theDocument.getText (theStartOffset, theTextLength, theSegment);

      // Build the glyph vector for the text
      theGlyphVector = PrintTextUtility.createGlyphVector (theFont, theSegment);
      // Update tabs position if required
      updateGlyphVectorPositions(theSegment, theGlyphVector, theTabExpander, theStartXPos);

    } catch (BadLocationException theEx) {
      // The checked BadLocationException becomes an unchecked error carrying the requested
      // range.
      throw new BadRangeError ("Can't get document text.", theStartOffset, theEndOffset);
    }
    
    return theGlyphVector;
  }

  /**
   * Used to shift all glyph positions of a glyph vector horizontally.
   *
   * @param theGlyphVector the glyph vector to update
   * @param theShift the shift to apply
   */
  public static void shiftGlyphVectorPositions (GlyphVector theGlyphVector, int theShift) {
    Point2D theGlyphPoint = null;
    int theGlyphVectorLength   = theGlyphVector.getNumGlyphs();

    // Shift all vector glyphs
    for (int ii = 0; ii < theGlyphVectorLength; ii++) {
      theGlyphPoint = theGlyphVector.getGlyphPosition(ii);
      // The shift changes x only. Each point is written back because setGlyphPosition is what
      // updates the vector.
      theGlyphPoint.setLocation (theGlyphPoint.getX() + theShift, theGlyphPoint.getY());
      theGlyphVector.setGlyphPosition (ii, theGlyphPoint);
    }
  }

  /**
   * Used to update glyph vector for tab positions. Tab chars are displayed
   * as 0 width chars, not aligned to tab stops. With this method, all character
   * into GlyphVector are updated to match a string segment, so that tab positions
   * in string are correctly reflected into GlyphVector.<p>
   * This method is fast (O(n)) in case GV Index order follows and depend upon
   * String Index order.<p>
   * Performance degrade along with number of tabs.<p>
   * If the tab expander is null, the method exits without performing adjustments.
   *
   * @param theSegment the text string segment
   * @param theGlyphVector the glyph vector to update
   * @param theTabExpander the tab expander to use
   */
  public static void updateGlyphVectorPositions (Segment    theSegment,
                                                 GlyphVector      theGlyphVector,
                                                 TabExpander      theTabExpander) {

    // A start x of 0 means tab stops are computed as if the segment began at the left edge of the
    // line.
    updateGlyphVectorPositions(theSegment, theGlyphVector, theTabExpander, 0);
  }


  /**
   * Used to update glyph vector for tab positions. Tab chars are displayed
   * as 0 width chars, not aligned to tab stops. With this method, all character
   * into GlyphVector are updated to match a string segment, so that tab positions
   * in string are correctly reflected into GlyphVector.<p>
   * This method is fast (O(n)) in case GV Index order follows and depend upon
   * String Index order.<p>
   * Performance degrade along with number of tabs.<p>
   * If the tab expander is null, the method exits without performing adjustments.
   *
   * @param theSegment the text string segment
   * @param theGlyphVector the glyph vector to update
   * @param theTabExpander the tab expander to use
   * @param theStartX the x position of start offset
   */
  public static void updateGlyphVectorPositions (Segment    theSegment,
                                                 GlyphVector      theGlyphVector,
                                                 TabExpander      theTabExpander,
                                                 int              theStartX) {

    Point2D theGlyphPoint      = null;
    double theGlyphX           = 0;
    double theTabShift         = 0;
    float theTabX              = 0;
    int theGlyphVectorLength   = theGlyphVector.getNumGlyphs();
    int theTabGlyphIndex       = 0;
    int theCharIndex = 0;

    // Execute only if requested
    if (theTabExpander == null)
      return;

    // Iterate over document string
    for (int ii = 0; ii < theSegment.count; ii++) {
      // Check if current char is a tab
      if (theSegment.array[theSegment.offset + ii] == '\t') {

        // Search the glyph whose char index matches the tab index,
        // starting from the last tab glyph found. This relies upon
        // tabs following the same order in segment and in glyph vector
        for (int jj = theTabGlyphIndex; jj < theGlyphVectorLength; jj++) {
          theCharIndex = theGlyphVector.getGlyphCharIndex(jj);
          if (theCharIndex == ii) {
            // Found place where we should perform offset adjustment
            theTabGlyphIndex = jj;
            break;
          }
        }

        // Get position of current glyph where tab should be drawn
        theGlyphX = theGlyphVector.getGlyphPosition(theTabGlyphIndex).getX();

        // Adjust position to be right of a tab stop
        theTabX = theTabExpander.nextTabStop((float)(theStartX + theGlyphX), theSegment.offset + theCharIndex);
        theTabX -= theStartX;

        // Calculate how much shift in x position should each glyph following
        // the current one receive
        theTabShift = theTabX - theGlyphX;

        // Shift current glyph and all following until glyph vector end is reached
        for (int jj = theTabGlyphIndex; jj < theGlyphVectorLength; jj++) {
          theGlyphPoint = theGlyphVector.getGlyphPosition(jj);
          theGlyphPoint.setLocation (theGlyphPoint.getX() + theTabShift, theGlyphPoint.getY());
          theGlyphVector.setGlyphPosition (jj, theGlyphPoint);
        }
      }

    }

  }

  /**
   * Builds a formatted list of glyph positions in a glyph vector.<p>
   * Meant for debugging; the built text is not returned.
   *
   * @param theGlyphVector the glyph vector to use
   */
  static void buildGlyphXPositionsString (GlyphVector theGlyphVector) {

    int theGlyphVectorLength = theGlyphVector.getNumGlyphs();
    StringBuffer theBuffer = new StringBuffer (theGlyphVectorLength * 7);

    theBuffer.append(" >> Glyph Positions: \n     ");

    for (int ii = 0; ii < theGlyphVectorLength; ii++) {
      theBuffer.append(new StringBuilder(String.valueOf(ii)).append("[").append((int)theGlyphVector.getGlyphPosition(ii).getX()).append("] ").toString());
      // A line break is added after every 20th glyph past the first to keep the dump readable.
      if (ii > 0 && ii % 20 == 0) theBuffer.append("\n     ");
    }
    // Add end position after last glyph
    theBuffer.append(new StringBuilder("end[").append((int)theGlyphVector.getGlyphPosition(theGlyphVectorLength).getX()).append("] ").toString());
  }

  /**
   * Builds a formatted list of glyph positions in a glyph vector and
   * corresponding chars into text segment.<p>
   * Tabs are shown as &lt;tab&gt; and line feeds as &lt;feed&gt;.
   *
   * @param theGlyphVector the glyph vector to use
   * @param theSegment the text string segment used to get chars
   * @return the formatted string
   */
  static String buildGlyphXPositionsString (GlyphVector theGlyphVector, Segment theSegment) {

    int theGlyphVectorLength = theGlyphVector.getNumGlyphs();
    StringBuffer theBuffer = new StringBuffer (theGlyphVectorLength * 8);
    String theCharString = null;

    theBuffer.append(" >> Glyph Positions: \n     ");

    for (int ii = 0; ii < theGlyphVectorLength; ii++) {
      // Check if char is a tab or feed
      if (theSegment.array[theSegment.offset + ii] == '\t') {
        theCharString = "<tab>";
      } else if (theSegment.array[theSegment.offset + ii] == '\n') {
        theCharString = "<feed>";
      } else {
        // Convert char to string
        theCharString = Character.toString (theSegment.array[theSegment.offset + ii]);
      }

      theBuffer.append(new StringBuilder(String.valueOf(ii)).append("[").append((int)theGlyphVector.getGlyphPosition(ii).getX()).append("]").append(theCharString).append(" ").toString());
      if (ii > 0 && ii % 20 == 0) theBuffer.append("\n     ");
    }

    // Add end position after last glyph
    theBuffer.append(new StringBuilder("end[").append((int)theGlyphVector.getGlyphPosition(theGlyphVectorLength).getX()).append("] ").toString());

    return theBuffer.toString();
  }


}

package jpdf.printer.text;

import java.awt.Rectangle;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
 * Utility methods for the views of text components, used for example to find page breaks.
 */
public class ViewUtility
  {

  /**
   * Finds the character whose bottom is the lowest in the text component, in a range of
   * characters. Of characters with the same bottom, the first one is returned.
   *
   * @param theTextComponent the text component
   * @param theStartCharOffset the offset of the first character of the range
   * @param theEndCharOffset the offset of the last character of the range (included)
   * @return the offset of the character with the lowest bottom; the start offset (at least 0)
   *         when the range is empty
   * @throws BadLocationException if an offset is not in the document
   */
  public static int getLowestBottomCharOffset( JTextComponent theTextComponent,
    int theStartCharOffset, int theEndCharOffset )
    throws BadLocationException
    {
    Rectangle theCharRectangle = null;
    // A negative start is clamped to 0. If no character yields a rectangle, this clamped start is
    // returned.
    int theLowestCharOffset = Math.max( theStartCharOffset, 0 ),
      theLowestBottom = Integer.MIN_VALUE, theCharBottom = 0;

    // The end offset is included, so a range from 3 to 3 still checks one character.
    for ( int ii = theLowestCharOffset; ii <= theEndCharOffset; ii++ )
      {
      theCharRectangle = theTextComponent.modelToView( ii );

      // modelToView gives null while the component has no layout yet; such characters are skipped.
      if ( theCharRectangle != null )
        {
        theCharBottom = theCharRectangle.y + theCharRectangle.height;

        // The strict comparison keeps the first of equal bottoms: for bottoms 20, 35, 35 the
        // second character is returned.
        if ( theCharBottom > theLowestBottom )
          {
          theLowestBottom = theCharBottom;
          theLowestCharOffset = ii;
          }
        }
      }

    return theLowestCharOffset;
    }

  /**
   * Gets the view before the given view in its parent view.
   *
   * @param theView the view
   * @return the preceding sibling view, or <code>null</code> if the view is the first one or has
   *         no parent
   */
  public static View getPrecedingSiblingView( View theView )
    {
    View theParentView = theView.getParent();

    if ( theParentView == null )
      {
      return null;
      }

    // The first child has no predecessor, so the search starts at 1. Views are matched by
    // identity.
    for ( int ii = 1; ii < theParentView.getViewCount(); ii++ )
      {
      if ( theParentView.getView( ii ) == theView )
        {
        return theParentView.getView( ii - 1 );
        }
      }

    return null;
    }

  /**
   * Gets the document text that a view displays.
   *
   * @param theView the view
   * @return the text from the start offset to the end offset of the view, without the implied
   *         break after the end of the document
   * @throws BadLocationException if the view's range is not in the document
   */
  public static String getViewText( View theView )
    throws BadLocationException
    {
    Document theDocument = theView.getDocument();
    // A view can end one past the document length, at the implied break, and the clamp drops that.
    // For a length of 10 and a view from 8 to 11, two characters are read from 8. The max with 0
    // keeps the length from going negative.
    int theStartOffset = theView.getStartOffset(),
      theEndOffset = Math.min( theView.getEndOffset(), theDocument.getLength() );

    return theDocument.getText( theStartOffset, Math.max( theEndOffset - theStartOffset, 0 ) );
    }

  }

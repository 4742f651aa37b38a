/*
 * Chooses vertical page-break positions for HTML laid out in a Swing text component.
 * adjustCandidatePageBreak walks down the view tree at the character offset where a page would be
 * cut. At the first block-like view it either moves the break down to that block's bottom, if the
 * bottom fits under the maximum break, or up to its top, if the space left on the page stays
 * within a limit from BreakAdjustmentPreferences. It then keeps a preceding header with what
 * follows, or pulls the break up to the next content element. The other public methods find views
 * by element name and text and report their tops, or report the body's bottom. All edges come from
 * modelToView rectangles widened by CSS padding, border and margin read from view attributes.
 */
package jpdf.printer.text.html;

import java.awt.Rectangle;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.plaf.basic.BasicTextUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.CompositeView;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;

import jpdf.manage.PrintManager;
import jpdf.printer.text.ViewUtility;

/**
 * Holds only static helpers; the private constructor below keeps it from being instantiated.
 * getViewText, getLowestBottomCharOffset and getPrecedingSiblingView are called unqualified and
 * are inherited from ViewUtility.
 */
public class HtmlViewUtility extends ViewUtility
  {

  /**
   * Limits on the empty space a moved break may leave at the foot of a page, one limit per kind of
   * element. A break is pulled up to an element's top only when the maximum break minus that top
   * is at most the matching limit. The values share the coordinates used for page breaks.
   */
  public static class BreakAdjustmentPreferences
    {
    /**
     * Also bounds the post-loop step that keeps a preceding header on the same page as the content
     * that follows it.
     */
    public int maxEmptySpaceForHeaderElement = 144;
    /**
     * Applied to the sibling just before a dd view, so that view and its dd are moved to the next
     * page together.
     */
    public int maxEmptySpaceForDefinitionTermElement = 108;
    /**
     * Used only for a table that is not nested inside another table already passed on the way
     * down.
     */
    public int maxEmptySpaceForTableElement = 108;
    /**
     * Used for views whose class is a Swing HTML TableView or one of its nested view classes.
     */
    public int maxEmptySpaceForTableRowElement = 72;
    /**
     * Bounds how far the break may be pulled up to the top of the next content element once
     * nothing else has moved it.
     */
    public int maxEmptySpaceForTopMargin = 80;
    public int maxEmptySpaceForOtherBlockElement = 36;
    }

  private HtmlViewUtility()
    {
    }//end constructor

  /**
   * Same as the full overload, but uses a freshly built set of default limits for each call.
   */
  public static int adjustCandidatePageBreak( JTextComponent theTextComponent,
    int thePageIndex, int theBreakCharOffset, int theCandidatePageBreak,
    int theMaximumPageBreak )
    {
    return adjustCandidatePageBreak( theTextComponent, thePageIndex,
      theBreakCharOffset, theCandidatePageBreak, theMaximumPageBreak,
      new BreakAdjustmentPreferences() );
    }

  /**
   * Returns the adjusted break: the candidate itself, a block bottom no greater than
   * theMaximumPageBreak, or the top of a block, header or following element. Any Throwable is
   * passed to PrintManager.handleException and the unchanged candidate is returned. The UI must be
   * a BasicTextUI, or the cast fails before the try block.
   */
  public static int adjustCandidatePageBreak( JTextComponent theTextComponent,
    int thePageIndex, int theBreakCharOffset, int theCandidatePageBreak,
    int theMaximumPageBreak, BreakAdjustmentPreferences thePreferences )
    {
    // A small pad added to bottoms and taken off tops, so the break line falls just outside an
    // element's edge instead of on it.
    final int CHOP_ADJUST = 2;

    String theElementName = null;

    View theRootView
             = ( ( BasicTextUI )theTextComponent.getUI() ).getRootView(
       theTextComponent ),
      theParentView = theRootView,
      theChildView = null,
      theAssociatedView = null;

    boolean isPageBlockView = false,
            isHeaderView = false,
            isTableView = false,
            isTableComponentView = false,
            isInsideTableView = false;

    int theViewIndex = 0,
      theAdjustedPageBreak = theCandidatePageBreak,
      theViewTop = 0,
      theEmptySpace = 0,
      theMaxEmptySpace = 0,
      theViewBottom = 0,
      theTextTop = 0;

    // Each pass goes one level deeper at theBreakCharOffset until a block view settles the break
    // or no child holds the offset. Backward bias selects the child holding the character just
    // before the offset.
    while ( theViewIndex >= 0 )
      {
      // Find the View at theBreakCharOffset under the current parent.
      // If the View is not a BlockView, work downward in the View hierarchy.
      theViewIndex
        = theParentView.getViewIndex( theBreakCharOffset, Position.Bias.Backward );

      if ( theViewIndex < 0 )
        {
        break;
        }

      theChildView = theParentView.getView( theViewIndex );

      // Determine whether this View is a BlockView.
      theElementName = theChildView.getElement().getName();

      // A center element is skipped in favour of its first child, so the content it wraps is
      // classified instead.
      if ( theElementName.equals( "center" )
        && ( ( CompositeView )theChildView ).getViewCount() > 0 )
        {
        theChildView =
          ( ( CompositeView )theChildView ).getView( 0 );
        theElementName = theChildView.getElement().getName();
        }

      // Any two-letter name starting with 'h' counts as a header, for example "h3"; "hr" also
      // matches.
      isHeaderView = theElementName.length() == 2
        && theElementName.charAt( 0 ) == 'h';

      isTableView = theElementName.equals( "table" );

      // Compares class names rather than using instanceof, so TableView's nested view classes
      // (their names begin with the same text) are caught as well.
      isTableComponentView
        = theChildView.getClass().getName().indexOf( "swing.text.html.TableView" ) >= 0;

      // Views that are not block-like are walked through on the way down and never used for
      // adjustment.
      isPageBlockView = isHeaderView
        || isTableComponentView
        || ( theChildView instanceof BlockView );

      if ( isPageBlockView )
        {
        try
          {
          // Compute the bottom of this child View, including the outer margin
          // when it has a bottom border.
          if ( getBottomBorderWidth( theChildView ) > 0 )
            {
            theViewBottom = computeViewBottom( theTextComponent, theChildView,
              true ) + CHOP_ADJUST;
            }
          else
            {
            theViewBottom = computeViewBottom( theTextComponent, theChildView,
              false ) + CHOP_ADJUST;
            }

          // The whole block ends on this page. For example, with a candidate of 700 and a maximum
          // of 720, a bottom of 712 gives a break at 712, while a bottom of 690 leaves 700. A
          // bottom of -1, returned for an empty view, takes the else branch.
          if ( theViewBottom > 0 && theViewBottom <= theMaximumPageBreak )
            {
            // The theViewBottom is less than or equal to the maximum page break,
            // this is a good page break candidate.
            if ( theElementName.equals( "html" ) )
              {
              theAdjustedPageBreak = theMaximumPageBreak;

              break;
              }

            // In this branch the break only ever moves down, toward the maximum.
            if ( theViewBottom > theCandidatePageBreak )
              {
              theAdjustedPageBreak = theViewBottom;
              }

            break;
            }
          else
            {
            // Attempt to adjust theCandidatePageBreak to reduce dangling content.
            if ( isHeaderView )
              {
              // The limit is picked by kind: header, outer table, table component, or any other
              // block.
              theMaxEmptySpace
                = thePreferences.maxEmptySpaceForHeaderElement;
              }
            else if ( isTableView && !isInsideTableView )
              {
              theMaxEmptySpace
                = thePreferences.maxEmptySpaceForTableElement;
              }
            else if ( isTableComponentView )
              {
              theMaxEmptySpace
                = thePreferences.maxEmptySpaceForTableRowElement;
              }
            else
              {
              theMaxEmptySpace
                = thePreferences.maxEmptySpaceForOtherBlockElement;
              }

            // For everything except table components, the top of the view's first text line
            // decides whether it lies across the candidate at all.
            if ( !isTableComponentView )
              {
              theTextTop
                = theTextComponent.modelToView( theChildView.getStartOffset() ).y;

              if ( theTextTop > theCandidatePageBreak )
                {
                // The View starts below the theCandidatePageBreak.  Stop adjusting.
                break;
                }

              // Lowering theCandidatePageBreak leaves theAdjustedPageBreak unchanged, so the two
              // now differ. The following-content step after the loop is therefore skipped, and
              // the header test measures from the lowered value.
              if ( theTextTop == theCandidatePageBreak )
                {
                // The View starts on the theCandidatePageBreak.  Break right above this View.
                theCandidatePageBreak -= 2;

                break;
                }
              }

            // Table components are measured with their outer margin; a bordered one is lifted a
            // further CHOP_ADJUST so its top border stays whole.
            if ( isTableComponentView )
              {
              theViewTop = computeViewTop( theTextComponent, theChildView,
                true );

              if ( getTopBorderWidth( theChildView ) > 0 )
                {
                theViewTop -= CHOP_ADJUST;
                }
              }
            else
              {
              theViewTop = computeViewTop( theTextComponent, theChildView,
                false );
              }

            // computeViewTop returns 0 for a view at offset 0, so such a view is walked into
            // rather than used as a break.
            if ( theViewTop > 0 )
              {
              if ( theViewTop > theCandidatePageBreak )
                {
                break;
                }

              // For example, with a maximum of 720 and a top of 660 the empty space is 60. That
              // exceeds the default 36 for a plain block, so the walk goes deeper, but fits the
              // row limit of 72, so a row would move the break to 660.
              theEmptySpace = theMaximumPageBreak - theViewTop;

              if ( theEmptySpace <= theMaxEmptySpace )
                {
                theAdjustedPageBreak = theViewTop;

                // Looks at the view itself if it is a dd, otherwise at its nearest dd ancestor.
                theAssociatedView = theElementName.equals( "dd" ) ? theChildView
                  : getContainingView( theChildView, "dd" );

                if ( theAssociatedView != null )
                  {
                  //Move break to keep definition term element with definition element.
                  theAssociatedView
                    = getPrecedingSiblingView( theAssociatedView );
                  theViewTop = computeViewTop( theTextComponent, theAssociatedView,
                    true );

                  if ( theViewTop > theCandidatePageBreak )
                    {
                    break;
                    }

                  theEmptySpace = theMaximumPageBreak - theViewTop;

                  if ( theEmptySpace
                    <= thePreferences.maxEmptySpaceForDefinitionTermElement )
                    {
                    theAdjustedPageBreak = theViewTop;
                    theChildView = theAssociatedView;
                    }
                  }//end if (typicallly dt element)

                // Once a block has moved the break, no deeper view is examined.
                break;
                }//end if
              }//end if
            }//end else
          }//end try
        catch ( Throwable theEx )
          {
          // Recover and return theCandidatePageBreak.
          PrintManager.handleException( theEx, false );

          // Any failure while measuring abandons the adjustment and gives back the caller's
          // candidate.
          return theCandidatePageBreak;
          }
        }

      // Not settled at this level, so the chosen child becomes the parent for the next pass.
      theParentView = theChildView;

      // After passing through a table, nested tables no longer use the outer-table limit.
      if ( theElementName.equals( "table" ) )
        {
        isInsideTableView = true;
        }
      }//end while (loop through child Views for adjustable break)

    // Keep a preceding header with the content that follows it, or move the
    // break above following content near the bottom of the page.
    try
      {
      //Keep sub-heading with title duplet.
      theAssociatedView
        = getPrecedingHeaderView( theTextComponent, theRootView,
          theChildView, theAdjustedPageBreak );

      // When a header lies above the break, the break moves just over it if its text starts within
      // the header limit of the candidate. For example, a header at 600 with a candidate of 700
      // gives 100, which is at most 144, so the break becomes 598.
      if ( theAssociatedView != null )
        {
        theTextTop = theTextComponent.modelToView( theAssociatedView.getStartOffset() ).y;

        if ( theCandidatePageBreak - theTextTop
          <= thePreferences.maxEmptySpaceForHeaderElement
          && theTextTop < theAdjustedPageBreak )
          {
          theAdjustedPageBreak = theTextTop - CHOP_ADJUST;
          }
        }

      // Runs only when no earlier step has moved the break.
      if ( theAdjustedPageBreak == theCandidatePageBreak )
        {
        //Adjust break to the top of the following content element.
        theAssociatedView = getFollowingContentView( theRootView,
          theChildView );

        if ( theAssociatedView != null )
          {
          // The top includes the outer margin and is lifted by CHOP_ADJUST. For example, a top of
          // 650 with a maximum of 720 leaves 70, which is at most 80, so the break moves to 650.
          theViewTop = computeViewTop( theTextComponent, theAssociatedView,
            true ) - CHOP_ADJUST;

          if ( theViewTop < theAdjustedPageBreak )
            {
            theEmptySpace = theMaximumPageBreak - theViewTop;

            if ( theEmptySpace
              <= thePreferences.maxEmptySpaceForTopMargin )
              {
              theAdjustedPageBreak = theViewTop;
              }
            }//end if
          }//end if
        }//end if

      return theAdjustedPageBreak;
      }//end try
    catch ( Throwable theEx )
      {
      // Recover and return theCandidatePageBreak.
      PrintManager.handleException( theEx, false );

      return theCandidatePageBreak;
      }
    }//end method adjustCandidatePageBreak()

  /**
   * Finds the first matching view in document order and returns its top without outer margin.
   * Returns -1 when no view matches or measuring fails.
   */
  public static int computeElementViewTopBreak( JTextComponent
    theTextComponent, String theTargetElementName,
    String theTargetElementText )
    {
    View theTargetView = null;
    int theBreak = -1;

    theTargetView = findView( theTextComponent, theTargetElementName,
      theTargetElementText );

    if ( theTargetView == null )
      {
      return -1;
      }

    try
      {
      theBreak = computeViewTop( theTextComponent, theTargetView, false );
      }
    catch ( BadLocationException e )
      {
      }

    return theBreak;
    }//end method computeElementViewTopBreak()

  /**
   * Returns the tops of all views with this element name, in document order. A matching view's
   * descendants are not searched.
   */
  public static int[] computeElementViewTopBreaks( JTextComponent
    theTextComponent, String theTargetElementName )
    {
    View theRootView
      = theTextComponent.getUI().getRootView( theTextComponent );
    Vector theBreakVector = new Vector();
    int[] theBreakArray = null;
    Integer theBreak = null;

    // Element names are compared exactly in the recursion, so the argument is lower-cased and
    // trimmed first.
    theTargetElementName = theTargetElementName.toLowerCase().trim();

    computeElementViewTopBreaks( theTextComponent,
      theRootView, theTargetElementName, theBreakVector );

    theBreakArray = new int[theBreakVector.size()];

    for ( int ii = 0; ii < theBreakArray.length; ii++ )
      {
      theBreak = ( Integer )theBreakVector.elementAt( ii );
      theBreakArray[ii] = theBreak;
      }

    return theBreakArray;
    }//end method computeElementViewTopBreaks()

  /**
   * The whole trimmed text of a view must match the pattern (matches(), not find()).
   * Pattern.compile throws to the caller on bad syntax.
   */
  public static int[] computeElementViewTopBreaks( JTextComponent
    theTextComponent, String theTargetElementName,
    String theTargetElementTextPattern )
    {
    Pattern theTargetTextPattern = null;
    View theRootView
      = theTextComponent.getUI().getRootView( theTextComponent );
    Vector theBreakVector = new Vector();
    int[] theBreakArray = null;
    Integer theBreak = null;

    theTargetTextPattern = Pattern.compile( theTargetElementTextPattern );
    theTargetElementName = theTargetElementName.toLowerCase().trim();

    computeElementViewTopBreaks( theTextComponent,
      theRootView, theTargetElementName, theTargetTextPattern,
      theBreakVector );

    theBreakArray = new int[theBreakVector.size()];

    for ( int ii = 0; ii < theBreakArray.length; ii++ )
      {
      theBreak = ( Integer )theBreakVector.elementAt( ii );
      theBreakArray[ii] = theBreak;
      }

    return theBreakArray;
    }//end method computeElementViewTopBreaks()

  /**
   * Only the name is trimmed here; it is not lower-cased, unlike in the
   * computeElementViewTopBreaks overloads.
   */
  public static View findView( JTextComponent theTextComponent,
    String theTargetElementName, String theTargetElementText )
    {
    View theRootView
      = theTextComponent.getUI().getRootView( theTextComponent );

    theTargetElementName = theTargetElementName.trim();

    return findView( theRootView, theTargetElementName, theTargetElementText );
    }

  /**
   * Takes the bottom edge of the last child of the root view's first child. Passing an empty
   * rectangle at the origin makes the result relative to that view's own origin. Returns 0 when
   * there are no children and -1 when no allocation is given.
   */
  public static int getBodyViewBottom( JTextComponent theTextComponent )
    {
    Rectangle theRectangle = null;

    View theRootView
             = ( ( BasicTextUI )theTextComponent.getUI() ).getRootView(
       theTextComponent ).getView( 0 );

    int theBottom = 0, theChildCount = 0;

    theChildCount = ( ( CompositeView )theRootView ).getViewCount();

    if ( theChildCount > 0 )
      {
      theRectangle
        = ( Rectangle )theRootView.getChildAllocation( theChildCount - 1,
          new Rectangle() );

      if ( theRectangle == null )
        {
        theBottom = -1;
        }
      else
        {
        theBottom = theRectangle.y + theRectangle.height;
        }
      }

    return theBottom;
    }//end method getBodyViewBottom()

  /**
   * Walks the tree in pre-order, skipping content leaves. A view that matches is recorded and its
   * subtree is not entered; one whose top cannot be measured is dropped without error.
   */
  private static void computeElementViewTopBreaks( JTextComponent
    theTextComponent, View theParentView, String theTargetElementName,
    Vector theBreakVector )
    {
    String theViewElementName = theParentView.getElement().getName();
    View theChildView = null;
    int theChildViewCount = 0, theViewTop = 0;

    if ( theViewElementName.equals( theTargetElementName ) )
      {
      try
        {
        theViewTop = computeViewTop( theTextComponent, theParentView,
          false );
        theBreakVector.add( new Integer( theViewTop ) );
        }
      catch ( BadLocationException e )
        {
        }

      return;
      }

    theChildViewCount = theParentView.getViewCount();

    for ( int ii = 0; ii < theChildViewCount; ii++ )
      {
      theChildView = theParentView.getView( ii );

      if ( !theChildView.getElement().getName().equals( "content" ) )
        {
        //Skip "content" leaves.
        computeElementViewTopBreaks( theTextComponent, theChildView,
          theTargetElementName, theBreakVector );
        }
      }
    }//end method computeElementViewTopBreaks()

  /**
   * A name match whose text fails the pattern falls through to its children, so nested elements
   * with the same name can still match.
   */
  private static void computeElementViewTopBreaks( JTextComponent
    theTextComponent, View theParentView, String theTargetElementName,
    Pattern theTargetTextPattern, Vector theBreakVector )
    {
    String theViewElementName = theParentView.getElement().getName(),
      theViewElementText = null;
    View theChildView = null;
    int theChildViewCount = 0, theViewTop = 0;

    if ( theViewElementName.equals( theTargetElementName ) )
      {
      try
        {
        theViewElementText = getViewText( theParentView ).trim();

        if ( theTargetTextPattern.matcher(
          theViewElementText ).matches() )
          {
          theViewTop = computeViewTop( theTextComponent,
            theParentView, false );
          theBreakVector.add( new Integer( theViewTop ) );

          return;
          }
        }
      catch ( BadLocationException e )
        {
        }
      }

    theChildViewCount = theParentView.getViewCount();

    for ( int ii = 0; ii < theChildViewCount; ii++ )
      {
      theChildView = theParentView.getView( ii );

      if ( !theChildView.getElement().getName().equals( "content" ) )
        {
        //Skip "content" leaves.
        computeElementViewTopBreaks( theTextComponent, theChildView,
          theTargetElementName, theTargetTextPattern, theBreakVector );
        }
      }
    }//end method computeElementViewTopBreaks()

  /**
   * The end offset is exclusive and the view's last character is its line break, so the range
   * stops one character earlier. Returns -1 when that range is empty or ends at offset 0.
   */
  private static int computeViewBottom( JTextComponent
    theTextComponent, View theView, boolean isOuterMarginIncluded )
    throws BadLocationException
    {
    Rectangle theViewRectangle = null;

    int theStartCharOffset = theView.getStartOffset(),
      theEndCharOffset = theView.getEndOffset() - 1,
      theViewBottom = -1, theLowestCharOffset = 0;

    //The View doesn't include the final line-break, use the character before
    //the line-break.
    if ( theEndCharOffset > 0 && theEndCharOffset >= theStartCharOffset )
      {
      theLowestCharOffset
        = getLowestBottomCharOffset( theTextComponent, theStartCharOffset,
          theEndCharOffset );

      theViewRectangle = theTextComponent.modelToView( theLowestCharOffset );

      theViewBottom = theViewRectangle.y + theViewRectangle.height
        + computeViewBottomSpace( theView, isOuterMarginIncluded );
      }

    return theViewBottom;
    }

  /**
   * Adds the view's own bottom padding and border, plus MINIMUM_BOTTOM_MARGIN for a border when
   * the margin is left out, and its margin when included. It then adds padding, border and margin
   * for each view down the chain of last children. For example, 5px padding and a 1px border
   * without margin gives 10. The float sum is truncated to int.
   */
  private static int computeViewBottomSpace( View theParentView,
    boolean isOuterMarginIncluded )
    {
    final int MINIMUM_BOTTOM_MARGIN = 4;

    AttributeSet theAttributeSet = theParentView.getAttributes();
    View theChildView = null;
    Object theAttributeValue = null;
    float theBottomSpace = 0, theBorderWidth = 0;
    int theLastViewIndex = 0;

    theAttributeValue
      = theAttributeSet.getAttribute( CSS.Attribute.PADDING_BOTTOM );

    if ( theAttributeValue != null )
      {
      theBottomSpace += getCssLengthValue( theAttributeValue );
      }

    theAttributeValue
      = theAttributeSet.getAttribute( CSS.Attribute.BORDER_BOTTOM_WIDTH );

    if ( theAttributeValue != null )
      {
      theBorderWidth = getCssLengthValue( theAttributeValue );

      if ( theBorderWidth > 0 )
        {
        theBottomSpace += theBorderWidth;

        if ( !isOuterMarginIncluded )
          {
          theBottomSpace += MINIMUM_BOTTOM_MARGIN;
          }
        }
      }

    //Include bottom margin if isOuterMarginIncluded flag is true.
    if ( isOuterMarginIncluded )
      {
      theAttributeValue
        = theAttributeSet.getAttribute( CSS.Attribute.MARGIN_BOTTOM );

      if ( theAttributeValue != null )
        {
        theBottomSpace += getCssLengthValue( theAttributeValue );
        }
      }

    // Stops at a leaf or at a composite view with no children.
    while ( theParentView instanceof CompositeView )
      {
      theLastViewIndex = ( ( CompositeView )theParentView ).getViewCount() - 1;

      if ( theLastViewIndex < 0 )
        {
        break;
        }

      theChildView = ( ( CompositeView )theParentView ).getView( theLastViewIndex );

      theAttributeSet = theChildView.getAttributes();

      theAttributeValue
        = theAttributeSet.getAttribute( CSS.Attribute.PADDING_BOTTOM );

      if ( theAttributeValue != null )
        {
        theBottomSpace += getCssLengthValue( theAttributeValue );
        }

      theAttributeValue
        = theAttributeSet.getAttribute( CSS.Attribute.BORDER_BOTTOM_WIDTH );

      if ( theAttributeValue != null )
        {
        theBottomSpace += getCssLengthValue( theAttributeValue );
        }

      theAttributeValue
        = theAttributeSet.getAttribute( CSS.Attribute.MARGIN_BOTTOM );

      if ( theAttributeValue != null )
        {
        theBottomSpace += getCssLengthValue( theAttributeValue );
        }

      theParentView = theChildView;
      }

    return ( int )theBottomSpace;
    }//end method computeViewBottomSpace()

  /**
   * A view starting at offset 0 returns 0, and callers treat 0 as no usable top.
   */
  private static int computeViewTop( JTextComponent theTextComponent,
    View theView, boolean isOuterMarginIncluded )
    throws BadLocationException
    {
    Rectangle theViewRectangle = null;

    int theViewCharOffset = theView.getStartOffset(),
      theViewTop = 0;

    if ( theViewCharOffset > 0 )
      {
      theViewRectangle = theTextComponent.modelToView( theViewCharOffset );
      theViewTop = theViewRectangle.y
        - computeViewTopSpace( theView, isOuterMarginIncluded );
      }

    return theViewTop;
    }//end computeViewTop()

  /**
   * Mirrors computeViewBottomSpace with top values, following the chain of first children instead
   * of last children.
   */
  private static int computeViewTopSpace( View theParentView,
    boolean isOuterMarginIncluded )
    {
    final int MINIMUM_TOP_MARGIN = 4;

    AttributeSet theAttributeSet = theParentView.getAttributes();
    View theChildView = null;
    Object theAttributeValue = null;
    float theTopSpace = 0, theBorderWidth = 0;

    theAttributeValue
      = theAttributeSet.getAttribute( CSS.Attribute.PADDING_TOP );

    if ( theAttributeValue != null )
      {
      theTopSpace += getCssLengthValue( theAttributeValue );
      }

    theAttributeValue
      = theAttributeSet.getAttribute( CSS.Attribute.BORDER_TOP_WIDTH );

    if ( theAttributeValue != null )
      {
      theBorderWidth = getCssLengthValue( theAttributeValue );

      if ( theBorderWidth > 0 )
        {
        theTopSpace += theBorderWidth;

        if ( !isOuterMarginIncluded )
          {
          theTopSpace += MINIMUM_TOP_MARGIN;
          }
        }
      }

    //Include top margin if isOuterMarginIncluded flag is true.
    if ( isOuterMarginIncluded )
      {
      theAttributeValue
        = theAttributeSet.getAttribute( CSS.Attribute.MARGIN_TOP );

      if ( theAttributeValue != null )
        {
        theTopSpace += getCssLengthValue( theAttributeValue );
        }
      }

    while ( theParentView instanceof CompositeView
      && ( ( CompositeView )theParentView ).getViewCount() != 0 )
      {
      theChildView = ( ( CompositeView )theParentView ).getView( 0 );
      theAttributeSet = theChildView.getAttributes();

      theAttributeValue
        = theAttributeSet.getAttribute( CSS.Attribute.PADDING_TOP );

      if ( theAttributeValue != null )
        {
        theTopSpace += getCssLengthValue( theAttributeValue );
        }

      theAttributeValue
        = theAttributeSet.getAttribute( CSS.Attribute.BORDER_TOP_WIDTH );

      if ( theAttributeValue != null )
        {
        theTopSpace += getCssLengthValue( theAttributeValue );
        }

      theAttributeValue
        = theAttributeSet.getAttribute( CSS.Attribute.MARGIN_TOP );

      if ( theAttributeValue != null )
        {
        theTopSpace += getCssLengthValue( theAttributeValue );
        }

      theParentView = theChildView;
      }

    return ( int )theTopSpace;
    }//end method computeViewTopSpace()

  /**
   * Pre-order search: a name match whose trimmed text differs is still searched below, and the
   * first hit stops the loop.
   */
  private static View findView( View theParentView,
    String theTargetElementName, String theTargetElementText )
    {
    String theViewElementName = theParentView.getElement().getName(),
      theViewElementText = null;
    View theChildView = null, theFoundView = null;
    int theChildViewCount = 0;

    if ( theViewElementName.equals( theTargetElementName ) )
      {
      try
        {
        theViewElementText = getViewText( theParentView ).trim();

        if ( theTargetElementText.equals( theViewElementText ) )
          {
          return theParentView;
          }
        }
      catch ( BadLocationException e )
        {
        }
      }

    theChildViewCount = theParentView.getViewCount();

    for ( int ii = 0; ii < theChildViewCount; ii++ )
      {
      theChildView = theParentView.getView( ii );

      if ( !theChildView.getElement().getName().equals( "content" ) )
        {
        //Skip "content" leaves.
        theFoundView = findView( theChildView, theTargetElementName, theTargetElementText );

        if ( theFoundView != null )
          {
          break;
          }
        }
      }

    return theFoundView;
    }//end method findView()

  private static float getBottomBorderWidth( View theView )
    {
    AttributeSet theAttributeSet = theView.getAttributes();
    Object theAttributeValue = null;
    float theWidth = 0;

    theAttributeValue
      = theAttributeSet.getAttribute( CSS.Attribute.BORDER_BOTTOM_WIDTH );

    if ( theAttributeValue != null )
      {
      theWidth = getCssLengthValue( theAttributeValue );
      }

    return theWidth;
    }//end method getBottomBorderWidth()

  /**
   * Searches strict ancestors only, so a view whose own name matches is not returned; returns null
   * when no ancestor matches.
   */
  private static View getContainingView( View theView,
    String theContainingElementName )
    {
    String theElementName = null;
    View theParentView = theView.getParent(), theContainingView = null;

    while ( theParentView != null )
      {
      theElementName = theParentView.getElement().getName();

      if ( theElementName.equals( theContainingElementName ) )
        {
        theContainingView = theParentView;

        break;
        }//end if

      theParentView = theParentView.getParent();
      }

    return theContainingView;
    }//end getContainingView()

  /**
   * Only a trailing "px" is stripped, so values with other units fail to parse and count as 0. For
   * example, "12px" gives 12 and "1.5em" gives 0.
   */
  private static float getCssLengthValue( Object theAttributeValue )
    {
    String theValueString = theAttributeValue.toString();
    float theLengthValue = 0;

    if ( theValueString.endsWith( "px" ) )
      {
      theValueString = theValueString.substring( 0, theValueString.length()
        - 2 );
      }

    try
      {
      theLengthValue = Float.valueOf( theValueString ).floatValue();
      }
    catch ( NumberFormatException theEx )
      {
      theLengthValue = 0;
      }

    return theLengthValue;
    }//end method getCssLengthValue()

  /**
   * Looks at the offset one past the view's exclusive end and walks down until it reaches a view
   * that starts at or after it. If the walk ends with no child at that offset inside an img view,
   * the img is returned. Returns null when the offset is not before the root's end.
   */
  private static View getFollowingContentView( View theRootView, View theView )
    {
    View theParentView = theRootView, thePositionView = null,
      theFollowingContentView = null;

    int theViewCharOffset = theView.getEndOffset() + 1, theViewIndex = 0;

    if ( theViewCharOffset < theRootView.getEndOffset() )
      {
      while ( theViewIndex >= 0 )
        {
        //Find following content element under body - sibling of top-level div in
        //body and of img element.
        theViewIndex = theParentView.getViewIndex( theViewCharOffset,
          Position.Bias.Backward );

        if ( theViewIndex < 0 )
          {
          if ( theParentView.getElement().getName().equals( "img" ) )
            {
            theFollowingContentView = theParentView;
            }

          break;
          }
        else
          {
          thePositionView = theParentView.getView( theViewIndex );

          if ( thePositionView.getStartOffset() >= theViewCharOffset )
            {
            theFollowingContentView = thePositionView;

            break;
            }

          theParentView = thePositionView;
          }
        }//end while
      }//end if

    return theFollowingContentView;
    }//end method getFollowingContentView()

  /**
   * Steps back one character at a time from the one before theCharOffset. It returns the first
   * whose line bottom is at or above the page break, or theCharOffset itself when none qualifies.
   * Cost grows with the distance scanned.
   */
  private static int getPrecedingCharOffsetAbove( JTextComponent
    theTextComponent, int theCharOffset, int thePageBreak )
    throws BadLocationException
    {
    Rectangle theOffsetRectangle = null;

    for ( int theOffset = theCharOffset - 1; theOffset >= 0; theOffset-- )
      {
      theOffsetRectangle = theTextComponent.modelToView( theOffset );

      if ( theOffsetRectangle.y + theOffsetRectangle.height - 1
        <= thePageBreak )
        {
        theCharOffset = theOffset;

        break;
        }
      }//end for

    return theCharOffset;
    }//end getPrecedingCharOffsetAbove()

  /**
   * Uses the same two-letter 'h' test as the main loop, walking down at the found offset until a
   * header appears. Returns null when the offset is 0.
   */
  private static View getPrecedingHeaderView( JTextComponent theTextComponent,
    View theRootView, View theView, int thePageBreak )
    throws BadLocationException
    {
    String theElementName = null;

    View theParentView = theRootView, thePrecedingView = null,
      theHeaderPrecedingView = null;

    int theViewCharOffset = 0, theViewIndex = 0;

    // Find the character offset above the top of theView
    // which is at or above the page break.
    theViewCharOffset
      = getPrecedingCharOffsetAbove( theTextComponent,
        theView.getStartOffset(), thePageBreak );

    if ( theViewCharOffset > 0 )
      {
      while ( theViewIndex >= 0 )
        {
        //Find preceding header element - H1..H6 preceding theView - siblings
        theViewIndex = theParentView.getViewIndex( theViewCharOffset,
          Position.Bias.Backward );

        if ( theViewIndex < 0 )
          {
          break;
          }
        else
          {
          thePrecedingView = theParentView.getView( theViewIndex );
          theElementName = thePrecedingView.getElement().getName();

          if ( theElementName.length() == 2 && theElementName.charAt( 0 ) == 'h' )
            {
            theHeaderPrecedingView = thePrecedingView;

            break;
            }

          theParentView = thePrecedingView;
          }
        }
      }//end if

    return theHeaderPrecedingView;
    }//end method getPrecedingHeaderView()

  private static float getTopBorderWidth( View theView )
    {
    AttributeSet theAttributeSet = theView.getAttributes();
    Object theAttributeValue = null;
    float theWidth = 0;

    theAttributeValue
      = theAttributeSet.getAttribute( CSS.Attribute.BORDER_TOP_WIDTH );

    if ( theAttributeValue != null )
      {
      theWidth = getCssLengthValue( theAttributeValue );
      }

    return theWidth;
    }//end method getTopBorderWidth()

  }

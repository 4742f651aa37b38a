package jpdf.attribute;

import java.awt.Graphics2D;

import javax.print.attribute.Attribute;

import jpdf.manage.PrintParameterHolder;

/**
 * Class identifying a page header that prints two other headers
 * one above the other: The second header's starting position is the
 * previous header's ending position.
 *
 * @see     PageHeadOddEven
 * @see     PageHeaderAttribute
 */
public class PageHeadTwin
     implements PageHeaderAttribute,
                CloneableValueAttribute {


  /**
   * The serialVersionUID for this class.
   */
  private static final long serialVersionUID = 120L;


  /**
   * The top header, followed by the bottom header
   */
  final PageHeaderAttribute[] HEADER_ATTRIBUTE;


  /**
   * Construct a PageHeadTwin instance. Both the top and bottom headers must
   * be specified.
   *
   * @param  theTopPageHeader     The header above the bottom header
   * @param  theBottomPageHeader  The header below the top header
   */
  public PageHeadTwin( PageHeaderAttribute theTopPageHeader,
                       PageHeaderAttribute theBottomPageHeader ) {

    // Both headers are required, since every method reads both array slots without a null check.
    if ( (theTopPageHeader == null) || (theBottomPageHeader == null) ) {
      String theMsg = "Both the Top and Bottom headers must be specified.";
      throw new IllegalArgumentException( theMsg );
    }

    HEADER_ATTRIBUTE = new PageHeaderAttribute[] { theTopPageHeader, theBottomPageHeader };
  }   // end constructor( PageHeaderAttribute, PageHeaderAttribute )


  /**
   * Test if a clone is needed.
   *
   * @return  A clone of this class, cloning the cloneable
   *     instances in the array (if any); otherwise return
   *     this instance.
   */
  public Attribute cloneAttribute() {

    // This uses the same cloning rule as PageHeadOddEven: a new wrapper is built only if an inner
    // header is cloneable, otherwise this instance is shared.
    PageHeaderAttribute[] theHeaderAttribute = new PageHeaderAttribute[2];
    boolean isToClone = false;
    for ( int ii = 0; ii < 2; ii++ ) {
      if ( HEADER_ATTRIBUTE[ii] instanceof CloneableValueAttribute ) {
        theHeaderAttribute[ii] =
                (PageHeaderAttribute) ((CloneableValueAttribute) HEADER_ATTRIBUTE[ii]).cloneAttribute();
        isToClone = true;
      }
      else {
        theHeaderAttribute[ii] = HEADER_ATTRIBUTE[ii];
      }
    }

    return (isToClone ? new PageHeadTwin( theHeaderAttribute[0], theHeaderAttribute[1] ) : this);
  }   // end method cloneAttribute()


  /**
   * Compare with the argument.
   *
   * @param  theObject    Object with which to compare.
   * @return  {@code true} if {@code theObject} is the same as
   *          this instance; {@code false} otherwise.
   */
  public boolean equals( Object theObject ) {

    if ( ! (theObject instanceof PageHeadTwin) ) return false;
    // Equality depends on order, so the same two headers with top and bottom swapped are not
    // equal.
    if ( ! HEADER_ATTRIBUTE[0].equals( ((PageHeadTwin) theObject).HEADER_ATTRIBUTE[0] ) ) {
      return false;
    }
    if ( ! HEADER_ATTRIBUTE[1].equals( ((PageHeadTwin) theObject).HEADER_ATTRIBUTE[1] ) ) {
      return false;
    }

    return true;
  }   // end method equals( Object )


  /**
   * Get the printing attribute class which is to be used as the "category"
   * for this printing attribute value.
   * <p>
   * For class PageHeadTwin and any vendor-defined subclasses, the
   * category is interface PageHeaderAttribute.
   *
   * @return  Printing attribute class (category), an instance of class
   *          {@link Class java.lang.Class}.
   */
  public final Class getCategory() {

    return PageHeaderAttribute.class;
  }


  /**
   * Get the printing attribute name.
   *
   * @return  Attribute name
   */
  public final String getName() {

    return "@page-head-twin";
  }


  /**
   * Get the required height of the header for the specified page.
   *
   * @param  theAvailableWidth      The width on the page for the header,
   *                                excluding left and right margins
   * @param  thePrintParamHolder    The parameter values of the document
   *                                being printed
   * @return  The height of the header
   * @see    #print( Graphics2D, int, int, int, PrintParameterHolder )
   */
  public int getRequiredHeight( int theAvailableWidth,
                                PrintParameterHolder thePrintParamHolder ) {

    // The required height is the sum of both headers, matching the stacking in print; for example,
    // 20 plus 15 reserves 35.
    int theTopHeight =
            HEADER_ATTRIBUTE[0].getRequiredHeight( theAvailableWidth, thePrintParamHolder );
    int theBottomHeight =
           HEADER_ATTRIBUTE[1].getRequiredHeight( theAvailableWidth, thePrintParamHolder );

    return (theTopHeight + theBottomHeight);
  }   // end method getRequiredHeight( int, PrintParameterHolder )


  /**
   * Returns a hash code value for this header.
   * <p>
   * The hash code is calculated by 'ORing' together the hash codes
   * of the two headers.
   *
   * @return A hash code value for this object.
   */
  public int hashCode() {

    // The hash is symmetric in the two headers even though equals depends on their order; equal
    // objects still hash the same.
    return (HEADER_ATTRIBUTE[0].hashCode() | HEADER_ATTRIBUTE[1].hashCode());
  }   // end method hashCode()


  /**
   * Print the page header.
   *
   * @param  the2DGraphics          The 2D Graphic object
   * @param  theAvailableWidth      The width on the page for the header,
   *                                excluding left and right margins
   * @param  theXShift              The x_coordinate of the left margin
   * @param  theYShift              The y_coordinate of the top margin
   * @param  thePrintParamHolder    The parameter values of the document
   *                                being printed
   * @return  The printed height of the header
   */
  public int print( Graphics2D the2DGraphics,
                    int theAvailableWidth,
                    int theXShift,
                    int theYShift,
                    PrintParameterHolder thePrintParamHolder ) {

    int theTopHeight = 0;
    int theBottomHeight = 0;

    // Print the top header
    theTopHeight =
            HEADER_ATTRIBUTE[0].print( the2DGraphics,
                                       theAvailableWidth,
                                       theXShift,
                                       theYShift,
                                       thePrintParamHolder );

    // Translate the y-shift and print the bottom header
    theYShift += theTopHeight;
    // The bottom header starts where the top one reported it ended; for example, a y-shift of 50
    // and a top height of 20 starts the bottom at 70.
    theBottomHeight =
            HEADER_ATTRIBUTE[1].print( the2DGraphics,
                                       theAvailableWidth,
                                       theXShift,
                                       theYShift,
                                       thePrintParamHolder );

    // The returned sum is the printed height, which can differ from getRequiredHeight if an inner
    // header prints a height other than the one it reported.
    return theTopHeight + theBottomHeight;
  }   // end method print( Graphics2D, int, int, int, PrintParameterHolder )


  /**
   * Get the string representation of this instance.
   * <p>
   * THE STRING REPRESENTATION IS UNSUITABLE FOR READING BY HUMANS.
   * It lists the class names of the two headers.
   *
   * @return  String representation of the array.
   */
  public String toString() {

    return new StringBuilder( "[" )
              .append( HEADER_ATTRIBUTE[0].getClass().getName() )
              .append( ", " )
              .append( HEADER_ATTRIBUTE[1].getClass().getName() )
              .append( "]" )
              .toString();
  }   // end method toString()

}   // end class PageHeadTwin

package jpdf.attribute;

import java.awt.Graphics2D;
import java.util.Locale;

import javax.print.attribute.Attribute;

import jpdf.manage.PrintParameterHolder;
import jpdf.manage.ResourceAdministrator;

/**
 * Class identifying a page header that is associated with two
 * page categories: one header is used for the odd pages and
 * the other for the even pages.
 *
 * @see     PageHeadTwin
 * @see     PageHeaderAttribute
 */
public class PageHeadOddEven
     implements PageHeaderAttribute,
                CloneableValueAttribute,
                IndexedPageHeaderFooterAttribute {


  /**
   * The serialVersionUID for this class.
   */
  private static final long serialVersionUID = 130L;


  /**
   * The header for the odd page; followed by the header for the even page
   */
  final PageHeaderAttribute[] HEADER_ATTRIBUTE;


  /**
   * Construct a PageHeadOddEven instance.
   * <p>
   * Note: The PrintPageOddEven layout should be used when
   * using headers implementing this interface.
   *
   * @param  theOddPageHeader   Header used for the odd-numbered pages
   * @param  theEvenPageHeader  Header used for the even-numbered pages
   */
  public PageHeadOddEven( PageHeaderAttribute theOddPageHeader,
                          PageHeaderAttribute theEvenPageHeader ) {

    // Both headers are required, since print, getRequiredHeight, equals, hashCode and toString all
    // dereference each array slot without a null check.
    if ( (theOddPageHeader == null) || (theEvenPageHeader == null) ) {
      String theMsg =
              "Both the Odd-Page and Even-Page headers must be specified.";
      throw new IllegalArgumentException( theMsg );
    }

    HEADER_ATTRIBUTE = new PageHeaderAttribute[] { theOddPageHeader, theEvenPageHeader };
  }   // end constructor( PageHeaderAttribute, PageHeaderAttribute )


  /**
   * Test if a clone is needed.
   *
   * @return  A clone of this class, cloning the cloneable
   *     instances in the array (if any); otherwise return
   *     this instance.
   */
  public Attribute cloneAttribute() {

    // A new wrapper is built only when at least one inner header is cloneable; otherwise this
    // instance is returned and the headers stay shared.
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

    // The cloned headers are passed through the public constructor, so a clone that returned null
    // would throw IllegalArgumentException here.
    return (isToClone ? new PageHeadOddEven( theHeaderAttribute[0], theHeaderAttribute[1] ) : this);
  }   // end method cloneAttribute()


  /**
   * Compare with the argument.
   *
   * @param  theObject    Object with which to compare.
   * @return  {@code true} if {@code theObject} is the same as
   *          this instance; {@code false} otherwise.
   */
  public boolean equals( Object theObject ) {

    if ( ! (theObject instanceof PageHeadOddEven) ) return false;
    // Order matters: the same two headers with odd and even swapped are not equal.
    if ( ! HEADER_ATTRIBUTE[0].equals( ((PageHeadOddEven) theObject).HEADER_ATTRIBUTE[0] ) ) {
      return false;
    }
    if ( ! HEADER_ATTRIBUTE[1].equals( ((PageHeadOddEven) theObject).HEADER_ATTRIBUTE[1] ) ) {
      return false;
    }

    return true;
  }   // end method equals( Object )


  /**
   * Get the printing attribute class which is to be used as the "category"
   * for this printing attribute value.
   * <p>
   * For class PageHeadOddEven and any vendor-defined subclasses, the
   * category is interface PageHeaderAttribute.
   *
   * @return  Printing attribute class (category), an instance of class
   *          {@link Class java.lang.Class}.
   */
  public final Class getCategory() {

    return PageHeaderAttribute.class;
  }


  /**
   * Get the 1-based starting page number for each category
   * specified by this interface.
   * <p>
   * The odd page should start at 1, and then the even page
   * number is 2.
   *
   * @param theCategoryIndex  The 0-based index of the category
   * @return  1 for the first category, 2 for any other category
   */
  public int getFirstPageNoForCategory( int theCategoryIndex ) {

    // Any index other than 0 yields 2, including negative or out-of-range indexes; no check is
    // made.
    return ( theCategoryIndex == 0 ? 1 : 2 );
  }


  /**
   * Get the printing attribute name.
   *
   * @return  Attribute name
   */
  public final String getName() {

    return "@page-head-odd-even";
  }


  /**
   * Get the title associated with each page category
   * specified by this interface.
   *
   * @param theLocale  The locale used for the title.  If null,
   *     English titles are used; otherwise the localized titles.
   * @return  An array of titles associated with each page category
   *     "Odd" and "Even"
   * @see     Locale
   */
  public String[] getPageCategoryTitles( Locale theLocale ) {

    String[] theTitles = new String[2];
    // A null locale gives fixed English titles; any other locale goes to the resource lookup,
    // which is not passed the locale.
    if ( theLocale == null ) {
      theTitles[0] = "Odd";
      theTitles[1] = "Even";
    }
    else {
      theTitles[0] = ResourceAdministrator.getLocalizedString( "odd" );
      theTitles[1] = ResourceAdministrator.getLocalizedString( "even" );
    }
    return theTitles;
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

    // With no parameter holder the odd-page header is used, as it is in print, so height and
    // output agree.
    int theIndex = 0;
    // Even or odd is taken from the page row number, not a page index; getRequiredHeight and print
    // must use the same choice or the space reserved will not match what is drawn.
    if (    (thePrintParamHolder != null)
         && PrintPageOddEven.isEven( thePrintParamHolder.getPageRowNo() ) ) {

      theIndex = 1;
    }

    return HEADER_ATTRIBUTE[theIndex].getRequiredHeight( theAvailableWidth,
                                                         thePrintParamHolder );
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

    // OR-ing keeps hashCode consistent with equals but is symmetric in the two headers, so a
    // swapped pair hashes the same even though equals treats it as different.
    return (HEADER_ATTRIBUTE[0].hashCode() | HEADER_ATTRIBUTE[1].hashCode());
  }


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

    int theIndex = 0;
    if (    (thePrintParamHolder != null)
         && PrintPageOddEven.isEven( thePrintParamHolder.getPageRowNo() ) ) {

      theIndex = 1;
    }

    return HEADER_ATTRIBUTE[theIndex].print( the2DGraphics,
                                             theAvailableWidth,
                                             theXShift,
                                             theYShift,
                                             thePrintParamHolder );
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

    // Only the class names are listed, so two instances with different header contents can produce
    // the same string.
    return new StringBuilder( "[" )
              .append( HEADER_ATTRIBUTE[0].getClass().getName() )
              .append( ", " )
              .append( HEADER_ATTRIBUTE[1].getClass().getName() )
              .append( "]" )
              .toString();
  }   // end method toString()

}   // end class PageHeadOddEven

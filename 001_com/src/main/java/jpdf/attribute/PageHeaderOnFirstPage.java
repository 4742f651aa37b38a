package jpdf.attribute;

import javax.print.attribute.AttributeSet;

/**
 * Class identifying whether a page header should be included on the
 * first page.  All other pages always include the header.
 *
 * @see     PageHeaderOnFirst2LastPages
 * @see     PageHeaderIncludedAttribute
 */
public class PageHeaderOnFirstPage extends BooleanSyntax
     implements PageHeaderIncludedAttribute {


  /**
   * Class PageHeaderOnFirstPage constant for a header on the first page
   */
  public static final PageHeaderOnFirstPage TRUE = new PageHeaderOnFirstPage( true );


  /**
   * Class PageHeaderOnFirstPage constant for no header on the first page
   */
  public static final PageHeaderOnFirstPage FALSE = new PageHeaderOnFirstPage( false );


  /**
   * The serialVersionUID for this class.
   */
  private static final long serialVersionUID = 120L;


  /**
   * Construct either a header or no header on the first page.
   *
   * @param  isPrintedOnFirstPage    {@code true} for a header on the first page,
   *                                 or {@code false} for no header
   */
  private PageHeaderOnFirstPage( boolean isPrintedOnFirstPage ) {

    // The constructor is private, so TRUE and FALSE are the only instances, which lets the
    // identity check below stand in for the boolean value.
    super( isPrintedOnFirstPage );
  }


  /**
   * Get the printing attribute class which is to be used as the "category"
   * for this printing attribute value.
   * <p>
   * For class PageHeaderOnFirstPage and any vendor-defined subclasses,
   * the category is interface PageHeaderIncludedAttribute.
   *
   * @return  Printing attribute class (category), an instance of class
   *          {@link Class java.lang.Class}.
   */
  public final Class getCategory() {

    return PageHeaderIncludedAttribute.class;
  }


  /**
   * Get the printing attribute name.
   *
   * @return  Attribute name
   */
  public final String getName() {

    return "@page-header-on-first-page";
  }


  /**
  * Returns whether a header should be included on a page.
  *
  * @param  thePageIndex    The 0-based page number
  * @return  {@code true} if the header should be included on the page
  *          {@code false} otherwise
  */
  public boolean isHeaderIncludedOnPage( int thePageIndex ) {

    // Every index other than 0 gets the header, including negative indexes.
    if ( thePageIndex != 0 ) {
      return true;    // Only applies to the first page
    }

    if ( this == TRUE ) {
      return true;
    }
    return false;
  }   // end method isHeaderIncludedOnPage( int )


  /**
   * Returns whether a header is included on a page.
   * <p>
   * If the specified attribute set is null, or holds no
   * PageHeaderIncludedAttribute, then it is included.
   *
   * @param  theAttributeSet     The attributes of the print job
   * @param  thePageIndex        The 0-based page number
   * @return  {@code true} if the header should be included on the page
   *          {@code false} otherwise
   */
  public static boolean isHeaderIncludedOnPage( AttributeSet theAttributeSet,
                                                int thePageIndex ) {

    PageHeaderIncludedAttribute theHeaderIncludedAttribute = null;
    // Headers are included by default; this has the same behaviour as the static method in
    // PageHeaderOnFirst2LastPages.
    boolean isToPrint = true;
    if ( theAttributeSet != null ) {
      theHeaderIncludedAttribute =
              (PageHeaderIncludedAttribute) theAttributeSet.get( PageHeaderIncludedAttribute.class );
      if ( theHeaderIncludedAttribute != null ) {
        isToPrint =
                theHeaderIncludedAttribute.isHeaderIncludedOnPage( thePageIndex );
      }
    }   // end if ( theAttributeSet != null )

    return isToPrint;
  }   // end method isHeaderIncludedOnPage( AttributeSet, int )



  // ---- PROTECTED METHOD (Inherited from BooleanSyntax) ----

  /**
   * Get singleton {@code false} instance of class PageHeaderOnFirstPage.
   *
   * @return  Singleton instance.
   */
  protected BooleanSyntax getFalseInstance() {

    return FALSE;
  }



  // ---- PROTECTED METHOD (Inherited from BooleanSyntax) ----

  /**
   * Get singleton {@code true} instance of class PageHeaderOnFirstPage.
   *
   * @return  Singleton instance.
   */
  protected BooleanSyntax getTrueInstance() {

    return TRUE;
  }

}   // end class PageHeaderOnFirstPage

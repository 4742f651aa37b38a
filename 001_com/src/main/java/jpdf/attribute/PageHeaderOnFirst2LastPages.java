package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.EnumSyntax;

/**
 * Class determining on which pages of the document the header should be included.
 * The options are:
 * <br>First Page Only
 * <br>Pages 2 to Last
 * <br>All Pages
 * <br>No Pages
 *
 * @see     PageHeaderOnFirstPage
 * @see     PageHeaderIncludedAttribute
 */
public class PageHeaderOnFirst2LastPages extends EnumSyntax
     implements PageHeaderIncludedAttribute {


  /**
   * Class PageHeaderOnFirst2LastPages constant to include only on
   * the first page
   */
  public static final PageHeaderOnFirst2LastPages FIRST_PAGE_ONLY =
          new PageHeaderOnFirst2LastPages( 0 );


  /**
   * Class PageHeaderOnFirst2LastPages constant to include only on
   * the second to last pages
   */
  public static final PageHeaderOnFirst2LastPages TWO_TO_LAST_PAGES_ONLY =
          new PageHeaderOnFirst2LastPages( 1 );


  /**
   * Class PageHeaderOnFirst2LastPages constant to include on all pages
   */
  public static final PageHeaderOnFirst2LastPages ALL_PAGES =
          new PageHeaderOnFirst2LastPages( 2 );


  /**
   * Class PageHeaderOnFirst2LastPages constant to not include
   * this header on any page.
   */
  public static final PageHeaderOnFirst2LastPages NO_PAGES =
          new PageHeaderOnFirst2LastPages( 3 );


  /**
   * Table of class {@link EnumSyntax EnumSyntax} values.
   */
  private static final PageHeaderOnFirst2LastPages[] ENUM_VALUE_TABLE =
          {
            FIRST_PAGE_ONLY, TWO_TO_LAST_PAGES_ONLY, ALL_PAGES, NO_PAGES
          };


  /**
   * Table of string values corresponding to {@link EnumSyntax EnumSyntax}
   * values.
   */
  private static final String[] ENUM_STRING_TABLE =
          {
            "First Page Only", "Pages 2 to Last", "All Pages", "No Pages"
          };


  /**
   * The serialVersionUID for this class.
   */
  private static final long serialVersionUID = 120L;


  /**
   * Construct a PageHeaderOnFirst2LastPages instance.
   *
   * @param  theEnumIndex        The index of the value in ENUM_VALUE_TABLE
   */
  private PageHeaderOnFirst2LastPages( int theEnumIndex ) {

    // The constructor index must equal the constant's position in ENUM_VALUE_TABLE and
    // ENUM_STRING_TABLE, because EnumSyntax looks both tables up by that value.
    super( theEnumIndex );
  }


  /**
   * Get the printing attribute class which is to be used as the "category"
   * for this printing attribute value.
   * <p>
   * For class PageHeaderOnFirst2LastPages and any vendor-defined subclasses,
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

    return "@print-header-on-pages";
  }


  /**
   * Returns whether a header should be included on a page.
   *
   * @param  thePageIndex    The 0-based page number
   * @return  {@code true} if the header should be included on the page,
   *          {@code false} otherwise
   */
  public boolean isHeaderIncludedOnPage( int thePageIndex ) {

    // NO_PAGES reaches no return of true, so it yields false for every page index.
    if ( this == ALL_PAGES ) {
      return true;
    }

    // Only index 0 counts as the first page; negative indexes are treated like later pages.
    if ( thePageIndex == 0 ) {
      if ( this == FIRST_PAGE_ONLY ) {
        return true;
      }
      return false;   // All other options return false
    }

    // All subsequent pages
    if ( this == TWO_TO_LAST_PAGES_ONLY ) {
      return true;
    }
    return false;     // All other options return false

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
    // The header is included by default when the set is null or holds no inclusion attribute.
    boolean isToPrint = true;
    if ( theAttributeSet != null ) {
      // Both inclusion classes share the category PageHeaderIncludedAttribute, so only one of them
      // can be in effect in a set at a time.
      theHeaderIncludedAttribute =
              (PageHeaderIncludedAttribute) theAttributeSet.get( PageHeaderIncludedAttribute.class );
      if ( theHeaderIncludedAttribute != null ) {
        isToPrint =
                theHeaderIncludedAttribute.isHeaderIncludedOnPage( thePageIndex );
      }
    }   // end if ( theAttributeSet != null )

    return isToPrint;
  }   // end method isHeaderIncludedOnPage( AttributeSet, int )



  // ---- PROTECTED METHOD (Inherited from EnumSyntax) ----

  /**
   * Get the string table for class PageHeaderOnFirst2LastPages.
   */
  protected String[] getStringTable() {

    return ENUM_STRING_TABLE;
  }


  // ---- PROTECTED METHOD (Inherited from EnumSyntax) ----

  /**
   * Get the enum value table for class PageHeaderOnFirst2LastPages.
   */
  protected EnumSyntax[] getEnumValueTable() {

    return ENUM_VALUE_TABLE;
  }   // end method getEnumValueTable()

}   // end class PageHeaderOnFirst2LastPages

package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.EnumSyntax;

/**
 *  Class <code>PageFooterOnFirst2LastPages</code> is a printing attribute indicates on what pages the footer
 *  is to be printed:
 *  
 *  <ol>
 *    <li>First page only.</li>
 *    <li>Pages 2 to last page.</li>
 *    <li>All pages.</li>
 *    <li>No pages.</li>
 *  </ol>
 *  <b>IPP Compatibility:</b> <code>PageFooterOnFirst2LastPages</code> is not an IPP enumeration value.
 *  Therefore there is no corresponding IPP attributes.
 */
public class PageFooterOnFirst2LastPages extends EnumSyntax implements PageFooterIncludedAttribute
{
   /**
    *  Indicates the footer is included on the first page only.
    */
   public static final PageFooterOnFirst2LastPages FIRST_PAGE_ONLY = new PageFooterOnFirst2LastPages(0);

   /**
    *  Indicates the footer is included on the pages 2 to last page.
    */
   public static final PageFooterOnFirst2LastPages TWO_TO_LAST_PAGES_ONLY = new PageFooterOnFirst2LastPages(1);

   /**
    *  Indicates the footer is included on all pages.
    */
   public static final PageFooterOnFirst2LastPages ALL_PAGES = new PageFooterOnFirst2LastPages(2);

   /**
    *  Indicates the footer is omitted from all pages.
    */
   public static final PageFooterOnFirst2LastPages NO_PAGES = new PageFooterOnFirst2LastPages(3);

   /* Enumerated values that corresponds to Constant strings defined below */
   private static final PageFooterOnFirst2LastPages[] ENUM_VALUE_TABLE =
   {
      FIRST_PAGE_ONLY,
      TWO_TO_LAST_PAGES_ONLY,
      ALL_PAGES,
      NO_PAGES };

   /* Constant strings that corresponds to Enumeration values defined above */
   private static final String[] ENUM_STRING_TABLE = { "First Page Only", "Pages 2 to Last", "All Pages", "No Pages" };

   /**
    *  Serialzation version number.
    */
   private static final long serialVersionUID = 120L;

   /**
    * Constructs a new footer-inclusion enumeration value with the given integer
    * value.
    *
    * @param enumValue     Enumeration value.
    */
   private PageFooterOnFirst2LastPages(int enumValue)
   {
      // The integer value is also the position in both lookup tables, so 0 to 3 must stay in step
      // with ENUM_VALUE_TABLE and ENUM_STRING_TABLE.
      super(enumValue);
   }

   /**
    * Get the printing attribute category
    * (object of type {@link Class java.lang.Class}).
    * @return <code>PageFooterIncludedAttribute.class</code>
    */
   @Override
   public final Class getCategory()
   {
      // All footer-inclusion attributes share one category, so an attribute set holds at most one
      // of this class and PageFooterOnFirstPage.
      return PageFooterIncludedAttribute.class;
   }

   /**
    * Get the name of the category which is the string &quot;<code>@print-footer-on-pages</code>&quot;.
    * @return the category name
    */
   @Override
   public final String getName()
   {
      return "@print-footer-on-pages";
   }

   /**
    *  The <code>isFooterIncludedOnPage</code> method implements the
    *  <code>PageFooterIncludedAttribute</code> interface. Returns whether or
    *  not this enumeration instance indicates the footer is to be printed
    *  on a given page index;
    *
    *  @param thePageIndex The page index for the page in question. Pages are indexed from zero scale.
    *  @return             Whether the footer is to be printed on the given page index.
    */
   @Override
   public boolean isFooterIncludedOnPage(int thePageIndex)
   {
      // If all pages then always include footer
      if (this == ALL_PAGES)
      {
         // ALL_PAGES includes every index, even a negative one.
         return true;
      }

      // If first page...
      if (thePageIndex == 0)
      {
         // Get evaluate if it contains only the first page
         if (this == FIRST_PAGE_ONLY)
         {
            return true;
         }
         // The page is first, but the first page should not be included
         else
         {
            return false;
         }
      }

      // If not the first page, it must be '2' to last, so determine if
      // the enumeration indicates to print all but the first page.
      if (this == TWO_TO_LAST_PAGES_ONLY)
      {
         // Any index other than 0, including a negative one, counts as page 2 or later.
         return true;
      }

      // Either `first page only' or `none', so the footer is not printed on this page.
      return false;
   }

   /**
    * Determines whether to print the footer on the given page. 
    *
    * @param     theAttributeSet     Attribute set.
    * @param     thePageIndex        The page index number to test for whether the footer should be printed.
    * @return                        If the footer is to be printed or not.
    */
   public static boolean isFooterIncludedOnPage(AttributeSet theAttributeSet, int thePageIndex)
   {
      PageFooterIncludedAttribute theFooterIncludedAttribute = null;
      // With no set, or no inclusion attribute in it, the footer is printed on every page.
      boolean isToPrint = true;

      if (theAttributeSet != null)
      {
         // The lookup is by the shared interface category, so this also delegates to a
         // PageFooterOnFirstPage found in the set.
         theFooterIncludedAttribute = (PageFooterIncludedAttribute) theAttributeSet.get(PageFooterIncludedAttribute.class);
         if (theFooterIncludedAttribute != null)
         {
            isToPrint = theFooterIncludedAttribute.isFooterIncludedOnPage(thePageIndex);
         }
      }

      return isToPrint;
   }

   /** 
    * Returns the string table for class <code>PageFooterOnFirst2LastPages</code>.
    *
    * @return  String table for the enumeration.
    */
   @Override
   protected String[] getStringTable()
   {
      return ENUM_STRING_TABLE;
   }

   /**
    *  Returns the enumeration value table for class <code>PageFooterOnFirst2LastPages</code>.
    *
    * @return  Enumeration value table for the enumeration.
    */
   @Override
   protected EnumSyntax[] getEnumValueTable()
   {
      return ENUM_VALUE_TABLE;
   }
}

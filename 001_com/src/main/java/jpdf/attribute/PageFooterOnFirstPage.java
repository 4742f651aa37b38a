package jpdf.attribute;

import javax.print.attribute.AttributeSet;

/**
 *  Class <code>PageFooterOnFirstPage</code> is a printing attribute indicating whether the
 *  page footer is printed on the first page or not.
 *  <b>IPP Compatibility:</b> <code>PageFooterOnFirstPage</code> is not an IPP enumeration
 *  value. Therefore there are no corresponding IPP attributes.
 */
public class PageFooterOnFirstPage extends BooleanSyntax implements PageFooterIncludedAttribute
{
   /**
    *  Attribute instance representing '<i>do</i> print' the footer on the first pages.
    */
   public static final PageFooterOnFirstPage TRUE = new PageFooterOnFirstPage(true);

   /**
    *  Attribute instance representing '<i>do not</i> print' the footer on the first pages.
    */
   public static final PageFooterOnFirstPage FALSE = new PageFooterOnFirstPage(false);

   /**
    *  Serialzation version number.
    */
   private static final long serialVersionUID = 120L;

   /**
    *  Private constructor.
    */
   private PageFooterOnFirstPage(boolean isPrintedOnFirstPage)
   {
      super(isPrintedOnFirstPage);
   }

   /**
    * Get the printing attribute category
    * (object of type {@link Class java.lang.Class}).
    *
    * @return <code>PageFooterIncludedAttribute.class</code>
    */
   @Override
   public final Class getCategory()
   {
      return PageFooterIncludedAttribute.class;
   }

   /**
    * Get the name of the category which is the string &quot;<code>@page-footer-on-first-page</code>&quot;.
    *
    * @return                     The string &quot;<code>@page-footer-on-first-page</code>&quot;.
    */
   @Override
   public final String getName()
   {
      return "@page-footer-on-first-page";
   }

   /**
    *  The <code>isFooterIncludedOnPage</code> method implements the
    *  <code>PageFooterIncludedAttribute</code> interface. Returns whether or
    *  not this instance indicates the footer is to be printed
    *  on a given page index;
    *
    *  @param  thePageIndex    The page index for the page in question. Pages are indexed from zero scale.
    *  @return                 Whether the footer is to be printed on the given page index.
    */
   @Override
   public boolean isFooterIncludedOnPage(int thePageIndex)
   {
      // All pages except the first always include this footer.
      if (thePageIndex != 0)
      {
         // Every index other than 0, including a negative one, gets the footer; only the first
         // page depends on the value.
         return true;
      }

      // The page index is 0, so we're only printing if configured to print on the first pages.
      if (this == TRUE)
      {
         return true;
      }

      // We can only reach this point if the first page is being processed and the user does
      // not want the footer printed. So don't print it.
      return false;
   }

   /**
    * Determines whether to print the page footer on the given page. 
    *
    * @param     theAttributeSet     Attribute set.
    * @param     thePageIndex        The page index to test.
    * @return                        Whether the page footer is to be printed.
    */
   public static boolean isFooterIncludedOnPage(AttributeSet theAttributeSet, int thePageIndex)
   {
      PageFooterIncludedAttribute theFooterIncludedAttribute = null;
      // When nothing is found the footer is printed by default. This helper does the same as the
      // one in PageFooterOnFirst2LastPages, since both look up the shared category.
      boolean isToPrint = true;

      if (theAttributeSet != null)
      {
         theFooterIncludedAttribute = (PageFooterIncludedAttribute) theAttributeSet.get(PageFooterIncludedAttribute.class);
         if (theFooterIncludedAttribute != null)
         {
            isToPrint = theFooterIncludedAttribute.isFooterIncludedOnPage(thePageIndex);
         }
      }

      return isToPrint;
   }

   /**
    * Get the single instance for boolean value 'false'. 
    * Needed by the superclass to work with singleton +TRUE+
    * and +FALSE+ values.
    *
    * @return the single instance of {@code BooleanSyntax}
    *          respectively representing value 'false'. It must be a
    *          negation of the value returned by {@link #getTrueInstance()}
    */
   @Override
   protected BooleanSyntax getFalseInstance()
   {
      return FALSE;
   }

   /**
    * Get the single instance for boolean value 'true'. 
    * Needed by the superclass to work with singleton +TRUE+
    * and +FALSE+ values.
    *
    * @return the single instance of {@code BooleanSyntax}
    *          respectively representing value 'true'. It must 
    *          be a logic negation of the value returned by {@link #getFalseInstance()}
    */
   @Override
   protected BooleanSyntax getTrueInstance()
   {
      return TRUE;
   }
}

package jpdf.attribute;

import java.awt.Graphics2D;
import java.util.Locale;

import javax.print.attribute.Attribute;

import jpdf.manage.PrintParameterHolder;
import jpdf.manage.ResourceAdministrator;

/**
 *  <code>PageFootOddEven</code> uses the <em>Decorator</em> design pattern. It is an implementation of
 *  the <code>PageFooterAttribute</code>. The class simply differentiates between the <code>PageFooterAttribute</code>
 *  for either odd or even pages. Of course, supplying the same page footer for both odd and even pages
 *  is still supported. In that instance, one or the other page footer object should be used in the
 *  <code>PageFootOddEven</code> constructor.
 */
public class PageFootOddEven implements PageFooterAttribute, CloneableValueAttribute, IndexedPageHeaderFooterAttribute
{
   /**
    *  Serialzation version number.
    */
   private static final long serialVersionUID = 130L;

   /* Population:
    *   0 == Odd-Page Footer
    *   1 == Even-Page Footer
    */
   final PageFooterAttribute[] FOOTER_ATTRIBUTE;

   /**
    *  Constructor specifies the <code>PageFooterAttribute</code> to use for both odd
    *  and even pages.
    *
    *  @param  theOddPageFooter        The footer attribute by which odd pages will be printed.
    *  @param  theEvenPageFooter       The footer attribute by which even pages will be printed.
    */
   public PageFootOddEven(PageFooterAttribute theOddPageFooter, PageFooterAttribute theEvenPageFooter)
   {
      // Both footers are required so that every later use of FOOTER_ATTRIBUTE[0] and [1] can
      // dereference them without a null check.
      if (theOddPageFooter == null || theEvenPageFooter == null)
      {
         final String theMsg = "Both the Odd-Page and Even-Page footers must be specified.";
         throw new IllegalArgumentException(theMsg);
      }

      // Index 0 holds the odd-page footer and index 1 the even-page footer; getRequiredHeight and
      // print choose between them by this order.
      FOOTER_ATTRIBUTE = new PageFooterAttribute[] { theOddPageFooter, theEvenPageFooter };
   }

   /**
    *  If this attribute contains any CloneableValueAttribute objects, then a new clone of this
    *  object will be returned with those new clones.
    *  If this object contains no CloneableValueAttribute objects, then this instance
    *  will be returned.
    *
    *  @return         A clone of this object, if clonable simpleton values are present, 
    *                  else this object.
    */
   @Override
   public Attribute cloneAttribute()
   {
      // The copy array is filled slot by slot so that a footer which cannot be cloned is shared as
      // it is, while one that can be cloned is replaced.
      final PageFooterAttribute[] theFooterAttribute = new PageFooterAttribute[2];
      boolean isToClone = false;

      for (int i = 0; i < 2; ++ i)
      {
         if (FOOTER_ATTRIBUTE[i] instanceof CloneableValueAttribute)
         {
            theFooterAttribute[i] = (PageFooterAttribute) (((CloneableValueAttribute) FOOTER_ATTRIBUTE[i]).cloneAttribute());
            isToClone = true;
         }
         else
         {
            theFooterAttribute[i] = FOOTER_ATTRIBUTE[i];
         }
      }

      // The same instance is returned only when neither footer can be cloned, so callers must not
      // expect a distinct object every time.
      return isToClone ? new PageFootOddEven(theFooterAttribute[0], theFooterAttribute[1]) : this;
   }


   /**
    *  The <code>equals</code> method is defined such that the given Object will only be
    *  equivalent if it is a <code>PageFootOddEven</code> instance and the odd-page and even-page
    *  <code>PageFooterAttribute</code> objects are equivalent. 
    *
    *  @param  theObject       Object to compare.
    *  @return                 Whether this object is equivalent to the given object.
    */
   @Override
   public boolean equals(final Object theObject)
   {
      if (!(theObject instanceof PageFootOddEven))
      {
         return false;
      }
      // Footers are compared slot by slot, so swapping the odd and even footers gives an object
      // that is not equal.
      if (!FOOTER_ATTRIBUTE[0].equals(((PageFootOddEven) theObject).FOOTER_ATTRIBUTE[0]))
      {
         return false;
      }
      if (!FOOTER_ATTRIBUTE[1].equals(((PageFootOddEven) theObject).FOOTER_ATTRIBUTE[1]))
      {
         return false;
      }

      return true;
   }

   /**
    *  Get the footer category for this class.
    *
    *  @return         The footer category for this class: <code>PageFooterAttribute.class</code>.
    */
   @Override
   public final Class getCategory()
   {
      return PageFooterAttribute.class;
   }

   /**
    *  The <code>getFirstPageNoForCategory</code> method implements the
    *  <code>IndexedPageHeaderFooterAttribute</code> method, returning the first
    *  page number for a given category index.
    */
   @Override
   public int getFirstPageNoForCategory(int theCategoryIndex)
   {
      // Category 0 (odd) starts at page 1; any other index is treated as even, starting at page 2.
      return (theCategoryIndex == 0) ? 1 : 2;
   }

   /**
    *  Get the name for this footer attribute, "@page-foot-odd-even".
    *
    *  @return      The "@page-foot-odd-even" string.
    */
   @Override
   public final String getName()
   {
      return "@page-foot-odd-even";
   }

   /**
    *  The <code>getPageCategoryTitles</code> method implements the
    *  <code>IndexedPageHeaderFooterAttribute</code> method, returning the titles
    *  for each category index, given the locale.
    */
   @Override
   public String[] getPageCategoryTitles(Locale theLocale)
   {
      final String[] theTitles = new String[2];
      if (theLocale == null)
      {
         theTitles[0] = "Odd";
         theTitles[1] = "Even";
      }
      else
      {
         theTitles[0] = ResourceAdministrator.getLocalizedString("odd");
         theTitles[1] = ResourceAdministrator.getLocalizedString("even");
      }

      return theTitles;
   }

   /**
    *  Get the footer height. Returns the height of the even-page footer for even
    *  pages, otherwise the height of the odd-page footer.
    *
    *  @param  theAvailableWidth     Width of print rectangle.
    *  @param  thePrintParamHolder   The print parameters of the page being printed.
    *  @return                       Return the required height, in points, for this footer.
    */
   @Override
   public int getRequiredHeight(int theAvailableWidth, PrintParameterHolder thePrintParamHolder)
   {
      int theIndex = 0;
      // A null holder, or an odd page row number, selects the odd-page footer, so page 1 and a
      // missing holder behave the same way.
      if (thePrintParamHolder != null && PrintPageOddEven.isEven(thePrintParamHolder.getPageRowNo()))
      {
         theIndex = 1;
      }

      return FOOTER_ATTRIBUTE[theIndex].getRequiredHeight(theAvailableWidth, thePrintParamHolder);
   }

   /**
    *  Hash code implementation; returns the bitwise-or of the two <code>PageFooterAttribute</code>
    *  hash codes.
    *
    *  @return     The bitwise-or of the two <code>PageFooterAttribute</code>s hash codes.
    */
   @Override
   public int hashCode()
   {
      // Bitwise-or keeps equal objects hashing equally, but it ignores slot order, so swapped
      // footers give the same hash.
      return FOOTER_ATTRIBUTE[0].hashCode() | FOOTER_ATTRIBUTE[1].hashCode();
   }

   /**
    *  Print the page footer.
    *
    *  @param  the2DGraphics        Where to print to.
    *  @param  theAvailableWidth    Width of print rectangle.
    *  @param  theXShift            Starting x-position to begin the print.
    *  @param  theYShift            Starting y-position to begin the print.
    *  @param  thePrintParamHolder  The print parameters of the page being printed.
    *  @return                      The height used by the print.
    */
   @Override
   public int print(Graphics2D the2DGraphics, int theAvailableWidth, int theXShift, int theYShift,
      PrintParameterHolder thePrintParamHolder)
   {
      int theIndex = 0;
      // The footer is chosen by the same rule as getRequiredHeight, so the height that was
      // reserved matches the footer that is printed.
      if (thePrintParamHolder != null && PrintPageOddEven.isEven(thePrintParamHolder.getPageRowNo()))
      {
         theIndex = 1;
      }

      return FOOTER_ATTRIBUTE[theIndex].print(the2DGraphics, theAvailableWidth, theXShift, theYShift, thePrintParamHolder);
   }

   /**
    *  Returns a string that briefly identifies this <code>PageFootOddEven</code> attribute.
    *
    *  @return     Return string that identifies the <code>PageFooterAttribute</code> objects.
    */
   @Override
   public String toString()
   {
      // Only the class names of the two footers are shown, so footers of the same class but with
      // different content look alike here.
      return new StringBuilder("[").append(FOOTER_ATTRIBUTE[0].getClass().getName())
         .append(", ").append(FOOTER_ATTRIBUTE[1].getClass().getName()).append("]").toString();
   }
}

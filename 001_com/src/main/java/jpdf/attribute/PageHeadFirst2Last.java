package jpdf.attribute;

import java.awt.Graphics2D;
import java.util.Locale;

import javax.print.attribute.Attribute;

import jpdf.manage.PrintParameterHolder;
import jpdf.manage.ResourceAdministrator;

/**
 *  <code>PageHeadFirst2Last</code> uses the <em>Decorator</em> design pattern. It is an implementation of
 *  the <code>PageHeaderAttribute</code>. The class simply differentiates between the <code>PageHeaderAttribute</code>
 *  for the first page and for pages 2 to last.
 */
public class PageHeadFirst2Last implements PageHeaderAttribute, CloneableValueAttribute, IndexedPageHeaderFooterAttribute
{
   /**
    *  Serialzation version number.
    */
   private static final long serialVersionUID = 120L;

   /* Population:
    *   0 == First Page Header
    *   1 == Pages 2 to Last Header
    */
   final PageHeaderAttribute[] HEADER_ATTRIBUTE;

   /**
    *  Constructor specifies the <code>PageHeaderAttribute</code> to use for the first page and
    *  for pages 2 to last.
    *
    *  @param  theFirstPageHeader       The header attribute by which the first page will be printed.
    *  @param  the2LastPageHeader       The header attribute by which pages 2 to last will be printed.
    */
   public PageHeadFirst2Last(PageHeaderAttribute theFirstPageHeader, PageHeaderAttribute the2LastPageHeader)
   {
      // Both headers are required so that print and getRequiredHeight can use either slot without
      // a null check.
      if (theFirstPageHeader == null || the2LastPageHeader == null)
      {
         final String theMsg = "Both the First-Page and Second-to-Last-Page headers must be specified.";
         throw new IllegalArgumentException(theMsg);
      }

      // Index 0 is the first-page header and index 1 the header for pages 2 to last.
      HEADER_ATTRIBUTE = new PageHeaderAttribute[] { theFirstPageHeader, the2LastPageHeader };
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
      final PageHeaderAttribute[] theHeaderAttribute = new PageHeaderAttribute[2];
      boolean isToClone = false;

      for (int i = 0; i < 2; ++ i)
      {
         if (HEADER_ATTRIBUTE[i] instanceof CloneableValueAttribute)
         {
            theHeaderAttribute[i] = (PageHeaderAttribute) (((CloneableValueAttribute) HEADER_ATTRIBUTE[i]).cloneAttribute());
            isToClone = true;
         }
         else
         {
            theHeaderAttribute[i] = HEADER_ATTRIBUTE[i];
         }
      }

      // The same instance is returned when neither header can be cloned.
      return isToClone ? new PageHeadFirst2Last(theHeaderAttribute[0], theHeaderAttribute[1]) : this;
   }

   /**
    *  The <code>equals</code> method is defined such that the given Object will only be
    *  equivalent if it is a <code>PageHeadFirst2Last</code> instance and the first-page and 2-to-last
    *  <code>PageHeaderAttribute</code> objects are equivalent. 
    *
    *  @param  theObject       Object to compare.
    *  @return                 Whether this object is equivalent to the given object.
    */
   @Override
   public boolean equals(final Object theObject)
   {
      if (!(theObject instanceof PageHeadFirst2Last))
      {
         return false;
      }
      if (!HEADER_ATTRIBUTE[0].equals(((PageHeadFirst2Last) theObject).HEADER_ATTRIBUTE[0]))
      {
         return false;
      }
      if (!HEADER_ATTRIBUTE[1].equals(((PageHeadFirst2Last) theObject).HEADER_ATTRIBUTE[1]))
      {
         return false;
      }

      return true;
   }

   /**
    *  Get the header category for this class.
    *
    *  @return         The header category for this class: <code>PageHeaderAttribute.class</code>.
    */
   @Override
   public final Class getCategory()
   {
      return PageHeaderAttribute.class;
   }

   /**
    *  The <code>getFirstPageNoForCategory</code> method implements the
    *  <code>IndexedPageHeaderFooterAttribute</code> method, returning the first
    *  page number for a given category index.
    */
   @Override
   public int getFirstPageNoForCategory(int theCategoryIndex)
   {
      // Category 0 (first page) starts at page 1; any other index is treated as pages 2 to last.
      return (theCategoryIndex == 0) ? 1 : 2;
   }

   /**
    *  Get the name for this header attribute, "@page-head-first-2last".
    *
    *  @return      The "@page-head-first-2last" string.
    */
   @Override
   public final String getName()
   {
      return "@page-head-first-2last";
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
      // A null locale gives fixed English titles; any other locale is looked up through
      // ResourceAdministrator, and theLocale itself is not passed on.
      if (theLocale == null)
      {
         theTitles[0] = "First";
         theTitles[1] = "2 to Last";
      }
      else
      {
         theTitles[0] = ResourceAdministrator.getLocalizedString("page.first");
         theTitles[1] = ResourceAdministrator.getLocalizedString("page.2ToLast");
      }

      return theTitles;
   }

   /**
    *  Get the header height. Returns the height of the first-page header for page 1
    *  (or when no print parameters are given), otherwise the height of the 2-to-last header.
    *
    *  @param  theAvailableWidth     Width of print rectangle.
    *  @param  thePrintParamHolder   The print parameters of the page being printed.
    *  @return                       Return the required height, in points, for this header.
    */
   @Override
   public int getRequiredHeight(int theAvailableWidth, PrintParameterHolder thePrintParamHolder)
   {
      int theIndex = 0;
      // The row number starts at 1, so only rows above 1 use the second header. A null holder, or
      // a row of 1 or less, uses the first-page header.
      if (thePrintParamHolder != null && thePrintParamHolder.getPageRowNo() > 1)
      {
         theIndex = 1;
      }

      return HEADER_ATTRIBUTE[theIndex].getRequiredHeight(theAvailableWidth, thePrintParamHolder);
   }

   /**
    *  Hash code implementation; returns the bitwise-or of the two <code>PageHeaderAttribute</code>
    *  hash codes.
    *
    *  @return     The bitwise-or of the two <code>PageHeaderAttribute</code>s hash codes.
    */
   @Override
   public int hashCode()
   {
      // Bitwise-or ignores slot order, so swapped headers hash the same while not being equal.
      return HEADER_ATTRIBUTE[0].hashCode() | HEADER_ATTRIBUTE[1].hashCode();
   }

   /**
    *  Print the page header.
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
      // This is the same selection rule as getRequiredHeight, so the reserved height matches the
      // header that is printed.
      if (thePrintParamHolder != null && thePrintParamHolder.getPageRowNo() > 1)
      {
         theIndex = 1;
      }

      return HEADER_ATTRIBUTE[theIndex].print(the2DGraphics, theAvailableWidth, theXShift, theYShift, thePrintParamHolder);
   }

   /**
    *  Returns a string that briefly identifies this <code>PageHeadFirst2Last</code> attribute.
    *
    *  @return     Return string that identifies the <code>PageHeaderAttribute</code> objects.
    */
   @Override
   public String toString()
   {
      return new StringBuilder("[").append(HEADER_ATTRIBUTE[0].getClass().getName())
         .append(", ").append(HEADER_ATTRIBUTE[1].getClass().getName()).append("]").toString();
   }
}

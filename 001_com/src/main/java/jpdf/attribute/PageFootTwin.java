package jpdf.attribute;

import java.awt.Graphics2D;

import javax.print.attribute.Attribute;

import jpdf.manage.PrintParameterHolder;

/**
 *  <code>PageFootTwin</code> uses the <em>Decorator</em> design pattern. It is an implementation of
 *  the <code>PageFooterAttribute</code>. The class allows the implementation of two footers
 *  for a single page. One <code>PageFooterAttribute</code> is placed above the other.
 */
public class PageFootTwin implements PageFooterAttribute, CloneableValueAttribute
{
   /**
    *  Serialzation version number.
    */
   private static final long serialVersionUID = 120L;

   /* Population:
    *   0 == Top Footer
    *   1 == Bottom Footer
    */
   final PageFooterAttribute[] FOOTER_ATTRIBUTE;

   /**
    *  Constructor specifies the top and bottom <code>PageFooterAttribute</code> objects.
    *
    *  @param  theTopPageFooter        Footer acting as the top footer.
    *  @param  theBottomPageFooter     Footer acting as the bottom footer.
    */
   public PageFootTwin(PageFooterAttribute theTopPageFooter, PageFooterAttribute theBottomPageFooter)
   {
      // Both footers are required so that getRequiredHeight and print can use each slot without a
      // null check.
      if (theTopPageFooter == null || theBottomPageFooter == null)
      {
         final String theMsg = "Both the Top and Bottom Footers must be specified.";
         throw new IllegalArgumentException(theMsg);
      }

      // Index 0 is the top footer and index 1 the bottom footer; print depends on this order.
      FOOTER_ATTRIBUTE = new PageFooterAttribute[] { theTopPageFooter, theBottomPageFooter };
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

      // The same instance is returned when neither footer can be cloned.
      return isToClone ? new PageFootTwin(theFooterAttribute[0], theFooterAttribute[1]) : this;
   }

   /**
    *  The <code>equals</code> method is defined such that the given Object will only be
    *  equivalent if it is a <code>PageFootTwin</code> instance and the TOP and BOTTOM
    *  <code>PageFooterAttribute</code> objects are equivalent. 
    *
    *  @param  theObject       Object to compare.
    *  @return                 Whether this object is equivalent to the given object.
    */
   @Override
   public boolean equals(final Object theObject)
   {
      if (!(theObject instanceof PageFootTwin))
      {
         return false;
      }
      if (!FOOTER_ATTRIBUTE[0].equals(((PageFootTwin) theObject).FOOTER_ATTRIBUTE[0]))
      {
         return false;
      }
      if (!FOOTER_ATTRIBUTE[1].equals(((PageFootTwin) theObject).FOOTER_ATTRIBUTE[1]))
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
    *  Get the name for this attribute, "@page-head-twin".
    *
    *  @return         The "@page-head-twin" string.
    */
   @Override
   public final String getName()
   {
      return "@page-head-twin";
   }

   /**
    *  Get the footer height for this object which is the sum of each
    *  <code>PageFooterAttribute</code> object.
    *
    *  @param  theAvailableWidth     Width of print rectangle.
    *  @param  thePrintParamHolder   The print parameters of the page being printed.
    *  @return                       Return the required height, in points, for this footer.
    */
   @Override
   public int getRequiredHeight(int theAvailableWidth, PrintParameterHolder thePrintParamHolder)
   {
      // The two heights are added; the result matches the sum that print returns when each footer
      // prints at its required height.
      return FOOTER_ATTRIBUTE[0].getRequiredHeight(theAvailableWidth, thePrintParamHolder)
         + FOOTER_ATTRIBUTE[1].getRequiredHeight(theAvailableWidth, thePrintParamHolder);
   }

   /**
    *  Hash code implementation; returns the bitwise-or of the two <code>PageFooterAttribute</code>
    *  hash codes.
    *
    *  @return           The bitwise-or of the two <code>PageFooterAttribute</code>s hash codes.
    */
   @Override
   public int hashCode()
   {
      return FOOTER_ATTRIBUTE[0].hashCode() | FOOTER_ATTRIBUTE[1].hashCode();
   }

   /**
    *  Print the page footers.
    *
    *  @param  the2DGraphics        Where to print to.
    *  @param  theAvailableWidth    Width of print rectangle.
    *  @param  theXShift            Starting x-position to begin the print.
    *  @param  theYShift            Starting y-position to begin the print.
    *  @param  thePrintParamHolder  The print parameters of the page being printed.
    *  @return                      The combined height used by both footers.
    */
   @Override
   public int print(Graphics2D the2DGraphics, int theAvailableWidth, int theXShift, int theYShift,
      PrintParameterHolder thePrintParamHolder)
   {
      int theTopHeight = 0;
      int theBottomHeight = 0;

      // The bottom footer is printed first; the top footer is then printed above it.
      theBottomHeight = FOOTER_ATTRIBUTE[1].print(the2DGraphics, theAvailableWidth, theXShift, theYShift, thePrintParamHolder);
      // The y position is moved up by the height the bottom footer used, so the top footer sits
      // just above it. For example, from a y of 700 with a bottom height of 20, the top footer
      // prints at 680.
      theYShift -= theBottomHeight;
      theTopHeight = FOOTER_ATTRIBUTE[0].print(the2DGraphics, theAvailableWidth, theXShift, theYShift, thePrintParamHolder);

      // The combined height is returned so the caller can reserve space for both footers.
      return (theTopHeight + theBottomHeight);
   }

   /**
    *  Returns a string that briefly identifies this <code>PageFootTwin</code> attribute.
    *
    *  @return     Return string that identifies the <code>PageFooterAttribute</code> objects.
    */
   @Override
   public String toString()
   {
      return new StringBuilder("[").append(FOOTER_ATTRIBUTE[0].getClass().getName())
         .append(", ").append(FOOTER_ATTRIBUTE[1].getClass().getName()).append("]").toString();
   }
}

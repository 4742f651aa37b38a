package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 *  The class <code>PageFooterLine</code> is a printing attribute specifying whether or not to print the 
 *  line preceding the footer. If this attribute is not present in the printing attributes, then
 *  the <code>getDefaultValue</code> method is used to specify the default value. Note
 *  this is not the same as default printing attributes. All named print attributes
 *  must be individually provided by the program; no defaults exist for print attributes.
 *  <p>
 *  <b>IPP Compatibility:</b> <code>PageFooterLine</code> is a syntactic representation of a
 *  vendor specific attribute. There is no directly corresponding IPP attribute.
 *
 */
public class PageFooterLine extends BooleanSyntax implements PrintRequestAttribute
{
   /**
    *  Attribute instance representing '<i>do</i> print' the page footer line.
    */
   public static final PageFooterLine TRUE = new PageFooterLine(true);

   /**
    *  Attribute instance representing '<i>do not</i> print' the page footer line.
    */
   public static final PageFooterLine FALSE = new PageFooterLine(false);

   /**
    *  Serialzation version number.
    */
   private static final long serialVersionUID = 120L;

   /**
    *  Private constructor.
    */
   private PageFooterLine(boolean isLinePrinted)
   {
      // The constructor is private, so TRUE and FALSE are the only instances; isToPrintLine relies
      // on this when it compares by identity.
      super(isLinePrinted);
   }

   /**
    *  Get the printing attribute class which is this same class.
    *
    *  @return     This same class object.
    */
   @Override
   public final Class getCategory()
   {
      return PageFooterLine.class;
   }

   /**
    *  Get the name of the category which is the string &quot;<code>@page-footer-line</code>&quot;.
    *
    *  @return           The string &quot;<code>@page-footer-line</code>&quot;.
    */
   @Override
   public final String getName()
   {
      return "@page-footer-line";
   }

   /**
    * Determines whether to print the line preceding the footer. Return a boolean value indicating the
    * line preceding the footer should be printed. To determine the value to return, this method
    * tests the attribute set for an instance of the <code>PageFooterLine</code> category:
    * <ul>
    * <li> If an instance of the <code>PageFooterLine</code> category is present, this
    * method returns the boolean value specified by the instance.
    * <li> Otherwise, including when the attribute set is <code>null</code>, this method returns the
    * category's default value.
    * </ul>
    *
    * @param     theAttributeSet      Attribute set.
    * @return    Whether the line preceding the footer is to be printed.
    */
   public static boolean isToPrintLine(AttributeSet theAttributeSet)
   {
      // The default comes from getDefaultValue, which is inherited here and not defined in this
      // class.
      return isToPrintLine(theAttributeSet, getDefaultValue());
   }

   /**
    * Determines whether to print the line preceding the footer. 
    * 
    * @param    theAttributeSet     A printing-attribute set.
    * @param    theDefault          The default value to use if no <code>PageFooterLine</code> attribute
    *                               using the given attribute set is present.
    *
    * @return   Whether the line preceding the footer is to be printed.
    */
   public static boolean isToPrintLine(AttributeSet theAttributeSet, boolean theDefault)
   {
      PageFooterLine thePageLineAttribute = null;
      boolean isToPrint = theDefault;

      if (theAttributeSet != null)
      {
         // The lookup key is the category class, PageFooterLine.class, which is what getCategory
         // returns.
         thePageLineAttribute = (PageFooterLine) theAttributeSet.get(PageFooterLine.class);
         if (thePageLineAttribute != null)
         {
            // The value is compared by identity with TRUE, which works only because the
            // constructor is private and no other instance can exist.
            isToPrint = thePageLineAttribute == PageFooterLine.TRUE;
         }
      }

      return isToPrint;
   }

   /**
    *  Get the single instance for boolean value 'false'. 
    *  Needed by the superclass to work with singleton +TRUE+
    *  and +FALSE+ values.
    *
    *  @return the single instance of {@code BooleanSyntax}
    *          respectively representing value 'false'. It must
    *          be a negation of the value returned by {@link #getTrueInstance()}
    */
   @Override
   protected BooleanSyntax getFalseInstance()
   {
      return FALSE;
   }

   /**
    *  Get the single instance for boolean value 'true'. 
    *  Needed by the superclass to work with singleton +TRUE+
    *  and +FALSE+ values.
    *
    *  @return the single instance of {@code BooleanSyntax}
    *          respectively representing value 'true'. It must 
    *          be a logic negation of the value returned by {@link #getFalseInstance()}
    */
   @Override
   protected BooleanSyntax getTrueInstance()
   {
      return TRUE;
   }
}

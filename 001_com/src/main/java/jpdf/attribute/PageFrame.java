package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 *  The class <code>PageFrame</code> is a printing attribute specifying whether or not to draw a frame
 *  surrounding the print regions of the page. If this attribute is not present in the printing attributes,
 *  then the <code>getDefaultValue</code> method is used to specify the default value. Note
 *  this is not the same as default printing attributes. All named print attributes
 *  must be individually provided by the program; no defaults exist for print attributes.
 *  <p>
 *  <b>IPP Compatibility:</b> <code>PageFrame</code> is a syntactic representation of a vendor specific
 *  attribute. There is no directly corresponding IPP attribute.
 *
 */
public class PageFrame extends BooleanSyntax implements PrintRequestAttribute
{
   /**
    *  Attribute instance representing <i>do</i> print the page frame.
    */
   public static final PageFrame TRUE = new PageFrame(true);

   /**
    *  Attribute instance representing <i>do not</i> print the page frame.
    */
   public static final PageFrame FALSE = new PageFrame(false);

   /**
    *  Serialzation version number.
    */
   private static final long serialVersionUID = 120L;

   /**
    *  Private constructor.
    */
   private PageFrame(boolean isFramed)
   {
      // The constructor is private, so TRUE and FALSE are the only instances; isToPrintFrame
      // compares by identity.
      super(isFramed);
   }

   /**
    *  Get the printing attribute class which is this same class.
    *
    *  @return     This same class object.
    */
   @Override
   public final Class getCategory()
   {
      return PageFrame.class;
   }

   /**
    *  Returns the default value. If no value is passed in the <code>isToPrintFrame</code> method,
    *  then this method is used to determine the used value.
    *
    *  @return     The default value, which is false.
    */
   public static boolean getDefaultValue()
   {
      // With no PageFrame attribute present, no frame is drawn.
      return false;
   }

   /**
    *  Get the name of the category which is the string &quot;<code>@page-frame</code>&quot;.
    *
    *  @return           The string &quot;<code>@page-frame</code>&quot;.
    */
   @Override
   public final String getName()
   {
      return "@page-frame";
   }

   /**
    * Determines whether to frame the degined page print area. Return a boolean value indicating the
    * the page frame should be printed. To determine the value to return, this method
    * tests the attribute set for an instance of the <code>PageFrame</code> category:
    * <ul>
    * <li> If an instance of the <code>PageFrame</code> category is present, this
    * method returns the boolean value specified by the instance.
    * <li> Otherwise, including when the attribute set is <code>null</code>, this method returns the
    * category's default value, {@code false}.
    * </ul>
    *
    * @param     theAttributeSet      Attribute set.
    * @return    Whether the page is to be framed or not.
    */
   public static boolean isToPrintFrame(AttributeSet theAttributeSet)
   {
      return isToPrintFrame(theAttributeSet, getDefaultValue());
   }

   /**
    * Determines whether to frame the degined page print area. 
    * 
    * @param    theAttributeSet     A printing-attribute set.
    * @param    theDefault          The default value to use if no
    *                               <code>PageFrame</code> attribute
    *                               using the given attribute set is present.
    *
    * @return   Whether the pages are to be framed.
    */
   public static boolean isToPrintFrame(AttributeSet theAttributeSet, boolean theDefault)
   {
      PageFrame thePageFrameAttribute = null;
      boolean isToPrint = theDefault;

      if (theAttributeSet != null)
      {
         // The lookup key is PageFrame.class, which is the category that getCategory returns.
         thePageFrameAttribute = (PageFrame) theAttributeSet.get(PageFrame.class);
         if (thePageFrameAttribute != null)
         {
            // Identity with TRUE decides the value; any PageFrame in the set is either TRUE or
            // FALSE.
            isToPrint = thePageFrameAttribute == PageFrame.TRUE;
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

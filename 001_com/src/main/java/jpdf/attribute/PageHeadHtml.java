package jpdf.attribute;

import javax.print.attribute.Attribute;

/**
 *  <code>PageHeadHtml</code> is an implementation of the <code>PageHeaderAttribute</code>
 *  interfaces. The header is specified as an HTML sequence.
 */
public class PageHeadHtml extends PageHtmlSyntax implements PageHeaderAttribute
{
   /**
    *  Serialzation version number.
    */
   private static final long serialVersionUID = 120L;

   /**
    *  Constructor specifies the HTML text to use as the page header.
    *
    *  @param  theHtmlString     HTML text to use for the page header.
    */
   public PageHeadHtml(String theHtmlString)
   {
      super(theHtmlString);
   }

   /**
    *  Constructor specifies the HTML text to use as the page header.
    *
    *  @param  theHtmlString      HTML text to use for the page header.
    *  @param  theScaleFactor     Scale factor applied to the HTML content.
    */
   public PageHeadHtml(String theHtmlString, float theScaleFactor)
   {
      super(theHtmlString, theScaleFactor);
   }

   /**
    *  Returns a new copy of this attribute with the same HTML text and scale factor.
    *
    *  @return         A new copy of this object.
    */
   @Override
   public Attribute cloneAttribute()
   {
      // Each call returns a new object, unlike the composite attributes, which may return
      // themselves.
      return new PageHeadHtml(HTML_STRING, SCALE_FACTOR);
   }

   /**
    *  Get the header category for this class.
    *
    *  @return                 The header category for this class: <code>PageHeaderAttribute.class</code>.
    */
   @Override
   public final Class getCategory()
   {
      return PageHeaderAttribute.class;
   }

   /**
    *  Get the name of the print attribute.
    *
    *  @return                   The string "@page-head-html".
    */
   @Override
   public final String getName()
   {
      return "@page-head-html";
   }

   /**
    *  Returns a string that briefly identifies this <code>PageHeadHtml</code> attribute.
    *
    *  @return     Return string that identifies this attribute.
    */
   @Override
   public String toString()
   {
      return "[HTML Page Header]";
   }

   /**
    * Replace this object read for an object output using writeObject().
    * <p>
    * A deserialized object without a scale factor is rebuilt with the single-argument constructor.
    *
    * @return                   New object constructed from the properties.
    */
   private Object readResolve()
   {
      // A scale factor of exactly 0 is treated as unset, and the object is rebuilt with the
      // single-argument constructor so that constructor's default scale applies.
      if (SCALE_FACTOR == 0.0f)
      {
         return new PageHeadHtml(HTML_STRING);
      }
      // The object is rebuilt through the constructor rather than kept as read, so any setup done
      // in the constructor runs again.
      return new PageHeadHtml(HTML_STRING, SCALE_FACTOR);
   }
}

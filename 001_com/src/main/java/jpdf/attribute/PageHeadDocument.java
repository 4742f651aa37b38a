package jpdf.attribute;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.print.attribute.AttributeSet;
import javax.swing.text.AbstractDocument;

import jpdf.manage.PrintParameterHolder;

/**
 *  <code>PageHeadDocument</code> is an implementation of the <code>PageHeaderAttribute</code>
 *  interfaces. The header is specified as an instance of a <code>AbstractDocument</code> object.
 *  This implementation function similarly to the <code>TextDocumentSyntax</code> class.
 */
public class PageHeadDocument extends PageDocumentSyntax implements PageHeaderAttribute
{
   /**
    *  Serialzation version number.
    */
   private static final long serialVersionUID = 120L;

   /**
    *  Constructor specifies the document to use as the page header.
    *
    *  @param  theDocument    Document to use for the page header. Most commonly an object of <code>StyledDocument</code>.
    */
   public PageHeadDocument(AbstractDocument theDocument)
   {
      super(theDocument);
   }

   /**
    *  Constructor specifies the document to use as the page header.
    *
    *  @param  theDocument    Document to use for the page header. Most commonly an object of <code>StyledDocument</code>.
    *  @param  theBgrndColor  The background color of the document.
    */
   public PageHeadDocument(AbstractDocument theDocument, Color theBgrndColor)
   {
      super(theDocument, theBgrndColor);
   }

   /**
    * Constructs a page header document with the specified string.
    *
    * @param theStr   The string to create the default document from.
    */
   public PageHeadDocument(String theStr)
   {
      // Passing -1 as the size and null as the family and color leaves these to createDocument's
      // own handling of unset values. Text is not centered.
      super(createDocument(theStr, null, -1, null, false));
   }

   /**
    * Constructs a page header document with the specified string, font, and foreground color.
    *
    * @param theStr             The string to create the default document from.
    * @param theFontFamily      The font family of the document's text.
    * @param theFontSize        The font size of the document's text.
    * @param theFgrndColor      The foreground color of the document's text.
    * @param theBgrndColor      The background color of the document.
    */
   public PageHeadDocument(String theStr, String theFontFamily, int theFontSize, Color theFgrndColor, Color theBgrndColor)
   {
      // The background color goes to the superclass and not to createDocument, which receives only
      // the text settings.
      super(createDocument(theStr, theFontFamily, theFontSize, theFgrndColor, false), theBgrndColor);
   }

   /**
    * Constructs a page header document with the specified string, font, and foreground color.
    *
    * @param theStr             The string to create the default document from.
    * @param theFontFamily      The font family of the document's text.
    * @param theFontSize        The font size of the document's text.
    * @param theFgrndColor      The foreground color of the document's text.
    * @param theBgrndColor      The background color of the document.
    * @param isCenterAligned    Whether the text of the document is center aligned.
    */
   public PageHeadDocument(String theStr, String theFontFamily, int theFontSize,
      Color theFgrndColor, Color theBgrndColor, boolean isCenterAligned)
   {
      super(createDocument(theStr, theFontFamily, theFontSize, theFgrndColor, isCenterAligned), theBgrndColor);
   }

   /**
    *  The <code>equals</code> method is defined such that the given Object will only be
    *  equivalent to the <code>PageHeadDocument</code> instance if it is an
    *  other <code>PageHeadDocument</code> instance with an equivalent value.
    *
    *  @param  theObject       Object to compare.
    *  @return                 Whether this object is equivalent to the given object.
    */
   @Override
   public boolean equals(final Object theObject)
   {
      // This type check comes first, so a document attribute of another class, for example a
      // footer, never equals a header even when the content is the same.
      if (!(theObject instanceof PageHeadDocument))
      {
         return false;
      }
      return super.equals(theObject);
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
    * The <code>getDocument</code> method is a helper method to assist retrieving a
    * <code>AbstractDocument</code> object from an attribute collection.
    *
    * @param   theAttributeSet      The attribute collection to check for a <code>PageHeadDocument</code> attribute.
    * @return                       The retrieved <code>AbstractDocument</code> object specified by the
    *                               <code>PageHeadDocument</code> object in the collection; <code>null</code> if
    *                               none are present.
    */
   public static AbstractDocument getDocument(AttributeSet theAttributeSet)
   {
      TextDocumentSyntax theDocumentAttribute = null;
      AbstractDocument theDocument = null;

      if (theAttributeSet != null)
      {
         theDocumentAttribute = theAttributeSet.get(PageHeaderAttribute.class) instanceof PageHeadDocument
            ? (TextDocumentSyntax) theAttributeSet.get(PageHeaderAttribute.class) : null;
         if (theDocumentAttribute != null)
         {
            // The value is returned as stored, without formatting; getFormattedDocument uses the
            // print parameters instead.
            theDocument = theDocumentAttribute.getValue();
         }
      }

      return theDocument;
   }

   /**
    * The <code>getFormattedDocument</code> method is a helper method to assist retrieving a
    * formatted <code>AbstractDocument</code> object from an attribute collection.
    *
    * @param   theAttributeSet      The attribute collection to check for a <code>PageHeadDocument</code> attribute.
    * @param   theParamHolder       The print parameters used to format the document.
    * @return                       The retrieved <code>AbstractDocument</code> object specified by the
    *                               <code>PageHeadDocument</code> object in the collection; <code>null</code> if
    *                               none are present.
    */
   public static AbstractDocument getFormattedDocument(AttributeSet theAttributeSet, PrintParameterHolder theParamHolder)
   {
      TextDocumentSyntax theDocumentAttribute = null;
      AbstractDocument theDocument = null;

      if (theAttributeSet != null)
      {
         theDocumentAttribute = theAttributeSet.get(PageHeaderAttribute.class) instanceof PageHeadDocument
            ? (TextDocumentSyntax) theAttributeSet.get(PageHeaderAttribute.class) : null;
         if (theDocumentAttribute != null)
         {
            // The document is formatted with the given print parameters.
            theDocument = theDocumentAttribute.getFormattedDocument(theParamHolder);
         }
      }

      return theDocument;
   }

   /**
    *  Get the name of the print attribute.
    *
    *  @return                   The string "@page-head-document".
    */
   @Override
   public final String getName()
   {
      return "@page-head-document";
   }

   /**
    *  Print the page header.
    *
    *  @param  the2DGraphics            Where to print to.
    *  @param  theAvailableWidth        Width of print rectangle.
    *  @param  theXShift                Starting x-position to begin the print.
    *  @param  theYShift                Starting y-position to begin the print.
    *  @param  thePrintParamHolder      The print parameters of the page being printed.
    *  @return                          The height used by the print.
    */
   @Override
   public int print(Graphics2D the2DGraphics, int theAvailableWidth, int theXShift, int theYShift,
      PrintParameterHolder thePrintParamHolder)
   {
      // The content is moved 4 points to the right and 2 points up before printing. For example,
      // (10, 50) becomes (14, 48).
      final int LEFT_MARGIN = 4;
      theXShift += LEFT_MARGIN;
      theYShift -= 2;
      // The final false selects the superclass print variant used for headers.
      return print(the2DGraphics, theAvailableWidth, theXShift, theYShift, thePrintParamHolder, false);
   }

   /**
    * Creates a new instance of the <code>TextDocumentSyntax</code> object using the supplied
    * <code>AbstractDocument</code> object.
    *
    * @param    theDocument            The document to use as the value object of the new instance.
    * @return                          A new instance of the <code>TextDocumentSyntax</code> object.
    */
   @Override
   protected TextDocumentSyntax createNewInstance(AbstractDocument theDocument)
   {
      // The new instance is built from the document alone, so a background color set on this
      // object is not carried over.
      return new PageHeadDocument(theDocument);
   }
}

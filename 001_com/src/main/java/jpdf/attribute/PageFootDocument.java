package jpdf.attribute;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.print.attribute.AttributeSet;
import javax.swing.text.AbstractDocument;

import jpdf.manage.PrintParameterHolder;

/**
 * Class {@link PageFootDocument} provides the programming interface to set
 * a plain-text or rich-text document at bottom of each output page.
 * <p>
 * 
 */
public class PageFootDocument extends PageDocumentSyntax implements PageFooterAttribute {

    /**
     * 
     */
    private static final long serialVersionUID = 120L;

    /*
     * Constructors
     */
    
    /**
     * Creates this PageFootDocument for the specified document.
     * <p>
     * 
     * @param theDocument
     *            The specified document.
     */
    public PageFootDocument(AbstractDocument theDocument) {
        // Builds a pane with a transparent background.
        super(theDocument);
    }

    /**
     * Creates this PageFootDocument for the specified document and background
     * color.
     * <p>
     * @param theDocument
     *            The specified document.
     * @param theBackgroundColor
     *            The specified background color.
     */
    public PageFootDocument(AbstractDocument theDocument, Color theBackgroundColor) {
        super(theDocument, theBackgroundColor);
    }

    /**
     * Creates this PageFootDocument for the specified text.
     * <p>
     * @param theText
     *            The specified text.
     */
    public PageFootDocument(String theText) {
        // Creates the document with default font, size -1, default color and no centering.
        super(createDocument(theText, null, -1, null, false));
    }

    /**
     * Creates this PageFootDocument for the specified text with the specified
     * properties. If the specified background color is null, the background is
     * transparent.
     * <p>
     * @param theText
     *            The specified text.
     * @param theFontFamility
     *            The font family for the text.
     * @param theFontSize
     *            The font size for the text.
     * @param theForgroundColor
     *            The font foreground color for the text.
     * @param theBackgroundColor
     *            The background color for the document.
     */
    public PageFootDocument(String theText, String theFontFamility,
            int theFontSize, Color theForgroundColor, Color theBackgroundColor) {
        super(createDocument(theText, theFontFamility, theFontSize,
                        theForgroundColor, false), theBackgroundColor);
    }

    /**
     * Creates this PageFootDocument for the specified text with the specified
     * properties. If the specified background color is null, the background is
     * transparent.
     * <p>
     * @param theText
     *            The specified text.
     * @param theFontFamility
     *            The font family for the text.
     * @param theFontSize
     *            The font size for the text.
     * @param theForgroundColor
     *            The font foreground color for the text.
     * @param theBackgroundColor
     *            The background color for the document.
     * @param isCenterAligned
     *            the specification to align text centered in the page footer 
     */
    public PageFootDocument(String theText, String theFontFamility,
            int theFontSize, Color theForgroundColor, Color theBackgroundColor, boolean isCenterAligned) {
        super(createDocument(
                        theText, theFontFamility, theFontSize, theForgroundColor, isCenterAligned),
                        theBackgroundColor);
    }

    
    /*
     * Public methods
     */
    
    /**
     * Determines whether theObject is equal to this attribute. This indicates
     * whether the object class of theObject and this attribute is the same and
     * their associated document instances are equal.
     * <p>
     * @param theObject
     *            Object to compare to.
     * @return True if theObject is equal to this, otherwise false.
     */
    public boolean equals(Object theObject) {
        // Restricts equality to footers, so a header with an equal document does not match.
        if (!(theObject instanceof PageFootDocument)) {
            return false;
        }
        
        return super.equals(theObject);
    }

    /*
     * (non-Javadoc)
     * @see javax.print.attribute.Attribute#getCategory()
     */
    public final Class getCategory() {
        // The category is the shared footer interface, so this replaces any other footer kind in
        // an attribute set.
        return PageFooterAttribute.class;
    }

    /**
     * Returns the document value of the PageFootDocument attribute
     * category contained in the specified attribute set, or returns null if the
     * specified attribute set does not contain a PageFootDocument attribute.
     * <p>
     * @param theAttributeSet
     *            The specified attribute set.
     * @return The document value of the PageFootDocument attribute
     *         category contained in the specified attribute set, or null if the
     *         specified attribute set does not contain a PageFootDocument
     *         attribute.
     */
    public static AbstractDocument getDocument(AttributeSet theAttributeSet) {
    	// The lookup is by the stored category, PageFooterAttribute.class, and only a
    	// PageFootDocument stored under it yields a document.
    	TextDocumentSyntax theDocumentAttribute = null;
        AbstractDocument theDocument = null;
        
        // A null attribute set yields null, as does a set without this attribute.
        if (theAttributeSet != null) {
            theDocumentAttribute = theAttributeSet.get(PageFooterAttribute.class) instanceof PageFootDocument
                ? (TextDocumentSyntax) theAttributeSet.get(PageFooterAttribute.class) : null;

            if (theDocumentAttribute != null) {
                theDocument = theDocumentAttribute.getValue();
            }
        }
        
        return theDocument;
    }

    /**
     * Returns the Document value after markers substitution of the
     * PageFootDocument attribute category contained in the specified attribute
     * set, or returns null if the specified attribute set does not contain a
     * PageFootDocument attribute.
     * <p>
     * @param theAttributeSet
     *            The specified attribute set.
     * @param theParamHolder
     *            The holder of the measures and titles to use for marker
     *            replacement.
     * @return The formatted AbstractDocument value.
     */
    public static AbstractDocument getFormattedDocument(
            AttributeSet theAttributeSet, PrintParameterHolder theParamHolder) {
        // Same lookup as getDocument, but the result has markers substituted from the parameter
        // holder.
        TextDocumentSyntax theDocumentAttribute = null;
    	AbstractDocument theDocument = null;
        
        if (theAttributeSet != null) {
            theDocumentAttribute = theAttributeSet.get(PageFooterAttribute.class) instanceof PageFootDocument
                ? (TextDocumentSyntax) theAttributeSet.get(PageFooterAttribute.class) : null;

            if (theDocumentAttribute != null) {
                // Formatting uses the stored attribute's own document, not a document given by the
                // caller.
                theDocument = theDocumentAttribute.getFormattedDocument(theParamHolder);
            }
        }
        
        return theDocument;
    }

    /*
     * (non-Javadoc)
     * @see javax.print.attribute.Attribute#getName()
     */    
    public final String getName() {
        return "@page-foot-document";
    }

    /**
     * Prints this PageFootDocument.
     * <p>
     * @param the2DGraphics
     *            {@link Graphics2D} context for rendering.
     * @param theAvailableWidth
     *            The maximum width available for printing.
     * @param theXShift
     *            The X-position shift into the graphics. 
     * @param theYShift
     *            The Y-position shift into the graphics. 
     * @param thePrintParamHolder
     *            The holder of the print parameters to replace.
     * @return The space required to print the footer.
     */
    public int print(Graphics2D the2DGraphics, int theAvailableWidth,
            int theXShift, int theYShift, PrintParameterHolder thePrintParamHolder) {
        // The footer is moved 4 pixels right and 2 up from the given bottom edge before the
        // bottom-anchored print.
        theXShift += 4;
        theYShift -= 2;
        // True anchors the footer by its bottom edge, so the y passed is where the footer ends.
        return print(the2DGraphics, theAvailableWidth, theXShift, theYShift, thePrintParamHolder, true);
    }

    /*
     * Non public methods
     */
    
    /*
     * (non-Javadoc)
     * @see jpdf.attribute.TextDocumentSyntax#createNewInstance(javax.swing.text.AbstractDocument)
     */
	protected TextDocumentSyntax createNewInstance(AbstractDocument theDocument) {
		// The copy gets the default transparent background; the original color is not carried
		// over.
		return new PageFootDocument(theDocument);
	}

}

package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Class {@link PageContentFrame} is a PrintRequestAttribute to specify from the
 * client whether to print the content border frame.
 * <p>
 *
 */
public class PageContentFrame extends BooleanSyntax implements
		PrintRequestAttribute {

    /**
     * Specifies to use the frame to print (the TRUE value).
     */
    public static final PageContentFrame TRUE = new PageContentFrame(true);
    
    /**
     * Specifies to not use the frame to print (the FALSE value).
     */
    public static final PageContentFrame FALSE = new PageContentFrame(false);

    /**
     * 
     */
    private static final long serialVersionUID = 120L;

    /*
     * Constructor
     */
    //-------------------
    
    /**
     * Creates a PageContentFrame with the specified value.
     * The constructor is private, only the TRUE and FALSE instances exist.
     * <p> 
     * @param theFrameFlag
     *        The specified frame flag.
     */
    private PageContentFrame(boolean theFrameFlag) {
        // With the constructor private, TRUE and FALSE are the only instances, which lets
        // isToPrintFrame compare by reference.
        super(theFrameFlag);
    }

    /*
     * Public methods
     */
    //-----------------

    /**
     * Gets the category for this attribute.
     * <p>
     * @return PageContentFrame.class
     */
    public final Class getCategory() {
        // The category is this class itself, so an attribute set holds at most one
        // PageContentFrame.
        return PageContentFrame.class;
    }

    /**
     * Gets the default value of this attribute.
     *  
     * @return The default value of this attribute category (false).
     */
    public static boolean getDefaultValue() {
    	// With no attribute in the set, the frame is not printed.
    	return false;
    }
    
    /**
     * Gets the name for this attribute.
     * <p>
     * @return "@page-content-frame"
     */
    public final String getName() {
        return "@page-content-frame";
    }

    /**
     * Checks whether to print the page-content-frame from the specified
     * AttributeSet, the default value is used if no PageContentFrame is
     * available in the AttributeSet.
     * <p>
     * @param theAttributeSet
     *            The specified AttributeSet.
     * @return boolean True if a PageContentFrame attribute with the value TRUE
     *         is found in theAttributeSet, otherwise the default value.
     */
    public static boolean isToPrintFrame(AttributeSet theAttributeSet) {
        // Same as the two-argument form with a default of false.
        return isToPrintFrame(theAttributeSet, getDefaultValue());    	
    }

    /**
     * Checks whether to print the page-content-frame from the specified
     * AttributeSet, the specified default value is used if no PageContentFrame
     * is available in the AttributeSet.
     * <p>
     * @param theAttributeSet
     *            The specified AttributeSet.
     * @param theDefault
     *            The default to return if no attribute is found in the AttributeSet.
     * @return boolean True if the PageContentFrame attribute found in theAttributeSet
     * is TRUE, false if it is FALSE, otherwise theDefault.
     */
    public static boolean isToPrintFrame(AttributeSet theAttributeSet, boolean theDefault) {
        PageContentFrame thePageFrameAttribute = null;
        boolean isToPrint = theDefault;
        
        // A null attribute set is allowed and yields the default.
        if (theAttributeSet != null) {
            thePageFrameAttribute = 
                (PageContentFrame) theAttributeSet.get(PageContentFrame.class);

            if (thePageFrameAttribute != null) {
                // Reference comparison is exact because only the TRUE and FALSE singletons can
                // exist.
                isToPrint = (thePageFrameAttribute == TRUE);
            }
        }

        return isToPrint;
    }

    /**
     * Returns the FALSE instance of this class.
     * <p>
     * @return PageContentFrame.FALSE
     */
    protected BooleanSyntax getFalseInstance() {
        return FALSE;
    }

    /**
     * Returns the TRUE instance of this class.
     * <p>
     * @return PageContentFrame.TRUE
     */
    protected BooleanSyntax getTrueInstance() {
        return TRUE;
    }

}

package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**********************************************************************************

 * [The WrapToFitPage class is printable attribute class, an enumeration, 
 * that selects whether printed text should wrap to fit the page.  
 * To determine if the text is to be wrapped to fit the page, 
 * <CODE><B>isToWrap</B></CODE> should be checked.
 *
 * Example:
 *		<PRE>
 *		<CODE>
 *			//<I>1.Request Wrapped Text</I>
 *			printAttributeSet.add(WrapToFitPage.TRUE);
 *			...
 *			boolean isWrapped = WrapToFitPage.isToWrap(printAttributeSet);
 *		</CODE>
 *		</PRE>
 *
 * @see jpdf.attribute.BooleanSyntax
 *							
 ***********************************************************************************/

public class WrapToFitPage extends BooleanSyntax implements PrintRequestAttribute {
	
 	/**
 	 * Returns the WrapToFitPage type as <CODE>TRUE</CODE>.
 	 */
    public static final WrapToFitPage TRUE = new WrapToFitPage(true);

 	/**
	 * Returns the WrapToFitPage type as <CODE>FALSE</CODE>.
 	 */	
    public static final WrapToFitPage FALSE = new WrapToFitPage(false);

	private static final long serialVersionUID = 120;
	
    /**
     * 	Constructs a WrapToFitPage BooleanSyntax of the specified value.  Private b/c only 
     * 	the constants are to be constructed.
     *
     * @param theValue 	New WrapToFitPage boolean value
     */
	private WrapToFitPage(boolean theValue) {
		// Only the two constants are ever built, so TRUE can be told apart by reference.
		super(theValue);
    }

	/**
     * Returns category of this class.
     */
    public final Class getCategory() {
		// The category is the class, so a set keeps one WrapToFitPage and a later add replaces it.
		return WrapToFitPage.class;
    }

	/**
     * Returns name of this class.
     */
    public final String getName() {
		return "@wrap-to-fit-page";
    }

	/**
	 * Returns the text is to be wrapped 
	 *
	 * @param theAttributeSet	Attribute Set to get WrapToFitPage Setting.
	 *
	 * @return	Returns <CODE>TRUE</CODE> if the text is to be wrapped; 
	 *			otherwise,  <CODE>False</CODE> is returned.  If there is no 
	 *			WrapToFitPage found in	the AttributeSet, the default is 
	 *			obtained by using the <CODE>getDefaultValue</CODE> method.
	 */
	public static boolean isToWrap (AttributeSet theAttributeSet) {
		// The fallback is the inherited getDefaultValue when no entry is found.
		return WrapToFitPage.isToWrap(theAttributeSet, getDefaultValue());
	}

	/**
	 * Returns the text is to be wrapped 
	 *
	 * @param theAttributeSet	Attribute Set to get WrapToFitPage Setting.
	 * @param theDefault		Default Wrap to Fit Page Value
	 *
	 * @return	Returns <CODE>TRUE</CODE> if the text is to be wrapped; 
	 *			otherwise,  <CODE>False</CODE> is returned.  If there is no 
	 *			WrapToFitPage found in	the AttributeSet, 
	 *			<CODE>theDefault</CODE> is returned.
	 */
	public static boolean isToWrap(AttributeSet theAttributeSet, boolean theDefault) {

		WrapToFitPage theWrapAttribute = null;
			
		// Return the given default when no attribute is found
		boolean isToWrap = theDefault;
			
		if (theAttributeSet != null) {
			// The lookup is keyed by category, so the cast sees a WrapToFitPage or null.
			theWrapAttribute = (WrapToFitPage) theAttributeSet.get(WrapToFitPage.class);		
			// A null set or a missing entry leaves the caller's default unchanged.
			if (theWrapAttribute != null)
				isToWrap = theWrapAttribute == TRUE;
		}
		return isToWrap;		
	}		

	/*
	 * Returns FALSE.
	 */	
	protected BooleanSyntax getFalseInstance() {
		// The hook maps a boolean back to the shared constants.
		return FALSE;
	}
		    
	/*
     * Returns TRUE.
     */
    protected BooleanSyntax getTrueInstance() {
		return TRUE;
    }
}

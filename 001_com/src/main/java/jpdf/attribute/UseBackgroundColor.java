package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**********************************************************************************

 * [The UseBackgroundColor class is a printable attribute class, an enumeration
 * class, that selects whether a background color is to be printed.]
 *
 * <P> 
 * This class is immutable and thread-safe.
 *
 * @see jpdf.attribute.BooleanSyntax
 *							
 ***********************************************************************************/


public class UseBackgroundColor extends BooleanSyntax implements PrintRequestAttribute {

    /**
	 * Returns the UseBackgroundColor type as <CODE>TRUE</CODE>.
     */
    public static final UseBackgroundColor TRUE =
		new UseBackgroundColor(true);

    /**
	 * Returns the UseBackgroundColor type as <CODE>FALSE</CODE>.
     */
    public static final UseBackgroundColor FALSE =
		new UseBackgroundColor(false);

	private static final long serialVersionUID = 120;
	
    /**
     * 	Constructs a UseBackgroundColor BooleanSyntax of the specified value.  Private b/c only 
	 * 	the constants are to be constructed.
	 *
     * @param theValue 	New UseBackgroundColor boolean value
     */
	private UseBackgroundColor(boolean theValue) {
		// Only TRUE and FALSE exist, so the static lookup below can compare by reference.
		super(theValue);
    }

	/**
     * Returns category of this class.
     */
    public final Class getCategory() {
		// The category is the class itself, so adding a second value to a set replaces the first.
		return UseBackgroundColor.class;
    }

	/**
     * Returns name of this class.
     */
    public final String getName() {
		return "@background-color-used";
    }

	/**
	 * Returns whether the background color is to be used.
	 *
	 * @param theAttributeSet	Attribute Set to get UseBackgroundColor Setting.
	 *
	 * @return	<CODE>True</CODE> if the background color is to be printed; 
	 *			Otherwise, <CODE>False</CODE> is returned.  If there is no 
	 *			UseBackgroundColor found in the AttributeSet, the default is 
	 *			obtained by using the <CODE>getDefaultValue</CODE> method.
	 */
	public static boolean isToUseBackgroundColor (AttributeSet theAttributeSet) {
		// The fallback comes from the inherited getDefaultValue when the set has no entry.
		return UseBackgroundColor.isToUseBackgroundColor(theAttributeSet, getDefaultValue());
	}

	/**
	 * Returns whether the background color is to be used.
	 *
	 * @param theAttributeSet	Attribute Set to get UseBackgroundColor Setting.
	 * @param theDefault		Default Use Background Color Value
	 *
	 * @return	<CODE>True</CODE> if the background color is to be printed; 
	 *			Otherwise, <CODE>False</CODE> is returned.  If there is no 
	 *			UseBackgroundColor found in the AttributeSet, 
	 *			<CODE>theDefault</CODE> is returned.
	 */
	public static boolean isToUseBackgroundColor(	AttributeSet theAttributeSet,
													boolean theDefault) {

		UseBackgroundColor theUseBackgroundColorAttribute = null;
			
		// Return the given default when no attribute is found
		boolean isToUseBackgroundColor = theDefault;
			
		if (theAttributeSet != null) {
			// The lookup is keyed by category, so the cast sees a UseBackgroundColor or null.
			theUseBackgroundColorAttribute = (UseBackgroundColor) theAttributeSet.get(UseBackgroundColor.class);		
			// A null set or a missing entry keeps the caller's default.
			if (theUseBackgroundColorAttribute != null)
				isToUseBackgroundColor = theUseBackgroundColorAttribute == TRUE;
		}
		return isToUseBackgroundColor;		
	}		

	/*
     * Returns FALSE.
     */
	protected BooleanSyntax getFalseInstance() {
		// This hook lets BooleanSyntax return the shared constants instead of new objects.
		return FALSE;
	}
	
	/*
     * Returns TRUE.
     */
	protected BooleanSyntax getTrueInstance() {
		return TRUE;
	}
}

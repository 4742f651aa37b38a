package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/********************************************************************************** 

 * This attribute defines the split column mode for a list printable in multi 
 * column format.  When set to <CODE>TRUE</CODE>, the elements of a list are 
 * split across multiple columns.  When set to <CODE>FALSE</CODE>, the elements 
 * of a list are kept completely in line. As a printable developer, you should 
 * call the static method: 
 * <CODE><B>isToSplitColumns(AttributeSet)</B></CODE>
 * to determine if the current attribute set requires split columns. 
 * <P>
 * Example:
 *		<PRE>
 *		<CODE>
 *
 *			//<I>Request Split Column Format</I>
 *			printAttributeSet.add(SplitColumns.TRUE);
 *			//===============================================================
 *
 *			//<I>Request Non Split Column Format</I>
 *			printAttributeSet.add(SplitColumns.FALSE); 
 *			//===============================================================
 *
 *			//<I>Query the setting</I>
 *			boolean isSplit = SplitColumns.isToSplitColumns(printAttributeSet);
 *		</CODE>
 *		</PRE>
 *
 * @see jpdf.attribute.TableGridHorizontal
 * @see jpdf.attribute.TableGridVertical
 *
 **********************************************************************************/

public class SplitColumns extends BooleanSyntax implements PrintRequestAttribute {
	
	/**
	 * Returns the SplitColumns type as <CODE>TRUE</CODE>.
	 */
	public static final SplitColumns TRUE = new SplitColumns(true);
	
	/**
	 * Returns the SplitColumns type as <CODE>FALSE</CODE>.
	 */
	public static final SplitColumns FALSE = new SplitColumns(false);
	
	private static final long serialVersionUID = 120;
	
	/**
	 * 	Constructs a SplitColumns BooleanSyntax of the specified value.  Private b/c only 
	 * 	the constants are to be constructed.
	 *
	 * @param theValue 	New SplitColumns boolean value
	 */
	private SplitColumns(boolean theValue) {
		// Only the TRUE and FALSE constants are ever built, so callers may compare by reference
		// instead of by value.
		super(theValue);
	}
	
	/**
	 * Returns category of this class.
	 */
	public final Class getCategory() {
		// The category is the class itself, so an attribute set holds at most one SplitColumns
		// value and adding another replaces it.
		return SplitColumns.class;
	}
	
	/**
	 * Returns name of this class.
	 */
	public final String getName() {
		return "@split-columns";
	}
	
	/**
	 * Returns are the columns to be split?
	 *
	 * @param theAttributeSet	Attribute Set to get SplitColumn Setting.
	 *
	 * @return	Returns <CODE>true</CODE> if the list is to be printed in split 
	 *			column format; Otherwise, <CODE>false</CODE> is returned.  If
	 *			there is no SplitColumn found in the AttributeSet, the default
	 *			is obtained by using the <CODE>getDefaultValue</CODE> method.
	 */
	public static boolean isToSplitColumns (AttributeSet theAttributeSet) {		
		// getDefaultValue is inherited from BooleanSyntax, so the fallback used here is whatever
		// that class supplies.
		return SplitColumns.isToSplitColumns(theAttributeSet, getDefaultValue());
	}						
	
	/**
	 * Returns are the columns to be split?
	 *
	 * @param theAttributeSet	Attribute Set to get SplitColumn Setting.
	 * @param theDefault		Default Split Column Value
	 *
	 * @return	Returns <CODE>true</CODE> if the list is to be printed in split 
	 *			column format; Otherwise, <CODE>false</CODE> is returned.  
	 *			If there is no SplitColumn found in the AttributeSet, 
	 *			<CODE>theDefault</CODE> is returned.
	 */
	public static boolean isToSplitColumns(	AttributeSet theAttributeSet,
											boolean theDefault) {

		SplitColumns theSplitAttribute = null;
			
		// Return the given default when no attribute is found
		boolean isToSplitColumns = theDefault;
			
		if (theAttributeSet != null) {
			// The get is keyed by category, so the cast always receives a SplitColumns or null.
			theSplitAttribute = (SplitColumns) theAttributeSet.get(SplitColumns.class);		
			// A set with no SplitColumns entry keeps the caller's default; a null set does the
			// same.
			if (theSplitAttribute != null)
				isToSplitColumns = theSplitAttribute == TRUE;
		}
		return isToSplitColumns;		
	}		

	/*
	 * Returns FALSE.
	 */	   
	protected BooleanSyntax getFalseInstance() {
		// These two hooks let BooleanSyntax map a boolean back to this class's shared constants.
		return FALSE;
}
		
	/*
	 * Returns TRUE.
	 */
	protected BooleanSyntax getTrueInstance() {
		return TRUE;
	}	      
}

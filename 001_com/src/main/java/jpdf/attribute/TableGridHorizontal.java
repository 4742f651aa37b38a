package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**********************************************************************************

 * [The TableGridHorizontal class is a printable attribute class, an enumeration,
 * that selects whether to include the horizontal grid lines.  When this 
 * attribute is set to <CODE>TRUE</CODE>, horizontal grid lines are to be 
 * drawn.  When set to <CODE>FALSE</CODE>, no horizontal table lines are drawn.
 * To determine if the horizontal grid lines are to be drawn, 
 * <CODE><B>isToPrintGrid</B></CODE> should be checked.  
 *
 * Example:
 *		<PRE>
 *		<CODE>
 *			//<I>1.Request Horizontal Grids</I>
 *			printAttributeSet.add(TableGridHorizontal.TRUE);
 * 			//===================================================================
 *			//<I>2.Request no Horizontal Grids</I>
 *			printAttributeSet.add(TableGridHorizontal.FALSE);
 *		</CODE>
 *		</PRE>
 *
 * @see jpdf.attribute.SplitColumns
 * @see jpdf.attribute.TableGridVertical
 * 
 * @see jpdf.attribute.BooleanSyntax
 *							
 ***********************************************************************************/

public class TableGridHorizontal extends BooleanSyntax implements PrintRequestAttribute {
	
	/**
	 * Returns the TableGridHorizontal type as <CODE>TRUE</CODE>.
	 */
	public static final TableGridHorizontal TRUE = new TableGridHorizontal(true);
	
	/**
	 * Returns the TableGridHorizontal type as <CODE>FALSE</CODE>.
	 */
	public static final TableGridHorizontal FALSE = new TableGridHorizontal(false);

	/**
	 * The category is the class itself, so only one horizontal grid setting lives in a set at a
	 * time.
	 */
	private static final long serialVersionUID = 120;
	
	/**
	 * 	Constructs a TableGridHorizontal BooleanSyntax of the specified value.  Private b/c constants used
	 * 	for setting the boolean value
	 *
	 * @param theValue 	New TableGridHorizontal boolean value
	 */
	private TableGridHorizontal(boolean theValue) {
		// The private constructor leaves TRUE and FALSE as the only instances, which the reference
		// test below relies on.
		super(theValue);
	}
	
	/**
	 * Returns category of this class.
	 */
	public final Class getCategory() {
		return TableGridHorizontal.class;
	}
	
	/**
	 * Returns name of this class.
	 */
	public final String getName() {
		return "@table-grid-horizontal";
	}

	/**
	 * Returns horizontal mesh lines are to be include.
	 *
	 * @param theAttributeSet	Attribute Set to get Horizontal Grid Setting.
	 *
	 * @return	 <CODE>True</CODE> horizontal mesh 
	 *			lines are to be printed; Otherwise, <CODE>False</CODE> is 
	 *			returned.  If there is no TableGridHorizontal found in the 
	 *			AttributeSet, the default is obtained by using the 
	 *			<CODE>getDefaultValue</CODE> method.
	 */
	public static boolean isToPrintGrid (AttributeSet theAttributeSet) {
		// getDefaultValue is inherited from BooleanSyntax and gives the result when the set has no
		// entry.
		return TableGridHorizontal.isToPrintGrid(theAttributeSet, getDefaultValue());
	}

	/**
	 * Returns horizontal mesh lines are to be include.
	 *
	 * @param theAttributeSet	Attribute Set to get Horizontal Grid Setting.
	 * @param theDefault		Default Table Grid Horz Value
	 *
	 * @return	 <CODE>True</CODE> horizontal mesh 
	 *			lines are to be printed; Otherwise, <CODE>False</CODE> is 
	 *			returned.  If there is no TableGridHorizontal found in the 
	 *			AttributeSet, <CODE>theDefault</CODE> is returned.
	 */
	public static boolean isToPrintGrid(AttributeSet theAttributeSet, boolean theDefault) {

		TableGridHorizontal theTableGridAttribute = null;

		boolean isToPrint = theDefault;
			
		if (theAttributeSet != null) {
			// The lookup is keyed by category, so the cast sees a TableGridHorizontal or null.
			theTableGridAttribute = (TableGridHorizontal) theAttributeSet.get(TableGridHorizontal.class);		
			// A null set or a missing entry returns the caller's default unchanged.
			if (theTableGridAttribute != null)
				isToPrint = theTableGridAttribute == TRUE;
		}
		return isToPrint;				
	}		
	/*
	 * Returns FALSE.
	 */	   
	protected BooleanSyntax getFalseInstance() {
		// These hooks let BooleanSyntax return the shared constants for this class.
		return FALSE;
	}

	/*	
	 * Returns TRUE.
	 */
	protected BooleanSyntax getTrueInstance() {
		return TRUE;
	}
}

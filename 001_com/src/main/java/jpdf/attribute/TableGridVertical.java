package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**********************************************************************************

 * [The TableGridVertical class is a printable attribute class, an enumeration, 
 * that selects whether to include the vertical grid lines.  When this attribute
 * is set to <CODE>TRUE</CODE>, vertical grid lines are to be drawn.  When set 
 * to <CODE>FALSE</CODE>, no vertical table lines are drawn.  To determine if the 
 * vertical grid lines are to be drawn, <CODE><B>isToPrintGrid</B></CODE> should
 * be checked.				
 *
 * Example:
 *		<PRE>
 *		<CODE>
 *			//<I>1.Request Vertical Grids</I>
 *			printAttributeSet.add(TableGridVertical.TRUE);
 * 			//===================================================================
 *			//<I>2.Request no Vertical Grids</I>
 *			printAttributeSet.add(TableGridVertical.FALSE);
 *		</CODE>
 *		</PRE>
 *
 * @see jpdf.attribute.TableGridHorizontal
 * 
 * @see jpdf.attribute.BooleanSyntax
 *							
 ***********************************************************************************/

public class TableGridVertical extends BooleanSyntax implements PrintRequestAttribute {
	
	/**
	 * Returns the TableGridVertical type as <CODE>TRUE</CODE>.
	 */
	public static final TableGridVertical TRUE = new TableGridVertical(true);
	
	/**
	 * Returns the TableGridVertical type as <CODE>FALSE</CODE>.
	 */
	public static final TableGridVertical FALSE = new TableGridVertical(false);

	private static final long serialVersionUID = 120;
		
	/**
	 * 	Constructs a TableGridVertical BooleanSyntax of the specified value.  Private b/c constants used
	 * 	for setting the boolean value
	 *
	 * @param theValue 	New TableGridVertical boolean value
	 */
	private TableGridVertical(boolean theValue) {
		// The private constructor leaves TRUE and FALSE as the only instances, which isToPrintGrid
		// relies on.
		super(theValue);
	}
	
	/**
	 * Returns category of this class.
	 */
	public final Class getCategory() {
		// The category is the class, so vertical grid settings replace one another within a set
		// and are kept apart from the horizontal ones.
		return TableGridVertical.class;
	}
	
	/**
	 * Returns name of this class.
	 */
	public final String getName() {
		return "@table-grid-vertical";
	}

	/**
	 * Returns vertical mesh lines are to be include.
	 *
	 * @param theAttributeSet	Attribute Set to get Vertical Grid Setting.
	 *
	 * @return	 <CODE>True</CODE> vertical mesh 
	 *			lines are to be printed; Otherwise, <CODE>False</CODE> is 
	 *			returned.  If there is no TableGridVertical found in the 
	 *			AttributeSet, the default is obtained by using the 
	 *			<CODE>getDefaultValue</CODE> method.
	 */
	public static boolean isToPrintGrid (AttributeSet theAttributeSet) {
		// The default comes from the inherited getDefaultValue when the set has no entry.
		return TableGridVertical.isToPrintGrid(theAttributeSet, getDefaultValue());
	}

	/**
	 * Returns vertical mesh lines are to be include.
	 *
	 * @param theAttributeSet	Attribute Set to get Vertical Grid Setting.
	 * @param theDefault		Default Table Grid Vert Value
	 *
	 * @return	 <CODE>True</CODE> vertical mesh 
	 *			lines are to be printed; Otherwise, <CODE>False</CODE> is 
	 *			returned.  If there is no TableGridVertical found in the 
	 *			AttributeSet, <CODE>theDefault</CODE> is returned.
	 */
	public static boolean isToPrintGrid(AttributeSet theAttributeSet, boolean theDefault) {

		TableGridVertical theTableGridAttribute = null;
			
		boolean isToPrint = theDefault;
			
		if (theAttributeSet != null) {
			// The lookup is keyed by category, so the cast sees a TableGridVertical or null.
			theTableGridAttribute = (TableGridVertical) theAttributeSet.get(TableGridVertical.class);		
			// A null set or a missing entry returns the caller's default.
			if (theTableGridAttribute != null)
				isToPrint = theTableGridAttribute == TRUE;
		}
		return isToPrint;				
	}		

	/*
	 * Returns FALSE.
	 */		
	protected BooleanSyntax getFalseInstance() {
		// These hooks map a boolean back to this class's shared constants.
		return FALSE;
	}
	
	/*
	 * Returns TRUE.
	 */
	protected BooleanSyntax getTrueInstance() {
		return TRUE;
}
}

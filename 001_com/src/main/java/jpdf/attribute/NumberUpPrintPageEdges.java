package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/** A Boolean attribute.  When the term <i>True</i> is specified, edges should
 * be printed between pages when Print-N-Up (&gt;1 page per Printer Page) is
 * specified during Printing.
 */
public class NumberUpPrintPageEdges extends BooleanSyntax
	implements PrintRequestAttribute
	{
	////	Member Enum Values.	////
	
	public static final NumberUpPrintPageEdges TRUE = new NumberUpPrintPageEdges(true);
	
	/**
	 * The constructor is private, so TRUE and FALSE are the only instances that can be created.
	 */
	public static final NumberUpPrintPageEdges FALSE = new NumberUpPrintPageEdges(false);
	
	////	Member Variables.	////
	private static final long serialVersionUID = 120;

	////	Member Methods	////
	private NumberUpPrintPageEdges(boolean istoPrintEdges)
		{super(istoPrintEdges);}

	/**
	 * One category, so an attribute set holds at most one page-edges value.
	 */
	public final Class getCategory()
		{return NumberUpPrintPageEdges.class;}

	/**
	 * The name starts with "@", like the other attribute names in this package.
	 */
	public final String getName()
		{return "@number-up-print-page-edges";}
	
	//	Method isToPrintPageEdges	(AttributeSet)
	/** Indicates whether or not to print Edges between pages.
	 * For example, in 2-up Printing, a line is printed at the center of the
	 * 2 pages placed on the Printer Page for cutting.  This value is only
	 * significant if N-up Printing is > 1-up Printing.
	 * @param theAttributeSet is an attribute set.  If it null, the default value is
	 * returned.
	 * @return isToPrint the Print Edges value for this Attribute Set.  If this
	 * Attribute does not exist in the Attribute Set or <i>theAttributeSet</i> is
	 * <i>null</i>, the default value is returned.
	 */
	public static boolean isToPrintPageEdges(AttributeSet theAttributeSet)
		{return isToPrintPageEdges(theAttributeSet, getDefaultValue());}
	
	//	Method isToPrintPageEdges	(AttributeSet, boolean)
	/** Indicates whether or not to print Edges between pages.
	 * For example, in 2-up Printing, a line is printed at the center of the
	 * 2 pages placed on the Printer Page for cutting.
	 * @param theAttributeSet is an attribute set.  If it null, the default is
	 * returned.
	 * @param theDefault is the default <i>isToPrintPageEdges</i> value to return
	 * if the specified Attribute Set does not have one.
	 * @return isToPrint the Print Edges value for this Attribute Set.  If this
	 * Attribute does not exist in the Attribute Set, <i>theDefault</i> is returned.
	 * If <i>theAttributeSet</i> is <i>null</i>, <i>theDefault</i> is returned.
	 */
	public static boolean isToPrintPageEdges(AttributeSet theAttributeSet, boolean theDefault)
		{
		// The value comes only from this attribute; this method does not check the N-up count.
		NumberUpPrintPageEdges thePageEdgesAttribute = null;
		
		// Falls back to theDefault when the set is null or does not contain the attribute.
		boolean isToPrint = theDefault;
		
		if(theAttributeSet != null)
			{
			thePageEdgesAttribute = (NumberUpPrintPageEdges) theAttributeSet.get(NumberUpPrintPageEdges.class);
			
			// Compares by identity with TRUE, which relies on TRUE and FALSE being the only
			// instances.
			if(thePageEdgesAttribute != null)
				isToPrint = (thePageEdgesAttribute == TRUE);
			}
			
		return isToPrint;
		}
	
	/**
	 * Must return the matching shared instances for BooleanSyntax.
	 */
	protected BooleanSyntax getFalseInstance()
		{return FALSE;}

	protected BooleanSyntax getTrueInstance()
		{return TRUE;}
	}

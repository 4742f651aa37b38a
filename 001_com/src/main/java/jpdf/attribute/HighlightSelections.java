package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/** An Attribute for whether area/text selections should be highlighted on the
 * Printer Page.  If it is <i>TRUE</i>, then area/text selections should be
 * highlighted.
 */
public class HighlightSelections extends BooleanSyntax
	implements PrintRequestAttribute
	{
	////	Member Enum Values.	////
	
	/** Indicates that Area/Text selections should be highlighted on the Printer Page
	 * for <i>Selection Only</i> Printing.
	 */
	public static final HighlightSelections TRUE = new HighlightSelections(true);
	
	/** Indicates that Area/Text selections should <b>NOT</b> be highlighted on
	 * the Printer Page for <i>Selection Only</i> Printing.
	 */
	public static final HighlightSelections FALSE = new HighlightSelections(false);
	
	////	Member Variables.	////
	private static final long serialVersionUID = 120;

	////	Member Methods	////
	//	Constructor	(boolean)
	/** Creates a new HighlightSelections Attribute with the specified selection.
	 * @param isToHighlight indicates whether to highlight area/text selections.
	 */
	private HighlightSelections(boolean isToHighlight)
		{super(isToHighlight);}

	/**
	 * One category, so an attribute set holds at most one HighlightSelections value.
	 */
	public final Class getCategory()
		{return HighlightSelections.class;}

	//	Method getDefaultValue	()
	/** Gets the Default value for Highlight Selections.
	 * @return the default Highlight Selections (false).
	 */
	public static boolean getDefaultValue()
		{return false;}

	/**
	 * The name starts with "@", like the other attribute names in this package.
	 */
	public final String getName()
		{return "@highlight-selections";}
	
	//	Method isToHighlightSelections	(AttributeSet)
	/** Indicates whether or not to highlight text/area selections for the specified
	 * Attribute Set.
	 * @param theAttributeSet is an Attribute Set.  If it is <i>null</i>,
	 * the value <i>false</i> is returned.
	 * @return whether the Highlight Selections Attribute is <i>TRUE</i> in the
	 * Attribute Set <i>theAttributeSet</i> or the default if <i>theAttributeSet</i>
	 * is <i>null</i> or the Attribute is not specfied.
	 */
	public static boolean isToHighlightSelections(AttributeSet theAttributeSet)
		{return isToHighlightSelections(theAttributeSet, getDefaultValue());}
	
	//	Method isToHighlightSelections	(AttributeSet,boolean)
	/** Indicates whether or not to highlight text/area selections for the specified
	 * Attribute Set.
	 * @param theAttributeSet is an Attribute Set.  If it is <i>null</i>,
	 * the default is returned.
	 * @param theDefault is the default to return if the <i>theAttributeSet</i>
	 * does not contain the Highlight Selections Attribute.
	 * @return whether the Highlight Selections Attribute is <i>TRUE</i> in the
	 * Attribute Set <i>theAttributeSet</i> or the default if <i>theAttributeSet</i>
	 * is <i>null</i> or the Attribute is not specfied.
	 */
	public static boolean isToHighlightSelections(AttributeSet theAttributeSet, boolean theDefault)
		{
		// The result starts as theDefault and changes only when the set is not null and actually
		// contains the attribute.
		HighlightSelections theHighlightSelectionsAttribute = null;
		
		boolean isToHighlight = theDefault;
		
		if(theAttributeSet != null)
			{
			// The lookup key is the category class, which matches getCategory.
			theHighlightSelectionsAttribute = (HighlightSelections) theAttributeSet.get(HighlightSelections.class);
			
			// Compares by identity with TRUE; this is valid only because the private constructor
			// limits instances to TRUE and FALSE.
			if(theHighlightSelectionsAttribute != null)
				isToHighlight = (theHighlightSelectionsAttribute == TRUE);
			}
			
		return isToHighlight;
		}
	
	/**
	 * BooleanSyntax maps false and true values to these shared instances, so they must return
	 * FALSE and TRUE respectively.
	 */
	protected BooleanSyntax getFalseInstance()
		{return FALSE;}

	protected BooleanSyntax getTrueInstance()
		{return TRUE;}
	}

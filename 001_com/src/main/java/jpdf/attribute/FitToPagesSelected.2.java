package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Boolean attribute with exactly two shared instances, TRUE and FALSE, so callers may compare by
 * identity.
 */
public class FitToPagesSelected extends BooleanSyntax
	implements PrintRequestAttribute
	{
	////	Member Enum Values.	////
	
	public static final FitToPagesSelected TRUE = new FitToPagesSelected(true);
	
	/**
	 * The constructor is private, so TRUE and FALSE are the only instances that can be created.
	 */
	public static final FitToPagesSelected FALSE = new FitToPagesSelected(false);
	
	////	Member Variables.	////
	private static final long serialVersionUID = 120;

	////	Member Methods	////
	private FitToPagesSelected(boolean isFitToPagesSelected)
		{super(isFitToPagesSelected);}

	/**
	 * One category, so an attribute set holds at most one of these.
	 */
	public final Class getCategory()
		{return FitToPagesSelected.class;}
	
	//	Method getDefaultValue	()
	/** Gets the Default value for Fit to Pages.
	 * @return the default Fit to Pages.
	 */
	public static boolean getDefaultValue()
		{return false;}

	public final String getName()
		{return "@fit-to-pages-selected";}
	
	//	Method isFitSelected	(AttributeSet)
	/** Gets whether or not to fit to Pages for the specified Attribute Set.
	 * @param theAttributeSet is an Attribute Set.  If it is <i>null</i>,
	 * false is returned.
	 * @return whether the Fit to Pages Attribute is <i>TRUE</i> in the
	 * <i>theAttributeSet</i> or false if <i>theAttributeSet</i> is null or there
	 * is no Fit to Pages Attribute.
	 */
	public static boolean isFitSelected(AttributeSet theAttributeSet)
		{return isFitSelected(theAttributeSet, getDefaultValue());}
	
	//	Method isFitSelected	(AttributeSet,boolean)
	/** Gets whether or not to fit to Pages for the specified Attribute Set.
	 * @param theAttributeSet is an Attribute Set.  If it is <i>null</i>,
	 * the default is returned.
	 * @param theDefault is the default to return if the <i>theAttributeSet</i>
	 * does not contain the Fit to Pages attribute.
	 * @return whether the Fit to Pages Attribute is <i>TRUE</i> in the
	 * <i>theAttributeSet</i> or the default if <i>theAttributeSet</i> is null or there
	 * is no Fit to Pages Attribute.
	 */
	public static boolean isFitSelected(AttributeSet theAttributeSet, boolean theDefault)
		{
		// Looks up by category class, and the cast follows from getCategory returning this class.
		FitToPagesSelected theFitPagesAttribute = null;
		
		boolean isToFit = theDefault;
		
		if(theAttributeSet != null)
			{
			theFitPagesAttribute = (FitToPagesSelected) theAttributeSet.get(FitToPagesSelected.class);
			
			// Compares by identity with TRUE; this relies on TRUE and FALSE being the only
			// instances.
			if(theFitPagesAttribute != null)
				isToFit = (theFitPagesAttribute == TRUE);
			}
			
		return isToFit;
		}
	
	/**
	 * BooleanSyntax uses these two methods to map a value to one of the shared instances.
	 */
	protected BooleanSyntax getFalseInstance()
		{return FALSE;}

	protected BooleanSyntax getTrueInstance()
		{return TRUE;}
	}

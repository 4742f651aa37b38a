package jpdf.attribute;

import javax.print.attribute.PrintRequestAttribute;

/** Specifies the minimum number of Pages to fit the output to, in unrotated
 * Page Orientation.
 */
public class FitToPages extends SizeSyntax
	implements PrintRequestAttribute
	{
	////	Member Variables	////
	private static final long serialVersionUID = 120;

	////	Member Methods	////
	//	Constructor	(int,int)
	/** Constructs a new Fit to Pages with the specified Values.
	 * @param thePagesWide is the number of Pages to fit the output on in the Page Width.
	 * @param thePagesTall is the number of Pages to fit the output on in the Page Height.
	 */
	public FitToPages(int thePagesWide, int thePagesTall)
		{super(thePagesWide, thePagesTall);}

	/**
	 * Requires the same class as well as equal sizes, so a different SizeSyntax subclass with the
	 * same two numbers is not equal.
	 */
	public boolean equals(Object theObject)
		{
		if(!(theObject instanceof FitToPages))
			return false;

		return super.equals(theObject);
		}

	/**
	 * One category, so an attribute set holds at most one FitToPages.
	 */
	public final Class getCategory()
		{return FitToPages.class;}

	public final String getName()
		{return "@fit-to-pages";}
	}

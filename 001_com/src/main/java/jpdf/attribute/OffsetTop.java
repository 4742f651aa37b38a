package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/** Determines the offset from the top of the PrintRequestAttributes Print Area.
 */
public class OffsetTop extends LengthSyntax
	implements PrintRequestAttribute
	{
	////	Member Variables	////
	private static final long serialVersionUID = 120;

	////	Member Methods	////
	//	Constructor	(float,boolean)
	/** Constructs a new Top Offset with the specified Length of the specified units.
	 * @param theOffset is the Offset Length.
	 * @param isInInches is element that specifies the
	 * length <i>theOffset</i> is specified in inches (<i>isInInches==true</i>)
	 * or millimeters (<i>isInInches==false</i>).
	 * @see LengthSyntax#LengthSyntax(float,boolean)
	 */
	public OffsetTop(float theOffset, boolean isInInches)
		{super(theOffset, isInInches);}

	//	Constructor	(float,int)
	/** Constructs a new Top Offset with the specified Length of the specified units.
	 * @param theOffset is the Offset Length.
	 * @param theUnitsConversionFactor is a conversion factor from the unit to
	 * Microns (micrometers or um).  For example, the conversion factor from millimeters
	 * to Microns is 1000 um or 1mm.  One Inch is converted to um as follows:
	 * 25400 um = 1 inch.
	 * @see LengthSyntax#LengthSyntax(float,int)
	 */
	public OffsetTop(float theOffset, int theUnitsConversionFactor)
		{super(theOffset, theUnitsConversionFactor);}

	/**
	 * Requires OffsetTop, so an equal length stored under another side is not equal.
	 */
	public boolean equals(Object theObject)
		{
		if(!(theObject instanceof OffsetTop))
			return false;

		return super.equals(theObject);
		}

	/**
	 * Each side has its own category, so a set can hold all four offsets at once.
	 */
	public final Class getCategory()
		{return OffsetTop.class;}

	public final String getName()
		{return "@offset-top";}
	
	//	Method getOffset	(AttributeSet,int,float)
	/** Gets the Offset from the Top specified in the Attribute Set or
	 * the Default Value if not specified.
	 * @param theAttributeSet is an Attribute Set.
	 * @param theUnits is a units conversion factor, e.g., <i>LengthSyntax.MM</i>
	 * (Millimeters).
	 * @param theDefault is the default to set if the Offset is not
	 * specified in <i>theAttributeSet</i>.
	 * @return the Offset in the specified units, i.e., <i>theUnits</i>.
	 */
	public static float getOffset(AttributeSet theAttributeSet, int theUnits, float theDefault)
		{
		// Uses the default when the set is null or does not contain OffsetTop.
		LengthSyntax theOffsetAttribute = null;
		
		float theOffset = theDefault;
		if(theAttributeSet != null)
			{
			// Looked up by the OffsetTop category and read through the LengthSyntax base.
			theOffsetAttribute = (LengthSyntax) theAttributeSet.get(OffsetTop.class);
			
			// theUnits is a micron factor such as LengthSyntax.MM; a negative factor throws
			// IllegalArgumentException.
			if(theOffsetAttribute != null)
				theOffset = theOffsetAttribute.getLength(theUnits);
			}
			
		return theOffset;
		}
	}

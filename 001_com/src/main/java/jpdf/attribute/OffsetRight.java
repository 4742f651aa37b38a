package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/** Specifies the distance from the Right of the PrintRequestAttributes
 * Print Area.
 */
public class OffsetRight extends LengthSyntax
	implements PrintRequestAttribute
	{
	////	Member Variables	////
	private static final long serialVersionUID = 120;

	////	Member Methods	////
	//	Constructor	(float,boolean)
	/** Constructs a new Right Offset with the specified Length of the specified units.
	 * @param theOffset is the Offset Length.
	 * @param isInInches is element that specifies the
	 * length <i>theOffset</i> is specified in inches (<i>inInches==true</i>)
	 * or millimeters (<i>inInches==false</i>).
	 *
	 */
	public OffsetRight(float theOffset, boolean isInInches)
		{super(theOffset, isInInches);}

	//	Constructor	(float,int)
	/** Constructs a new Right Offset with the specified Length of the specified units.
	 * @param theOffset is the Offset Length.
	 * @param theUnitsConversionFactor is a conversion factor from the unit to
	 * Microns (micrometers or um).  For example, the conversion factor from millimeters
	 * to Microns is 1000 um or 1mm.  One Inch is converted to um as follows:
	 * 25400 um = 1 inch.
	 *
	 */
	public OffsetRight(float theOffset, int theUnitsConversionFactor)
		{super(theOffset, theUnitsConversionFactor);}

	/**
	 * Requires OffsetRight, so an equal length stored under another side is not equal.
	 */
	public boolean equals(Object theObject)
		{
		if(!(theObject instanceof OffsetRight))
			return false;

		return super.equals(theObject);
		}

	/**
	 * Each side has its own category, so a set can hold all four offsets at once.
	 */
	public final Class getCategory()
		{return OffsetRight.class;}

	public final String getName()
		{return "@offset-right";}
	
	//	Method getOffset	(AttributeSet,int,float)
	/** Gets the Offset from the Right specified in the Attribute Set or
	 * the Default Value if not specified.
	 * @param theAttributeSet is an Attribute Set.
	 * @param theUnits is a units conversion factor, e.g., <i>LengthSyntax.MM</i>
	 * (Millimeters).
	 * @param theDefault is the default value to set if the Offset is not
	 * specified in <i>theAttributeSet</i>.
	 * @return the Offset in the specified units, i.e., <i>theUnits</i>.
	 */
	public static float getOffset(AttributeSet theAttributeSet, int theUnits, float theDefault)
		{
		// Uses the default when the set is null or does not contain OffsetRight.
		LengthSyntax theOffsetAttribute = null;
		
		float theOffset = theDefault;
		if(theAttributeSet != null)
			{
			// Looked up by the OffsetRight category and read through the LengthSyntax base.
			theOffsetAttribute = (LengthSyntax) theAttributeSet.get(OffsetRight.class);
			// theUnits is a micron factor such as LengthSyntax.MM; a negative factor throws
			// IllegalArgumentException.
			if(theOffsetAttribute != null)
				theOffset = theOffsetAttribute.getLength(theUnits);
			}
			
		return theOffset;
		}
	}

package jpdf.attribute;

import java.io.Serializable;

/** An abstract Class for storing a Length Attribute.
 * Subclasses should create specific Length based Attributes.
 * It also should contain functions for converting the Length to various
 * units.
 */
public abstract class LengthSyntax
	implements Serializable, Cloneable
	{
	//	Member Constants	//
	
	/** A conversion factor for converting from Inches to Microns (micrometers).
	 * Length in Inches * INCH = Length in Microns.
	 */
	public static final int INCH = 25400;
	
	/** A conversion factor for converting from Millimeters to Microns (micrometers).
	 * Length in Millimeters * MM = Length in Microns.
	 */
	public static final int MM = 1000;
	
	//	Member Variables	//
	private static final long serialVersionUID = 120;
	/**
	 * Stored as whole microns, which limits resolution to 1 um and caps the range at
	 * Integer.MAX_VALUE microns.
	 */
	private final int MICRONS;	//	Microns = um = MicroMeters

	//	Member Methods	//
	
	//	Constructor	(float,boolean)
	/** Constructs a new LengthSyntax with the specified Length and units.
	 * @param theLength is the Length of the Syntax.
	 * @param isInInches specifies whether the
	 * length <i>theLength</i> is specified in inches (<i>inInches==true</i>)
	 * or millimeters (<i>inInches==false</i>).
	 * @exception IllegalArgumentException is thrown if theLength < 0.
	 */
	protected LengthSyntax(float theLength, boolean isInInches)
		{this(theLength, ((isInInches)? INCH: MM));}
	
	//	Constructor	(float,int)
	/** Constructs a new LengthSyntax with the specified Length and units.
	 * @param theLength is the Length of the Syntax.
	 * @param theUnitsConversionFactor is a conversion factor from the unit to
	 * Microns (micrometers or um).  For example, the conversion factor from millimeters
	 * to Microns is 1000 um or 1mm.  One Inch is converted to um as follows:
	 * 25400 um = 1 inch.
	 * @exception IllegalArgumentException is thrown if theLength < 0 or
	 * <i>theUnitsConversionFactor</i> < 0.
	 */
	protected LengthSyntax(float theLength, int theUnitsConversionFactor)
		{
		// Zero is accepted for both the length and the factor; a factor of zero gives 0 microns.
		super();
		
		if(theLength < 0)
			throw new IllegalArgumentException("The Length cannot be less than zero.");
		
		if(theUnitsConversionFactor < 0)
			throw new IllegalArgumentException("The Units Conversion Factor cannot be less than zero.");
		
		// Rounds half up to the nearest micron; for example, 0.5 inch times 25400 plus 0.5 gives
		// 12700. A very large product saturates at Integer.MAX_VALUE when cast.
		MICRONS = (int)(theLength * theUnitsConversionFactor + 0.5F);
		}
	
	//	Method equals	(Object)
	/** Indicates whether two Length Attributes are the same based on the Class
	 * and data values.
	 * @param theObject a compared Object.
	 * @return whether the two Lengths are the same.
	 */
	public boolean equals(Object theObject)
		{
		// Any LengthSyntax subclass with the same micron count compares equal unless a subclass
		// narrows the check.
		if(!(theObject instanceof LengthSyntax))
			return false;

		if(MICRONS == ((LengthSyntax)theObject).getLengthInMicrons())
			return true;
		else
			return false;
		}

	//	Method getLength	(boolean)
	/** Gets the Length converted to Inches or Millimeters.
	 * @param isInInches indicates whether the Length should be
	 * converted to Inches (isInInches==true) or Millimeters (isInInches==false).
	 * @return length the Length converted to Inches or Millimeters.
	 */
	public float getLength(boolean isInInches)
		{return convertFromMicrometers(MICRONS, ((isInInches)? INCH: MM));}

	//	Method getLength	(int)
	/** Gets the Length converted to the specified units.
	 * @param theUnitsConversionFactor is a conversion factor from the Units to Microns
	 * (micrometers or um).  For example the
	 * conversion factor from millimeters to Microns is 1000 um or 1mm.
	 * @return length the Length converted to the specified units.
	 *
	 */
	public float getLength(int theUnitsConversionFactor)
		{return convertFromMicrometers(MICRONS, theUnitsConversionFactor);}

	//	Method hashCode	()
	/** Gets a hash value for the <code>LengthSyntax</code>.
	 * @return the <code>MICRONS</code> value.
	 */
	public int hashCode()
		{return MICRONS;}

	//	Method toString	()
	/** Gets a String representation of the length attribute.  It includes the
	 * data value, its unit <code>um</code> and the length in Inches.
	 * @return lengthString represents the data value, it's unit <code>um</code>
	 * and the length in Inches.
	 */
	public String toString()
		{return MICRONS + " um (" + convertFromMicrometers(MICRONS,INCH) + " inches)";}

	//	Method getLengthInMicrons	()
	/** Gets the Length in microns (micrometers).
	 * @return the length of the length Syntax converted to microns (micrometers).
	 */
	protected int getLengthInMicrons()
		{return MICRONS;}

	//	Method convertFromMicrometers	(int,int)
	/** Converts the specified Length (in microns) to the specified Units.
	 * @param theMicrons is a length in microns (where microns = micrometers).
	 * @param theUnitsConversionFactor is a conversion factor from the units
	 * to microns (micrometers).  For example, the conversion factor from millimeters
	 * to microns is 1000 um (where um is micrometers) or 1 mm equals
	 * 1000um.  Inches are converted to um (micrometers) as 25400 um equals one inch.
	 * @return length in units specified by <i>theUnitsConversionFactor</i> which is a conversion factor
	 * to convert microns to the desired unit (float).
	 * @exception IllegalArgumentException is thrown if <i>theUnitsConversionFactor</i> < 0.
	 */
	private static float convertFromMicrometers(int theMicrons, int theUnitsConversionFactor)
		{
		if(theUnitsConversionFactor < 0)
			throw new IllegalArgumentException("The Units Conversion Factor cannot be less than zero.");
		
		// A factor of zero is not rejected and gives Infinity, or NaN when the micron count is 0.
		// For example, 25400 microns divided by MM gives 25.4.
		return (theMicrons/(float)theUnitsConversionFactor);
		}
	}

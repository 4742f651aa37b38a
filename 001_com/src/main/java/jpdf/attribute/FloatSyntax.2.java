package jpdf.attribute;

import java.io.Serializable;

/**
 * Immutable float value holder; VALUE is final and is set only in the constructor.
 */
public abstract class FloatSyntax
	implements Serializable, Cloneable
	{
	//	Member Variables
	private static final long serialVersionUID = 120;
	private final float VALUE;

	////	Member Methods
	//	Constructor	(float)
	/** Constructs a new FloatSyntax Object that is immutable.
	 * @param theValue is a Float value.
	 */
	protected FloatSyntax(float theValue)
		{
		super();

		VALUE = theValue;
		}

	/**
	 * Accepts any FloatSyntax subclass, so two different attribute kinds with equal values compare
	 * equal unless a subclass narrows the check.
	 */
	public boolean equals(Object theObject)
		{
		if(!(theObject instanceof FloatSyntax))
			return false;

		// Uses float ==, so NaN never equals itself while 0.0f equals -0.0f, which does not match
		// the Float-based hashCode.
		if(VALUE == ((FloatSyntax)theObject).getValue())
			return true;
		else
			return false;
		}

	public float getValue()
		{return VALUE;}

	/**
	 * Float.hashCode is based on the bit pattern, so 0.0f and -0.0f hash differently.
	 */
	public int hashCode()
		{return new Float(VALUE).hashCode();}

	public boolean isEqualValue(float theValue)
		{
		if(VALUE == theValue)
			return true;
		else
			return false;
		}

	public String toString()
		{return VALUE + "";}
	}

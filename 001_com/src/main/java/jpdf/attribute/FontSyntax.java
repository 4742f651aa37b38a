package jpdf.attribute;

import java.awt.Font;
import java.io.Serializable;

/** An abstract Class for storing a Font Attribute.
 * Subclasses should create specific Font based Attributes.
 */
public abstract class FontSyntax
	implements Serializable, Cloneable
	{
	//	Member Variables
	private static final long serialVersionUID = 120;
	/**
	 * Not final and not copied, so the instance shares the caller's Font object.
	 */
	private Font value;

	////	Member Methods
	//	Constructor	(Font)
	/** Constructs a new FontSyntax Object with the specified Font.
	 * @param theValue is a Font.
	 */
	protected FontSyntax(Font theValue)
		{
		super();

		value = theValue;
		}

	/**
	 * Any FontSyntax subclass with an equal Font compares equal.
	 */
	public boolean equals(Object theObject)
		{
		if(!(theObject instanceof FontSyntax))
			return false;

		// Throws NullPointerException if this object was built with a null Font.
		return value.equals(((FontSyntax)theObject).getValue());
		}

	public Font getValue()
		{return value;}

	/**
	 * Also throws NullPointerException when the Font is null.
	 */
	public int hashCode()
		{return value.hashCode();}

	public String toString()
		{return value + "";}
	}

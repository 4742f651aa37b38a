package jpdf.attribute;

import java.awt.Color;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttribute;

/** Specifies a Foreground color Attribute for use.
 */
public class ForegroundColor extends ColorSyntax
	implements PrintRequestAttribute
	{
	////	Member Variables	////
	private static final long serialVersionUID = 120;

	////	Member Methods	////
	//	Constructor	(Color)
	/** Constructs a new Foreground Color Attribute with the specified Color
	 * @param theColor is a color to use
	 */
	public ForegroundColor(Color theColor)
		{super(theColor);}

	/**
	 * Requires ForegroundColor, so a different ColorSyntax with the same color is not equal.
	 */
	public boolean equals(Object theObject)
		{
		if(!(theObject instanceof ForegroundColor))
			return false;

		return super.equals(theObject);
		}

	public final Class getCategory()
		{return ForegroundColor.class;}
	
	//	Method getColor	(AttributeSet,Color)
	/** Gets the Color with the specified Attribute Set.
	 * @param theAttributeSet is an Attribute Set that contains a Color Attribute.
	 * If this Attribute value is <i>null</i>, the specified Default Value is returned.
	 * @param theDefault is the default value to return if the Attribute is not specified.
	 * @return theColor the requested Color.  If the <i>theAttributeSet</i> is <i>null</i>,
	 * or there is no color in the <i>theAttributeSet</i>,
	 * <i>theDefault</i> is returned.
	 */
	public static Color getColor(AttributeSet theAttributeSet, Color theDefault)
		{
		// Starts from the default, so the default is returned when the set is null or does not
		// hold the attribute.
		ColorSyntax theColorAttribute = null;
		Color theColor = theDefault;

		if(theAttributeSet != null)
			{
			// Casts to the base ColorSyntax, which is enough because only getValue is needed.
			theColorAttribute = (ColorSyntax)theAttributeSet.get(ForegroundColor.class);
			if(theColorAttribute != null)
				theColor = theColorAttribute.getValue();
			}

		return theColor;
		}

	/**
	 * One category per class, so a set holds at most one foreground color.
	 */
	public final String getName()
		{return "@foreground-color";}
	}

package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.EnumSyntax;
import javax.print.attribute.PrintRequestAttribute;

import jpdf.manage.ResourceAdministrator;

/** Specifies a Date Format Style for the Headers & Footers.
 */
public class HeaderFooterDateFormat extends DateTimeFormatSyntax
	implements PrintRequestAttribute
	{
	////	Member Enum Values.	////
	public static final HeaderFooterDateFormat SHORT = new HeaderFooterDateFormat(0);
	/**
	 * The index order SHORT, MEDIUM, LONG, FULL runs 0 to 3, matching the table below and the
	 * indexes accepted by getDateFormatAttribute.
	 */
	public static final HeaderFooterDateFormat MEDIUM = new HeaderFooterDateFormat(1);
	public static final HeaderFooterDateFormat LONG = new HeaderFooterDateFormat(2);
	public static final HeaderFooterDateFormat FULL = new HeaderFooterDateFormat(3);

	////	Member Variables	////
	private static final HeaderFooterDateFormat[] ENUM_VALUE_TABLE =
			{SHORT, MEDIUM, LONG, FULL};
	/**
	 * Changing this number makes instances serialized under the old number fail to deserialize.
	 */
	private static final long serialVersionUID = 142;

	////	Member Methods	////
	//	Constructor	(int)
	/** Creates a new Date Format Style (Attribute).
	 */
	private HeaderFooterDateFormat(int theEnumIndex)
		{super(theEnumIndex);}

	/**
	 * One category, so a set holds at most one date format.
	 */
	public final Class getCategory()
		{return HeaderFooterDateFormat.class;}
	
	//	Method getDateFormatAttribute	(int)
	/** Gets a Date Format Attribute from the specified index.
	 * @param theIndex is a Date Format Style index.
	 * @return a Corresponding Date Format Attribute.
	 */
	public static HeaderFooterDateFormat getDateFormatAttribute(int theIndex)
		{return ENUM_VALUE_TABLE[theIndex];}
	
	//	Method getDateStyle	(AttributeSet)
	/** Gets the Date Format Style (Attribute) from the specified Attribute Set or
	 * the default value if the Attribute is not specified.
	 * @param theAttributeSet is an Attribute Set that contains a Date Format
	 * style Attribute.
	 * @return a Date Format Style (Attribute).
	 */
	public static int getDateStyle(AttributeSet theAttributeSet)
		{
		// A null set or a missing attribute falls back to the style from ResourceAdministrator,
		// not to a fixed constant.
		HeaderFooterDateFormat theAttribute = null;

		int theDateStyle = ResourceAdministrator.getDateStyle();

		if(theAttributeSet != null)
			{
			theAttribute = (HeaderFooterDateFormat)theAttributeSet.get(HeaderFooterDateFormat.class);

			if(theAttribute != null)
				theDateStyle = theAttribute.getDateTimeStyle();
			}

		return theDateStyle;
		}

	public final String getName()
		{return "@header-footer-date-format";}

	/**
	 * EnumSyntax resolves deserialized values through this table, so its order must match the
	 * constructor indexes.
	 */
	protected EnumSyntax[] getEnumValueTable()
		{return ENUM_VALUE_TABLE;}
	}

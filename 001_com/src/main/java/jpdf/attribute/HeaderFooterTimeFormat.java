package jpdf.attribute;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.EnumSyntax;
import javax.print.attribute.PrintRequestAttribute;

import jpdf.manage.ResourceAdministrator;

/** Specifies a Time Format Style for the Headers & Footers.
 */
public class HeaderFooterTimeFormat extends DateTimeFormatSyntax
	implements PrintRequestAttribute
	{
	////	Member Enum Values.	////
	public static final HeaderFooterTimeFormat SHORT = new HeaderFooterTimeFormat(0);
	/**
	 * The index order SHORT, MEDIUM, LONG, FULL runs 0 to 3, matching the table below and the
	 * indexes accepted by getTimeFormatAttribute.
	 */
	public static final HeaderFooterTimeFormat MEDIUM = new HeaderFooterTimeFormat(1);
	public static final HeaderFooterTimeFormat LONG = new HeaderFooterTimeFormat(2);
	public static final HeaderFooterTimeFormat FULL = new HeaderFooterTimeFormat(3);

	////	Member Variables	////
	private static final HeaderFooterTimeFormat[] ENUM_VALUE_TABLE =
			{SHORT, MEDIUM, LONG, FULL};
	/**
	 * Changing this number makes instances serialized under the old number fail to deserialize.
	 */
	private static final long serialVersionUID = 142;

	////	Member Methods	////
	//	Constructor	(int)
	/** Creates a new Time Format Style (Attribute).
	 */
	private HeaderFooterTimeFormat(int theEnumIndex)
		{super(theEnumIndex);}

	/**
	 * One category, so a set holds at most one time format.
	 */
	public final Class getCategory()
		{return HeaderFooterTimeFormat.class;}
	
	//	Method getTimeFormatAttribute	(int)
	/** Gets a Time Format Attribute from the specified index.
	 * @param theIndex is a Time Format Style index.
	 * @return a Corresponding Time Format Attribute.
	 */
	public static HeaderFooterTimeFormat getTimeFormatAttribute(int theIndex)
		{return ENUM_VALUE_TABLE[theIndex];}
	
	//	Method getTimeStyle	(AttributeSet)
	/** Gets the Time Format Style (Attribute) from the specified Attribute Set or
	 * the default value if the Attribute is not specified.
	 * @param theAttributeSet is an Attribute Set that contains a Time Format
	 * style Attribute.
	 * @return a Time Format Style (Attribute).
	 */
	public static int getTimeStyle(AttributeSet theAttributeSet)
		{
		// A null set or a missing attribute falls back to the style from ResourceAdministrator.
		HeaderFooterTimeFormat theAttribute = null;

		int theTimeStyle = ResourceAdministrator.getTimeStyle();

		if(theAttributeSet != null)
			{
			theAttribute = (HeaderFooterTimeFormat)theAttributeSet.get(HeaderFooterTimeFormat.class);

			if(theAttribute != null)
				theTimeStyle = theAttribute.getDateTimeStyle();
			}

		return theTimeStyle;
		}

	public final String getName()
		{return "@header-footer-time-format";}

	/**
	 * EnumSyntax resolves deserialized values through this table, so its order must match the
	 * constructor indexes.
	 */
	protected EnumSyntax[] getEnumValueTable()
		{return ENUM_VALUE_TABLE;}
	}

package jpdf.attribute;

import javax.print.attribute.EnumSyntax;
import javax.print.attribute.PrintRequestAttribute;

/**
 * An attribute for specifying the type of file that can be generated when
 * printing to a file.
 */
public class FileDestinationType extends EnumSyntax
	implements PrintRequestAttribute
	{
	//	Member Enum Values.
	
	/**
	 * Specifies that a Printer File is to be generated.
	 */
	public static final FileDestinationType PRINTER_FILE = new FileDestinationType(0);
	
	/**
	 * Specifies that a JPEG Image File is to be generated.
	 */
	public static final FileDestinationType JPEG_IMAGE_FILE = new FileDestinationType(1);
	
	/**
	 * Specifies that a PNG Image File is to be generated.
	 */
	public static final FileDestinationType PNG_IMAGE_FILE = new FileDestinationType(2);
	
	/**
	 * Specifies that a PDF File is to be generated.
	 */
	public static final FileDestinationType PDF_FILE = new FileDestinationType(3);
	
	////	Member Variables	////
	/*
	 * Developer's Note:  The order of the enumerated values is important.
	 * Assigned values must be sequential starting at zero.  New values
	 * must be added at the end.
	 */
	private static final FileDestinationType[] ENUM_VALUE_TABLE = {PRINTER_FILE, JPEG_IMAGE_FILE, PNG_IMAGE_FILE, PDF_FILE};
	/**
	 * Entries must stay in the same order as ENUM_VALUE_TABLE, because EnumSyntax looks up a
	 * value's text by its integer index in this table.
	 */
	private static final String[] ENUM_STRING_TABLE = {"Printer File", "JPEG Image File", "PNG Image File", "PDF FILE"};
	/**
	 * Changing this number makes instances serialized under the old number fail to deserialize.
	 */
	private static final long serialVersionUID = 150;
	
	////	Member Methods	////
	private FileDestinationType(int theEnumIndex)
		{super(theEnumIndex);}

	/**
	 * All instances share one category, so an attribute set holds at most one file destination
	 * type at a time.
	 */
	public final Class getCategory()
		{return FileDestinationType.class;}

	public final String getName()
		{return "@file-destination-type";}
		
	//	Method isPrintToImage	()
	/** Indicates Whether or not this File Type is a Printed-to-Image
	 * File Type: JPEG or PNG.
	 * @return whether this File Type is Printed-to-Image.
	 */
	public final boolean isPrintToImage()
		{return (this == JPEG_IMAGE_FILE  ||  this == PNG_IMAGE_FILE);}
	
	/**
	 * EnumSyntax uses this table for toString, so index 3 prints as "PDF FILE".
	 */
	protected String[] getStringTable()
		{return ENUM_STRING_TABLE;}

	/**
	 * EnumSyntax uses this table in readResolve to map a deserialized value back to its constant,
	 * which keeps == comparisons such as isPrintToImage valid.
	 */
	protected EnumSyntax[] getEnumValueTable()
		{return ENUM_VALUE_TABLE;}
	}

package jpdf.attribute;

import javax.print.attribute.EnumSyntax;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Enum of where output goes. Each value's integer must equal its position in ENUM_VALUE_TABLE,
 * because EnumSyntax resolves values through that table.
 */
public class FileDestinationType
    extends EnumSyntax
    implements PrintRequestAttribute {



    /**
     * Destined to be a printer file.
     */
    public static final FileDestinationType PRINTER_FILE =
        new FileDestinationType(0);



    /**
     * Destined for a JPEG image file.
     */
    public static final FileDestinationType JPEG_IMAGE_FILE =
        new FileDestinationType(1);



    /**
     * Destined for a PNG image file.
     */
    public static final FileDestinationType PNG_IMAGE_FILE =
        new FileDestinationType(2);


    /**
     * Destined for a PDF file.
     */
    public static final FileDestinationType PDF_FILE =
        new FileDestinationType(3);






    /**
     * List of the enum values of the pdf attributes.
     */
    private static final FileDestinationType[] ENUM_VALUE_TABLE = {
        FileDestinationType.PRINTER_FILE,
        FileDestinationType.JPEG_IMAGE_FILE,
        FileDestinationType.PNG_IMAGE_FILE,
        FileDestinationType.PDF_FILE
    };



    /**
     * List of the human readableversions of these enumerated values.
     */
    private static final String[] ENUM_STRING_TABLE = {
        "Printer File", "JPEG Image File", "PNG Image File", "PDF FILE"
    };



    /**
     * Generated serialization id number.
     */
    private static final long serialVersionUID = 150;



    /**
     * Create a new file type attribute with the packed value.
     *
     * @param theIndex The type packed.
     */
    private FileDestinationType (int theIndex) {
        super(theIndex);
    }







    /**
     * Gets the printing attribute class which is to be used as the "category"
     *  for this printing attribute value.
     * @return FileDestinationType
     */
    public final Class getCategory() {
        return FileDestinationType.class;
    }



    /**
     * Gets the name of the printing attribute class which is to be used as the
     *  "category" name for this printing attribute value.
     * @return "@file-destination-type"
     */
    public final String getName() {
        return "@file-destination-type";
    }








    /**
     * Determine if the destination type is an image.
     * @return True if it is an image, false for the PDF or printer.
     */
    public final boolean isPrintToImage() {
        // Only JPEG and PNG count as images; PDF and printer files return false.
        return (this == JPEG_IMAGE_FILE || this == PNG_IMAGE_FILE);
    }






    /**
     * Get the human readable string version of the enumeration's values.
     */
    protected String[] getStringTable() {
        // These strings must stay in the same order as ENUM_VALUE_TABLE for toString to give the
        // matching name.
        return ENUM_STRING_TABLE;
    }



    /**
     * Get the enumeration's value instances.
     */
    protected EnumSyntax[] getEnumValueTable() {
        return ENUM_VALUE_TABLE;
    }



}

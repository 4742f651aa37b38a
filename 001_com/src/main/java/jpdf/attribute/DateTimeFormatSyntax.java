package jpdf.attribute;

import javax.print.attribute.EnumSyntax;

/**
 * Enum base for date and time style choices. Its value is an index 0 to 3 into STYLE and
 * ENUM_STRING_TABLE.
 */
public abstract class DateTimeFormatSyntax extends EnumSyntax {

    /**
     * The indices into the helper variables {@link #ENUM_STRING_TABLE ENUM_STRING_TABLE}
     *  and {@link #STYLE STYLE}.
     */
    public static final int SHORT_INDEX = 0;
    /**
     * The indices must stay consecutive from 0 and line up with the entries of both tables.
     */
    public static final int MEDIUM_INDEX = SHORT_INDEX + 1;
    public static final int LONG_INDEX = MEDIUM_INDEX + 1;
    public static final int FULL_INDEX = LONG_INDEX + 1;



    /**
     * The order must match the index constants: Short, Medium, Long, Full.
     */
    static final String ENUM_STRING_TABLE[] = {"Short", "Medium", "Long","Full"};



    /**
     * Helper variable to convert from the {@link #SHORT_INDEX SHORT_INDEX}
     * style indices to the date and time formatting style designators defined
     * in {@link java.text.DateFormat DateFormat}.
     */
    static final int STYLE[] = {
        3, // DateFormat.SHORT
        2, // DateFormat.MEDIUM
        1, // DateFormat.LONG
        0  // DateFormat.FULL
    };








    /**
     * Unique number for serialization across Java versions.
     */
    private static final long serialVersionUID = 142L;





    /**
     * Construct a new date time format attribute with the specified index
     *  value.  The index should be one of the following constants that
     *  set the date and time formatting style:
     *  <li>{@link #SHORT_INDEX SHORT_INDEX}</li>
     *  <li>{@link #MEDIUM_INDEX MEDIUM_INDEX}</li>
     *  <li>{@link #LONG_INDEX LONG_INDEX}</li>
     *  <li>{@link #FULL_INDEX FULL_INDEX}</li>
     * This is only protected so it can be used by the sub class.
     * @param theEnumIndex The designator index to set.
     */
    protected DateTimeFormatSyntax (int theEnumIndex) {
        super (theEnumIndex);
    }







    /**
     * Get the DateFormat style for the specified style index.
     */
    public static int getDateTimeStyle (int theIndex) {
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException. For example, MEDIUM_INDEX
        // (1) gives 2, which is DateFormat.MEDIUM.
        return STYLE[theIndex];
    }



    /**
     * Get the DateFormat style for this attribute's index.
     */
    public int getDateTimeStyle () {
        // This relies on the enum value being one of the four index constants.
        return STYLE[getValue()];
    }






    /**
     * Get the human readable string version of the enumeration's values.
     */
    protected String[] getStringTable() {
        return ENUM_STRING_TABLE;
    }



}

package jpdf.utility;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Vector;

import priritec.system.utility.StringUtility;

/**
 * Utility class providing methods for reading delimited files and converting the read values.
 */
public class DelimitedFileUtility {
  /**
   * Only static methods are provided.
   */
  private DelimitedFileUtility() {
  }

  /**
   * Converts the values in an array of delimited values to {@link java.util.Date} objects
   * using the supplied {@link DateFormat}. The specified columns (inclusive) that can be found in
   * each delimited value will be converted.
   */
  public static void convertToDate(Object[][] theDelimitedArray,
    int theFirstCol, int theLastCol, DateFormat theDateFormat) {
    String theMsg = null;
    // The bounds come from row 0 only, so an empty array throws ArrayIndexOutOfBoundsException
    // here; rows shorter than row 0 can also throw inside the loop.
    if (theLastCol >= theDelimitedArray[0].length) {
      theLastCol = theDelimitedArray[0].length - 1;
    }
    if (theFirstCol < 0) {
      theFirstCol = 0;
    }
    // The range is clamped first and checked second, so a first column past the last index, such
    // as 5 with 3 columns (last index 2), is rejected here.
    if (theFirstCol > theLastCol) {
      theMsg =
        new StringBuilder("The First Col (").
        append(theFirstCol).append(") cannot be greater than the ").
        append("Last Col (").append(theLastCol).append(")").toString();
      throw new IllegalArgumentException(theMsg);
    }
    for (int theCol = theFirstCol; theCol <= theLastCol; theCol++) {
      for (int theRow = 0; theRow < theDelimitedArray.length; theRow++) {
        // Null cells are left as they are; a non-null cell that is not a String throws
        // ClassCastException, and such cells include values already converted by an earlier call.
        if (theDelimitedArray[theRow][theCol] != null) {
          try {
            // The conversion happens in place, so a column can end up holding a mix of Date and
            // String values.
            theDelimitedArray[theRow][theCol] =
              theDateFormat.parse((String) theDelimitedArray[theRow][theCol]);
          } catch (ParseException pe) {
            /*
             * Values that cannot be parsed are left as Strings.
             */
          }
        }
      }
    }
  }

  /**
   * Converts the values in an array of delimited values to {@link java.util.Date} objects
   * using the supplied {@link DateFormat}. The specified columns (inclusive) that can be found in
   * each delimited value will be converted.
   *
   * @throws ParseException if any of the candidate strings cannot be parsed as a valid date
   * using the supplied formatter.
   */
  public static void convertToDateValid(Object[][] theDelimitedArray,
    int theFirstCol, int theLastCol, DateFormat theDateFormat)
    throws ParseException {
    // This is the same clamp-and-check as convertToDate: row 0 sets the width, and an empty array
    // throws.
    String theMsg = null;
    if (theLastCol >= theDelimitedArray[0].length) {
      theLastCol = theDelimitedArray[0].length - 1;
    }
    if (theFirstCol < 0) {
      theFirstCol = 0;
    }
    if (theFirstCol > theLastCol) {
      theMsg =
        new StringBuilder("The First Col (").
        append(theFirstCol).append(") cannot be greater than the ").
        append("Last Col (").append(theLastCol).append(")").toString();
      throw new IllegalArgumentException(theMsg);
    }
    for (int theCol = theFirstCol; theCol <= theLastCol; theCol++) {
      for (int theRow = 0; theRow < theDelimitedArray.length; theRow++) {
        if (theDelimitedArray[theRow][theCol] != null) {
          // The first unparsable value throws, and cells converted before it stay converted, so
          // the array is left partly converted.
          theDelimitedArray[theRow][theCol] =
            theDateFormat.parse((String) theDelimitedArray[theRow][theCol]);
        }
      }
    }
  }

  /**
   * Converts the values in an array of delimited values to {@link Float} objects. The specified
   * columns (inclusive) that can be found in each delimited value will be converted.
   */
  public static void convertToFloat(Object[][] theDelimitedArray,
    int theFirstCol, int theLastCol) {
    // Row 0 sets the column bound; an empty array throws before any conversion takes place.
    String theMsg = null;
    if (theLastCol >= theDelimitedArray[0].length) {
      theLastCol = theDelimitedArray[0].length - 1;
    }
    if (theFirstCol < 0) {
      theFirstCol = 0;
    }
    if (theFirstCol > theLastCol) {
      theMsg =
        new StringBuilder("The First Col (").
        append(theFirstCol).append(") cannot be greater than the ").
        append("Last Col (").append(theLastCol).append(")").toString();
      throw new IllegalArgumentException(theMsg);
    }
    for (int theCol = theFirstCol; theCol <= theLastCol; theCol++) {
      for (int theRow = 0; theRow < theDelimitedArray.length; theRow++) {
        if (theDelimitedArray[theRow][theCol] != null) {
          try {
            // An unparsable string stays as a String, so the column may end up mixed.
            theDelimitedArray[theRow][theCol] = new Float((String) theDelimitedArray[theRow][theCol]);
          } catch (NumberFormatException nfe) {
            /*
             * Values that cannot be parsed are left as Strings.
             */
          }
        }
      }
    }
  }

  /**
   * Converts the values in an array of delimited values to {@link Float} objects. The specified
   * columns (inclusive) that can be found in each delimited value will be converted.
   *
   * @throws NumberFormatException if any of the candidate strings cannot be parsed as a valid
   * Float number.
   */
  public static void convertToFloatValid(Object[][] theDelimitedArray,
    int theFirstCol, int theLastCol)
    throws NumberFormatException {
    // This uses the same bounds rule as the other converters.
    String theMsg = null;
    if (theLastCol >= theDelimitedArray[0].length) {
      theLastCol = theDelimitedArray[0].length - 1;
    }
    if (theFirstCol < 0) {
      theFirstCol = 0;
    }
    if (theFirstCol > theLastCol) {
      theMsg =
        new StringBuilder("The First Col (").
        append(theFirstCol).append(") cannot be greater than the ").
        append("Last Col (").append(theLastCol).append(")").toString();
      throw new IllegalArgumentException(theMsg);
    }
    for (int theCol = theFirstCol; theCol <= theLastCol; theCol++) {
      for (int theRow = 0; theRow < theDelimitedArray.length; theRow++) {
        if (theDelimitedArray[theRow][theCol] != null) {
          // A NumberFormatException escapes partway through, and earlier cells keep their Float
          // values.
          theDelimitedArray[theRow][theCol] = new Float((String) theDelimitedArray[theRow][theCol]);
        }
      }
    }
  }

  /**
   * Converts the values in an array of delimited values to {@link Integer} objects. The specified
   * columns (inclusive) that can be found in each delimited value will be converted.
   */
  public static void convertToInteger(Object[][] theDelimitedArray,
    int theFirstCol, int theLastCol) {
    // Row 0 sets the column bound here too.
    String theMsg = null;
    if (theLastCol >= theDelimitedArray[0].length) {
      theLastCol = theDelimitedArray[0].length - 1;
    }
    if (theFirstCol < 0) {
      theFirstCol = 0;
    }
    if (theFirstCol > theLastCol) {
      theMsg =
        new StringBuilder("The First Col (").
        append(theFirstCol).append(") cannot be greater than the ").
        append("Last Col (").append(theLastCol).append(")").toString();
      throw new IllegalArgumentException(theMsg);
    }
    for (int theCol = theFirstCol; theCol <= theLastCol; theCol++) {
      for (int theRow = 0; theRow < theDelimitedArray.length; theRow++) {
        if (theDelimitedArray[theRow][theCol] != null) {
          try {
            // Integer parsing rejects decimals such as "1.5", which therefore stay as Strings.
            theDelimitedArray[theRow][theCol] = new Integer((String) theDelimitedArray[theRow][theCol]);
          } catch (NumberFormatException nfe) {
            /*
             * Values that cannot be parsed are left as Strings.
             */
          }
        }
      }
    }
  }

  /**
   * Converts the values in an array of delimited values to {@link Integer} objects. The specified
   * columns (inclusive) that can be found in each delimited value will be converted.
   *
   * @throws NumberFormatException if any of the candidate strings cannot be parsed as a valid
   * Integer number.
   */
  public static void convertToIntegerValid(Object[][] theDelimitedArray,
    int theFirstCol, int theLastCol)
    throws NumberFormatException {
    // This uses the same bounds rule as the other converters.
    String theMsg = null;
    if (theLastCol >= theDelimitedArray[0].length) {
      theLastCol = theDelimitedArray[0].length - 1;
    }
    if (theFirstCol < 0) {
      theFirstCol = 0;
    }
    if (theFirstCol > theLastCol) {
      theMsg =
        new StringBuilder("The First Col (").
        append(theFirstCol).append(") cannot be greater than the ").
        append("Last Col (").append(theLastCol).append(")").toString();
      throw new IllegalArgumentException(theMsg);
    }
    for (int theCol = theFirstCol; theCol <= theLastCol; theCol++) {
      for (int theRow = 0; theRow < theDelimitedArray.length; theRow++) {
        if (theDelimitedArray[theRow][theCol] != null) {
          // Throws on the first bad value, and cells already converted are left as converted.
          theDelimitedArray[theRow][theCol] =
            new Integer((String) theDelimitedArray[theRow][theCol]);
        }
      }
    }
  }

  /**
   * Converts the values that are (i.e. 'equals' method) matched by the specified 'old value'
   * parameter with the supplied 'new value' parameter. If the specified 'old value' parameter is
   * null, then all null values in the array are replaced with the supplied 'new value' object.
   * If the specified 'new value' parameter is null, then each matching 'old value' will be set
   * to null. The specified columns (inclusive) that can be found in each delimited value will be
   * converted.
   */
  public static void convertToValue(Object[][] theDelimitedArray,
    int theFirstCol, int theLastCol, Object theOldValue,
    Object theNewValue) {
    // Row 0 sets the bounds here as in the converters.
    String theMsg = null;
    if (theLastCol >= theDelimitedArray[0].length) {
      theLastCol = theDelimitedArray[0].length - 1;
    }
    if (theFirstCol < 0) {
      theFirstCol = 0;
    }
    if (theFirstCol > theLastCol) {
      theMsg =
        new StringBuilder("The First Col (").
        append(theFirstCol).append(") cannot be greater than the ").
        append("Last Col (").append(theLastCol).append(")").toString();
      throw new IllegalArgumentException(theMsg);
    }
    // A null old value cannot be matched with equals, so null cells are found by identity in a
    // separate pass.
    if (theOldValue == null) {
      // Replace any null value with theNewValue
      for (int theCol = theFirstCol; theCol <= theLastCol; theCol++) {
        for (int theRow = 0; theRow < theDelimitedArray.length; theRow++) {
          if (theDelimitedArray[theRow][theCol] == null) {
            theDelimitedArray[theRow][theCol] = theNewValue;
          }
        }
      }
      return;
    }
    for (int theCol = theFirstCol; theCol <= theLastCol; theCol++) {
      for (int theRow = 0; theRow < theDelimitedArray.length; theRow++) {
        if (theDelimitedArray[theRow][theCol] != null) {
          // The cell's equals is used, so a String "1" does not match an Integer 1.
          if (theDelimitedArray[theRow][theCol].equals(theOldValue)) {
            theDelimitedArray[theRow][theCol] = theNewValue;
          }
        }
      }
    }
  }

  /**
   * Parses a delimited file and places the read values into a two dimensional array. The lines
   * in the file must consist only of individual values separated by the specified delimiter
   * character. Blank lines are ignored. This method uses
   * {@link StringUtility#parseDelimitedString} to parse the data into an array that this method
   * returns.
   *
   * @param theFileName the name of the file to be read.
   *
   * @param theDelimiterChar the character used to delimit the read values.
   *
   * @param theValuesPerLine the number of values kept from each line; further values on a line
   * are ignored.
   *
   * @param isToSkipFirstLine if <code>true</code> then the first line read will be skipped before
   * parsing occurs.
   *
   * @return an array that consists of the read values placed in a two dimensional array. Each
   * array element contains a String instance or <code>null</code>.
   *
   * @throws IOException if an error occurs working with files.
   */
  public static Object[][] readDataArray(String theFileName, char theDelimiterChar,
    int theValuesPerLine, boolean isToSkipFirstLine) throws IOException {
    // The reader is created here and closed by the reader-based method once it is done.
    return readDataArray(new FileReader(theFileName), theDelimiterChar, theValuesPerLine, isToSkipFirstLine);
  }

  /**
   * Parses a delimited file and places the read values into a two dimensional array. The lines
   * in the file must consist only of individual values separated by the specified delimiter
   * character. Blank lines are ignored. This method uses
   * {@link StringUtility#parseDelimitedString} to parse the data into an array that this method
   * returns.
   *
   * @param theFileUrl a URL instance that represents the file to be read.
   *
   * @param theDelimiterChar the character used to delimit the read values.
   *
   * @param theValuesPerLine the number of values kept from each line; further values on a line
   * are ignored.
   *
   * @param isToSkipFirstLine if <code>true</code> then the first line read will be skipped before
   * parsing occurs.
   *
   * @return an array that consists of the read values placed in a two dimensional array. Each
   * array element contains a String instance or <code>null</code>.
   *
   * @throws IOException if an error occurs working with files.
   */
  public static Object[][] readDataArray(URL theFileUrl, char theDelimiterChar,
    int theValuesPerLine, boolean isToSkipFirstLine) throws IOException {
    return readDataArray(new InputStreamReader(theFileUrl.openStream()), theDelimiterChar, theValuesPerLine, isToSkipFirstLine);
  }

  /**
   * Parses the first line of a delimited file and places the read values into an array. This
   * method is useful for retrieving values such as column names typically found in the first
   * line of a delimited file. This method uses {@link StringUtility#parseDelimitedString} to
   * parse the data into an array that this method returns.
   *
   * @param theFileName the name of the file to be read.
   *
   * @param theDelimiterChar the character used to delimit the read values.
   *
   * @return an array that consists of the read values, or <code>null</code> if the first line
   * is missing or blank.
   *
   * @throws IOException if an error occurs working with files.
   */
  public static String[] readFirstLine(String theFileName, char theDelimiterChar) throws IOException {
    return readFirstLine(new FileReader(theFileName), theDelimiterChar);
  }

  /**
   * Parses the first line of a delimited file and places the read values into an array. This
   * method is useful for retrieving values such as column names typically found in the first
   * line of a delimited file. This method uses {@link StringUtility#parseDelimitedString} to
   * parse the data into an array that this method returns.
   *
   * @param theFileUrl a URL instance that represents the file to be read.
   *
   * @param theDelimiterChar the character used to delimit the read values.
   *
   * @return an array that consists of the read values, or <code>null</code> if the first line
   * is missing or blank.
   *
   * @throws IOException if an error occurs working with files.
   */
  public static String[] readFirstLine(URL theFileUrl, char theDelimiterChar) throws IOException {
    return readFirstLine(new InputStreamReader(theFileUrl.openStream()), theDelimiterChar);
  }

  /**
   * Reads delimited lines from the supplied reader and places the read values into a two
   * dimensional array. Blank lines are ignored.
   *
   * @param theReader the {@link Reader} instance that will be wrapped and read.
   *
   * @param theDelimiterChar the character used to delimit the read values.
   *
   * @param theValuesPerLine the number of values kept from each line.
   *
   * @param isToSkipFirstLine if <code>true</code> then the first line read will be skipped before
   * parsing occurs.
   *
   * @return an array that consists of the read values placed in a two dimensional array.
   *
   * @throws IOException if an error occurs reading.
   */
  private static Object[][] readDataArray(Reader theReader, char theDelimiterChar,
    int theValuesPerLine, boolean isToSkipFirstLine) throws IOException {
    // Initialize our local parameters
    LineNumberReader theLineReader = null;
    // Each element is the String array parsed from one non-blank line.
    Vector theLineValueList = new Vector(30);
    String theLine = null;

    // Wrap the reader
    theLineReader = new LineNumberReader(theReader);

    // Discard the first line if requested
    if (isToSkipFirstLine) {
      // The line is skipped even if it is blank; a missing first line simply yields no rows.
      theLineReader.readLine();
    }

    // Read and parse the file
    while ((theLine = theLineReader.readLine()) != null) {
      // Trimming makes lines of only whitespace count as blank so that they are skipped.
      theLine = theLine.trim();
      if (theLine.length() > 0) {
        theLineValueList.add(StringUtility.parseDelimitedString(theLine, theDelimiterChar, true));
      }
    }
    // This is not reached if readLine or parsing throws, and in that case the reader stays open.
    theLineReader.close();

    /*
     * The parsing is complete. Now, transfer the read values from the Vector instance to a two
     * dimensional array.
     */
    return DelimitedFileUtility.transferReadValuesToArray(theLineValueList, theValuesPerLine);
  }

  /**
   * Reads the first line from the supplied reader and parses it into an array of values.
   *
   * @param theReader the {@link Reader} instance that will be wrapped and read.
   *
   * @param theDelimiterChar the character used to delimit the read values.
   *
   * @return an array that consists of the read values, or <code>null</code> if the first line
   * is missing or blank.
   *
   * @throws IOException if an error occurs reading.
   */
  private static String[] readFirstLine(Reader theReader, char theDelimiterChar) throws IOException {
    // Initialize our local parameters
    LineNumberReader theLineReader = null;
    String[] theDelimitedValues = null;
    String theLine = null;

    // Wrap the reader
    theLineReader = new LineNumberReader(theReader);

    // Read and parse the first line in the file
    theLine = theLineReader.readLine();
    // An empty source or a blank first line both give a null result rather than an empty array.
    if (theLine != null) {
      theLine = theLine.trim();
      if (theLine.length() > 0) {
        theDelimitedValues = StringUtility.parseDelimitedString(theLine, theDelimiterChar, true);
      }
    }
    // The reader is closed only when readLine and parsing do not throw.
    theLineReader.close();

    return theDelimitedValues;
  }

  /**
   * Transfer the read values from the Vector instance to a two dimensional array.
   *
   * @param theReadValueList a Vector instance where each element is a String array that
   * contains the values read from each line. If a line has fewer values than the ones specified
   * by the <code>theValuesPerLine</code> parameter, then the remaining array positions after
   * the last value read will be set to the value of <code>null</code>.
   *
   * @return a two dimensional array that contains the values read. Each array element contains
   * the String instance that was read or <code>null</code> if there was no corresponding value in
   * the line that was read.
   */
  private static Object[][] transferReadValuesToArray(Vector theReadValueList, int theValuesPerLine) {
    // Initialize our local parameters
    Object[][] theDelimitedValuesArray = null;
    String[] theLineValues = null;
    int theValueCount = 0;

    if (theReadValueList.size() > 0) {
      // Every row is exactly theValuesPerLine wide regardless of how many values the line had; a
      // negative count throws NegativeArraySizeException.
      theDelimitedValuesArray = new Object[theReadValueList.size()][theValuesPerLine];
      for (int ii = 0; ii < theDelimitedValuesArray.length; ii++) {
        theLineValues = (String[]) theReadValueList.elementAt(ii);
        // Takes the smaller count: 5 values with a limit of 3 copies 3, and 2 values with a limit
        // of 3 leaves the last cell null.
        theValueCount = theLineValues.length < theValuesPerLine ? theLineValues.length : theValuesPerLine;
        for (int jj = 0; jj < theValueCount; jj++) {
          theDelimitedValuesArray[ii][jj] = theLineValues[jj];
        }
        // Ignore that a line may have more values than allowed
      }
    } else {
      // A String[0][0] is returned even though the rows normally come back as Object arrays.
      theDelimitedValuesArray = new String[0][0];
    }
    return theDelimitedValuesArray;
  }
}

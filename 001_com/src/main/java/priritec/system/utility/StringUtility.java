package priritec.system.utility;

import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

import priritec.system.manage.BasicApplicationManager;

/**
* This class provides a library of various utility functions used for String, StringBuffer manipulation.
*/
public class StringUtility
  {

  /***********************************************************************************
   * Private inner helper class - Comparator with case ignored only.
   */
  private static class CaseInsensitiveStringComparator implements Comparator
    {

    /*******************************************************************************
     * Compares its two arguments for order.  Returns a negative integer, zero,
     * or a positive integer as the first argument is less than, equal to, or
     * greater than the second.
     */
    @Override
    public int compare(Object theObject1, Object theObject2)
      {
      // Both arguments must be non-null, since toString() is called on each; a null element in a
      // sorted collection throws here.
      return theObject1.toString().compareToIgnoreCase(theObject2.toString());
      }

    /*******************************************************************************
     * Two comparators are equal only if they are the same instance.
     */
    @Override
    public boolean equals(Object theObject)
      {
      // Equality is by identity, so two comparators from separate
      // getCaseInsensitiveStringComparator() calls are never equal even though they order the same
      // way.
      if (theObject == this)  return true;
      else  return false;
      }

    } // END of the inner helper class.


  /***********************************************************************************
   * Private inner helper class - Comparator on the class name followed by the
   * toString() value, with case ignored.
   */
  private static class ClassStringComparator implements Comparator
    {

    /*******************************************************************************
     * Compares its two arguments for order.  Returns a negative integer, zero,
     * or a positive integer as the first argument is less than, equal to, or
     * greater than the second.
     */
    @Override
    public int compare(Object theObject1, Object theObject2)
      {
      // The class name is glued directly to the toString() value with no separator, so objects are
      // grouped by class first and then ordered by text within a class; for example
      // "java.lang.Integer7" sorts before "java.lang.String7".
      String theFirstString = theObject1.getClass().getName() + theObject1.toString();
      String theSecondString = theObject2.getClass().getName() + theObject2.toString();

      // Case is ignored over the whole joined string, including the class name part.
      return theFirstString.compareToIgnoreCase(theSecondString);
      }

    /*******************************************************************************
     * Two comparators are equal only if they are the same instance.
     */
    @Override
    public boolean equals(Object theObject)
      {
      // Identity equality, as in the case-insensitive comparator: separate instances never compare
      // equal.
      if (theObject == this)  return true;
      else  return false;
      }

    } // END of the inner helper class.


  /*************************************************************************************
   * Breaks down the input string into multiple lines so that no line is wider than
   * theBreakSize characters.  A line break is obtained in a space character or at
   * theBreakSize character, if no space exists.  If the last character in on a line
   * is a newline character, no additional newline character is inserted.
   *
   * @param theString - string to be broken into lines of a specified length.
   * @param theBreakSize - maximum number of characters on one line.
   *
   * @return - a new string broken into multiple lines.
   */
  public static String breakString(String theString, int theBreakSize)
    {
    // An empty prefix means the lines created by a break start with no extra text.
    return breakString(theString, theBreakSize, "");
    }

  /**************************************************************************************
   * Breaks down the input string into multiple lines so that no line is wider than
   * theBreakSize characters.  A line break is obtained in a space character or at
   * theBreakSize character, if no space exists.  If the last character in a line
   * is a newline character, no additional newline character is inserted.
   * The additional input string theNewLinePrefix is added in front of each new line
   * that is created by a break.
   *
   * @param theString - string to be broken into lines of a specified length.
   * @param theBreakSize - maximum number of characters on one line; values below 2
   *                       are reported as an error and the string is returned unchanged.
   * @param theNewLinePrefix - any string that is appended in front of any new line.
   *
   * @return - a new string broken into multiple lines, except when the string is too short.
   */
  public static String breakString(String theString, int theBreakSize, String theNewLinePrefix)
    {
    StringBuffer theBrokenString = null;
    String theStringRemainder = theString;
    String theMsg = null;

    boolean isNewBreakNeeded = false;
    int theBreakPos = 0;
    int theStringLength = 0;


    // A null input is returned unchanged without any error message.
    if (theString == null)  return theString;

    // A size of 1 would leave room only for the break character itself on each line, so sizes
    // below 2 are rejected and the input is returned as is.
    if (theBreakSize < 2)
      {
      theMsg = "ERROR: [StringUtility.breakString] The Break Size parameter value "
              + "can not be less than 2.";
      BasicApplicationManager.displayDataErrorMessage(theMsg);
      return theString;
      }

    // The extra 8 characters are only an initial capacity hint for a few inserted newlines and
    // prefixes; the buffer still grows as needed.
    theBrokenString = new StringBuffer(theString.length() + 8);

    // A remainder no longer than theBreakSize is appended whole after the loop, so only the
    // overlong part is ever split.
    while (theStringRemainder.length() > theBreakSize)
      {
      // An existing newline inside the window is used as the break point, and since it is copied
      // along with its line, no extra newline is added for it.
      theBreakPos = theStringRemainder.indexOf('\n');
      if (theBreakPos < 0)  theBreakPos = theStringRemainder.length();

      // Only when the next newline (or the end of the string) lies at or past theBreakSize does a
      // break have to be inserted.
      if (theBreakPos >= theBreakSize)
        {
        isNewBreakNeeded = true;

        // The search runs backwards from the last allowed column, so the break lands at the
        // rightmost space; for example with size 10 and "aaaa bbbbbbbbbb", the break is at index
        // 4.
        for (int ii = theBreakSize - 1; ii >= 0; ii--)
          {
          if (theStringRemainder.charAt(ii) == ' ')
            {
            theBreakPos = ii;
            break;
            }
          }

        // No space was found within the window, so the line is cut hard: it keeps exactly
        // theBreakSize characters, indexes 0 to theBreakSize - 1.
        if (theBreakPos >= theBreakSize)  theBreakPos = theBreakSize - 1;

        } // END of if the break position is greater or equal to the break size.
      // The character at theBreakPos (a space, a newline, or the last character of a hard cut)
      // stays at the end of the emitted line.
      theBrokenString.append(theStringRemainder.substring(0, theBreakPos+1));
      if (isNewBreakNeeded)
        {
        // The prefix is added only after inserted breaks, never after newlines already present in
        // the text.
        theBrokenString.append("\n" + theNewLinePrefix);
        }

      theStringRemainder = theStringRemainder.substring(theBreakPos + 1);
      // The flag must be reset for each pass, because a following line that ends in its own
      // newline needs no inserted break.
      isNewBreakNeeded = false;
      }

    theBrokenString.append(theStringRemainder);

    return theBrokenString.toString();
    }

  /*********************************************************************************
   * Finds the numerical location of String theFindString within the array of Strings
   * theStringArray.  Both the searched string and the array elements are trimmed
   * before comparison.  Case sensitiveness is determined by the boolean parameter
   * isCaseSensitive.
   *
   * @param theFindString - string being searched by this method inside an array of strings.
   * @param theStringArray - array of strings to search in.
   * @param isCaseSensitive - the case comparison flag - true=CASE_SENSITIVE; false=CASE_INSENSITIVE.
   *
   * @return - the numerical location of theFindString within the Strings array or -1 if one
   *           was not found.
   */
  public static int findStringInVector(String theFindString, String[] theStringArray, boolean isCaseSensitive)
    {
    int theFountAtPos = -1;

    // theFindString must not be null, and neither may any array element, since each is trimmed
    // before comparison.
    theFindString = theFindString.trim();

    if (isCaseSensitive)
      {
      for (int ii = 0; ii < theStringArray.length; ii++)
        {
        if (theFindString.equals(theStringArray[ii].trim()))
          {
          theFountAtPos = ii;
          // The first match wins, so for duplicate entries the lowest index is returned; an empty
          // array gives -1.
          return theFountAtPos;
          }
        }
      return theFountAtPos;
      }
    else  // CASE INSENSITIVE COMPARE.
      {
      for (int ii = 0; ii < theStringArray.length; ii++)
        {
        if (theFindString.equalsIgnoreCase(theStringArray[ii].trim()))
          {
          theFountAtPos = ii;
          break;
          }
        }
      return theFountAtPos;
      }

    } // END of findStringInVector().


  /*********************************************************************************
   * Returns a Java Comparator for sorting Objects like their toString() values.
   * This Comparator is case insensitive.
   *
   * @return the case-insensitive toString() Comparator function object.
   */
  public static Comparator getCaseInsensitiveStringComparator()
    {
    // A new instance is returned on each call; because equality is by identity, two returned
    // comparators never compare equal.
    return new CaseInsensitiveStringComparator();

    } // END of getCaseInsensitiveStringComparator().


  /*********************************************************************************
   * Returns a Java Comparator for sorting Objects following their class name with
   * the toString() values.
   * This Comparator is case insensitive.
   *
   * @return the case-insensitive class name and toString() Comparator function object.
   */
  public static Comparator getClassStringComparator()
    {
    return new ClassStringComparator();

    } // END of getClassStringComparator().


  /*****************************************************************************************
   * Returns the number of occurrences of the input character in the input String.
   *
   * @param theString - string to be analized.
   * @param theChar - character to be counted.
   *
   * @return - number of occurrences of theChar in theString, or 0 if none.
   */
  public static int getCharOccurenceCount(String theString, char theChar)
    {
    int theCount = 0;
    // theString must not be null.
    int theStringLength = theString.length();

    for (int ii = 0; ii < theStringLength; ii++)
      {
      if (theString.charAt(ii) == theChar)  theCount++;
      }

    return theCount;

    } // END of getCharOccurenceCount().


  /********************************************************************************************
   * Breaks the Input String Object theString into an array of lines
   * using the newline character (\n) as a delimiter.
   * For each line a String object is created and put into the returned array.
   * <br>
   * A null string gives an empty array; an empty string gives an array containing
   * the empty string.  The string does not have to end with a newline character.
   *
   * @param theString - the string object to be read and split into lines.
   *
   * @return - an array of lines from the input string.
   */
  public static String[] getLineArray(String theString)
    {
    int theStartPos = 0;
    int theEndPos = -1;        // Ending position of the current line.
    Vector theLineList = null;

    // A null input gives a zero-length array rather than null, so callers can loop without a null
    // check.
    if (theString == null)  return (new String[0]);

    // The empty string is returned as a single empty line, because the newline-appending step
    // below would otherwise make it a string of one newline.
    if (theString.length() == 0)  return (new String[] {theString});

    // A missing final newline is appended so the last line is terminated like the others, and the
    // loop below only has to find newline characters; "a\nb" and "a\nb\n" both give {"a", "b"}.
    if (theString.charAt(theString.length() - 1) != '\n')
      {
      theString += "\n";
      }

    theLineList = new Vector();
    while (true)
      {
      theEndPos = theString.indexOf('\n', theStartPos);
      // Once the appended final newline has been consumed, no newline remains, which is the only
      // way out of the loop.
      if (theEndPos < 0)  return (String[]) theLineList.toArray(new String[theLineList.size()]);

      // Empty lines between consecutive newlines are kept, so "a\n\nb" gives three entries.
      theLineList.add(theString.substring(theStartPos, theEndPos));
      theStartPos = theEndPos + 1;
      }

    } // END of getLineArray().


  /********************************************************************************************
   * Breaks the Input String Object theString into an array of lines
   * using the newline character (\n) as a delimiter.
   * Every tab character within a line is replaced by theTabReplacementString.
   * <br>
   * A null string gives an empty array; an empty string gives an array containing
   * the empty string.  The string does not have to end with a newline character.
   *
   * @param theString - the string object to be read and split into lines.
   * @param theTabReplacementString - any tab character that occurs withing the line
   *    theString is replaced by this string.
   *
   * @return - an array of lines from the input string.
   */
  public static String[] getLineArray(String theString, String theTabReplacementString)
    {
    int theStartPos = 0;
    int theEndPos = -1;        // Ending position of the current line.
    Vector theLineList = null;

    if (theString == null)  return (new String[0]);

    if (theString.length() == 0)  return (new String[] {theString});

    if (theString.charAt(theString.length() - 1) != '\n')
      {
      theString += "\n";
      }

    theLineList = new Vector();
    while (true)
      {
      theEndPos = theString.indexOf('\n', theStartPos);
      if (theEndPos < 0)  return (String[]) theLineList.toArray(new String[theLineList.size()]);

      // replaceAll treats theTabReplacementString as a regex replacement, so a '$' or '\' in it
      // carries a special meaning and is not copied literally.
      theLineList.add(theString.substring(theStartPos, theEndPos).replaceAll("\t", theTabReplacementString));
      theStartPos = theEndPos + 1;
      }

    } // END of getLineArray().


  /*********************************************************************************************
   * Breaks the Input String Object theString into an array of lines
   * using the newline character (\n) as a delimiter, stopping once theMaxLines
   * lines have been read.  At least one line is read from a non-empty string.
   * <br>
   * A null string gives an empty array; an empty string gives an array containing
   * the empty string.  The string does not have to end with a newline character.
   *
   * @param theString - the string object to be read and split into lines.
   * @param theMaxLines - number of lines to be read before stoping.
   *
   * @return - an array of lines from the input string.
   */
  public static String[] getLineArray(String theString, int theMaxLines)
    {
    int theStartPos = 0;
    int theEndPos = -1;        // Ending position of the current line.
    int theLineCount = 0;
    Vector theLineList = null;

    if (theString == null)  return (new String[0]);

    // The empty string gives one empty line even when theMaxLines is 0 or negative.
    if (theString.length() == 0)  return (new String[] {theString});

    if (theString.charAt(theString.length() - 1) != '\n')
      {
      theString += "\n";
      }

    theLineList = new Vector();
    while (true)
      {
      theEndPos = theString.indexOf('\n', theStartPos);
      if (theEndPos >= 0)
        {
        theLineList.add(theString.substring(theStartPos, theEndPos));
        // The count is checked only after adding a line, so at least one line is returned even
        // when theMaxLines is 0 or negative; with theMaxLines 2, "a\nb\nc" gives {"a", "b"}.
        if (++theLineCount < theMaxLines)
          {
          theStartPos = theEndPos + 1;
          continue;
          } // END of if there are more lines to retrieve.
        }

      return (String[]) theLineList.toArray(new String[theLineList.size()]);
      }

    } // END of getLineArray().


  /********************************************************************************************
   * Returns the number of lines in the input string Object theString.
   * Lines in theString are determined by the newline character (\n).
   * A null string has 0 lines; any other string, including an empty one, has at least 1.
   * A trailing newline character does not start an additional line.
   *
   * @param theString - the string object to be traversed and counted.
   *
   * @return - number of lines within theString.
   */
  public static int getLineCount(String theString)
    {
    int theCount = 0;
    int thePos = 0;

    if (theString == null)  return theCount;

    // Any non-null string, including the empty one, starts with one line, and each newline adds
    // one more.
    theCount = 1;

    for (thePos = theString.indexOf('\n');
            (thePos >= 0);
            thePos = theString.indexOf('\n', thePos+1))
      {
      theCount++;
      }

    // A trailing newline closes the last line rather than opening a new one, so "a\nb\n" counts 2;
    // a string that is only "\n" stays at 1 because theCount must be above 1.
    if ((theCount > 1) && (theString.charAt(theString.length() - 1) == '\n'))
      {
      theCount--;
      }

    return theCount;

    } // END of getLineCount().


  /********************************************************************************************
   * Returns the lines from theString starting from the line specified
   * by theFirstLine up to the line specified by theLastLine.  Lines are numbered from 1.
   * <br>
   * This method calls first getLinesUpTo(theString, theLastLine) and
   * then getLinesStartingFrom() on its result.
   *
   * @param theString - the string object to be read and split into lines.
   * @param theFirstLine - line in the string to start retrieval from.
   * @param theLastline - last line in the string to end retrieval.
   *
   * @return - one string with the lines between theFirstLine and theLastLine.
   */
  public static String getLines(String theString, int theFirstLine, int theLastline)
    {
    // getLinesUpTo trims the string and drops the final newline, and getLinesStartingFrom trims
    // again and puts one back, so a non-empty result ends with a newline; leading and trailing
    // blank lines of the input are not counted as lines.
    return getLinesStartingFrom(getLinesUpTo(theString, theLastline), theFirstLine);

    } // END of getLines().


  /********************************************************************************************
   * Returns the trimmed theString starting from the line specified by theFirstLine.
   * Lines are numbered from 1; values below 2 return the whole trimmed string.
   * <br>
   * If theFirstLine is greater than the number of lines, or theString is null or
   * blank, an empty string is returned.  A non-empty result ends with a newline
   * character.
   *
   * @param theString - the string object to be read beginning from the line specified by theFirstLine.
   * @param theFirstLine - the line in the string to start retrieving from.
   *
   * @return - the remainder of the input string starting from line specified by
   *            theFirstLine till the end of the input string theString.
   */
  public static String getLinesStartingFrom(String theString, int theFirstLine)
    {
    int thePos = -1;

    // Both null and whitespace-only input give an empty string.
    if (isEmptyString(theString))  return "";

    // Because of the trim, line numbers are counted from the first non-blank line, and leading
    // whitespace on the first line is removed.
    theString = theString.trim();

    if (theString.charAt(theString.length() - 1) != '\n')
      {
      theString += "\n";
      }

    // If we have to get lines starting from a line other than the first line.
    if (theFirstLine > 1)
      {
      for (int ii = 1; ii < theFirstLine; ii++)
        {
        // Each pass skips one line by moving past its newline; with theFirstLine 3, two newlines
        // are passed.
        thePos = theString.indexOf('\n', thePos + 1);
        if (thePos < 0)  return "";
        }
      }

    // When theFirstLine is 1 or less, thePos stays -1 and the whole trimmed string is returned.
    return theString.substring(thePos+1);

    } // END of getLinesStartingFrom().


  /********************************************************************************************
   * Returns the lines of the trimmed theString up to and including
   * the line specified by theLastLine, without the newline character after it.
   * Lines are numbered from 1.
   * <br>
   * If theLastLine is less than 1, or theString is null or blank, an empty string
   * is returned.  If the string has fewer than theLastLine lines, the whole trimmed
   * string followed by a newline character is returned.
   *
   * @param theString - the string object to be read from the beginning and limited to theLastLine lines.
   * @param theLastLine - the line in the string at which retrieval stops.
   *
   * @return - the input string starting from the beginning and ending
   *            in the line specified by theLastLine.
   */
  public static String getLinesUpTo(String theString, int theLastLine)
    {
    int thePos = -1;

    if (isEmptyString(theString))  return "";
    if (theLastLine < 1)  return "";

    // Line numbers are counted after trimming, as in getLinesStartingFrom, so leading blank lines
    // are not counted.
    theString = theString.trim();

    if (theString.charAt(theString.length() - 1) != '\n')
      {
      theString += "\n";
      }

    // Find the newline character ending the last requested line.
    if (theLastLine >= 1)
      {
      for (int ii = 1; ii <= theLastLine; ii++)
        {
        thePos = theString.indexOf('\n', thePos + 1);
        // Fewer lines than requested: the whole trimmed string is returned, and unlike the normal
        // result it keeps its final newline.
        if (thePos < 0)  return theString;
        }
      }

    // The newline ending the last requested line is left out; for "a\nb\nc" and theLastLine 2 the
    // result is "a\nb".
    return theString.substring(0, thePos);

    } // END of getLinesUpTo().


  /*******************************************************************************
   * Will look into the theParameters command line for a specific parameter by
   * the given name by the theParameterName String Object and if found will return
   * the value next to it.
   * If no value has been specified after the parameter name, the default value is
   * returned.
   * <br>
   * Parameter names are matched case-insensitively.
   *
   * @param theParameters - command line parameters.
   * @param theParameterName - the name, matched case-insensitively to the
   *                parameters in the input command line.
   * @param theDefaultValue - return value for any failed attempt to retrieve the
   *                actual parameter value from the commandline.
   *
   * @return - the String value of the parameter if found, or
   *           theDefaultValue if not found or no value follows it.
   */
  public static String getParameterValue(
                                  String[] theParameters,
                                  String theParameterName,
                                  String theDefaultValue)
    {
    int theParameterPosition = 0;
    String theParameterValue = theDefaultValue;


    // The name is trimmed and matched case-insensitively to the trimmed entries, and the first
    // match is used; a null theParameters or a null entry throws.
    theParameterPosition = findStringInVector(theParameterName,
                                                          theParameters,
                                                          false);
    // A name that is the last entry has no value after it, so the default is kept.
    if ((theParameterPosition >= 0)
                  && (theParameters.length > theParameterPosition + 1))
      {
      // The next entry is returned without checks, even if it is itself another parameter name.
      theParameterValue = theParameters[theParameterPosition + 1];
      }

    return theParameterValue;

    } // END of getParameterValue().


  /*******************************************************************************
   * Checks if theString is empty.  A null string or a string with only
   * whitespace is treated as empty.
   *
   * @param theString - the object to be checked for emptiness.
   *
   * @return - true if theString is empty, or false if there is at least one
   *          non-blank character in theString.
   */
  public static boolean isEmptyString(String theString)
    {
    if (theString == null)  return true;
    if (theString.trim().equals(""))  return true;

    return false;

    } // END of isEmptyString().


  /** ----------------------------------------------------------------------------------------
   * Returns boolean true if all the characters in the input sequence is Java
   * whitespace; false otherwise.
   * An empty sequence is also a whitespace sequence.
   * See {@link java.lang.Character#isWhitespace(char)}.
   * ---------------------------------------------------------------------------------------- 
   * @return boolean true if all characters in the sequence is a whitespace character.
   */
  public static boolean isWhitespace(CharSequence theString)
    {
    // theString must not be null; an empty sequence passes the loop and gives true.
    int theStringLength = theString.length();

    for (int ii = 0; ii < theStringLength; ii++)
      {
      if (!Character.isWhitespace(theString.charAt(ii)))  return false;
      }

    return true;

    } // END of isWhitespace()


  /*******************************************************************************
   * Parses the given theString and returns each string delimited by the
   * theDelimiter character as a trimmed String object element of the String array.
   * Empty tokens are kept only if isEmptyTokenIncluded is true.
   *
   * @param theString - the input string to be parsed.
   * @param theDelimiter - the delimiter character that identifies each new returned string token.
   * @param isEmptyTokenIncluded - whether any empty tokens should be included in the final resulting string array or not.
   *
   * @return - array of string objects each one representing a sub-string
   *            delimited by the delimiter character, or a null object if
   *            theString is empty or only with whitespace.
   */
  public static String[] parseDelimitedString(String theString,
                                          char theDelimiter,
                                          boolean isEmptyTokenIncluded)
    {
    int theSubStringStartPosition = 0;
    int theDelimiterPosition = 0;
    String theSubString = null;
    Vector theStrings = new Vector(5);
    String[] theStringArray = null;


    // A null or blank input returns null rather than an empty array, so callers must check for
    // null.
    if (isEmptyString(theString))  return null;

    do
      {
      theDelimiterPosition
                = theString.indexOf(theDelimiter, theSubStringStartPosition);

      if (theDelimiterPosition < 0)
        {
        // No more delimiters: the rest of the string is the final token, so a trailing delimiter
        // yields a final empty token.
        theSubString = theString.substring(theSubStringStartPosition).trim();
        }
      else
        {
        theSubString = theString.substring(theSubStringStartPosition,
                                                        theDelimiterPosition).trim();
        }

      // With isEmptyTokenIncluded false, "a,,b" gives {"a", "b"}; with true, it gives {"a", "",
      // "b"}, and whitespace-only tokens also count as empty after the trim.
      if (isEmptyTokenIncluded || (theSubString.length() > 0))
        theStrings.addElement(theSubString);
      // When no delimiter was found, this sets the start to 0, but the loop condition ends the
      // loop before it is used.
      theSubStringStartPosition = theDelimiterPosition + 1;

      } while (theDelimiterPosition >= 0);

    theStringArray = (String[]) theStrings.toArray(new String[theStrings.size()]);

    return theStringArray;

    } // END of parseDelimitedString().


  /*******************************************************************************
   * Returns the string stripped out of any spaces.
   * @param theString - input string to process.
   *
   * @return - theString with all spaces removed.
   */
  public static String removeAllSpaces(String theString)
    {
    StringBuffer theStringBuffer = new StringBuffer();
    // Only the space character is a delimiter here; tabs and other whitespace are kept.
    StringTokenizer theTokenizer = new StringTokenizer(theString, " ", false);

    while (theTokenizer.hasMoreTokens())
      {
      theStringBuffer.append(theTokenizer.nextToken());
      }

    return theStringBuffer.toString();

    } // END of removeAllSpaces().


  /*******************************************************************************
   * Replaces all occurrences of theReplaceString with theReplacementString
   * inside StringBuffer theString.
   *
   * @param theString - the origin of all replacements.
   * @param theReplaceString - what to replace.
   * @param theReplacementString - replace with.
   *
   * @return theString as StringBuffer after the replacement.
   */
  public static StringBuffer replaceAll(StringBuffer theString,
                              String theReplaceString,
                              String theReplacementString)
    {
    // theReplaceString must not be empty; an empty pattern would be found again at every position.
    int thePos = theString.indexOf(theReplaceString);
    int theLength = theReplaceString.length();

    while (thePos >= 0)
      {
      theString.replace(thePos, thePos + theLength, theReplacementString);
      // The search resumes after the inserted text, so a replacement that contains the searched
      // string is not replaced again; replacing "a" with "aa" in "aa" gives "aaaa".
      thePos = theString.indexOf(theReplaceString, thePos + theReplacementString.length());

      } // END of while there are still strings to replace.

    return theString;

    } // END of replaceAll() for StringBuffer.


  /** ----------------------------------------------------------------------------------------
   * Takes an array of objects and returns a single grammatically well formed
   * String delimited with commas and the conjunction "or" before the last element,
   * ending with a period.
   * ----------------------------------------------------------------------------------------
   */
  public static String toMessageString(Object[] theArray)
    {
    // With "or" and ".", {A, B, C} becomes "A, B, or C.".
    return toMessageString(theArray, "or", ".");

    } // END OF toMessageString(Object[])


  /** ----------------------------------------------------------------------------------------
   * Takes an array of objects and returns a single grammatically well formed
   * String delimited with commas and a conjunction before the last element.
   * 
   * @param theArray                 -      is the array of objects
   * @param theBeforeLast            -      is the conjunction before the last element
   *                                        in the array.  If null, only the comma
   *                                        delimiting is used
   * @param theAfterLast             -      is String to append after all elements
   *                                        if null than will no append anything
   *
   * @return String containing a mesage style delimiting - {A, B, C, and D.}
   * ----------------------------------------------------------------------------------------
   */
  public static String toMessageString(Object[] theArray,
                                       String theBeforeLast,
                                       String theAfterLast)
    {
    // The capacity of 10 characters per element is only a sizing hint.
    StringBuffer theDelimitedString = new StringBuffer(10 * theArray.length);
    int theLastIndex = 0;

    // An empty array adds nothing here, so the result is only theAfterLast, or "" if that is null.
    if (theArray.length == 1)
      {
      theDelimitedString.append(theArray[0].toString());
      }
    else if (theArray.length == 2)
      {
      if (theBeforeLast == null)
        {
        // With no conjunction, two elements are joined by a comma just like longer lists.
        theDelimitedString.append(theArray[0] + ", " + theArray[1]);
        }
      else
        {
        // Two elements take no comma: {A, B} with "and" gives "A and B".
        theDelimitedString.append(theArray[0] + " " + theBeforeLast + " " + theArray[1]);
        }
      }
    else if (theArray.length > 2)
      {
      theLastIndex = theArray.length - 1;

      for (int ii = 0; ii < theLastIndex; ii++)
        {
        // A comma follows every element but the last, so the conjunction comes after a comma: "A,
        // B, and C".
        theDelimitedString.append(theArray[ii] + ", ");
        }

      if (theBeforeLast == null)
        {
        theDelimitedString.append(theArray[theLastIndex]);
        }
      else
        {
        // The char ' ' is concatenated after the String, so it is added as a space and not as a
        // numeric value.
        theDelimitedString.append(theBeforeLast + ' ' + theArray[theLastIndex]);
        }
      }


    if (theAfterLast != null)
      {
      theDelimitedString.append(theAfterLast);
      }

    return theDelimitedString.toString();

    } // END OF toMessageString(Object[], String, String)


  /** ----------------------------------------------------------------------------------------
   * Takes a collection of elements (the input object array) and returns a single String
   * Object delimited with the {@code theDelimiter String}.
   * <p>
   * The quote string is optional; if provided, each element is enclosed in it.
   * Null elements are skipped.
   * 
   * @param theArray                 -      is the array of objects.
   * @param theDelimiter             -      is the delimiter String.
   * @param theQuote                 -      is the string to delimit/quote each element
   *
   * -----------------------------------------------------------------------------------------
   */
  public static String toString(Object[] theArray,
                                String theDelimiter,
                                String theQuote)
    {
    StringBuffer theDelimitedString = new StringBuffer(10 * theArray.length);
    int theLength = 0;

    if (theQuote != null)
      {
      for (int ii = 0; ii < theArray.length; ii++)
        {
        // Null elements are skipped before their delimiter is appended, so they leave no empty
        // slot; {a, null, b} with "," gives "a,b".
        if (theArray[ii] == null)  continue;

        theDelimitedString.append(theQuote + theArray[ii] + theQuote +  theDelimiter);
        } // END of for all elements in the array.
      } // END of if a quote element is existing.
    else
      {
      for (int ii = 0; ii < theArray.length; ii++)
        {
        if (theArray[ii] == null)  continue;

        theDelimitedString.append(theArray[ii] + theDelimiter);
        } // END of for all elements in the array.
      } // END of if a quote element does not exist.

    // Remove the trailing delimiter, if any element was appended.
    theLength = theDelimitedString.length() - theDelimiter.length();
    // With no appended elements the length is negative, or zero for an empty delimiter, and the
    // buffer stays empty.
    if (theLength >= 0)  theDelimitedString.setLength(theLength);

    return theDelimitedString.toString();

    } // END toString(Object[], String, String) method.


  /** ----------------------------------------------------------------------------------------
   * Takes a Vector with objects and an optional quote identifier String and
   * constructs a delimited sequence of objects in a resulting String
   * object.
   * <p>
   * The quote string is optional; if provided, each element is enclosed in it.
   * Null elements are skipped.
   * 
   * @param theVector    -      Vector containing the data Objects.
   * @param theDelimiter -      String representing the delimiter placed between
   *                            the strings.
   * @param theQuote     -      String representing a character to enclose at the beginning
   *                            and the end of each string.
   *
   * -----------------------------------------------------------------------------------------
   */
  public static String toString(Vector theVector,
                                String theDelimiter,
                                String theQuote)
    {
    // theVector must not be null; the rules of the array form apply, including skipping null
    // elements.
    Object[] theArray = theVector.toArray(new Object[theVector.size()]);

    return StringUtility.toString(theArray, theDelimiter, theQuote);

    } // END of toString(Vector, String, String)


  /** ----------------------------------------------------------------------------------------
   * Converts a hex string, two hex digits per character, to a string of those
   * characters (0000-00FF).
   * 
   * @param theHexString         -      is the String object with the hex representation
   *                                    of the characters.
   * @return String object containing the decoded characters.
   * ----------------------------------------------------------------------------------------
   */
  public static String toUnicodeString(String theHexString)
    {
    StringBuffer theOutput = new StringBuffer();
    String theSubStr = null;
    int theLength = theHexString.length();
    char theChar = (char) 0x3f;  // INITIALIZE -> ?

    // The input must have an even length; an odd length makes substring throw on the last pair.
    for (int ii = 0; ii < theLength; ii += 2)
      {
      theSubStr = theHexString.substring(ii, ii + 2);
      // Each pair is parsed as one hex byte, so "4142" gives two characters with codes 0x41 and
      // 0x42; a non-hex pair throws NumberFormatException.
      theChar = (char) Integer.parseInt(theSubStr, 16);
      theOutput.append(theChar);
      }

    return theOutput.toString();

    } // END of toUnicodeString


  } // END of StringUtility class.

package priritec.system.utility;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import priritec.system.manage.BasicApplicationManager;

/**
 * This class provides a library of various utility functions performing
 * low level system interaction or standard operations such as object
 * comparison, class and resource lookup, stack trace formatting and
 * thread pausing.
 */
public class SystemUtility
  {

  /** **************************************************************************************
   * Builds the current session herald string, consisting of the application title and
   * additional system information (current time and date, OS and Java VM);
   * a string is returned that when displayed to the user is immediately identifiable and
   * traceable.
   *
   * @param theApplicationTitle - the application name and information, good for tracing.
   *
   * @return the current system session herald string.
   */
  public static String buildHeraldString(String theApplicationTitle)
    {
    Properties theSystemProperties = null;
    String theHerald = null;
    String theOs = null;
    String theVm = null;


    try
      {
      // Reading system properties can throw a SecurityException under a security manager; then
      // both fields fall back to "???".
      theSystemProperties = System.getProperties();

      // A missing property shows as "null" in the text rather than failing.
      theOs = theSystemProperties.getProperty("os.name")
              + " " + theSystemProperties.getProperty("os.version");
      theVm = theSystemProperties.getProperty("java.vm.vendor")
              + " " + theSystemProperties.getProperty("java.vm.name")
              + " " + theSystemProperties.getProperty("java.vm.version");
      }
    catch (Exception theEx)
      {
      theOs = "???";
      theVm = "???";
      }

    // new Date() gives the time the herald is built, in Date's default toString format.
    theHerald = theApplicationTitle + " " + new Date() + "\n"
            + "====================================================================" + "\n"
            + "OS: " + theOs + "\n"
            + "VM: " + theVm + "\n"
            + "====================================================================" + "\n";

    return theHerald;

    } // END of buildHeraldString().


  /************************************************************************************
   * Compares two Date objects passed in as Date objects and returns an x = {-1 | 0 | 1}
   * respectively if theObject1 is less than, equal to (in value), or greater than
   * theObject2.
   * <br>
   * A null object is less than any non-null object; two nulls are equal.
   * <br>
   * Date comparison works using Date.before(Object) and Date.after(Object).
   * <br>
   * A ClassCastException is thrown in case any one of the two parameter objects
   * is not a valid Date Object.
   * <br>
   * @return -1 if theObject1 is < theObject2 Object (or before)
   *          0 if theObject1 == theObject2 Object.
   *          1 if theObject1 is > theObject2 Object. (or after)
   */
  public static int compareDateObjects(Object theObject1, Object theObject2)
          throws ClassCastException
    {
    Date theDate1 = null;
    Date theDate2 = null;


    // The null checks come before the casts, so two nulls compare equal even though neither is a
    // Date.
    if ((theObject1 == null) && (theObject2 == null))  return 0;

    if (theObject1 == null)  return -1;
    if (theObject2 == null)  return 1;

    // A non-Date argument throws ClassCastException here.
    theDate1 = (Date) theObject1;
    theDate2 = (Date) theObject2;

    // Equal instants are neither before nor after each other, so they fall through to 0.
    if (theDate1.before(theDate2))  return -1;
    if (theDate1.after(theDate2))  return 1;

    return 0;

    } // END of compareDateObjects().


  /************************************************************************************
   * Compares two objects (interpreted as numbers through their toString() values)
   * and returns an x = {-1 | 0 | 1} respectively if theObject1 is
   * less than, equal (in number value), or greater than theObject2.
   * <br>
   * A null object is less than any non-null object; two nulls are equal.
   * <br>
   * A NumberFormatException is thrown when a value cannot be parsed as a number.
   *
   * @return -1 if theObject1 is < theObject2 Object.
   *          0 if theObject1 == theObject2 Object.
   *          1 if theObject1 is > theObject2 Object.
   */
  public static int compareNumericObjects(Object theObject1, Object theObject2)
          throws NumberFormatException
    {
    String theString1 = null;
    String theString2 = null;
    double theNumber1 = 0;
    double theNumber2 = 0;


    if ((theObject1 == null) && (theObject2 == null))  return 0;

    if (theObject1 == null)  return -1;
    if (theObject2 == null)  return 1;

    theString1 = theObject1.toString().trim();
    theString2 = theObject2.toString().trim();

    // Values are parsed from their trimmed text, so "5" and " 5.0" compare equal; unparsable text
    // throws NumberFormatException.
    theNumber1 = (new Double(theString1)).doubleValue();
    theNumber2 = (new Double(theString2)).doubleValue();

    // NaN is neither less nor greater than anything, so a "NaN" value compares equal to every
    // number.
    if (theNumber1 < theNumber2)  return -1;
    if (theNumber1 > theNumber2)  return 1;

    return 0;

    } // END of compareNumericObjects().


  /************************************************************************************
   * Compares two objects passed in as Object objects
   * and returns an x = {-1 | 0 | 1} respectively if theObject1 is
   * less than, equal to, or greater than theObject2.
   * <br>
   * The input objects are compared using their toString() method.
   * <br>
   * The comparison is case sensitive or insensitive depending upon the isCaseSensitiveCompare
   * boolean parameter value.
   * <br>
   * A null object is less than any non-null object; two nulls are equal.
   *
   * @return -1 if theObject1 is < theObject2 Object.
   *          0 if theObject1 == theObject2 Object.
   *          1 if theObject1 is > theObject2 Object.
   */
  public static int compareObjects(Object theObject1,
                                         Object theObject2,
                                         boolean isCaseSensitiveCompare)
    {
    String theString1 = null;
    String theString2 = null;
    int theComparisonResult = 0;


    if ((theObject1 == null) && (theObject2 == null))  return 0;

    if (theObject1 == null)  return -1;
    if (theObject2 == null)  return 1;

    if (isCaseSensitiveCompare)
      {
      theString1 = theObject1.toString();
      theString2 = theObject2.toString();
      }
    else
      {
      // Case-insensitive comparison upper-cases both strings in the default locale, so results for
      // some letters can depend on that locale.
      theString1 = theObject1.toString().toUpperCase();
      theString2 = theObject2.toString().toUpperCase();
      }

    // The raw compareTo difference is mapped to -1, 0 or 1 so callers get only those three values.
    theComparisonResult = theString1.compareTo(theString2);

    if (theComparisonResult < 0)
      return -1;
    if (theComparisonResult > 0)
      return 1;

    return 0;

    } // END of compareObjects().


  /***********************************************************************************
  * Returns a Java Enumeration over the elements of an Object Array.
  *
  * @param theArray - the array to be converted into Enumeration.
  *
  * @see priritec.system.utility.SystemUtility#getEnumerationArray(java.util.Enumeration)
  *
  * @return a new Enumeration.
  */
  public static Enumeration getArrayEnumeration(Object[] theArray)
    {
    // Arrays.asList is backed by theArray, so the enumeration sees later changes to it; a null
    // array throws.
    return Collections.enumeration(Arrays.asList(theArray));

    } // END of getArrayEnumeration().


  /***********************************************************************************
   * Returns the Class object of the class whose name is
   * the the String parameter.  If the String does not contain a valid class name
   * or it is null, an error is displayed and the result is null.
   * @param theClassName - name of the class to be derived.
   *
   * @return the class object or null if anything goes wrong.
   */
  public static Class getClass(String theClassName)
    {
    try
      {
      // Class.forName with a null name throws NullPointerException, which is caught here like a
      // missing class.
      return Class.forName(theClassName);
      }
    catch (Exception theEx)
      {
      String theMsg = "ERROR: [SystemUtility.getClass] Could not get class: "
                      + theClassName;
      // The error is reported through the application manager and null is returned, so callers
      // must check for null.
      BasicApplicationManager.displayDataErrorMessage(theMsg);
      return null;
      }

    } // END of getClass().


  /***********************************************************************************
   * Returns the name of the object's class without its package qualifier.
   *
   * @param theObject - an instance out of which the class name is derived.
   *
   * @return the name of theObject's class, or null if theObject is null.
   */
  public static String getClassName(Object theObject)
    {
    String theClassName = null;

    if (theObject != null)
      {
      theClassName = getClassName(theObject.getClass());
      }

    return theClassName;

    } // END of getClassName().


  /***********************************************************************************
   * Returns the name of the parameter class without its qualifier.
   *
   * @param theClass - the class to be derived.
   *
   * @return the name of theClass, or null if theClass is null.
   */
  public static String getClassName(Class theClass)
    {
    String theClassName = null;

    if (theClass != null)
      {
      theClassName = theClass.getName();
      // lastIndexOf returns -1 for a class in the default package, so the +1 keeps the whole name;
      // a nested class keeps its "Outer$Inner" form.
      theClassName = theClassName.substring(theClassName.lastIndexOf('.') + 1);
      }

    return theClassName;

    } // END of getClassName().


  /************************************************************************************
   * Returns an array of the Objects obtained when traversing the Enumeration parameter.
   *
   * @param theEnumeration - enumeration object pointer positioned at the beginning
   *                 of the enumeration's list.
   *
   * @return - the Array of the Enumeration's remaining object elements.
   **************************************************************************************
   */
  public static Object[] getEnumerationArray(Enumeration theEnumeration)
    {
    Vector theVector = new Vector();

    while (theEnumeration.hasMoreElements())
      {
      // The enumeration is consumed: afterwards it has no elements left.
      theVector.add(theEnumeration.nextElement());
      }

    return theVector.toArray();

    } //  END of getEnumerationArray().


  /************************************************************************
   * Retrieves the physical directory where the resource file is located.
   *
   * @param theResourceFile - Name, including any path, of the resource whose path is required.
   *
   * @return Path string ending with /, or null if the resource is not found.
   */
  public static String getResourcePhysicalPath(String theResourceFile)
    {
    String theResourcePathFile = null;
    URL theResourceUrl = null;


    // The resource is looked up through this class's loader, so the name is relative to the
    // classpath root and takes no leading '/'.
    theResourceUrl = SystemUtility.class.getClassLoader().getResource(theResourceFile);
    if (theResourceUrl == null)  return null;

    // getFile() returns the URL path without decoding, so characters such as spaces stay
    // percent-encoded; for a resource inside a jar it still carries the "file:" and "!/" parts.
    theResourcePathFile = theResourceUrl.getFile();

    // Keep only the directory part of the path.
    return theResourcePathFile.substring(0, theResourcePathFile.lastIndexOf('/') + 1);

    } // END of getResourcePhysicalPath().


  /************************************************************************
   * Similar to the getResourcePhysicalPath return value except that the URL prefix
   * is returned. If it is a jar file it will contain a
   * jar: ...!/ inside the String object.
   * @param theResourceFile - Name, including any path, of the resource whose URL prefix (includes path) is required.
   *
   * @return the resource URL string up to and including its last /, or null if the
   *         resource is not found.
   */
  public static String getResourceUrlPrefix(String theResourceFile)
    {
    String theUrlString = null;
    URL theResourceUrl = null;


    // The same lookup as getResourcePhysicalPath, but the full URL form including the protocol is
    // kept.
    theResourceUrl = SystemUtility.class.getClassLoader().getResource(theResourceFile);
    if (theResourceUrl == null)  return null;

    theUrlString = theResourceUrl.toString();

    // Keep only the directory part of the URL.
    return theUrlString.substring(0, theUrlString.lastIndexOf('/') + 1);

    } // END of getResourceUrlPrefix().


  /************************************************************************************
   * Returns a String representation of a throwable's causal stack trace starting
   * with the given Throwable's stack trace and followed by the stack trace of each
   * cause in the causal chain.
   * Each cause's stack trace string representation is preceded by the string
   *  "\n   ---> Caused By: \n".
   * <br>
   * Each stack trace is limited up to theMaxTraceDepth lines.
   *
   * @param  theThrowable - pointer to the throwable object whose string
   *                representation is to be created.
   * @param theMaxTraceDepth - maximum number of call stack steps - each step is
   *                represented by it's own line of text in the output string.
   *
   * @return - the stack trace string.
   */
  public static String getThrowableCausalStackTrace(Throwable theThrowable,
                                          int theMaxTraceDepth)
    {
    Throwable theCausalThrowable = null;
    String theTrace = null;


    // The class and message line is always included, so each cause in the chain can be identified.
    theTrace = getThrowableStackTrace(theThrowable, theMaxTraceDepth, true);
    theCausalThrowable = theThrowable.getCause();

    // The method recurses once per cause, so every level is limited to theMaxTraceDepth lines; a
    // causal chain that loops back on itself would not end.
    if (theCausalThrowable != null)
      {
      theTrace += "\n   ---> Caused By: \n"
                  + getThrowableCausalStackTrace(theCausalThrowable, theMaxTraceDepth);
      }

    return theTrace;

    } // END of getThrowableCausalStackTrace().


  /************************************************************************************
   * Returns a String representation of the stack trace of the given throwable.
   * Each element of the stack trace string indicates a separate call stack step.
   *
   * @param theThrowable - pointer to the throwable object whose string
   *                representation is to be created.
   *
   * @return - the stack trace string.
   */
  public static String getThrowableStackTrace(Throwable theThrowable)
    {
    // 9999 acts as "no limit" for any realistic stack depth.
    return getThrowableStackTrace(theThrowable, 9999, false);

    } // END of getThrowableStackTrace().


  /************************************************************************************
   * Returns a String representation of the throwable's stack trace including only
   * theMaxTraceDepth uppermost traces.
   * Each element of the stack trace string indicates a separate call stack step.
   *
   * @param theThrowable - pointer to the throwable object whose string
   *                representation is to be created.
   * @param theMaxTraceDepth - maximum number of call stack steps - each step is
   *        represented by it's own line of text in the output string.
   * @param isWithClassMessage - if true, the output string includes the class name of
   *                             the throwable and the error message if any.
   *
   * @return - the stack trace string.
   */
  public static String getThrowableStackTrace(Throwable theThrowable,
                                                int theMaxTraceDepth,
                                                boolean isWithClassMessage)
    {
    return getThrowableStackTrace(theThrowable, theMaxTraceDepth, 0, isWithClassMessage);

    } // END of getThrowableStackTrace(Throwable, int, boolean).


  /************************************************************************************
   * Returns a String representation of the throwable's stack trace including at most
   * theMaxTraceDepth traces, starting at index theFirstIncludedIndex.  If traces
   * are left out at the end, the number of non-displayed traces is given as a last
   * line in the stack trace.
   * Each element of the stack trace string indicates a separate call stack step.
   *
   * @param theThrowable - pointer to the throwable object whose string
   *                representation is to be created.
   * @param theMaxTraceDepth - maximum number of call stack steps - each step is
   *        represented by it's own line of text in the output string.
   * @param theFirstIncludedIndex - index (0 is the top) of the starting line of the stack trace to be sent.
   * @param isWithClassMessage - if true, the output string includes the class name of
   *                             the throwable and the error message if any.
   *
   * @return - the stack trace string.
   */
  public static String getThrowableStackTrace(
        Throwable theThrowable,
        int theMaxTraceDepth,
        int theFirstIncludedIndex,
        boolean isWithClassMessage)
    {
    StackTraceElement[] theTraceElementList = theThrowable.getStackTrace();
    StringBuffer theBuffer = null;
    int theBufferSize = 0;
    int theLastTraceIndex = theTraceElementList.length - 1;
    // The range is inclusive: starting index 2 with depth 3 covers indexes 2, 3 and 4.
    int theLastIncludedIndex = theFirstIncludedIndex + theMaxTraceDepth - 1;


    // A start past the last element, which includes an empty stack trace, gives an empty string
    // even when the class message was requested.
    if (theFirstIncludedIndex > theLastTraceIndex)  return "";
    if (theLastIncludedIndex > theLastTraceIndex)  theLastIncludedIndex = theLastTraceIndex;
    // About 80 characters per line is a capacity guess for short traces; longer ones start at 1024
    // and grow as needed.
    theBufferSize = (theLastIncludedIndex <= 10) ? theLastIncludedIndex * 80 : 1024;
    theBuffer = new StringBuffer(theBufferSize);

    if (isWithClassMessage)
      {
      theBuffer.append('\t' + theThrowable.getClass().getName()
                              + ": "
                              + theThrowable.getMessage()
                              + "\n\t-----------------------------------------------------\n");
      }

    for (int ii = theFirstIncludedIndex; ii <= theLastIncludedIndex; ii++)
      {
      theBuffer.append('\t' + theTraceElementList[ii].toString() + '\n');
      }

    // Only frames cut off at the bottom are counted; frames skipped before theFirstIncludedIndex
    // are not mentioned.
    if (theLastTraceIndex > theLastIncludedIndex)
      theBuffer.append("\t... Trimmed last "
                        + (theLastTraceIndex - theLastIncludedIndex)
                        + " lines.\n");

    return theBuffer.toString();

    } // END of getThrowableStackTrace(Throwable, int, int, boolean).


  /*********************************************************************************
   * Returns true if the version of Java VM this program runs on is theVersion
   * or later, based on the "java.vm.version" system property.
   *
   * @param theVersion - Java Version expressed as number
   *                     valid values are only 1,1.1,1.2,1.3,...
   *
   * @return - true if the version of Java VM this program runs on is theVersion
   *          or later, or if the version cannot be determined; false for any
   *          lower version.
   */
  public static boolean isVmVersionOrLater(float theVersion)
    {
    String theVmVersionString = null;
    // Defaults to true, so any failure to read or parse the version counts as a recent enough VM.
    boolean isVersionOrLater = true;
    int thePos = 0;

    try
      {
      theVmVersionString = System.getProperty("java.vm.version");
      // The property text is cut by index arithmetic and parsed as a float; any exception from
      // this falls through and leaves the true default.
      thePos = theVmVersionString.indexOf('.');
      thePos += theVmVersionString.indexOf('.', thePos + 1);
      theVmVersionString = theVmVersionString.substring(0, thePos-1);
      isVersionOrLater = (Float.parseFloat(theVmVersionString) >= theVersion);
      }
    catch (Exception theEx)
      {
      }

    return isVersionOrLater;

    } // END of isVmVersionOrLater().


  /************************************************************************************
   * Pauses the current thread for the given number of seconds.
   */
  public static void pauseThread(int theNumberOfSeconds)
    {
    try
      {
      // The seconds are multiplied in int arithmetic, so values above about 2147483 seconds
      // overflow; a negative result makes sleep throw, which is ignored.
      Thread.sleep(1000 * theNumberOfSeconds);
      }
    catch (Exception theEx)
      {
      }

    } // END of pauseThread().


  /************************************************************************************
   * Pauses the current thread for the given number of milliseconds.
   */
  public static void pauseThreadMilliSeconds(int theNumberOfMilliSeconds)
    {
    try
      {
      // Interruption ends the pause early without restoring the thread's interrupt status, and a
      // negative value simply returns.
      Thread.sleep(theNumberOfMilliSeconds);
      }
    catch (Exception theEx)
      {
      }

    } // END of pauseThreadMilliSeconds().

  } // END of SystemUtility class.

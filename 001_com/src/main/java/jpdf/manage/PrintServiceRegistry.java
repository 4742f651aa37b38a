package jpdf.manage;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;

/**
 * This class lets the program selectively hide print services by name. Print
 * services that have been unregistered here are skipped by the lookup methods
 * of this class.
 * 
 */
public final class PrintServiceRegistry {

  // -----------------------------------------------------------------------
  // Constants.
  // -----------------------------------------------------------------------
  private static final String[] UNREGISTERED_PRINT_SERVICE_NAME =
    new String[7];

  // -----------------------------------------------------------------------
  // Static variables.
  // -----------------------------------------------------------------------
  private static int unregisteredPrintServiceCount = 0;

  // =======================================================================
  // Constructors.
  // =======================================================================

  /**
   * Private constructor to prevent instantiation of this class.
   */
  private PrintServiceRegistry() {
    // Never called.
  } // private constructor

  // =======================================================================
  // Static initializer.
  // =======================================================================
  static {
    // Runs once, on first use of this class, before any lookup method, so a default printer
    // registered here is seen by every later lookup.
    PrintService[] thePrintServiceList = null;
    PrintService theDefaultPrintService = null;

    // On Linux, when no print services are found, the default print
    // service is looked up. If found, it is registered with
    // PrintServiceLookup and is therefore available as a printer choice
    // to the end user.

    // Fix only applied to Linux.
    boolean isOnLinux =
      System.getProperty("os.name").toLowerCase().indexOf("linux") >= 0;

    // The os.name test is case-insensitive; other systems keep the platform's list unchanged.
    if (isOnLinux) {
      // Determine if any printers are associated with this host system.
      thePrintServiceList =
        javax.print.PrintServiceLookup.lookupPrintServices(null, null);

      // Only when the platform lists no services at all but still reports a default; registering
      // it makes that default appear in lookupPrintServices.
      if (thePrintServiceList.length == 0) {
        // None. Locate the default printer.
        theDefaultPrintService =
          javax.print.PrintServiceLookup.lookupDefaultPrintService();

        // If found, register it.
        if (theDefaultPrintService != null) {
          javax.print.PrintServiceLookup.registerService(theDefaultPrintService);
          System.out.println("\n  >>>[PrintServiceRegistry] "
            + "Register Default Printer: "
            + theDefaultPrintService.getName());
        } // if (print service found)
      } // if (no print services found)
    } // if (on Linux host)
  } // static initializer

  // =======================================================================
  // Static methods.
  // =======================================================================

  /**
   * Return the number of <i>valid</i> (not explicitly unregistered) print
   * services available.
   * 
   * @return int the number of valid print services
   */
  public static final int getPrintServiceCount() {
    // This subtracts every stored name even if that service is not currently installed, and counts
    // a duplicate name twice.
    return javax.print.PrintServiceLookup.lookupPrintServices(null, null).length
      - getUnregisteredPrintServiceCount();
  } // getPrintServiceCount()

  /**
   * Indicate if the given print service is on the list of unregistered print
   * services; that is, has it previously been explicitly unregistered.
   * 
   * @param thePrintService
   *          the <code>javax.print.PrintService</code> to validate
   * 
   * @return <code>true</code> if the service is not a registered PrintService;
   *         else <code>false</code>
   */
  public static boolean isUnregistered(final PrintService thePrintService) {
    String thePsName = null;
    int theUnregPsCount = 0;

    // A null service is treated as registered.
    if (thePrintService == null)
      return false;

    // Obtain the print service name.
    thePsName = thePrintService.getName();

    // Compare to each unregistered PrintService name.
    theUnregPsCount = getUnregisteredPrintServiceCount();
    // Names are compared exactly and case-sensitively; only the first count slots are filled.
    for (int ii = 0; ii < theUnregPsCount; ii++) {
      if (thePsName.equals(UNREGISTERED_PRINT_SERVICE_NAME[ii]))
        return true;
    } // for

    return false;
  } // isUnregistered(PrintService)

  /**
   * Look up the default print service. Unlike
   * <code>PrintServiceLookup.lookupDefaultPrintService</code>, this returns
   * <i>only</i> registered print services; if the default service has been
   * explicitly unregistered, the first available service is returned instead.
   * 
   * @return a PrintService for the default Print service
   */
  public static final PrintService lookupDefaultPrintService() {
    PrintService theDefaultPrintService =
      javax.print.PrintServiceLookup.lookupDefaultPrintService();

    // Use the first available print service if the default service is unregistered.
    if (theDefaultPrintService != null) {
      // The default is swapped only when it was unregistered; a null default stays null.
      if (isUnregistered(theDefaultPrintService)) {
        theDefaultPrintService = getFirstAvailablePrintService();
      } // if (default print service unregistered)
    } // if (default print service exists)

    return theDefaultPrintService;
  } // lookupDefaultPrintService()

  /**
   * Look up the available multidoc print services that can handle the specified
   * DocFlavor and requested set of attributes. Unlike the method invoked by
   * this, <code>PrintServiceLookup.lookupMultiDocPrintServices</code>, this
   * returns <i>only</i> registered print services; that is, services that
   * have previously been programmatically unregistered via this class will be
   * skipped from the returned list.
   * 
   * @param flavor
   *          the DocFlavor (format) of the printable the client will supply; or
   *          <code>null</code> if the DocFlavor is not restricted
   * @param attributes
   *          the requested multidoc print service attributes; or <code>null</code>
   *          if no attributes are specified
   * 
   * @return the PrintService objects available that meet these criteria
   */
  public static final MultiDocPrintService[]
          lookupMultiDocPrintServices(final DocFlavor[] flavor,
                                      final AttributeSet attributes)
  {
    // The cast back is sound because the isMultiDoc flag makes the helper build a
    // MultiDocPrintService array; without it the cast would throw.
    MultiDocPrintService[] thePrintServiceList = null;
    // Obtain print services.
    thePrintServiceList =
      PrintServiceLookup.lookupMultiDocPrintServices(flavor, attributes);

    // Remove unregistered print services.
    thePrintServiceList =
      (MultiDocPrintService[])removeUnregisteredPrintServices(thePrintServiceList, true);

    return thePrintServiceList;
  } // lookupMultiDocPrintServices()

  /**
   * Look up the named print service, which must be a <i>registered</i> print
   * service.
   * 
   * @param name
   *          the name of the print service
   * 
   * @return the PrintService whose name matches the given parameter
   */
  public static PrintService lookupPrintService(String name) {
    // Returns null when no registered service has this exact name, including one that was
    // unregistered.
    PrintService[] thePrintServiceList = lookupPrintServices(null, null);
    PrintService thePrintService = null;

    // Unregistered names have already been dropped by lookupPrintServices()
    // method, above. Just iterate through and find the name match.
    for (int i = 0; i < thePrintServiceList.length; i++) {
      if (thePrintServiceList[i].getName().equals(name)) {
        thePrintService = thePrintServiceList[i];
        break;
      } // if found
    } // for

    return thePrintService;
  } // lookupPrintService(String)

  /**
   * Look up the named print service. Doesn't matter if the print service is a
   * registered or explicitly unregistered one.
   * 
   * @param theName
   *          the name of the print service
   * 
   * @return the PrintService whose name matches the given parameter
   */
  public static PrintService lookupPrintServiceEvenIfUnregisted(final String theName) {
    // Bypasses the unregistered list, unlike lookupPrintService.
    PrintService[] thePrintServiceList =
      javax.print.PrintServiceLookup.lookupPrintServices(null, null);
    PrintService thePrintService = null;

    // Iterate through and find the name match.
    for (int i = 0; i < thePrintServiceList.length; i++) {
      if (thePrintServiceList[i].getName().equals(theName)) {
        thePrintService = thePrintServiceList[i];
        break;
      } // if found
    } // for

    return thePrintService;
  } // lookupPrintServiceEvenIfUnregisted(String)

  /**
   * Look up the available print services that can handle the specified data
   * flavor and requested set of attributes. Unlike the method invoked by this,
   * <code>PrintServiceLookup.lookupPrintServices</code>, this returns
   * <i>only</i> registered print services; that is, services that have
   * previously been programmatically unregistered via this class will be
   * skipped from the returned list.
   * 
   * @param flavor
   *          the DocFlavor the client wishes to print; or <code>null</code>
   *          if the DocFlavor is not restricted
   * @param attributes
   *          the requested set of printing attributes; or <code>null</code>
   *          if no attributes are specified
   * 
   * @return the PrintService objects available that meet these criteria
   */
  public static final PrintService[] lookupPrintServices(final DocFlavor flavor,
                                          final AttributeSet attributes) {
    PrintService[] thePrintServiceList = null;
    // Obtain print services.
    thePrintServiceList =
      PrintServiceLookup.lookupPrintServices(flavor, attributes);

    // Remove unregistered print services.
    thePrintServiceList =
      removeUnregisteredPrintServices(thePrintServiceList, false);

    return thePrintServiceList;
  } // lookupPrintServices()

  /**
   * Register the given PrintService with <code>PrintServiceLookup</code>.
   * 
   * @param thePrintService
   *          the PrintService to register
   */
  public static void registerService(PrintService thePrintService) {
    PrintServiceLookup.registerService(thePrintService);
  } // registerService(PrintService)

  /**
   * Mark the named print service as unregistered so that it no longer appears
   * in the lists returned by this class. This does not remove the printer from
   * Java's list of known PrintServices. If the named service is the current
   * default, the first available print service becomes the new default.
   * 
   * @param thePrintServiceName
   *          String
   */
  public static void unregisterPrintService(final String thePrintServiceName) {
    // Holds at most 7 names; once the array is full, further names are silently not recorded, yet
    // the default check below still runs.
    PrintService thePrintService = getFirstAvailablePrintService();
    int theIndex = getUnregisteredPrintServiceCount();

    // Save this print service name in the static list.
    if (theIndex < UNREGISTERED_PRINT_SERVICE_NAME.length) {
      // Duplicates are not checked, so the same name can fill several slots.
      UNREGISTERED_PRINT_SERVICE_NAME[theIndex] = thePrintServiceName;
      setUnregisteredPrintServiceCount(theIndex + 1);
    } // name added

    // Is this the default printer?
    if (thePrintServiceName.equals(PrintManager.getDefaultPrintService().getName())) {
      // Find the next available print service to make it the new default.
      thePrintService = getFirstAvailablePrintService();
      if (thePrintService != null)
        PrintManager.setDefaultPrintService(thePrintService);
    } // if (print service is default)
  } // unregisterPrintService(String)

  // =======================================================================
  // Private methods.
  // =======================================================================

  /**
   * Locate the first print service that is registered (available). The first
   * service is at array index 0. If none are registered, <code>null</code>
   * is returned.
   * 
   * @return the PrintService object of the first available print service
   */
  private static PrintService getFirstAvailablePrintService() {
    // The unfiltered list is scanned so each entry can be tested against the unregistered names in
    // order.
    PrintService[] thePrintServiceList =
      javax.print.PrintServiceLookup.lookupPrintServices(null, null);

    // Search for the first available (registered) service.
    for (int i = 0; i < thePrintServiceList.length; i++) {
      if (!isUnregistered(thePrintServiceList[i]))
        return thePrintServiceList[i];
    } // for

    return null;
  } // getFirstAvailablePrintService()

  /**
   * Return the number of unregistered (purposely unavailable) print services.
   * 
   * @return int the number of stored PrintService names
   */
  private static int getUnregisteredPrintServiceCount() {
    return unregisteredPrintServiceCount;
  } // getUnregisteredPrintServiceCount()

  /**
   * Remove any explicitly unregistered print services from the given array. If
   * no services are registered, the returned array is zero-length. A
   * <code>null</code> or empty input array is returned as is.
   * 
   * @param thePrintServiceList
   *          the potentially mixed array of unregistered and registered
   *          PrintService objects
   * @param isMultiDoc
   *          if <code>false</code>, the input list is in the form of a
   *          <code>PrintService[]</code>. If <code>true</code>, the
   *          input is in the form of a <code>MultiDocPrintService[]</code>
   * 
   * @return the updated array of print service objects
   */
  private static PrintService[]
          removeUnregisteredPrintServices(final PrintService[] thePrintServiceList,
                                          final boolean isMultiDoc)
  {
    PrintService[] theNewPrintServiceList = null;
    int theUnregPsCount = 0;
    int theRegPsIndex = 0;

    // If no services cancelled, nothing to do. Just get out.
    if (getUnregisteredPrintServiceCount() == 0)
      return thePrintServiceList;
    // With no names stored, the input is returned unchanged, including null.
    if (thePrintServiceList == null)
      return thePrintServiceList;
    if (thePrintServiceList.length == 0)
      return thePrintServiceList;

    // Find out how many unregistered printers exist.
    for (int i = 0; i < thePrintServiceList.length; i++) {
      if (isUnregistered(thePrintServiceList[i]))
        theUnregPsCount++;
    } // for

    // If no unregistered services, get outta here.
    if (theUnregPsCount == 0)
      return thePrintServiceList;

    // Create the returned array.
    if (isMultiDoc) {
      // The array type must match the caller's cast; a plain PrintService array would make the
      // multidoc cast fail.
      theNewPrintServiceList =
        new javax.print.MultiDocPrintService[thePrintServiceList.length
          - theUnregPsCount];
    }
    else {
      theNewPrintServiceList =
        new javax.print.PrintService[thePrintServiceList.length
          - theUnregPsCount];
    } // if/else create return array

    // Fill it in. Skip unregistered printers.
    if (theNewPrintServiceList.length > 0) {
      // Counting first sizes the array exactly, so theRegPsIndex never goes past its end.
      for (int i = 0; i < thePrintServiceList.length; i++) {
        if (!isUnregistered(thePrintServiceList[i])) {
          // Registered. Add to list.
          theNewPrintServiceList[theRegPsIndex] = thePrintServiceList[i];
          theRegPsIndex++;
        } // if registered
      } // for
      return theNewPrintServiceList;
    } // if (array non-zero size)
    else {
      // No printers available at all. Return the empty array.
      return theNewPrintServiceList;
    } // if/else no printers available
  } // removeUnregisteredPrintServices(PrintService[], boolean)

  /**
   * Set the count of unregistered (purposely unavailable) print services.
   * 
   * @param theCount
   *          the new count of stored names
   */
  private static void setUnregisteredPrintServiceCount(final int theCount) {
    unregisteredPrintServiceCount = theCount;
  } // setUnregisteredPrintServiceCount(int)

} // PrintServiceRegistry

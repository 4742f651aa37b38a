package jpdf.diagnostics;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.standard.Media;

import jpdf.manage.PrintManager;
import jpdf.manage.PrintServiceRegistry;

import priritec.gui.dialog.exception.AbstractExceptionDialog;
import priritec.system.utility.SystemUtility;

/**
 * Provides general diagnostic services for printing
 *
 */
public class DiagnosticsManager
{
  /**
   * A relative path, so the file is read and written in the current working directory; the startup
   * run and later readers must share that directory.
   */
  private static final String BAD_PRINT_SERVICE_FILE_NAME="JPDF_BadPrintService.txt";

  /**
   * Creates a new instance.
   * No instances are necessary; all methods are static.
   */
  private DiagnosticsManager()
  {
  } // end of constructor

  /**
   * Returns a string containing print attribute set information
   *
   * @see jpdf.diagnostics.PrintDebugger#buildPrintAttributeSetMessage
   *
   * @param theAttributeSet The attribute set to be processed
   * @return A string containing print attribute set information
   */
  public static String buildAttributeSetString(AttributeSet theAttributeSet)
  {
    return(PrintDebugger.buildPrintAttributeSetMessage(theAttributeSet, false));
  } // end of buildAttributeSetString

  /**
   * Creates a string with the environment information
   *
   * @param theTitle the title for the report
   *
   * @return The message string.
   */
  public static String buildEnvironmentInfoString(String theTitle)
  {
	// The version text is repeated in initialize; keep both in step.
	return
	(
	theTitle + "\n---------------------------------------\n"+
	"JPDF " + "1.6.0" + '\n' +
	"Operating System: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + '\n' +
	"    Java Runtime: " + System.getProperty("java.vendor") + " " + System.getProperty("java.version") + '\n' +
	"            Time: " + new Date() + '\n'
	);
  }

  /**
   * Copies a string to the system clipboard
   *
   */
  public static void copyToClipboard(String theString)
  {
    Clipboard theClipboard=null;

      try
      {
        theClipboard=Toolkit.getDefaultToolkit().getSystemClipboard();
        // A null owner means no notification is sent when the clipboard contents are replaced.
        theClipboard.setContents(new StringSelection(theString), null);
      }
      catch(Throwable theEx)
      {
        // Clipboard access can fail on headless systems or when refused, and the failure is routed
        // to the print error handler instead of reaching the caller.
        PrintManager.handleException(theEx);
      }
  }

  /**
   * Get the names of all print services that threw an exception at
   * startup diagnostics.
   *
   * @return the bad printer service names, or null if blank or not found
   */
  public static String[] getBadPrintServiceNames()
  {
    LineNumberReader theInputFile=null;
    Vector theNameVector=new Vector(5);
    String[] theBadPrintServiceNames=null;
    String thePsName=null;
    int theBadPrinterCount=0;

      try
      {
        theInputFile=new LineNumberReader(new FileReader(BAD_PRINT_SERVICE_FILE_NAME));

        while(true)
        {
          thePsName=theInputFile.readLine();

          // A null line means end of file; blank or whitespace-only lines are skipped, such as the
          // trailing blank line writeBadPrinterFile appends.
          if(thePsName == null)
          {
            break;
          }
          else if(thePsName.trim().length() > 0)
          {
            theNameVector.add(thePsName);
            theBadPrinterCount++;
          }
        }

        // Returns null rather than an empty array when there are no names, and callers test for
        // null.
        if(theBadPrinterCount > 0)
        {
          theBadPrintServiceNames=(String[])theNameVector.toArray(new String[theBadPrinterCount]);
        }

        // If reading throws, close is skipped and the reader stays open; the method then returns
        // null.
        theInputFile.close();
      }
      catch(Throwable theEx)
      {
        // ignore the error, assume it doesn't exist and default to none
      }

    return(theBadPrintServiceNames);
  } // end of getBadPrintServiceNames

  /**
   * Initialize diagnostics related services
   */
  public static void initialize()
  {
    AbstractExceptionDialog.setErrorInformationPrefix("JPDF 1.6.0");
  } // end of initialize

  /**
   * Performs diagnostics
   *
   * @return A <TT>JpdfDiagnosticsException</TT> containing information on
   * detected situations or null if diagnostics did not find anything of note
   */
  public static JpdfDiagnosticsException runDiagnostics()
  {
    JpdfPrintServiceDiagnosticException[] thePsExceptionList=null;  // print services that failed examination
    JpdfDiagnosticsException theDiagnosticsException=new JpdfDiagnosticsException();
    PrintService[] thePrintServiceList=null;
    String thePrintServiceName=null;
    boolean isPrintServiceListEmpty=false;
    int theBadPrinterCount=0;

      System.out.println("Running JPDF Diagnostics");

      try
      {
        // Null flavour and attributes ask for every installed service.
        thePrintServiceList=PrintServiceLookup.lookupPrintServices(null, null);

        isPrintServiceListEmpty=(thePrintServiceList == null || thePrintServiceList.length == 0);

        if(isPrintServiceListEmpty)
        {
          theDiagnosticsException.addJpdfException(new JpdfNoPrintServiceException());
        }
        else
        {
          // Only a non-empty list is probed; an empty one is reported as a single no-print-service
          // entry.
          thePsExceptionList=examinePrintServices(thePrintServiceList);

          if(thePsExceptionList != null)
          {
            theBadPrinterCount=thePsExceptionList.length;

              for(int ii=0; ii < thePsExceptionList.length; ii++)
              {
                thePrintServiceName=thePsExceptionList[ii].PRINT_SERVICE.getName();

                System.out.println("  >>>[DiagnosticsManager] Bad Printer: " + thePrintServiceName);

                theDiagnosticsException.addJpdfException(thePsExceptionList[ii]);
              }

            // Persists the failing names so unregisterBadPrintServices can later exclude them.
            writeBadPrinterFile(thePsExceptionList);
          }
          else
          {
            // When no service fails, an older file is removed.
            new File(BAD_PRINT_SERVICE_FILE_NAME).delete();
          }
        }
      }
      catch(Throwable theEx)
      {
        // A failure in the lookup or probe is recorded as a diagnostic entry rather than
        // propagated, so the caller always gets a result or null.
        theDiagnosticsException.addJpdfException(new JpdfUnexpectedException(theEx));
      }

    // The full per-service dump runs only when some service failed, since it probes every printer
    // again and can be slow.
    if(theBadPrinterCount > 0)
    {
      writePrintServiceDiagnosticsFile();
    }

    // Returning null signals a clean run; callers test for null, not for an empty exception.
    if(theDiagnosticsException.getJpdfExceptionCount() == 0)
    {
      theDiagnosticsException=null;

      System.out.println("  No problems found.");
    }
    else
    {
      writeDiagnosticsFile(theDiagnosticsException);
    }

    return(theDiagnosticsException);
  } // end of runDiagnostics

  /**
   * Unregisters the print services that threw exceptions at startup
   * diagnostics, unless that would leave no print service.
   *
   */
  public static void unregisterBadPrintServices()
  {
    String[] theBadPrintServiceNames=getBadPrintServiceNames();
    int thePrintServiceCount=0;

      if(theBadPrintServiceNames == null)
      {
        return;   // no bad printers or the bad printer file does not exist
      }

    // The count comes from the platform lookup, not the registry, so it includes services that
    // have already been unregistered.
    thePrintServiceCount=PrintServiceLookup.lookupPrintServices(null, null).length;

      // If every service is marked bad, nothing is removed, so at least one printer is always left
      // available.
      if(theBadPrintServiceNames.length >= thePrintServiceCount)
      {
        return;
      }

      for(int ii=0; ii < theBadPrintServiceNames.length; ii++)
      {
        System.out.println("  >>>[DiagnosticsManager] Unregister Printer: " + theBadPrintServiceNames[ii]);

        PrintServiceRegistry.unregisterPrintService(theBadPrintServiceNames[ii]);
      }
  } // end of unregisterBadPrintServices

  /**
   * Writes the attribute set to a file.
   *
   * @param theAttributeSet the attribute set to write
   * @param theFileName the name of the file to write to
   */
  public static void writeAttributeSetToFile(AttributeSet theAttributeSet, String theFileName)
  {
    FileWriter theOutputFile=null;

      try
      {
        theOutputFile=new FileWriter(theFileName);
      }
      catch(Throwable theEx)
      {
        System.out.println("\n*** ERROR: Could not create file: " + theFileName + "\n" + "   " + theEx);
        // Nothing was opened, so there is nothing to close.
        return;
      }

    System.out.print("\n  Writing Attribute Set File: " + theFileName);

      try
      {
        writeDiagnosticsFileHeader(theOutputFile, "JPDF Print Attribute Set File");
        theOutputFile.write("\nAttribute Set\n======================");
        theOutputFile.write(PrintDebugger.buildPrintAttributeSetMessage(theAttributeSet, false));
      }
      catch(IOException theEx)
      {
        System.out.println("\n*** ERROR: Could not write to file: " + theFileName + "\n" + "   " + theEx);
        // The writer is left open on this early return.
        return;
      }
      catch(Throwable theEx)
      {
        System.out.println("\n*** ERROR: " + SystemUtility.getThrowableStackTrace(theEx, 10, true));
        return;
      }

      try
      {
        theOutputFile.close();
      }
      catch(IOException theEx)
      {
        System.out.println("\n*** ERROR: Could not close the file: " + theFileName + "\n   " + theEx);
        return;
      }

    System.out.println("\n  Done. \n");
  }

  /**
   * Writes the print services to a file using LogPanel helper functions.
   *
   * THE FILE IS ALWAYS CREATED RELATIVE TO THE CURRENT DIRECTORY. 
   */
  public static void writePrintServiceDiagnosticsFile()
  {
    final String FILE_NAME="JPDF_PrintService_diagnostics.txt";

    FileWriter theOutputFile=null;
    PrintService[] thePrinterList=null;
    PrintService theDefaultPrinter=null;
    String thePrinterName=null;

      try
      {
        // The file name is fixed, so each run overwrites the previous dump.
        theOutputFile=new FileWriter(FILE_NAME);
      }
      catch(Throwable theEx)
      {
        System.out.println("\n*** ERROR: Could not create Diagnostic File: " + FILE_NAME + "\n   " + theEx);
        return;
      }

    System.out.print("\n  Writing Diagnostic File: " + FILE_NAME);

      try
      {
        writeDiagnosticsFileHeader(theOutputFile, "JPDF Print Service Diagnostics");

        theDefaultPrinter=PrintServiceRegistry.lookupDefaultPrintService();

        thePrinterName=(theDefaultPrinter == null ? "<None>" : theDefaultPrinter.getName());

        theOutputFile.write("\nPlatform Default Printer: " + thePrinterName + "\n");

          try
          {
            thePrinterList=PrintServiceRegistry.lookupPrintServices(null, null);
          }
          catch(Throwable theEx)
          {
            System.out.println("\n*** ERROR: Could not get printer list. \n   " + theEx);
            // This and the empty-list return below exit with the writer still open, leaving a file
            // that holds only the header.
            return;
          }

          if((thePrinterList == null) || (thePrinterList.length == 0))
          {
            System.out.println("\n*** ERROR: Empty printer list. ");
            return;
          }

        theOutputFile.write("\nPrinter List\n======================\n" + LogPanel.buildPrinterListString());
        System.out.print("\n    >" + "Printer List.");

        theOutputFile.write("\n\nSupported Print Attributes\n" + "======================");
        System.out.print("\n    >" + "Print Attributes ");
          for(int ii=0; ii < thePrinterList.length; ii++)
          {
            System.out.print(".");
            theOutputFile.write("\n\n  " + thePrinterList[ii].getName() + "\n  ------------------------");
            theOutputFile.write(LogPanel.buildPrinterSupportedAttributesString(thePrinterList[ii], false));
          }

        theOutputFile.write("\n\nSupported Media\n" + "======================");
        System.out.print("\n    >" + "Supported Media ");
          for(int ii=0; ii < thePrinterList.length; ii++)
          {
            System.out.print(".");
            theOutputFile.write("\n\n  " + thePrinterList[ii].getName() + "\n  ------------------------");
            theOutputFile.write(LogPanel.buildPrinterSupportedMediaString(thePrinterList[ii], false));
          }

        theOutputFile.write("\n\nSupported Doc Flavors\n" + "======================");
        System.out.print("\n    >" + "Doc Flavors ");
          for(int ii=0; ii < thePrinterList.length; ii++)
          {
            System.out.print(".");
            theOutputFile.write("\n\n  " + thePrinterList[ii].getName() + "\n  ------------------------");
            theOutputFile.write(LogPanel.buildPrinterSupportedDocFlavorsString(thePrinterList[ii], false));
          }

        theOutputFile.write("\n\n* * *  END  * * *\n\n");

        // The writer is closed here on success and closed again below; closing an already-closed
        // FileWriter has no effect.
        theOutputFile.close();
      }
      catch(IOException theEx)
      {
        System.out.println("\n*** ERROR: Could not write to Diagnostic File: " + FILE_NAME + "\n   " + theEx);
        return;
      }
      catch(Throwable theEx)
      {
        System.out.println("\n*** ERROR: " + SystemUtility.getThrowableStackTrace(theEx, 10, true));
        return;
      }

      try
      {
        theOutputFile.close();
      }
      catch(IOException theEx)
      {
        System.out.println("\n*** ERROR: Could not close the Diagnostic File: " + FILE_NAME + "\n   " + theEx);
        return;
      }

    System.out.println("\n  Done. \n");
  } // end of writePrintServiceDiagnosticsFile

  /**
   * Examining the print services by performing functions that can cause
   * exceptions if there is a problem with the object
   *
   * @return array with the exceptions of the print services that failed,
   * null if none were found
   *
   * @param thePrintServiceList A array with the print services to be examined
   */
  private static JpdfPrintServiceDiagnosticException[] examinePrintServices(PrintService[] thePrintServiceList)
  {
    JpdfPrintServiceDiagnosticException[] theExceptionList=null;
    JpdfPrintServiceDiagnosticException thePsException=null;
    PrintService thePrintService=null;
    Vector theExceptionVector=new Vector(5);
    int theBadPrintServiceCount=0;

      System.out.print("  ");

      for(int ii=0; ii < thePrintServiceList.length; ii++)
      {
        try
        {
          System.out.print(".");

          thePrintService=thePrintServiceList[ii];

          // These calls are made only to provoke failures in broken drivers; their results are
          // discarded. Each service sits in its own try, so one failure does not stop the rest
          // being probed.
          thePrintService.getSupportedAttributeValues(Media.class, null, null);
          thePrintService.getSupportedDocFlavors();
          thePrintService.getSupportedAttributeCategories();
        }
        catch(Throwable theEx)
        {
          // The exception keeps the service, so its name can be read later for the bad-printer
          // file.
          thePsException=new JpdfPrintServiceDiagnosticException(thePrintService, theEx);

          theExceptionVector.add(thePsException);

          theBadPrintServiceCount++;
        }
      }

    System.out.println();

      if(theBadPrintServiceCount > 0)
      {
        // Returns null rather than an empty array when every service passed.
        theExceptionList=(JpdfPrintServiceDiagnosticException[])theExceptionVector.toArray(new JpdfPrintServiceDiagnosticException[theBadPrintServiceCount]);
      }

    return(theExceptionList);
  } // end of examinePrintServices

  /**
   * Writes the names of the failing print services to a file.
   * The file is written into the current directory.
   *
   *
   * @param thePsExceptionList an array with JpdfPrintServiceDiagnosticException objects of the
   * failing print services
   */
  private static void writeBadPrinterFile(JpdfPrintServiceDiagnosticException[] thePsExceptionList)
  {
    FileWriter theOutputFile=null;

      try
      {
        theOutputFile=new FileWriter(BAD_PRINT_SERVICE_FILE_NAME);

        for(int ii=0; ii < thePsExceptionList.length; ii++)
        {
          theOutputFile.write(thePsExceptionList[ii].PRINT_SERVICE.getName() + "\n");
        }

        // The trailing blank line is skipped when the file is read back.
        theOutputFile.write("\n");

        theOutputFile.close();
      }
      catch(Throwable e)
      {
        ; // failures are ignored
      }
  } // end of writeBadPrinterFile

  /**
   * Writes the diagnostics information to a file
   *
   * @param theDiagnosticsException the exception containing all information on the
   * diagnostic events
   */
  private static void writeDiagnosticsFile(JpdfDiagnosticsException theDiagnosticsException)
  {
    final String FILE_NAME="JPDF_error_diagnostics.txt";

    JpdfException[] theErrorList=theDiagnosticsException.getJpdfExceptionList();
    Throwable theCausalException=null;
    PrintWriter theOutputFile=null;

      try
      {
        // PrintWriter swallows I/O errors, so the IOException catch below is not reached by write
        // failures on this stream.
        theOutputFile=new PrintWriter(new FileWriter(FILE_NAME));
      }
      catch(Throwable theEx)
      {
        System.out.println("\n*** ERROR: Could not create Diagnostic File: " + FILE_NAME + "\n   " + theEx);
        return;
      }

    System.out.print("\n  Writing Diagnostic File: " + FILE_NAME);

      try
      {
        writeDiagnosticsFileHeader(theOutputFile, "JPDF Error Diagnostics");

          for(int ii=0; ii < theErrorList.length; ii++)
          {
            theOutputFile.write("\n");

              if(theErrorList[ii]instanceof JpdfUnexpectedException)
              {
                // For unexpected errors the wrapped cause's trace is printed, under a heading
                // naming the wrapper, because the wrapper's own trace would only point at the
                // diagnostics code.
                theCausalException=((JpdfUnexpectedException)theErrorList[ii]).getCause();

                theOutputFile.write(theErrorList[ii] + "\n" + "----------------------------------------------\n");
              }
              else
              {
                theCausalException=theErrorList[ii];
              }

            // If an unexpected-error wrapper has no cause, this throws NullPointerException, which
            // lands in the generic catch and ends the file early.
            theCausalException.printStackTrace(theOutputFile);
          }

        theOutputFile.close();
      }
      catch(IOException theEx)
      {
        System.out.println("\n*** ERROR: Could not write to Diagnostic File: " + FILE_NAME + "\n   " + theEx);
        return;
      }
      catch(Throwable theEx)
      {
        System.out.println("\n*** ERROR: " + SystemUtility.getThrowableStackTrace(theEx, 10, true));
        return;
      }

    System.out.println("\n  Done. \n");
  } // end of writeDiagnosticsFile

  /**
   * Writes a header for JPDF generated diagnostic information
   *
   * @param theOutputFile the <TT>Writer</TT> object to write the diagnostics
   * to
   * @param theTitle The title for the diagnostic
   * @exception IOException file output exception
   */
  private static void writeDiagnosticsFileHeader(Writer theOutputFile, String theTitle)throws IOException
  {
	theOutputFile.write(buildEnvironmentInfoString(theTitle));
  } // end of writeDiagnosticsFileHeader
} // end of class DiagnosticsManager

/*
 * Produces a PDF in two steps: the job is first printed as PostScript through a Ghostscript print
 * service, and an external Ghostscript command then converts that file. prepareForPdfPrinting must
 * succeed first, because it checks and stores the executable path and printer name in static
 * fields and sets the allowed flag. The constructor replaces the given service and destination
 * with the Ghostscript service and a ".ps" destination derived from the PDF path, and it keeps
 * both destinations. run() lets the superclass print, then deletes any old PDF, launches the
 * converter, polls for the PDF and deletes the PostScript file. The superclass's finish
 * notification is captured and replayed only after this conversion work.
 */
package jpdf.manage;

import java.io.File;
import java.net.URI;

import javax.print.Doc;
import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Destination;

import priritec.system.constant.SystemConstant;
import priritec.system.utility.SystemUtility;

class PdfFilePrintJobThread extends PrintJobAdministrator.PrintJobThread 
   {
   private static String ghostscriptPrinterName = null;
   private static String ghostscriptExePath = null;
   private static boolean pdfPrintingAllowed = false;
   /**
    * The PDF destination comes from the caller's attribute set, and the PostScript destination
    * comes from the copy handed to the superclass.
    */
   private final Destination PDF_DESTINATION, POSTSCRIPT_DESTINATION;
   /**
    * Filled in by the override of informObserverFinishedJob while super.run() executes. If it
    * stays null, run() reports nothing to observers.
    */
   private String jobFinishedMsg = null;
   private boolean jobFinishedSeccessfully = false;

   
   public PdfFilePrintJobThread(String thePrintJobTitle, Object theTargetObject, 
         PrintService theConversionPrintService, PrintRequestAttributeSet thePrintAttributeSet, 
         Doc theDoc, boolean isStatusDialogDisplayed, boolean isStatusDialogModal)
      {
      // The service argument is not passed on; the job always prints to the Ghostscript service
      // found by the stored printer name, so prepareForPdfPrinting must have run first.
      super(thePrintJobTitle, theTargetObject, 
            getPostscriptPrintService(), createPostscriptAttributeSet(
                  thePrintAttributeSet), theDoc, isStatusDialogDisplayed, 
                  isStatusDialogModal);
      
      // The caller's set still holds the PDF destination because createPostscriptAttributeSet
      // works on a copy.
      PDF_DESTINATION = (Destination) thePrintAttributeSet.get(Destination.class);
      POSTSCRIPT_DESTINATION = (Destination) PRINT_ATTRIBUTE_SET.get(Destination.class);
      }
   
   public static boolean isPdfPrintingAllowed()
      {
      return pdfPrintingAllowed;
      }
   
   public static void prepareForPdfPrinting(String theGhostscriptBinPath, 
         String theGhostscriptPrinterName, String theGhostscriptExeName,
         boolean isToUnregisterPrinter) throws Exception
      {
      String theMsg = null, theGhostscriptExePath = null;
      char theLastChar = ' ';
      
      // Disabled first, so that any exception below leaves PDF printing off even if an earlier
      // call had enabled it.
      setPdfPrintingAllowed(false);
      
      if (theGhostscriptPrinterName == null)
         {
         throw new Exception("The Ghostscript printer name must be specified.");
         }

      if (theGhostscriptExeName == null)
         {
         theGhostscriptExeName = 
               ((SystemConstant.RUNNING_ON_WINDOWS) ? "gswin32c.exe" : "ps2pdf");
         }
      
      if (theGhostscriptBinPath != null)
         {
         // The bin path must be non-empty here. A path without a trailing separator gets '/', so
         // "C:\gs\bin" becomes "C:\gs\bin/gswin32c.exe".
         theLastChar = theGhostscriptBinPath.charAt(theGhostscriptBinPath.length() - 1);
         
         if ((theLastChar == '/') || (theLastChar == '\\'))
            theGhostscriptExePath = theGhostscriptBinPath + theGhostscriptExeName;
         else
            theGhostscriptExePath = theGhostscriptBinPath + '/' + theGhostscriptExeName;
   
         if (!(new File(theGhostscriptExePath)).exists())
            {
            theMsg = "The Ghostscript executable does not exist: " + 
                  theGhostscriptExePath;
            throw new Exception(theMsg);
            }
         }
      else
         theGhostscriptExePath = theGhostscriptExeName;
      
      if (PrintServiceRegistry.lookupPrintServiceEvenIfUnregisted(theGhostscriptPrinterName) == null)
         {
         theMsg = "The Ghostscript printer does not exist: " + 
               theGhostscriptPrinterName;
         throw new Exception(theMsg);
         }
         
      if (isToUnregisterPrinter)
         PrintServiceRegistry.unregisterPrintService(theGhostscriptPrinterName);

      setGhostscriptPrinterName(theGhostscriptPrinterName);
      setGhostscriptExePath(theGhostscriptExePath);
      // Enabled only after both settings are stored, so a job never sees the flag set with stale
      // paths.
      setPdfPrintingAllowed(true);
      }
   
   @Override
   public void run()
      {
      final int DELAY_MILLISECONDS = 500;
      final int NUMBER_OF_TRYS = 20;
      File thePdfFile = null, thePostscriptFile = null;
      int theTryCount = 0;
      boolean isPdfFileExisting = false;
      
      if (!isPdfPrintingAllowed())
         {
         throw new IllegalStateException("PDF Printing is not allowed.");
         }
      
      // Prints the PostScript file and, through the override below, only records the outcome
      // instead of telling observers.
      super.run();
      
      try
         {
         // remove a PDF file left from an earlier run before the conversion starts
         thePdfFile = new File(PDF_DESTINATION.getURI());
         thePdfFile.delete();
         
         // Runtime.exec does not wait for the process to finish, which is why the PDF file is
         // polled for next.
         convertToPdf();
         
         // wait for the converter to create the PDF file, then remove the intermediate PostScript file
         
         while (theTryCount < NUMBER_OF_TRYS)         
            {
            // Polls up to 20 times, 500 ms apart, giving the converter about 10 seconds to create
            // the file.
            ++theTryCount;
            SystemUtility.pauseThreadMilliSeconds(DELAY_MILLISECONDS);
            
            if (thePdfFile.exists())
               {
               isPdfFileExisting = true;
               break;
               }             
            }
         
         if (isPdfFileExisting)
            {
            // After a 250 ms pause, the PostScript file is deleted with up to 10 attempts 500 ms
            // apart, since the converter may still have it open.
            SystemUtility.pauseThreadMilliSeconds(DELAY_MILLISECONDS / 2);
            thePostscriptFile = new File(POSTSCRIPT_DESTINATION.getURI());

            theTryCount = 0;
            
            while (theTryCount < (NUMBER_OF_TRYS / 2))         
               {
               ++theTryCount;
               
               if (thePostscriptFile.delete())
                  break;               
               else
                  SystemUtility.pauseThreadMilliSeconds(DELAY_MILLISECONDS);
               }
            }
         else if (jobFinishedSeccessfully)
            {
            // A missing PDF turns only a successful print into a failure; a job the superclass
            // reported as failed keeps its own message.
            jobFinishedSeccessfully = false;
            throw new Exception("The PDF file was not created: " + thePdfFile.getPath());
            }
         }
      catch (Exception theEx)
         {
         PrintManager.handleException(theEx, !isPdfFileExisting);
         }
      
      if (jobFinishedMsg != null)
         {
         // Putting the PDF destination back replaces the PostScript one in this set, so that
         // observers see the PDF path.
         PRINT_ATTRIBUTE_SET.add(PDF_DESTINATION);         
         super.informObserverFinishedJob(jobFinishedSeccessfully, jobFinishedMsg);
         }
      }
   
   // holds the result back until the PDF conversion in run() has finished
   @Override
   protected void informObserverFinishedJob(boolean isSuccessful, String theCompletionMsg)
      {
      jobFinishedSeccessfully = isSuccessful;
      jobFinishedMsg = theCompletionMsg;
      }
   

   private void convertToPdf()
      {
      String thePdfPath = PDF_DESTINATION.getURI().getPath();
      String thePostscriptPath = POSTSCRIPT_DESTINATION.getURI().getPath();
      String[] theCmd = null;
      
      if (SystemConstant.RUNNING_ON_WINDOWS)
         {
         // On Windows, the URI path "/C:/out/a.pdf" must become "C:/out/a.pdf" before Ghostscript
         // can use it, and the options use '#', which Ghostscript accepts there in place of '='.
         if (thePdfPath.charAt(0) == '/')
            thePdfPath = thePdfPath.substring(1);
         
         if (thePostscriptPath.charAt(0) == '/')
            thePostscriptPath = thePostscriptPath.substring(1);
         
         theCmd = new String[] { getGhostscriptExePath(), "-q", "-dSAFER", "-dNOPAUSE", "-dBATCH",
               "-sDEVICE#pdfwrite", "-sOutputFile#" + thePdfPath,
               "-dCompatibilityLevel#1.4", "-c", ".setpdfwrite", "-f", thePostscriptPath };
         }
      else
         theCmd = new String[] { getGhostscriptExePath(), thePostscriptPath, thePdfPath };

      try
         {
         // The process's output streams are never read and its exit code is not checked; success
         // is judged only by the PDF file appearing.
         Runtime.getRuntime().exec(theCmd);
         }
      catch (Exception theEx)
         {
         PrintManager.handleException(theEx);
         }
      }
   
   private static PrintRequestAttributeSet createPostscriptAttributeSet(
         PrintRequestAttributeSet theAttributeSet)
      {
      // Copies the set so that the caller's set keeps the PDF destination, and adding to the copy
      // replaces its Destination.
      theAttributeSet = new HashPrintRequestAttributeSet(theAttributeSet);
      theAttributeSet.add(createPostscriptDestination(theAttributeSet));

      return theAttributeSet;
      }

   private static Destination createPostscriptDestination(PrintRequestAttributeSet theAttributeSet)
      {
      Destination thePostscriptDestination = null, thePdfDestination = null;
      String thePdfUriString = null, thePostscriptUriString = null;
      int theDotPos = 0;
      
      thePdfDestination = (Destination) theAttributeSet.get(Destination.class);
      thePdfUriString = thePdfDestination.getURI().toString();
      theDotPos = thePdfUriString.lastIndexOf('.');
      
      // "file:/out/report.pdf" becomes "file:/out/report.ps", and a URI string with no dot simply
      // gets ".ps" appended.
      if (theDotPos > 0)
         thePostscriptUriString = thePdfUriString.substring(0, theDotPos) + ".ps";
      else
         thePostscriptUriString = thePdfUriString + ".ps";
      
      try
         {
         thePostscriptDestination = new Destination(new URI(thePostscriptUriString));
         }
      catch (Exception theEx)
         {
         PrintManager.handleException(theEx);
         }
      
      // Null when the built string is not a valid URI, after the exception has been handed to the
      // handler.
      return thePostscriptDestination;
      }
   
   private static void setGhostscriptExePath (String theExePath)
      {
      ghostscriptExePath = theExePath;
      }

   private static void setGhostscriptPrinterName(String thePrinterName)
      {
      ghostscriptPrinterName = thePrinterName;
      }

   
   private static String getGhostscriptExePath()
      {
      return ghostscriptExePath;
      }

   private static String getGhostscriptPrinterName()
      {
      return ghostscriptPrinterName;
      }

   private static PrintService getPostscriptPrintService()
      {
      return PrintServiceRegistry.lookupPrintServiceEvenIfUnregisted(
            getGhostscriptPrinterName());
      }

   private static void setPdfPrintingAllowed(boolean isAllowed)
      {
      pdfPrintingAllowed = isAllowed;
      }
   }

/*
 * Gathers the library's configuration points into static methods, each of which forwards to
 * PrintJobAdministrator, PrintManager, PdfFilePrintJobThread, ImageFilePrintJobThread or
 * PrintJobStatusDialog. The class holds no state, and its private constructor prevents instances.
 */
package jpdf.manage;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JFrame;

import jpdf.printer.AbstractPrinter;
import jpdf.wrap.PageStatusPrintableWrapper;

public class PrintCustomizationFacade
   {
   private PrintCustomizationFacade() {}
   
   public static void addPrintJobObserver (PrintJobObserver theObserver)
      {
      PrintJobAdministrator.addJobObserver(theObserver);
      }

   public static void addPrintJobStatusObserver (PrintJobStatusObserver theObserver)
      {
      PrintJobAdministrator.addJobStatusObserver(theObserver);
      }
   
   public static void configureToLogPrintingEvents()
      {
      // Logs to standard output.
      configureToLogPrintingEvents(System.out);
      }
   
   public static void configureToLogPrintingEvents(String theFileName) 
         throws FileNotFoundException
      {
      // The file is truncated, not appended to, and opened with auto-flush. The stream is not
      // closed here because the observers registered below keep writing to it.
      PrintStream thePrintStream = 
            new PrintStream(new FileOutputStream(theFileName), true);

      configureToLogPrintingEvents(thePrintStream);
      }
   
   public static void configureToLogPrintingEvents(PrintStream thePrintStream)
      {
      // Registers a job observer, a status observer and a page-status wrapper that all write to
      // the stream, and turns on debug printing in the printers.
      addPrintJobObserver(new BasicPrintJobObserver(thePrintStream));
      addPrintJobStatusObserver(new BasicPrintJobStatusObserver(thePrintStream, null, false));
      PrintManager.addPrintableEncloser(new PageStatusPrintableWrapper.Encloser(true));
      AbstractPrinter.setToDebugPrinting(true);
      }
   
   public static boolean isPdfPrintingAllowed()
      {
      return PdfFilePrintJobThread.isPdfPrintingAllowed();
      }
   
   public static void prepareForPdfPrinting(String theGhostscriptBinPath, 
         String theGhostscriptPrinterName, String theGhostscriptExeName,
         boolean isToUnregisterPrinter) throws Exception
      {
      // Must succeed before any PDF job runs, because a failure leaves PDF printing disabled.
      PdfFilePrintJobThread.prepareForPdfPrinting(theGhostscriptBinPath, 
            theGhostscriptPrinterName, theGhostscriptExeName, isToUnregisterPrinter);
      }
   
   public static boolean removePrintJobObserver (PrintJobObserver theObserver)
      {
      return PrintJobAdministrator.removeJobObserver(theObserver);
      }

   public static boolean removePrintJobStatusObserver (PrintJobStatusObserver theObserver)
      {
      return PrintJobAdministrator.removeJobStatusObserver(theObserver);
      }

   
   public static void setCoverPagePrintableFactory (
         CoverPagePrintableFactory theFactory)
      {
      PrintManager.setCoverPagePrintableFactory(theFactory);
      }
   
   public static void setDefaultPrintAttributes(
         PrintRequestAttributeSet thePrintAttributes)
      {
      PrintManager.setDefaultPrintAttributes(thePrintAttributes);
      }
   
   public static void setDefaultPrintService (PrintService thePrintService)
      {
      PrintManager.setDefaultPrintService(thePrintService);
      }
   
   public static void setPrintInfoStateObserver(PrintInfoStateObserver theObserver)
      {
      PrintManager.setPrintInfoStateObserver(theObserver);
      }
   
   public static void setJobObserver (PrintJobObserver theObserver)
      {
      // Adds rather than replaces, so observers registered earlier keep receiving events.
      addPrintJobObserver(theObserver);
      }
   
   public static void setJobStatusObserver (PrintJobStatusObserver theObserver)
      {
      addPrintJobStatusObserver(theObserver);
      }
   
   public static void setPrintToImageZoomFactor(float theZoomFactor)
      {
      // Accepts 0.1 to 4.0 inclusive and throws IllegalArgumentException otherwise; it affects
      // only jobs whose page loop has not yet started.
      ImageFilePrintJobThread.setZoomFactor(theZoomFactor);
      }
   
   public static void setStatusDialogParentFrame(JFrame theParentFrame)
      {
      PrintJobStatusDialog.setParentFrame(theParentFrame);
      }
   
   public static void setStatusDisplayedByDefault(boolean isDisplayed)
      {
      PrintManager.setStatusDisplayedByDefault(isDisplayed);
      }
   
   public static void setToSubmitTestJob (boolean isTest)
      {
      PrintJobAdministrator.setToSubmitTestJob(isTest);
      }
   }

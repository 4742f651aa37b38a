/*
 * Renders each page of a print job into its own PNG or JPEG file instead of sending it to a
 * printer. The constructor starts the thread at once, and run() checks the Destination and
 * FileDestinationType attributes, splits the destination path into a base name and an extension,
 * and then hands the target to printPageable or printPrintable depending on its type. Both loops
 * walk pages from a PageRanges attribute, or from index 0 onward, and pass each page to printPage,
 * which names the file and calls writePageImageFile to render and encode it. The static zoom
 * factor is shared by all jobs and is read once when a job's page loop begins.
 */
package jpdf.manage;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Destination;
import javax.print.attribute.standard.PageRanges;

import jpdf.attribute.CoverPage;
import jpdf.attribute.FileDestinationType;
import jpdf.gui.preview.PrintablePreviewPanel;
import jpdf.utility.PrintUtility;

class ImageFilePrintJobThread extends PrintJobAdministrator.AbstractPrintJobThread 
   {
   /**
    * Shared by every job; its value is copied at the start of each page loop, so a change reaches
    * only jobs that have not yet entered that loop.
    */
   private static float zoomFactor = 1.0f;
   
   
   ImageFilePrintJobThread(String thePrintJobTitle, Object theTargetObject, PrintService thePrintService, 
         PrintRequestAttributeSet thePrintAttributeSet, Doc theDoc, boolean isStatusDialogDisplayed, 
         boolean isStatusDialogModal)
      {
      super(thePrintJobTitle, theTargetObject, thePrintService, thePrintAttributeSet, theDoc, 
            isStatusDialogDisplayed, isStatusDialogModal);
      // Starting here means constructing the object is enough to run the job, and calling start()
      // again would throw IllegalThreadStateException.
      start();
      }

   public static float getZoomFactor()
      {
      return zoomFactor;
      }
   
   
   @Override
   public void run()
      {
      FileDestinationType theDestinationType = null;
      Destination theDestination = null;
      String theStatusMsg = null;
      String theFilePath = null;
      String theFileExtension = null;
      boolean isCompleted = false;
      boolean isJpegFormat = false;
      boolean isWithCoverPage = false;
      int thePos = 0;
      
      
      // These checks run on the worker thread, so an IllegalArgumentException ends this thread
      // rather than reaching the code that created the job, and it happens before any status
      // dialog is shown.
      theDestination = (Destination) PRINT_ATTRIBUTE_SET.get(Destination.class);
      
      if (theDestination == null)
         {
         theStatusMsg = "The Destination was not specified.";
	  		throw new IllegalArgumentException(theStatusMsg);
         }
      
      theDestinationType = 
            (FileDestinationType) PRINT_ATTRIBUTE_SET.get(FileDestinationType.class);

      if (theDestinationType == null || !theDestinationType.isPrintToImage())
         {
         theStatusMsg = "Print-To-Image was not specified.";
	  		throw new IllegalArgumentException(theStatusMsg);
         }
      
      // Every print-to-image type other than JPEG is written as PNG.
      isJpegFormat = (theDestinationType == FileDestinationType.JPEG_IMAGE_FILE);
      // The first page is treated as a cover page only when a factory is registered and the
      // attribute set asks for one.
      isWithCoverPage = ((PrintManager.getCoverPagePrintableFactory() != null) && 
            CoverPage.isToPrintCoverPage(PRINT_ATTRIBUTE_SET));
      theFilePath = theDestination.getURI().getPath();
      thePos = theFilePath.lastIndexOf('.');
      
      // The dot must come after the last slash, so "/out/report.png" gives base "/out/report" and
      // extension ".png", while "/out.d/report" keeps its whole path and gets an empty extension.
      if ((thePos > 0) && (thePos > theFilePath.lastIndexOf('/')))
         {
         theFileExtension = theFilePath.substring(thePos);
         theFilePath = theFilePath.substring(0, thePos);
         }
      else
         theFileExtension = "";

      if (PRINT_JOB_STATUS_DIALOG != null)
         PRINT_JOB_STATUS_DIALOG.showOnThreadIfModal();
      
      PrintJobAdministrator.updatePrintJobStatus(PrintJobAdministrator.getStartingJobMsg());

      // Any target that is not a Pageable is cast to Printable, so a target of another type fails
      // here with ClassCastException.
      if (TARGET_OBJECT instanceof Pageable)
         isCompleted =
            printPageable((Pageable) TARGET_OBJECT, 
            theFilePath, theFileExtension, isJpegFormat, isWithCoverPage);

      else
         isCompleted = 
            printPrintable((Printable) TARGET_OBJECT, 
            theFilePath, theFileExtension, isJpegFormat, isWithCoverPage);

      closeStatusDialog();

      // The job counts as completed whenever it was not cancelled, even if a page image could not
      // be written.
      theStatusMsg = ((isCompleted) ? PrintJobAdministrator.getCompletedJobMsg() :
            PrintJobAdministrator.getCanceledJobMsg());
      
      informObserverFinishedJob(isCompleted, theStatusMsg);      
      }

   
   public static void setZoomFactor(float theZoomFactor)
      {
      String theMsg = null;
      
      // Both limits are inclusive, and a rejected value leaves the current factor unchanged.
      if ((theZoomFactor < 0.1f) || (theZoomFactor > 4.0f))
         {
         theMsg = "The Zoom Factor must be between 0.1 and 4.0.";
         throw new IllegalArgumentException(theMsg);
         }
      
      zoomFactor = theZoomFactor;
      }
   
   private File createOutputFileForPage(String theFilePath, String theFileExtension, int thePageIndex,
         boolean isWithCoverPage, boolean isCoverPage)
      {
      int thePageNo = 0;
      
      // with a cover page, the cover page is numbered 0 and the pages keep their index
      if (isWithCoverPage)
         thePageNo = ((isCoverPage) ? 0 : thePageIndex);
      else
         thePageNo = (thePageIndex + 1);
      
      // Without a cover page, index 0 becomes "report_1.png". With a cover page, the cover is
      // "report_0.png" and the page at index 1 is "report_1.png". Under page ranges the first page
      // printed takes the cover's number 0 whatever its index.
      return new File(theFilePath + '_' + thePageNo + theFileExtension);
      }   

   /**
    * Returns null when the index lies past the end of the Pageable (an invalid index makes
    * Pageable throw IndexOutOfBoundsException), and the callers treat null as the end of the
    * pages.
    */
   private PageFormat getPageFormat(Pageable thePageable, int thePageIndex)
      {
      PageFormat thePageFormat = null;
      
      try
         {
         thePageFormat = thePageable.getPageFormat(thePageIndex);
         }
      catch (IndexOutOfBoundsException ignoreEx) {}

      return thePageFormat;
      }   
   
   /**
    * Like getPageFormat, turns an index past the end into null so that the page loops can stop
    * without an exception.
    */
   private Printable getPagePrintable(Pageable thePageable, int thePageIndex)
      {
      Printable thePrintable = null;
      
      try
         {
         thePrintable = thePageable.getPrintable(thePageIndex);
         }
      catch (IndexOutOfBoundsException ignoreEx) {}
   
      return thePrintable;
      }      

   private int printPage(Printable thePagePrintable, PageFormat thePageFormat, 
         int thePageIndex, float theZoomFactor, boolean isJpegFormat, String theFilePath, 
         String theFileExtension, boolean isWithCoverPage, boolean isCoverPage)
      {
      File theOutputFile = null;
      // A failed render or write becomes NO_SUCH_PAGE. Apart from cancellation, this is the only
      // thing that stops the unranged loop in printPrintable.
      int theReturnCode = Printable.PAGE_EXISTS;
      
      theOutputFile = 
            createOutputFileForPage(theFilePath, theFileExtension, 
            thePageIndex, isWithCoverPage, isCoverPage);

      if (!writePageImageFile(theOutputFile, thePagePrintable, thePageFormat, 
            thePageIndex, theZoomFactor, isJpegFormat))
         {
         theReturnCode = Printable.NO_SUCH_PAGE;
         }

      return theReturnCode;
      }   

   private boolean printPageable(Pageable thePageable, String theFilePath, 
         String theFileExtension, boolean isJpegFormat, boolean isWithCoverPage)
      {
      PageRanges thePageRangesAttribute = null;
      PageFormat thePageFormat = null;
      Printable thePrintable = null;
      boolean isCancelled = false;
      // Only the first page printed is flagged as the cover; the flag is cleared after each pass.
      boolean isCoverPage = isWithCoverPage;
      float theZoomFactor = getZoomFactor();
      int thePageNum = -1;
      int thePageIndex = 0;
      int theReturnCode = Printable.PAGE_EXISTS;
      
      thePageRangesAttribute = 
         (PageRanges) PRINT_ATTRIBUTE_SET.get(PageRanges.class);
   
      if (thePageRangesAttribute != null)
         {
         // PageRanges.next returns the smallest listed page above its argument, or -1, so starting
         // from -1 yields the first page. The pages are 1-based, so the range 2-3 visits indices 1
         // and 2.
         while ((thePageNum = thePageRangesAttribute.next(thePageNum)) != -1)
            {
            thePageIndex = (thePageNum - 1);
            
            thePrintable = getPagePrintable(thePageable, thePageIndex);
            
            if (thePrintable == null)
               break;
            
            thePageFormat = getPageFormat(thePageable, thePageIndex);
            
            if (thePageFormat == null)
               break;
            
            theReturnCode = printPage(thePrintable, thePageFormat, thePageIndex, 
                  theZoomFactor, isJpegFormat, theFilePath, theFileExtension, 
                  isWithCoverPage, isCoverPage);
   
            // Cancellation is checked after the page has been written, so the page in progress
            // still gets its file.
            if (isPrintJobCancelled())
               {
               isCancelled = true;               
               break;
               }
   
            if (theReturnCode != Printable.PAGE_EXISTS)
               break;
            
            isCoverPage = false;
            }
         }
      else
         {
         // Without ranges, pages are taken from index 0 until the Pageable has no printable or
         // format for an index, or a page fails to write.
         while (theReturnCode == Printable.PAGE_EXISTS)
            {
            thePrintable = getPagePrintable(thePageable, thePageIndex);
            
            if (thePrintable == null)
               break;
            
            thePageFormat = getPageFormat(thePageable, thePageIndex);
            
            if (thePageFormat == null)
               break;
            
            theReturnCode = printPage(thePrintable, thePageFormat, thePageIndex, 
            theZoomFactor, isJpegFormat, theFilePath, theFileExtension, 
            isWithCoverPage, isCoverPage);
   
            if (isPrintJobCancelled())
               {
               isCancelled = true;
               break;
               }
               
            ++thePageIndex;
            isCoverPage = false;
            }
         }
   
      return !isCancelled;
      }      
   
   private boolean printPrintable(Printable thePrintable, String theFilePath, 
         String theFileExtension, boolean isJpegFormat, boolean isWithCoverPage)
      {
      PageRanges thePageRangesAttribute = null;
      PageFormat thePageFormat = null;
      boolean isCancelled = false;
      boolean isCoverPage = isWithCoverPage;
      float theZoomFactor = getZoomFactor();
      int thePageNum = -1;
      int thePageIndex = 0;
      int theReturnCode = Printable.PAGE_EXISTS;
      
      // A single PageFormat built from the attribute set is used for every page, because a bare
      // Printable supplies none.
      thePageFormat = PrintUtility.createPageFormat(PRINT_ATTRIBUTE_SET);
      
      thePageRangesAttribute = 
         (PageRanges) PRINT_ATTRIBUTE_SET.get(PageRanges.class);
   
      if (thePageRangesAttribute != null)
         {
         while ((thePageNum = thePageRangesAttribute.next(thePageNum)) != -1)
            {
            thePageIndex = (thePageNum - 1);
            
            theReturnCode = printPage(thePrintable, thePageFormat, thePageIndex, 
                  theZoomFactor, isJpegFormat, theFilePath, theFileExtension, 
                  isWithCoverPage, isCoverPage);
   
            if (isPrintJobCancelled())
               {
               isCancelled = true;               
               break;
               }
   
            if (theReturnCode != Printable.PAGE_EXISTS)
               break;
            
            isCoverPage = false;
            }
         }
      else
         {
         // Ends only when printPage reports NO_SUCH_PAGE or the job is cancelled.
         while (theReturnCode == Printable.PAGE_EXISTS)
            {
            theReturnCode = printPage(thePrintable, thePageFormat, thePageIndex, 
            theZoomFactor, isJpegFormat, theFilePath, theFileExtension, 
            isWithCoverPage, isCoverPage);
   
            if (isPrintJobCancelled())
               {
               isCancelled = true;
               break;
               }
               
            ++thePageIndex;
            isCoverPage = false;
            }
         }
   
      return !isCancelled;
      }      
   
   private static boolean writePageImageFile(File theFile, Printable thePrintable, 
         PageFormat thePageFormat, int thePageIndex, float theZoomFactor, boolean isJpeg)      
      {
      BufferedImage theImage = null;
      // These are the informal format names ImageIO looks up writers by.
      String theImageFormat = (isJpeg) ? "jpg" : "png";
      boolean isFileWritten = false;
      
      try
         {
         theImage = PrintablePreviewPanel.createPageImage(
               thePrintable, thePageFormat, thePageIndex, theZoomFactor);
         
         if (theImage == null)
            return false;
         
         // ImageIO.write returns false when no writer exists for the format. Any Throwable from
         // rendering or writing is passed to the handler and also leaves the result false.
         isFileWritten = ImageIO.write(theImage, theImageFormat, theFile);
         }
      catch (Throwable theEx)
         {
         PrintManager.handleException(theEx);
         }

      return isFileWritten;
      }
   }

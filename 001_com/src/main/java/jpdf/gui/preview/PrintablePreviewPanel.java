/*
 * Shows an on-screen preview of one page of a java.awt.print.Printable by calling its print method
 * into an offscreen image and drawing that image when the panel paints. Setting a Printable and
 * page index stores them and marks the image as wanted. The next paint then builds the image
 * lazily at the current zoom, caches it through setDisplayImage and draws it. All three image
 * builders share paintPageOntoImage, which fills the background, draws the page outline, scales by
 * the zoom factor and lets the Printable draw. An optional observer learns after each paint
 * whether the page was drawn or the build failed.
 */
package jpdf.gui.preview;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.RepaintManager;

import priritec.gui.ability.WaitCursorable;

//****************************************************************************
/**
 A <code>PrintablePreviewPanel</code> provides a preview display of a {@link Printable} rendering provided to its
 <code>setPreviewPrintable()</code> method. 

 <p>
 For users needing to view complex <code>Printable</code> rendering output, 
 <code>PrintablePreviewPanel</code> may be easily instantiated and added to an application. 
 */

public class PrintablePreviewPanel extends
    	AbstractPageImageDisplayPanel
	{   
   //=============================================================
    // Data Members
    //=============================================================
	private PrintablePagePaintObserver pagePaintObserver
	    = null;
	/**
	 * The Printable whose print method renders the previewed page; the no-argument constructor and
	 * any rendering exception replace it with a NothingPrintable.
	 */
	private Printable previewPrintable
	    = null;
	/**
	 * Zero-based page index passed to print; -1 is the unset value, for which both instance image
	 * builders return null without rendering anything.
	 */
	private int printablePageIndex
	    = -1;
	
	//#############################################################
    //
    //#############################################################
    /**
     Instantiate a default <code>PrintablePreviewPanel</code> that does not initially display any custom rendering.
     */
	public PrintablePreviewPanel()
	    { super();
	      // Starts with a NothingPrintable at page 0 so the panel has something to render instead
	      // of the unset index of -1.
	      setNothingPrintable();
	    }

	//#############################################################
    //
    //#############################################################
    /**
     Instantiate a <code>PrintablePreviewPanel</code> that displays the first page of the given <code>Printable</code>.
     */
	public PrintablePreviewPanel(Printable thePrintable)
	    { super();
	      // Page 0 is the first page in Printable indexing.
	      setPreviewPrintable(thePrintable, 0);
	    }

    //#############################################################
    //
    //#############################################################
    /**
     Creates an image of the specified <code>Printable</code>'s rendering. 
     */    
	public static BufferedImage
	  createPageImage(Printable thePrintable, PageFormat thePageFormat, int thePageIndex, float theZoomFactor)
	   throws Throwable
	    {
	      // For these standalone images, margins are not outlined, fractional font metrics are on,
	      // and the background is fixed to white below rather than taken from a panel.
	      final boolean HILIGHT_MARGINS
	        = false;
	      final boolean FRACTIONAL_METRICS
	          = true;
	      
	      BufferedImage theImage
	            = null;
	      Graphics2D theImageGraphics
	            = null;
	      Rectangle thePrintableRectangle
	            = new Rectangle();
	      int theImageWidth
	          = 0;
	      int theImageHeight
	          = 0;
	      int thePrintReturn
	          = 0;
	      
	      // Derives the printable rectangle from the supplied page format instead of using
	      // PRINTABLE_RECTANGLE and PAGE_FORMAT, so callers may render any paper size.
	      updatePrintableRectangle(thePageFormat, thePrintableRectangle);
	      // Size is the page size in points times the zoom, truncated, plus 7 pixels of slack; a
	      // 612 by 792 point page at zoom 0.5 gives 306+7 = 313 by 396+7 = 403 pixels.
	      theImageWidth = (int)(theZoomFactor*thePageFormat.getWidth())+7;
	      theImageHeight = (int)(theZoomFactor*thePageFormat.getHeight())+7;
	      // Always full-colour RGB here; only the instance builder can choose grayscale.
	      theImage = createBufferedImage(theImageWidth,theImageHeight, false);
	      theImageGraphics = (Graphics2D)theImage.getGraphics();
	      thePrintReturn
	        = paintPageOntoImage(theImageGraphics, thePrintable, thePageFormat,
	                             thePrintableRectangle, Color.WHITE, HILIGHT_MARGINS, FRACTIONAL_METRICS,
	                             thePageIndex, theZoomFactor, theImageWidth, theImageHeight
	                             );
	      // A page index past the end of the document yields null rather than a blank image.
	      // Exceptions thrown by print are not caught in this method and reach the caller.
	      if (thePrintReturn == Printable.NO_SUCH_PAGE) { theImage = null; }
	      theImageGraphics.dispose();
	      return theImage;
	    }
    
	//#############################################################
    //
    //#############################################################
    public void
      paint(Graphics theGraphics)
        {
          // The observer is read once at the start, so the same instance is notified at the end of
          // this paint.
          PrintablePagePaintObserver thePagePaintObserver
            = getPagePaintObserver();
          WaitCursorable theWaitCursorable
            = null;
          Graphics2D the2DGraphics
            = (Graphics2D)theGraphics;
          Image theImage
            = getDisplayImage();
          boolean isToPaintImage
            = isToPaintImage();
          boolean isImagePaintFailed
            = false;
          // Offset in pixels at which the page image is drawn inside the panel, both horizontally
          // and vertically.
          final int theStartPos
            = 6;
          
          // Nothing is drawn, and the observer is not told, until the base panel reports it is
          // ready.
          if (!isReadyForPainting())
            { return ; } // (++) EARLY RETURN
          // Builds the image only when none is cached and one is wanted; the wait cursor shown
          // meanwhile is reset at the end of this method.
          if ((theImage == null) && (isToPaintImage == true))
            { theWaitCursorable = displayWaitCursor();
              theImage = createPreviewDisplayImage(the2DGraphics);
              // A null image, from an unset index or NO_SUCH_PAGE, turns painting off so later
              // paints do not retry; the local flag is cleared too, so the drawImage below is
              // skipped.
              if (theImage != null) 
                { setDisplayImage(theImage); }
              else
                { setToPaintImage(false);
                  isImagePaintFailed = true;
                  isToPaintImage = false;
                }
            }
          // The base panel paints first so the page image lands on top of it.
          super.paint(the2DGraphics);
          if (isToPaintImage)
            { the2DGraphics.drawImage(theImage, theStartPos, theStartPos, this); }
          // A failed build reports failedPaintPage; otherwise paintedPage is reported whenever the
          // image was drawn, including every repaint from a cached image.
          if (thePagePaintObserver != null)
            { if (isImagePaintFailed)
              	{ thePagePaintObserver.failedPaintPage(getPreviewPrintable(), getPrintablePageIndex()); }
            	else if (isToPaintImage)
                { thePagePaintObserver.paintedPage(getPreviewPrintable(), getPrintablePageIndex()); }
            }
          // Restores the normal cursor only if this call showed the wait cursor.
          if (theWaitCursorable != null)
          	{ theWaitCursorable.setDefaultCursor(); }
        }

   //#############################################################
    //
    //#############################################################
	protected PrintablePagePaintObserver
	  getPagePaintObserver()
	    { return pagePaintObserver; }

	//#############################################################
    //
    //#############################################################
	protected Printable
      getPreviewPrintable()
        { return previewPrintable; }
	
	//#############################################################
    //
    //#############################################################
	protected int
      getPrintablePageIndex()
        { return printablePageIndex; }

	//#############################################################
    //
    //#############################################################
    /**
     Will create blank "Nothing Printable" in the display (typically due to an exception). 
     */
	protected void
      setNothingPrintable()
        { setPreviewPrintable(new NothingPrintable(), 0); }
	
	//#############################################################
    //
    //#############################################################
	protected void
	  setPagePaintObserver(PrintablePagePaintObserver theObserver)
	    { pagePaintObserver = theObserver; }
	
	//#############################################################
    //
    //#############################################################
	protected void
	  setPreviewPrintable(Printable thePrintable, int thePageIndex)
	    { displayWaitCursor();
	      previewPrintable = thePrintable;
	      setPrintablePageIndex(thePageIndex);
	      // Re-enables painting, which a failed build in paint may have turned off, before
	      // refreshDisplay asks the base panel to update the view.
	      setToPaintImage(true);
	      refreshDisplay();
	    }
	
	//=============================================================
	//= MULTIPLE METHODS
	//=============================================================
	//#############################################################
    //
    //#############################################################
	BufferedImage
      createPageImage(int thePageIndex)
        {
          BufferedImage theImage
          	= null;
          Graphics2D theImageGraphics
            = null;
          // Uses the panel's shared page format and rectangle along with its current zoom,
          // background, margin highlighting, metrics setting and grayscale option, unlike the
          // static builder.
          PageFormat theDisplayPageFormat
            = PAGE_FORMAT;
          float theZoomFactor
            = getZoomFactor();
          int theImageWidth
          	= 0;
          int theImageHeight
          	= 0;
          int thePrintReturn
          	= 0;
          
          // -1 means no page has been set, so there is nothing to render.
          if (thePageIndex == -1)
            { return null; } // (++) EARLY RETURN
          theImageWidth = (int)(theZoomFactor*theDisplayPageFormat.getWidth())+7;
          theImageHeight = (int)(theZoomFactor*theDisplayPageFormat.getHeight())+7;
          theImage = createBufferedImage(theImageWidth,theImageHeight,isToUseGrayScaleImages());
          theImageGraphics = (Graphics2D)theImage.getGraphics();
          // On any Throwable the panel falls back to the NothingPrintable and passes the error to
          // handlePreviewException; thePrintReturn then stays 0, equal to Printable.PAGE_EXISTS,
          // so the partly painted image is still returned.
          try
          	{ thePrintReturn
          	    = paintPageOntoImage(theImageGraphics, getPreviewPrintable(), theDisplayPageFormat,
          	                         PRINTABLE_RECTANGLE, getBackground(), isHighlightingMargins(), isToUseFractionalMetrics(),
          	                         thePageIndex, theZoomFactor, theImageWidth, theImageHeight
          	                         );
          	}
          catch (Throwable theEx)
          	{ setNothingPrintable();
          	  handlePreviewException(theEx);
          	}
          if (thePrintReturn == Printable.NO_SUCH_PAGE) { theImage = null; }
          // Only the Graphics2D obtained from getGraphics is disposed; the image itself stays
          // usable.
          theImageGraphics.dispose();
          return theImage;
        }

	//#############################################################
    //
    //#############################################################
	private static BufferedImage
      createBufferedImage(int theImageWidth, int theImageHeight, boolean isGreyScale)
        {
          int theType
            = 0;
          
          // TYPE_BYTE_GRAY stores one byte per pixel and TYPE_INT_RGB packs an opaque colour into
          // an int; neither type has alpha, so the background fill covers the whole page.
          theType = (isGreyScale) ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB;
          return new BufferedImage(theImageWidth, theImageHeight, theType);
        }

	//#############################################################
    //
    //#############################################################
    /**
     creates (to display) the page preview image that it paints from
     */
	private Image
	  createPreviewDisplayImage(Graphics2D theScreenPaintGraphics)
	    {
	    
	      Graphics2D theImageGraphics
	      	= null;
	      PageFormat theDisplayPageFormat
	          = PAGE_FORMAT;
	      Image theImage
	      	= null;
          float theZoomFactor
            = getZoomFactor();
          int thePageIndex
            = getPrintablePageIndex();
          int theImageWidth
          	= 0;
          int theImageHeight
          	= 0;
          int thePrintReturn
          	= 0;
          
          // -1 means no page is set; paint treats the resulting null as a failed build.
          if (thePageIndex == -1)
            { return null; } // (++) EARLY RETURN
          theImageWidth = (int)(theZoomFactor*theDisplayPageFormat.getWidth())+7;
          theImageHeight = (int)(theZoomFactor*theDisplayPageFormat.getHeight())+7;
          // Unlike createPageImage, the image comes from createDisplayImage using the screen
          // graphics passed to paint, and paint caches it through setDisplayImage.
          theImage = createDisplayImage(theScreenPaintGraphics, theImageWidth, theImageHeight);
          theImageGraphics = (Graphics2D)theImage.getGraphics();
          try
          	{ thePrintReturn
          	    = paintPageOntoImage(theImageGraphics, getPreviewPrintable(), theDisplayPageFormat,
                                   PRINTABLE_RECTANGLE, getBackground(), isHighlightingMargins(), isToUseFractionalMetrics(),
                                   thePageIndex, theZoomFactor, theImageWidth, theImageHeight
                                   );
          	}
          catch (Throwable theEx)
          	{ setNothingPrintable();
          	  // This is the same fallback as in createPageImage: the NothingPrintable replaces the
          	  // failing Printable and the error goes to handlePreviewException.
          	  handlePreviewException(theEx);
          	}
          if (thePrintReturn == Printable.NO_SUCH_PAGE)
          	{ theImage = null; }
          theImageGraphics.dispose();
          return theImage;
	    }
	
	//#############################################################
    //
    //#############################################################
	private static int
      paintPageOntoImage(Graphics2D theImageGraphics, Printable thePrintable, PageFormat thePageFormat, Rectangle thePrintableRectangle,
                         Color theBackgroundColor, boolean isToHighlightMargins, boolean isToUseFractionalMetrics,
                         int thePageIndex, float theZoomFactor,
                         int theImageWidth, int theImageHeight
                         )
      throws Throwable
        {
	      // RepaintManager.currentManager(null) looks up Swing's manager without naming a
	      // component. Its double-buffering flag is turned off while the Printable paints into the
	      // image, and the finally block restores the original setting even if print throws.
	      RepaintManager theRepaintManager
            = RepaintManager.currentManager(null);
	      boolean isOriginallyDoubleBuffering
	      	= theRepaintManager.isDoubleBufferingEnabled();
	      int thePrintReturn
	      	= 0;
	      
	      // double buffering is switched off while painting into the image
	      if (isOriginallyDoubleBuffering)
	      	{ theRepaintManager.setDoubleBufferingEnabled(false); }
	      try
	        { theImageGraphics.setColor(theBackgroundColor);
	          // Clears the whole image, slack included, to the background colour.
	          theImageGraphics.fillRect(0, 0, theImageWidth, theImageHeight);
	          // The page outline and optional margin highlights are drawn before scaling, so
	          // paintScaledPage receives the zoom itself and works in pixels.
	          paintScaledPage(theImageGraphics, thePageFormat, theZoomFactor, thePrintableRectangle, isToHighlightMargins, 1, 1);
	          theImageGraphics.setColor(Color.BLACK);
	          // After this scale the Printable draws in page format units of 1/72 inch, each of
	          // which covers zoom-factor pixels in the image.
	          theImageGraphics.scale(theZoomFactor, theZoomFactor);
	          // A Printable implementing PreviewGraphicsCustomizer may swap in its own Graphics2D,
	          // which then receives the rendering hints and the print call.
	          if (thePrintable instanceof PreviewGraphicsCustomizer)
	            { theImageGraphics = ((PreviewGraphicsCustomizer)thePrintable).customizePreviewGraphics(theImageGraphics); }
	          setPageImageRenderingHints(theImageGraphics, isToUseFractionalMetrics);
	          // The result of print, PAGE_EXISTS or NO_SUCH_PAGE, is handed back so callers can
	          // drop the image for a missing page.
	          thePrintReturn = thePrintable.print(theImageGraphics, thePageFormat, thePageIndex);
	        }
	      finally
	        { if (isOriginallyDoubleBuffering)
	    	    { theRepaintManager.setDoubleBufferingEnabled(true); }
	        }
          return thePrintReturn;
        }
    
    //=============================================================
    //= SINGLE METHODS
    //=============================================================
    //#############################################################
    //
    //#############################################################
    private void
      setPrintablePageIndex(int thePageIndex)
        { printablePageIndex = thePageIndex; }

	}
//****************************************************************************

package jpdf.gui.preview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.RepaintManager;

/**
 * Class to provide a preview of a printed page.  Users can specify a page format and view
 * how it would appear.
 * <p>
 * For the <code>PageSetupPreviewPanel</code> to display anything, the method <code>updatePageFormat</code> must be called
 * with the attribute set being updated.
 *
 * @see java.awt.print.Pageable
 * @see java.awt.print.Printable
 * @see java.awt.print.PageFormat
 * @see javax.print.attribute.PrintRequestAttributeSet
 */
public class PageSetupPreviewPanel extends AbstractPageImageDisplayPanel {
	/**
	 * Draws placeholder content; subclass it and pass it to the constructor to change what the
	 * preview shows.
	 */
	public static class PreviewPageContentDrawer {
		protected void drawPageContents(Graphics2D theImageGraphics, PageFormat thePageFormat, Rectangle thePrintableRectangle,
				float theZoomFactor, boolean isEnvelope) {
			//create a preview display for the page contents
			if (isEnvelope) {
				drawPreviewEnvelope(theImageGraphics, thePageFormat, thePrintableRectangle, theZoomFactor);
			} else {
				drawPreviewParagraphs(theImageGraphics, thePageFormat, thePrintableRectangle, theZoomFactor);
			}
		}
		private void drawPreviewEnvelope(Graphics2D the2DGraphics, PageFormat thePageFormat, Rectangle thePrintableRectangle,
				float theZoomFactor) {
			Shape theOriginalClip = null;
			int theXPos = 0;
			int theYPos = 0;
			int theEndXPos = 0;
			int theEndYPos = 0;
			// All positions are scaled from page units to pixels and truncated; for example, width
			// 468 at zoom 0.5 gives 234.
			int thePrintableWidth = (int)(thePrintableRectangle.width * theZoomFactor);
			int thePrintableHeight = (int)(thePrintableRectangle.height * theZoomFactor);
			int theLineLength = 0;
			int theMediaWidth = (int)(thePageFormat.getWidth() * theZoomFactor);
			int theMidYPos = 0;
			
			theOriginalClip = the2DGraphics.getClip();
			
			// The 2-pixel inset keeps the marks off the printable edge.
			theXPos = ((int)(thePrintableRectangle.x * theZoomFactor)) + 2;
			theYPos = ((int)(thePrintableRectangle.y * theZoomFactor)) + 2;
			theMidYPos = theYPos + (thePrintableHeight / 2);
			the2DGraphics.setColor(Color.BLACK);
			
			//the return address starts at the printable origin
			theEndXPos = theXPos + 20;
			// The return address is four short lines 2 pixels apart; the last starts 15 pixels in.
			the2DGraphics.drawLine(theXPos, theYPos, theEndXPos, theYPos);
			theYPos += 2;
			the2DGraphics.drawLine(theXPos, theYPos, theEndXPos, theYPos);
			theYPos += 2;
			the2DGraphics.drawLine(theXPos, theYPos, theEndXPos, theYPos);
			theYPos += 2;
			the2DGraphics.drawLine(theXPos + 15, theYPos, theEndXPos, theYPos);
			
			//the address starts at the center of the page
			theLineLength = 60; //up to 60 pixels in a line for the address block
			if (theLineLength > thePrintableWidth) {
				//if there is no room, foreshorten it
				theLineLength = thePrintableWidth - 10;
				if (theLineLength < 0) {
					theLineLength = thePrintableWidth;
				}
			}
			// The address block is centered horizontally within the printable width, starting at
			// the vertical middle.
			theXPos += ((thePrintableWidth - theLineLength) / 2);
			theEndXPos = theXPos + theLineLength;
			theYPos = theMidYPos;
			the2DGraphics.drawLine(theXPos, theYPos, theEndXPos, theYPos);
			theYPos += 3;
			the2DGraphics.drawLine(theXPos, theYPos, theEndXPos, theYPos);
			theYPos += 3;
			the2DGraphics.drawLine(theXPos, theYPos, theEndXPos, theYPos);
			theYPos += 3;
			if (theLineLength > 20) {
				//draw a shorter last line
				the2DGraphics.drawLine(theXPos + theLineLength - 20, theYPos, theEndXPos, theYPos);
			} else {
				//at least draw a line if the constrained length is too small
				the2DGraphics.drawLine(theXPos, theYPos, theEndXPos, theYPos);
			}
			
			//remove the clip so the stamp can be drawn outside the printable area
			the2DGraphics.setClip(null);
			
			//display a stamp in the top right corner
			theXPos = theMediaWidth - 14;
			// The stamp sits 14 pixels from the right edge of the media, outside the printable
			// area, which is why the clip is cleared above.
			the2DGraphics.setColor(Color.LIGHT_GRAY);
			the2DGraphics.fillRect(theXPos, 3, 10, 11);
			the2DGraphics.setColor(Color.DARK_GRAY);
			the2DGraphics.drawLine(theXPos + 3, 6, theXPos + 8, 11);
			the2DGraphics.drawLine(theXPos + 3, 11, theXPos + 8, 6);
			the2DGraphics.drawRect(theXPos, 3, 10, 11);
			
			//reset the original clip
			the2DGraphics.setClip(theOriginalClip);
		}
		private void drawPreviewParagraphs(Graphics2D the2DGraphics, PageFormat thePageFormat, Rectangle thePrintableRectangle,
				float theZoomFactor) {
			int theEndXPos = 0;
			int theEndYPos = 0;
			// The 1-pixel offset matches the image being painted at (1,1) in paintScaledPage.
			int thePrintableXPos = ((int)(thePrintableRectangle.x * theZoomFactor)) + 1;
			int thePrintableYPos = ((int)(thePrintableRectangle.y * theZoomFactor)) + 1;
			int thePrintableWidth = (int)(thePrintableRectangle.width * theZoomFactor);
			int thePrintableHeight = (int)(thePrintableRectangle.height * theZoomFactor);
			
			theEndXPos = thePrintableXPos + thePrintableWidth - 1;
			theEndYPos = thePrintableYPos + thePrintableHeight - 1;
			// Each pass draws an 18-pixel paragraph: an indented first line, two full lines, and a
			// 20-pixel last line. The last pass can go up to 12 pixels past theEndYPos.
			while (thePrintableYPos < theEndYPos) {
				the2DGraphics.drawLine(thePrintableXPos + 4, thePrintableYPos, theEndXPos, thePrintableYPos);
				thePrintableYPos += 4;
				the2DGraphics.drawLine(thePrintableXPos, thePrintableYPos, theEndXPos, thePrintableYPos);
				thePrintableYPos += 4;
				the2DGraphics.drawLine(thePrintableXPos, thePrintableYPos, theEndXPos, thePrintableYPos);
				thePrintableYPos += 4;
				the2DGraphics.drawLine(thePrintableXPos, thePrintableYPos, thePrintableXPos + 20, thePrintableYPos);
				thePrintableYPos += 6;
			}
		}
	}
	
	/** The top-left point from which this preview panel should be drawn. */
	protected final Point START_POINT =
			new Point();
	
	private final PreviewPageContentDrawer PAGE_CONTENT_DRAWER;
	
	/** A flag indicating whether the media is an envelope. */
	private boolean envelopeMediaSelected = false;
	
	/**
	 * Construct an instance of <code>PageSetupPreviewPanel</code>.
	 */
	public PageSetupPreviewPanel() {
		PAGE_CONTENT_DRAWER = new PreviewPageContentDrawer();
	}
	
	/**
	 * Construct an instance of <code>PageSetupPreviewPanel</code> using the provided <code>PreviewPageContentDrawer</code>
	 * to display the preview page content.
	 *
	 * @param theContentDrawer The drawer for the preview page content.
	 */
	public PageSetupPreviewPanel(PreviewPageContentDrawer theContentDrawer) {
		// No null check is made; a null drawer fails on the first image creation.
		PAGE_CONTENT_DRAWER = theContentDrawer;
	}
	
	/**
	 * Paint this preview panel.
	 * @param theGraphics The graphics object used for painting.
	 */
	public void paint(Graphics theGraphics) {
		Graphics2D the2DGraphics = (Graphics2D)theGraphics;
		// The cached image is reused until it is cleared, so format or zoom changes need the cache
		// reset to show.
		Image theImage = getDisplayImage();
		
		//create the image if it doesn't already exist
		if (theImage == null) {
			theImage = createPreviewDisplayImage(the2DGraphics);
			setDisplayImage(theImage);
		}
		
		//always paint the superclass
		super.paint(the2DGraphics);
		
		//draw the drawing image onto the specified graphics context
		the2DGraphics.drawImage(theImage, START_POINT.x, START_POINT.y, this);
	}
	
	/**
	 * Compute the start point so that the scaled page is centered in this panel.
	 */
	protected void centerInPanel() {
		Dimension thePanelSize = getSize();
		float theZoomFactor = getZoomFactor();
		int thePageWidth = (int)(PAGE_FORMAT.getWidth() * theZoomFactor);
		int thePageHeight = (int)(PAGE_FORMAT.getHeight() * theZoomFactor);
		
		// Centers the scaled page and then moves it 1 pixel up and left to allow for the 1-pixel
		// offset used when painting the image.
		START_POINT.x = (thePanelSize.width - thePageWidth) / 2;
		if (START_POINT.x > 1) {
			START_POINT.x--;
		}
		START_POINT.y = (thePanelSize.height - thePageHeight) / 2;
		if (START_POINT.y > 1) {
			START_POINT.y--;
		}
	}
	
	/**
	 * Update the <code>PageFormat</code> used for display based on the attributes in the provided
	 * <code>PrintRequestAttributeSet</code>.
	 * @param thePrintRequestAttributeSet Attributes that specify how a print job should be presented to a user.
	 * @return The updated page format.
	 */
	protected PageFormat updatePageFormat(PrintRequestAttributeSet thePrintRequestAttributeSet) {
		MediaSizeName theMediaSizeName = null;
		
		// Only a MediaSizeName is used; any other Media subclass is treated as no media size name.
		Object theMedia = thePrintRequestAttributeSet.get(Media.class);
		theMediaSizeName = (theMedia instanceof MediaSizeName) ? (MediaSizeName)theMedia : null;
		// The envelope flag is set before the superclass updates the page format, so the next
		// image drawn uses it.
		setEnvelopeMediaSelected(theMediaSizeName);
		
		return super.updatePageFormat(thePrintRequestAttributeSet);
	}
	
	/**
	 * Create and return the preview display image.  This method should only be invoked when the
	 * display image isn't available.
	 * @param theScreenPaintGraphics The graphics used for painting.
	 * @return The preview display image.
	 */
	private Image createPreviewDisplayImage(Graphics2D theScreenPaintGraphics) {
		RepaintManager theRepaintManager = RepaintManager.currentManager(null);
		Graphics2D theImageGraphics = null;
		Image theImage = null;
		boolean isOriginallyDoubleBuffering = theRepaintManager.isDoubleBufferingEnabled();
		float theZoomFactor = getZoomFactor();
		int theImageWidth = 0;
		int theImageHeight = 0;
		
		// 7 extra pixels leave room for the 1-pixel offset, the border and the stamp. For example,
		// 612 points at zoom 0.5 gives 306 + 7 = 313.
		theImageWidth = (int)(theZoomFactor * PAGE_FORMAT.getWidth()) + 7;
		theImageHeight = (int)(theZoomFactor * PAGE_FORMAT.getHeight()) + 7;
		theImage = createDisplayImage(theScreenPaintGraphics, theImageWidth, theImageHeight);
		
		theImageGraphics = (Graphics2D)theImage.getGraphics();
		
		if (isOriginallyDoubleBuffering) {
			theRepaintManager.setDoubleBufferingEnabled(false);
		}
		
		//use the superclass to paint the page background
		theImageGraphics.setColor(getBackground());
		theImageGraphics.fillRect(0, 0, theImageWidth, theImageHeight);
		// Painted at (1,1) to match the 1-pixel offsets used by the content drawer and
		// centerInPanel.
		paintScaledPage(theImageGraphics, 1, 1);
		
		//draw the contents of the page
		theImageGraphics.setColor(Color.BLACK);
		PAGE_CONTENT_DRAWER.drawPageContents(theImageGraphics, PAGE_FORMAT, PRINTABLE_RECTANGLE, theZoomFactor, isEnvelopeMediaSelected());
		
		// The graphics are disposed before double buffering is turned back on; disposal does not
		// affect the cached image.
		theImageGraphics.dispose();
		if (isOriginallyDoubleBuffering) {
			theRepaintManager.setDoubleBufferingEnabled(true);
		}
		
		return theImage;
	}
	
	/**
	 * Return <code>true</code> if the media is an envelope.
	 * @return <code>true</code> if the media is an envelope.
	 */
	private boolean isEnvelopeMediaSelected() {
		return envelopeMediaSelected;
	}
	
	/**
	 * Set the flag indicating whether or not the selected media is an envelope based on the provided
	 * <code>MediaSizeName</code>.
	 * @param theMediaSizeName The media size name.
	 */
	private void setEnvelopeMediaSelected(MediaSizeName theMediaSizeName) {
		// The test is a substring match on the name, so any media name that contains "envelope" in
		// any case counts.
		envelopeMediaSelected = ((theMediaSizeName != null) && (theMediaSizeName.toString().toUpperCase().indexOf("ENVELOPE") >= 0));
	}
}

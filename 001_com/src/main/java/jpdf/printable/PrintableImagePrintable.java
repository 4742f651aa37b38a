package jpdf.printable;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * A {@link Printable} that can be used to print another {@code Printable} via an {@link Image} rather than
 * directly to a {@link Graphics2D}.
 */
public class PrintableImagePrintable implements Printable {
    private final Printable TARGET_PRINTABLE;
    private Image pageImage = null;

    /**
     * Creates a new instance of {@code PrintableImagePrintable} with the target {@code Printable} to print to an
     * image.
     */
    public PrintableImagePrintable(Printable theTargetPrintable) {
        TARGET_PRINTABLE = theTargetPrintable;
    }

    /** {@inheritDoc} */
    @Override
    public int print(Graphics theGraphics, PageFormat thePageFormat, int thePageIndex) throws PrinterException {
        Graphics2D thePrintGraphics = (Graphics2D)theGraphics;
        Graphics2D theImageGraphics = null;
        Image thePageImage = getPageImage();
        // Adding 0.99 before the cast rounds the page size up to whole pixels, so 612.3 becomes
        // 613 and the image covers the full page.
        int theImageWidth = (int)(thePageFormat.getWidth() + 0.99);
        int theImageHeight = (int)(thePageFormat.getHeight() + 0.99);
        int thePrintReturn = Printable.PAGE_EXISTS;

        // The image is created on the first call and reused afterwards; its size is fixed by the
        // first page format seen.
        if (thePageImage == null) {
            thePageImage = createPageImage(thePrintGraphics, theImageWidth, theImageHeight);
        }

        // Initialize image to white.
        theImageGraphics = (Graphics2D)thePageImage.getGraphics();

        // The white fill clears what the previous page left in the reused image.
        theImageGraphics.setColor(Color.WHITE);
        theImageGraphics.fillRect(0, 0, theImageWidth, theImageHeight);

        // Render image of print page.
        try {
            thePrintReturn = TARGET_PRINTABLE.print(theImageGraphics, thePageFormat, thePageIndex);
        } finally {
            theImageGraphics.dispose();
        }

        // Print image to graphics.
        if (thePrintReturn == Printable.PAGE_EXISTS) {
            thePrintGraphics.drawImage(thePageImage, 0, 0, Color.WHITE, null);
        }

        return thePrintReturn;
    }

    private Image createPageImage(Graphics2D thePrintGraphics, int theImageWidth, int theImageHeight) {
        GraphicsConfiguration theGraphicsConfig = null;

        theGraphicsConfig = thePrintGraphics.getDeviceConfiguration();
        // A volatile image is tried first; when the configuration returns null, the code falls
        // back to an ordinary compatible image.
        pageImage = theGraphicsConfig.createCompatibleVolatileImage(theImageWidth, theImageHeight);
        if (pageImage == null) {
            pageImage = theGraphicsConfig.createCompatibleImage(theImageWidth, theImageHeight);
        }

        return pageImage;
    }

    private Image getPageImage() {
        return pageImage;
    }

}

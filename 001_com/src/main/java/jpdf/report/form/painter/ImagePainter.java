package jpdf.report.form.painter;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;

import priritec.gui.utility.SynchronousImageLoader;

/**
 * This class will paint a given image to the graphics object.  During this
 * process, the image can also be scaled up or down.
 */
public class ImagePainter implements Painter {
    
    /** The image loader for the image.*/
    private final SynchronousImageLoader IMAGE_LOADER =
                                            new SynchronousImageLoader();
    
    /** The image to be painted.*/
    private final Image IMAGE;
    
    /** True if the Y location is the top of the image; otherwise, the bottom.*/
    private final boolean TOP_LOC;

    /** The X location to paint to.*/
    private final int X_LOC;

    /** The Y location to paint to.*/
    private final int Y_LOC;
    
    /** The scale factor.*/
    private float scaleFactor = 1.0F;
    


    /**
     * Create a new image painter.
     *
     * @param  theImage The image icon to be painted.
     * @param  theXLocation The X location of the image.
     * @param  theYLocation The Y location of the image.
     */
    public ImagePainter(ImageIcon theImage, int theXLocation,
                                                         int theYLocation) {
        // The icon's image is extracted immediately, so a null icon fails here.
        this(theImage.getImage(), theXLocation, theYLocation, true);
    }



    /**
     * Create a new image painter.
     *
     * @param  theImage The image icon to be painted.
     * @param  theXLocation The X location of the image.
     * @param  theYLocation The Y location of the image.
     * @param  isTopLocation True if the location of the image top;
     *                       otherwise, the image is located from the bottom.
     */
    public ImagePainter(ImageIcon theImage, int theXLocation, int theYLocation,
                                                       boolean isTopLocation) {
        this(theImage.getImage(), theXLocation, theYLocation, isTopLocation);
    }



    /**
     * Create a new image painter.
     *
     * @param  theImage The image to be painted.
     * @param  theXLocation The X location of the image.
     * @param  theYLocation The Y location of the image.
     */
    public ImagePainter(Image theImage, int theXLocation,
                                                         int theYLocation) {
        this(theImage, theXLocation, theYLocation, true);
    }

    
    
    /**
     * Create a new image painter.
     *
     * @param  theImage The image to be painted.
     * @param  theXLocation The X location of the image.
     * @param  theYLocation The Y location of the image.
     * @param  isTopLocation True if the location of the image top;
     *                       otherwise, the image is located from the bottom.
     */
    public ImagePainter(Image theImage, int theXLocation, int theYLocation,
                                                     boolean isTopLocation) {
        /* Remember this image painter's properties. */
        IMAGE = theImage;
        X_LOC = theXLocation;
        Y_LOC = theYLocation;
        TOP_LOC = isTopLocation;
    }
    
    
    
    /**
     * Return the image's height.
     *
     * @return The height of the image.  If the height is negative, the
     *         image has not been loaded.
     */
    public int getImageHeight() {
        // -1 is returned when loading fails, so callers can tell a failure apart from a real size.
        int theHeight = -1;
        
        // This loads the image on each call before the size is read, so that the size is known.
        if (IMAGE_LOADER.loadImage(IMAGE)) {
            theHeight = IMAGE.getHeight(IMAGE_LOADER);
        }
        
        return theHeight;
    }
    
    
    /**
     * Return the image's width.
     *
     * @return The width of the image.  If the width is negative, the
     *         image has not been loaded.
     */
    public int getImageWidth() {
        int theWidth = -1;
        
        if (IMAGE_LOADER.loadImage(IMAGE)) {
            theWidth = IMAGE.getWidth(IMAGE_LOADER);
        }
        
        return theWidth;
    }
    
    
    /**
     * Return the image's scale factor.
     *
     * @return The image's scale factor.  The default is 1.0.
     */
    public float getScaleFactor() {
        return scaleFactor;
    }
    
    
    /**
     * This method implements the basic paint functionality of the painter's
     * interface.  The given image will be painted to the graphics object
     * at the coordinates this object was created with.
     *
     * @param  the2DGraphics The graphics object to paint to.
     */
    @Override
    public void paint(Graphics2D the2DGraphics) {
        // The transform is saved so that the translate and scale below can be undone after
        // drawing.
        AffineTransform theOriginalTransform = the2DGraphics.getTransform();
        float theScaleFactor = getScaleFactor();
        // The height stays 0 for top-anchored images, because only bottom anchoring needs it.
        int theHeight = 0;
        int theYLocation = 0;
        
        if (IMAGE_LOADER.loadImage(IMAGE)) {
            if (TOP_LOC) {
                /* The location of the image is given from the top. */
                theYLocation = Y_LOC;
            }
            else {
                /* Get the height of the image. */
                theHeight = IMAGE.getHeight(IMAGE_LOADER);
                
                /* Check for a non-default scale. */
                if (theScaleFactor != 1.0F) {
                    // The scaled height is rounded to the nearest pixel. For example, 101 pixels
                    // at a scale of 0.5 gives (int)(50.5 + 0.5) = 51.
                    theHeight =
                            (int) (theHeight * theScaleFactor + 0.5F);
                }
                
                /* The location of the image is given from the bottom. */
                theYLocation = Y_LOC - theHeight;
            }
            
            /* Translate the image to the coordinates at which it will
             * be painted.
             */
            the2DGraphics.translate(X_LOC, theYLocation);
            
            /* If there is a scale, do it now. */
            if (theScaleFactor != 1.0F) {
                // The scale is applied after the translate, so the anchor point stays fixed and
                // only the image size changes.
                the2DGraphics.scale(theScaleFactor, theScaleFactor);
            }
            
            /* Paint the image. */
            the2DGraphics.drawImage(IMAGE, 0, 0, null);

            /* Reset the graphics object to its original transform. */
            the2DGraphics.setTransform(theOriginalTransform);
        }
        else { /* The image was not loaded. */
            // theYLocation is still 0 at this point, so the message is always drawn at y = 20, not
            // near Y_LOC.
            the2DGraphics.drawString("Error: Could not load the image.",
                                                  X_LOC, theYLocation + 20);
        }
        
        return;
    }

    
    /**
     * Set the image scale factor.
     *
     * @param  theScaleFactor The image's size scale factor, default is 1.0.
     */
    public void setScaleFactor(float theScaleFactor) {
        // No range check is made here. A factor of zero or a negative factor is passed straight to
        // Graphics2D.scale.
        scaleFactor = theScaleFactor;
        
        return;
    }

}

/*
 * Loads an image synchronously by acting as its own ImageObserver. loadImage requests the width
 * with this object as observer and, if the width is not yet known, polls flags that imageUpdate
 * sets every 100 ms. The flags are touched only through synchronized accessors because imageUpdate
 * and the polling loop run on different threads.
 */
package priritec.gui.utility;

import java.awt.Image;
import java.awt.image.ImageObserver;

public class SynchronousImageLoader implements ImageObserver {
	
	private boolean imageLoaded=false;
	private boolean imageLoadAborted=false;

	/**
	 * Returning false, once ALLBITS is set, tells the image producer to stop sending updates.
	 */
	@Override
	public boolean imageUpdate(Image theImage, int theInfoflags, int theXPos, int theYPos, int theWidth, int theHeight) {
		boolean flag = true;
		boolean isLoaded = false;
		boolean isPartiallyLoaded = false;

		isLoaded = (theInfoflags & ImageObserver.ALLBITS) != 0;
		isPartiallyLoaded = (theInfoflags & ImageObserver.ALLBITS) != 0;
		if (isLoaded) setImageLoaded(true);
		// Rewritten on every update, so a later update without ABORT or ERROR clears it.
		setImageLoadAborted(((theInfoflags & ImageObserver.ABORT) != 0) || ((theInfoflags & ImageObserver.ERROR) != 0));
		flag = !isLoaded; //Return true if the image hasn't finished loading.

		return flag;
	}
	
	public boolean loadImage(Image theImage) {
		int theImageWidth = 0;
		theImageWidth = theImage.getWidth(this);
		// getWidth returns -1 until the width is known.
		if (theImageWidth > 0) return true; //Rough check that image has already loaded.
		return waitForImageToLoad(theImage, 2); //Waits for up to 2 seconds for image to load.
	}
	
	private boolean waitForImageToLoad(Image theImage, int theWaitSeconds) {
		boolean isImageOK = false;
		int theWaitCount = 10; //Intervals in 1 second - 1 interval = .1 seconds.
		int theExitCount;
		int theTryCount=0;
		
		// With a wait of 2 seconds this is 20, so the loop breaks after the 21st sleep, about 2.1
		// seconds.
		theExitCount = theWaitCount * theWaitSeconds;
		while (!isImageLoaded()) {
			try {
				Thread.currentThread().sleep(100);
			}
			catch (InterruptedException ie){
			}
			if (isImageLoadAborted()) return false;
			if (++theTryCount > theExitCount) break;
		}
		// Read again after the loop so a load that finished during the last sleep still counts.
		isImageOK = isImageLoaded();
		
		return isImageOK;
	}
	
	private synchronized boolean isImageLoadAborted() {
		return imageLoadAborted;
	}
	
	private synchronized boolean isImageLoaded() {
		return imageLoaded;
	}
	
	private synchronized void setImageLoadAborted(boolean theBoolean) {
		imageLoadAborted = theBoolean;
	}
	
	private synchronized void setImageLoaded(boolean theBoolean) {
		imageLoaded = theBoolean;
	}
}

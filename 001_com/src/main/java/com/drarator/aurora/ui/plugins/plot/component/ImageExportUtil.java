/*
 * Renders Swing content into BufferedImages for export while reporting progress through
 * ProgressBarKeeper. One path prints a JTable header and body into one image; the other asks each
 * PrintableAuroraTab for its image over a slice of the progress range, then stacks the results top
 * to bottom on a white canvas as wide as the widest image. Progress values are absolute positions
 * within the caller's start-to-end range, and each path ends by reporting the end value.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.plugins.PrintableAuroraTab;
import com.drarator.aurora.util.progress.ProgressBarKeeper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * This class encapsulates all the logic for image exporting tasks.
 * Every method in this class is a utility method.
 */

public class ImageExportUtil {
    
    /**
     * Maps a fraction of a sub-range to an absolute value; start 20, finish 60 and 0.15 give 20 +
     * round(6.0) = 26.
     */
    public static void updateProgress(int startProgress, int finishProgress, 
    		float partialProgressPercent) {
    	int currProgress = startProgress + Math.round(partialProgressPercent * (float)(finishProgress - startProgress));
    	updateProgress(currProgress);
    }
    
    /**
     * Returns the new value so the caller can keep a running total.
     */
    public static int updateProgress(int currProgress, int progressIncrement) {
    	currProgress = currProgress + progressIncrement;
    	updateProgress(currProgress);
    	return currProgress;
    }
    
    private static void updateProgress(int currProgress) {
    	ProgressBarKeeper.barKeeper().updateProgressBar(
                213, 
                currProgress,
                true);
    }

    /**
     * The image is built from the table's and header's current sizes, so both must already be laid
     * out with nonzero size, since BufferedImage rejects zero dimensions; the width comes from the
     * header alone.
     */
    public static BufferedImage generateImage(JTable table, int startProgress, int endProgress) {
        final JTableHeader tableHeader = table.getTableHeader();

        final Dimension headerSize = tableHeader.getSize();
        final Dimension tableSize = table.getSize();

        final int imageHeight = headerSize.height + tableSize.height;

        // generate a buffered image where we'll draw the table into
        BufferedImage image = new BufferedImage(
                headerSize.width,
                imageHeight,
                BufferedImage.TYPE_INT_ARGB);

        Graphics g = image.createGraphics();

        tableHeader.print(g);
        
        updateProgress(startProgress, endProgress, 0.15f);
        
        // translate the Graphics context so that the table prints
        // itself beneath the JTableHeader
        g.translate(0, headerSize.height);

        table.print(g);

        // free up resources
        g.dispose();
        
        updateProgress(endProgress);

        return image;
        
    }

    public static BufferedImage generateImage(
            List<PrintableAuroraTab> printableComponents, 
            int startProgress,
            int endProgress,
            boolean sendProgress) {

        // With nothing to export, this reports completion if asked and returns null, which also
        // keeps the division below from seeing a size of zero.
        if ((printableComponents == null) || 
        		(printableComponents.isEmpty())) {
        	
        	if (sendProgress) {
        		ProgressBarKeeper.barKeeper().updateProgressBar(213, endProgress, true);
            }
        	return null;
        
        }
        
        List<BufferedImage> images = new ArrayList<BufferedImage>();
        
        int currProgress = startProgress;
        // The tabs share 90% of the range evenly and stitching gets the rest; with 0..100 and
        // three tabs, round(90)/3 = 30, so the tabs cover 0-30, 30-60 and 60-90 and stitching runs
        // 90-100.
        int progressIncrement = Math.round((float)(endProgress - startProgress) * 0.90f) / printableComponents.size();
        
        // generate the images
        for (PrintableAuroraTab temp : printableComponents) {
        	
        	int nextProgress = currProgress + progressIncrement;
            images.add(temp.getExportableImage(currProgress, nextProgress, sendProgress));
            currProgress = nextProgress;
            
        }

        Dimension finalImageSize = calculateStitchedImageSize(images);

        BufferedImage finalImage = new BufferedImage(
                finalImageSize.width,
                finalImageSize.height,
                BufferedImage.TYPE_BYTE_INDEXED);

        // generate the graphics for the image
        Graphics2D g = finalImage.createGraphics();
        
        g.setColor(java.awt.Color.white);
        // The white fill leaves a white margin to the right of any image narrower than the widest
        // one.
        g.fillRect(0,0,finalImageSize.width,finalImageSize.height);

        generateStitchedImage(images, g, currProgress, endProgress);

        g.dispose();
        
        // make sure everyone knows we're finished
        if (sendProgress) {
        	ProgressBarKeeper.barKeeper().updateProgressBar(213, endProgress, true);
        }
        
        return finalImage;

    }
    
    /**
     * Draws each image at x 0 directly below the previous one, with white behind transparent
     * pixels, and advances progress by an equal integer share per image. The list must not be
     * empty, since its size is a divisor.
     */
    protected static void generateStitchedImage(
            List<BufferedImage> images, 
            Graphics2D g,
            int startProgress,
            int endProgress) {
    	
    	int currProgress = startProgress;
        int progressIncrement = (endProgress - startProgress) / images.size();
    	
    	int currY = 0;

        for (BufferedImage temp : images) {

            int height = temp.getHeight();
            int width = temp.getWidth();

            g.drawImage(temp, 0, currY, width, height, java.awt.Color.white, null);
            currY += temp.getHeight();
            currProgress = updateProgress(currProgress, progressIncrement);
        }
        
        // finished
        updateProgress(endProgress);

    }

    /**
     * Width is the widest image and height is the sum of the heights; 400x100 and 300x200 give
     * 400x300.
     */
    private static Dimension calculateStitchedImageSize(List<BufferedImage> images) {

        int maxWidth = 0;
        int totalHeight = 0;
        
        for (BufferedImage temp : images) {

            maxWidth = Math.max(maxWidth, temp.getWidth());
            totalHeight += temp.getHeight();

        }

        return new Dimension(maxWidth, totalHeight);

    }

}

/*
 * Stands for Acme.JPM.Encoders.GifEncoder of Jef Poskanzer's ACME Java classes (not on Maven
 * Central). This replacement encodes through the JDK's own GIF writer (javax.imageio), which the
 * project uses on every Java version after 1.5 anyway.
 */
package Acme.JPM.Encoders;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Writes an image to a stream in GIF format.
 */
public class GifEncoder {

    private final Image image;
    private final OutputStream out;

    /**
     * @param image the image to encode
     * @param out the stream the GIF data is written to; it is not closed
     */
    public GifEncoder(Image image, OutputStream out) {
        this.image = image;
        this.out = out;
    }

    /**
     * Encodes the image and writes it to the stream.
     *
     * @throws IOException if the image cannot be encoded or written
     */
    public void encode() throws IOException {
        BufferedImage bufferedImage;
        if (image instanceof BufferedImage) {
            bufferedImage = (BufferedImage) image;
        } else {
            // Loading through an ImageIcon waits until the image data is complete.
            Image loaded = new ImageIcon(image).getImage();
            bufferedImage = new BufferedImage(Math.max(1, loaded.getWidth(null)), Math.max(1, loaded.getHeight(null)),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D g = bufferedImage.createGraphics();
            g.drawImage(loaded, 0, 0, null);
            g.dispose();
        }
        // Acme's encoder throws IOException for images with more than 256 colors, whereas here the
        // ImageIO writer reduces the colors to a palette instead.
        if (!ImageIO.write(bufferedImage, "gif", out)) {
            throw new IOException("No GIF writer is available");
        }
    }
}
